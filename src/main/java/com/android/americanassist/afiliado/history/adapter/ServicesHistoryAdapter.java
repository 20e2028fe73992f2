/*
 * Binds a list of ServiceHistory records to rows inflated from item_service_history, filling five
 * text views per row with the record's case id, assistance id, request date, state and service
 * description. getView inflates a layout only when the list offers no recycled view. It keeps the
 * looked-up text views in a ViewHolder stored as the view's tag, and on reuse reads them back from
 * that tag instead of searching the layout again.
 */
package com.android.americanassist.afiliado.history.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.history.ServiceHistory;

import java.util.ArrayList;

public class ServicesHistoryAdapter extends ArrayAdapter<ServiceHistory> {

    private AppCompatActivity activity;

    public ServicesHistoryAdapter(Context context, ArrayList<ServiceHistory> dataSet, AppCompatActivity mActivity) {
        super(context, R.layout.item_service_history, dataSet);
        this.activity = mActivity;
    }

    /**
     * One instance per inflated row, attached with setTag, so a recycled row skips the five
     * findViewById lookups.
     */
    private static class ViewHolder {
        TextView idExpediente;
        TextView idAsistencia;
        TextView fechaSolicitud;
        TextView estado;
        TextView descripcionServicio;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServicesHistoryAdapter.ViewHolder viewHolder; // view lookup cache stored in tag

        final View result;
        ServiceHistory asistance = getItem(position);

        // A null convertView means no recycled row is available; inflating with attachToRoot false
        // lets the list attach the row itself.
        if (convertView == null) {

            viewHolder = new ServicesHistoryAdapter.ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_service_history, parent, false);
            viewHolder.idExpediente = convertView.findViewById(R.id.id_expediente);
            viewHolder.idAsistencia = convertView.findViewById(R.id.id_asistencia);
            viewHolder.fechaSolicitud = convertView.findViewById(R.id.fecha_solicitud);
            viewHolder.estado = convertView.findViewById(R.id.state);
            viewHolder.descripcionServicio = convertView.findViewById(R.id.descripcion_servicio);
            result = convertView;

            convertView.setTag(viewHolder);
        } else {
            // The cast holds because every row this adapter creates gets a ViewHolder tag before
            // it is returned.
            viewHolder = (ServicesHistoryAdapter.ViewHolder) convertView.getTag();
            result = convertView;
        }

        // When getItem yields null, a recycled row keeps the text it showed for its earlier
        // position, since nothing is cleared here.
        if (asistance != null) {
            viewHolder.idExpediente.setText(asistance.getIdExpediente());
            viewHolder.idAsistencia.setText(asistance.getIdAsistencia());
            viewHolder.fechaSolicitud.setText(asistance.getFechaSolicitud());
            viewHolder.estado.setText(asistance.getEstado());
            viewHolder.descripcionServicio.setText(asistance.getDescripcionServicio());
        }

        return result;
    }
}
