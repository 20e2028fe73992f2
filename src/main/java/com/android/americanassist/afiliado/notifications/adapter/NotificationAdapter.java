/*
 * Lists notifications from parallel lists that share one index: titles, descriptions, hidden
 * values, icon URLs, dates, ids, message types and per-row expanded flags. getCount follows the
 * titles list, and getItem builds a Noticia from four of the lists. getView inflates a fresh row
 * each time, loads the icon with Ion, and sets the title, description, date and arrow rotation
 * from the row's expanded flag. Tapping the arrow flips that flag in the shared expands list and
 * re-applies the expanded or collapsed constraint set through setExpanded.
 */
package com.android.americanassist.afiliado.notifications.adapter;

import android.content.Context;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.utils.DateFormat;
import com.android.americanassist.afiliado.notifications.model.Noticia;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * Adaptador para listar notificaciones.
 */
public class NotificationAdapter extends ArrayAdapter {
    private ArrayList titulos;
    private ArrayList hiddemText;
    private ArrayList despcricion;
    private ArrayList fechas;
    private ArrayList IconoNotification;
    private Context context;
    private ArrayList<String> tipoMsj;
    private ArrayList<String> ids;
    /**
     * The caller's own list is kept and changed on click, so each row's expanded state survives
     * the row being rebuilt and is what getView reads next time.
     */
    private ArrayList<Boolean> expands;
    private final ConstraintSet collapsedConstraints = new ConstraintSet();
    private final ConstraintSet expandedConstraints = new ConstraintSet();

    public NotificationAdapter(Context context, ArrayList titulos, ArrayList despcricion, ArrayList text,
                               ArrayList images, ArrayList<String> idFecha, ArrayList<String> ids, ArrayList<Boolean> expands,
                               ArrayList<String> tipoMsj) {
        // No list is given to the superclass, so ArrayAdapter's own storage stays empty and the
        // overridden getCount, getItem and getItemId supply every value.
        super(context, R.layout.row_notification_collapsed);
        this.context = context;
        this.titulos = titulos;
        this.despcricion = despcricion;
        this.hiddemText = text;
        this.IconoNotification = images;
        this.fechas = idFecha;
        this.ids = ids;
        this.expands = expands;
        this.tipoMsj = tipoMsj;

    }

    @Override
    public int getCount() {
        // Every other list needs at least as many entries as titulos, or getView and getItem fail
        // with an index error for the extra positions.
        return titulos.size();
    }

    @Override
    public Object getItem(int position) {
        // Only id, description, message type and hidden value are set; title, date and icon stay
        // unset on the returned Noticia.
        Noticia noticia = new Noticia();
        noticia.setId(ids.get(position));
        noticia.setDescripcion(despcricion.get(position).toString());
        noticia.setTipoMsj(tipoMsj.get(position));
        noticia.setValorOculto(hiddemText.get(position).toString());
        return noticia;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an entry's id changes when the lists are reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new row is inflated on each call, which lets the click
        // listener capture this row and its views.
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ConstraintLayout row = (ConstraintLayout) inflater.inflate(R.layout.row_notification_collapsed, parent, false);
        final TextView date = row.findViewById(R.id.date);
        final TextView description = row.findViewById(R.id.description);
        final ImageView icon = row.findViewById(R.id.image);
        final TextView tittle = row.findViewById(R.id.tittle);
        final ImageView mIvStatus = row.findViewById(R.id.expand_icon);

        // A null icon entry leaves the image view showing whatever the layout defines.
        if (IconoNotification.get(position) != null) {
            Ion.with(context).load(IconoNotification.get(position).toString()).intoImageView(icon);
        }

        mIvStatus.setOnClickListener(view -> {
            // The bounds check keeps a tap from failing if expands has become shorter since the
            // row was built.
            if (position < expands.size()) {
                expands.set(position, !expands.get(position));
                setExpanded(row, position);

                if (expands != null) {
                    Matrix rot = new Matrix();
                    mIvStatus.setScaleType(ImageView.ScaleType.MATRIX);
                    // The pivot is the drawable's centre: for 48 by 48 bounds it is (24, 24), and
                    // 180 degrees turns the arrow around while expanded, 0 restores it.
                    rot.postRotate(expands.get(position) ? 180 : 0,
                            mIvStatus.getDrawable().getBounds().width() / 2,
                            mIvStatus.getDrawable().getBounds().height() / 2);
                    mIvStatus.setImageMatrix(rot);

                    tittle.setText(titulos.get(position).toString());
                    description.setText(despcricion.get(position).toString());
                    // After a tap an expanded row shows up to 20 lines, while a row rebuilt by
                    // getView below allows 10; collapsed rows show 2.
                    description.setMaxLines(expands.get(position) ? 20 : 2);
                    date.setText(expands.get(position) ?
                            DateFormat.formatDateTimeFull(fechas.get(position).toString(), context) :
                            DateFormat.formatDateTime(fechas.get(position).toString(), context));
                }
            }
        });

        tittle.setText(titulos.get(position).toString());
        Matrix rot = new Matrix();
        mIvStatus.setScaleType(ImageView.ScaleType.MATRIX);
        rot.postRotate(expands.get(position) ? 180 : 0,
                mIvStatus.getDrawable().getBounds().width() / 2,
                mIvStatus.getDrawable().getBounds().height() / 2);
        mIvStatus.setImageMatrix(rot);

        description.setText(despcricion.get(position).toString());
        description.setMaxLines(expands.get(position) ? 10 : 2);
        date.setText(expands.get(position) ?
                DateFormat.formatDateTimeFull(fechas.get(position).toString(), context) :
                DateFormat.formatDateTime(fechas.get(position).toString(), context));

        // Both constraint sets are fields shared by all rows and reloaded on every getView call.
        // The collapsed set comes from the row just inflated, the expanded set from
        // row_notification_expanded; the row then takes the set of its state.
        collapsedConstraints.clone(row);
        expandedConstraints.clone(row.getContext(), R.layout.row_notification_expanded);
        setExpanded(row, position);

        return row;
    }

    /**
     * Muestra u oculta la descripción para una o varias entradas de la lista.
     *
     * @param row
     *         Entrada donde se ubica
     * @param clickPosition
     *         Posición
     */
    private void setExpanded(ConstraintLayout row, int clickPosition) {
        // The flag is read at clickPosition, so the click handler must flip it before calling this
        // method, as it does.
        if (expands.get(clickPosition)) {
            expandedConstraints.applyTo(row);
        } else {
            collapsedConstraints.applyTo(row);
        }
    }
}
