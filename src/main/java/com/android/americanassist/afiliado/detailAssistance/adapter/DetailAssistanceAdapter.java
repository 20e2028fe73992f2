/*
 * Renders an assistance's fields in a RecyclerView, picking a row kind from each field's type
 * string. Every kind is inflated with the same text layout and holder. Text rows show title and
 * answer, while image, date and direction rows also pass taps, with their adapter position, to the
 * DetailAssistanceAdapterCallback owner. The list is replaced as a whole through replaceAll, and
 * two helpers turn a coordinate into a static-map request URL or into an address line.
 */
package com.android.americanassist.afiliado.detailAssistance.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.detailAssistance.model.AssistanceDetail;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailAssistanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType; 0 stands for any type string not listed.
     */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_DIRECTION = 2;
    private static final int TYPE_IMAGE = 3;
    private static final int TYPE_DATE = 4;
    private static final int TYPE_LIST = 5;
    private static final int TYPE_INPUT = 6;
    /**
     * Backing list; replaceAll clears and refills it.
     */
    public ArrayList<AssistanceDetail> data = new ArrayList<>();
    private Context mContext;
    private DetailAssistanceAdapterCallback detailAssistanceAdapterCallback;
    private LayoutInflater mLayoutInflater;
    /**
     * Last address found by convertLatLngToAddress, returned again when a later lookup finds
     * nothing.
     */
    private String mDirection;

    /**
     * Implemented by the screen hosting the list; each method gets the tapped row's adapter
     * position.
     */
    public interface DetailAssistanceAdapterCallback {
        void onImageClicked(int position);

        void onDateClicked(int position);

        void onDirectionClicked(int position);
    }

    public DetailAssistanceAdapter(Context context, DetailAssistanceAdapterCallback detailAssistanceAdapterCallback) {
        mContext = context;
        this.detailAssistanceAdapterCallback = detailAssistanceAdapterCallback;
        mLayoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // Every view type, including the unknown 0, gets the same text layout and TextVH, which is
        // what lets onBindViewHolder cast any holder to TextVH.
        switch (viewType) {
            case TYPE_TEXT:
                view = mLayoutInflater.inflate(R.layout.field_type_text, viewGroup, false);
                viewHolder = new TextVH(view);
                break;
            case TYPE_INPUT:
                view = mLayoutInflater.inflate(R.layout.field_type_text, viewGroup, false);
                viewHolder = new TextVH(view);
                break;
            default:
                view = mLayoutInflater.inflate(R.layout.field_type_text, viewGroup, false);
                viewHolder = new TextVH(view);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AssistanceDetail assistanceDetail = data.get(position);
        switch (holder.getItemViewType()) {
            case TYPE_TEXT:
                // Text rows are filled only when the answer is non-null; a null answer leaves
                // whatever the holder showed before.
                if (assistanceDetail.response != null) {
                    TextVH textVH = (TextVH) holder;
                    textVH.txtTittle.setText(assistanceDetail.tittle);
                    textVH.txtDescription.setText(assistanceDetail.response);
                }
                break;
            case TYPE_IMAGE:
            case TYPE_DATE:
            case TYPE_DIRECTION:
                // These rows are answered by a tap: a photo, a date and hour, a point on the map.
                ((TextVH) holder).txtTittle.setText(assistanceDetail.tittle);
                ((TextVH) holder).txtDescription.setText(assistanceDetail.response);
                // The type is read again at tap time, and getAdapterPosition gives the row's
                // current position rather than the one bound here.
                holder.itemView.setOnClickListener(v -> {
                    int type = holder.getItemViewType();
                    if (type == TYPE_IMAGE) detailAssistanceAdapterCallback.onImageClicked(holder.getAdapterPosition());
                    else if (type == TYPE_DATE) detailAssistanceAdapterCallback.onDateClicked(holder.getAdapterPosition());
                    else detailAssistanceAdapterCallback.onDirectionClicked(holder.getAdapterPosition());
                });
                break;
            // List, input and unknown rows are inflated but left unfilled.
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    // Return the type of view
    @Override
    public int getItemViewType(int position) {
        AssistanceDetail assistanceDetail = data.get(position);
        String type = assistanceDetail.type;
        switch (type) {
            case "texto":
                return TYPE_TEXT;
            case "Image":
                return TYPE_IMAGE;
            case "Direction":
                return TYPE_DIRECTION;
            case "Datetime":
                return TYPE_DATE;
            case "List":
                return TYPE_LIST;
            case "Iput":
                return TYPE_INPUT;
            default:
                return 0;
        }
    }

    /**
     * Replacing and notifying in one call keeps the list and the RecyclerView in step.
     */
    public void replaceAll(List<AssistanceDetail> detailList) {
        this.data.clear();
        this.data.addAll(detailList);
        this.notifyDataSetChanged();
    }

    /**
     * The one holder used for all rows; the content id comes from the com.addiuva.afiliado R
     * class, the title id from this package's R.
     */
    class TextVH extends RecyclerView.ViewHolder {
        TextView txtTittle;
        TextView txtDescription;

        TextVH(View view) {
            super(view);
            txtTittle = view.findViewById(R.id.tittle);
            txtDescription = view.findViewById(com.addiuva.afiliado.R.id.content);
        }
    }

    /**
     * Builds a static-map request centred on the point with one red marker labelled D, zoom 20 and
     * size 600x300; "%7C" is the URL-encoded "|" separator, and the base and key come from
     * ConfigUtils.
     */
    private String getUrl(double mLatitude, double mLongitude) {
        return ConfigUtils.getUrlSetting("google_apis", "https://maps.googleapis.com/") + "maps/api/staticmap?center=" +
                mLatitude + "," + mLongitude + "&zoom=20&size=600x300&markers=color:red%7Clabel:D%7C"
                + mLatitude + "," + mLongitude + "&key=" + ConfigUtils.getActiveDistanceMatrixApiKey(mContext);
    }

    /**
     * Asks Geocoder for at most one address at the point and returns its first line. When none is
     * found or the lookup throws IOException, the previous result in mDirection is returned, which
     * is null before any success.
     */
    public String convertLatLngToAddress(LatLng latLng) {
        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
        try {
            List<Address> addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (!addresses.isEmpty()) {
                Address returnedAddress = addresses.get(0);
                mDirection = returnedAddress.getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mDirection;
    }

}
