/*
 * A text box that, while the user types, fills its drop-down with place suggestions from the
 * Google Places autocomplete service, capped at a chosen count. Picking a suggestion sends its
 * place id to the place details service, and the coordinates in that reply go to the listener.
 * Suggestions are fetched synchronously on the filter's worker thread and published on the UI
 * thread, while the details request is enqueued. Nothing works until initializeAutocomplete has
 * set the client, key, cap and listener.
 */
package com.android.americanassist.afiliado.assistance.request;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.connection.RetrofitManager;
import com.android.americanassist.afiliado.general.connection.Webservice;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Search box for places: while the user types, the Google Places autocomplete web service
 * suggests places; picking one asks the place details service for its coordinates, which go to
 * the listener.
 */
public class PlaceAutoCompleteWebservice extends AppCompatAutoCompleteTextView {

    /**
     * These four fields are set only by initializeAutocomplete; until it runs the box has no
     * adapter and no item listener, so it acts as a plain text box.
     */
    private Webservice mWebservice;
    private String mApiKey;
    private int mMaxResults;
    private PlaceWebserviceListener mListener;

    public PlaceAutoCompleteWebservice(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts the suggestions: at most maxResults places, asked for with apiKey.
     */
    public void initializeAutocomplete(int maxResults, String apiKey, PlaceWebserviceListener listener) {
        mMaxResults = maxResults;
        mApiKey = apiKey;
        mListener = listener;
        // The Google APIs client is built here, apart from the app server's client, so both the
        // suggestion and the detail requests go through it.
        mWebservice = new RetrofitManager().create(ConfigUtils.getUrlSetting("google_apis", "https://maps.googleapis.com/"));
        setAdapter(new PredictionsAdapter());
        // The picked row yields the Prediction returned by PredictionsAdapter.getItem, and its
        // place id drives the details request.
        setOnItemClickListener((parent, view, position, id) ->
                requestLocation((Prediction) parent.getItemAtPosition(position)));
    }

    private void requestLocation(Prediction prediction) {
        // Sent with the app's language and the same API key used for suggestions; the reply
        // arrives asynchronously.
        mWebservice.getPlaceDetail(ConfigUtils.getLanguage(getContext()), prediction.placeId, mApiKey)
                .enqueue(new Callback<PlaceDetailResponse>() {
                    @Override
                    public void onResponse(Call<PlaceDetailResponse> call, Response<PlaceDetailResponse> response) {
                        PlaceDetailResponse body = response.body();
                        // Each level from body down to location must be present; if any level is
                        // missing, the user sees the reference error and the listener is not
                        // called.
                        if (response.isSuccessful() && body != null && body.result != null
                                && body.result.geometry != null && body.result.geometry.location != null) {
                            mListener.onPlaceSelected(new LatLng(body.result.geometry.location.lat,
                                    body.result.geometry.location.lng));
                        } else {
                            Toast.makeText(getContext(), R.string.error_consulta_referencia, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<PlaceDetailResponse> call, Throwable t) {
                        // A failed request only shows the connection error; the listener is not
                        // called.
                        Toast.makeText(getContext(), R.string.error_conexion_internet, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Receives the coordinates of the place the user picked.
     */
    public interface PlaceWebserviceListener {
        void onPlaceSelected(LatLng latLng);
    }

    /**
     * Suggestions of the autocomplete service; its filter runs the request on the filter thread.
     */
    private class PredictionsAdapter extends BaseAdapter implements Filterable {

        /**
         * Replaced whole by publishResults and never edited in place; it starts empty, so the
         * drop-down has no rows before the first filtering.
         */
        private List<Prediction> mPredictions = new ArrayList<>();

        @Override
        public int getCount() {
            return mPredictions.size();
        }

        @Override
        public Prediction getItem(int position) {
            return mPredictions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
            }
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).description);
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<Prediction> predictions = new ArrayList<>();
                    // A null constraint skips the request and publishes an empty list.
                    if (constraint != null) {
                        try {
                            Response<PredictionsResponse> response = mWebservice.getPlacePredictions(
                                    ConfigUtils.getLanguage(getContext()), constraint.toString(), mApiKey).execute();
                            if (response.isSuccessful() && response.body() != null && response.body().predictions != null) {
                                for (Prediction prediction : response.body().predictions) {
                                    // Caps the list: with mMaxResults 5 and 8 predictions, the
                                    // first 5 are kept; with 0, the loop stops before adding any.
                                    if (predictions.size() == mMaxResults) break;
                                    predictions.add(prediction);
                                }
                            }
                        } catch (IOException e) {
                            // A network error leaves the list empty, so the suggestions are
                            // cleared without any message to the user.
                            e.printStackTrace();
                        }
                    }
                    results.values = predictions;
                    results.count = predictions.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    mPredictions = (List<Prediction>) results.values;
                    // With results the drop-down is refreshed; with none it is invalidated, so the
                    // old rows are dropped.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }

                @Override
                public CharSequence convertResultToString(Object resultValue) {
                    // This is the text written into the box when the user picks a suggestion.
                    return ((Prediction) resultValue).description;
                }
            };
        }
    }

    /**
     * Reply of the Places autocomplete service.
     */
    public static class PredictionsResponse {
        @Expose
        @SerializedName("predictions")
        List<Prediction> predictions;
    }

    /**
     * One suggestion: description is the row's text, and placeId is the key sent to the details
     * service.
     */
    static class Prediction {
        @Expose
        @SerializedName("description")
        String description;
        @Expose
        @SerializedName("place_id")
        String placeId;
    }

    /**
     * Reply of the Places details service; only the place's location is read.
     */
    public static class PlaceDetailResponse {
        @Expose
        @SerializedName("result")
        PlaceDetail result;
    }

    static class PlaceDetail {
        @Expose
        @SerializedName("geometry")
        Geometry geometry;
    }

    static class Geometry {
        @Expose
        @SerializedName("location")
        Location location;
    }

    /**
     * Copied into the LatLng handed to the listener.
     */
    static class Location {
        @Expose
        @SerializedName("lat")
        double lat;
        @Expose
        @SerializedName("lng")
        double lng;
    }
}
