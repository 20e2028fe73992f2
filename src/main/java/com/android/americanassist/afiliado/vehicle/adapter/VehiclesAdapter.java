/*
 * Fills each item_vehicle row with a vehicle's brand, model, color, plate and account name. Rows
 * are recycled, and their views are looked up once and kept in a ViewHolder stored as the row's
 * tag. The list given to the constructor is the fragment's mVehiclesList, so the fragment's clear,
 * addAll and notifyDataSetChanged calls change the rows. Each bind sets the edit and delete
 * buttons to call the fragment with that row's position.
 */
package com.android.americanassist.afiliado.vehicle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.vehicle.VehiclesFragment;
import com.android.americanassist.afiliado.vehicle.model.Vehicle;

import java.util.ArrayList;

/**
 * Binds vehicles to item_vehicle rows. Edit and delete are routed to the fragment that shows the
 * list, in DrawerActivity or in VehiclesActivity.
 */
public class VehiclesAdapter extends ArrayAdapter<Vehicle> {

    /**
     * Receives every edit and delete click, passed the row position.
     */
    private VehiclesFragment vehiclesFragment;
    public VehiclesAdapter(Context context, ArrayList<Vehicle> vehicles, VehiclesFragment vehiclesFragment) {
        // ArrayAdapter keeps this list object as its data, which is how the fragment's changes to
        // it reach the rows.
        super(context, R.layout.item_vehicle, vehicles);
        this.vehiclesFragment = vehiclesFragment;
    }

    private static class ViewHolder {
        TextView color;
        Button edit;
        Button delete;
        TextView marca;
        TextView modelo;
        TextView placa;
        TextView  mAccountTextView;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Vehicle vehicle = getItem(position);
        ViewHolder viewHolder;

        // A new row is inflated and its views found only once; later binds of the same row read
        // them back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_vehicle, parent, false);
            viewHolder.marca = convertView.findViewById(R.id.marcas);
            viewHolder.modelo = convertView.findViewById(R.id.modelos);
            viewHolder.color = convertView.findViewById(R.id.color);
            viewHolder.placa = convertView.findViewById(R.id.placa);
            viewHolder.mAccountTextView = convertView.findViewById(R.id.TextViewAccount);
            viewHolder.edit = convertView.findViewById(R.id.edit);
            viewHolder.delete = convertView.findViewById(R.id.delete);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // For a null item nothing is bound, so a recycled row would keep the text and listeners of
        // its earlier vehicle.
        if (vehicle != null) {
            viewHolder.marca.setText(vehicle.getMarca());
            viewHolder.modelo.setText(vehicle.getNombreModelo());
            viewHolder.color.setText(vehicle.getColor());
            viewHolder.placa.setText(vehicle.getPlaca());
            viewHolder.mAccountTextView.setText(vehicle.getNameAccount());
            // Listeners are replaced on every bind so a recycled row reports its current position,
            // not the one it was first made for.
            viewHolder.edit.setOnClickListener(view -> vehiclesFragment.edit(position));
            viewHolder.delete.setOnClickListener(view -> vehiclesFragment.delete(position));
        }

        return convertView;
    }
}
