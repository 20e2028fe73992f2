/*
 * Shows one card per Question in a RecyclerView, and each card's layout comes from the question's
 * type string: free text, address with a map preview, image, date, or a nested list of options.
 * Text that the user types is written back into the Question objects held in data. Taps on images,
 * dates, addresses and entity buttons go to the callback with the row position. Address cards read
 * static fields of Question for the coordinates and the two entities, so every address card shows
 * the same location. Callers fill the list through replaceAll, which redraws all rows.
 */
package com.android.americanassist.afiliado.questions.adapters;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;
import com.android.americanassist.afiliado.questions.model.Question;
import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Renders one card per Question and picks the layout from the type fields. With mScheduled set
 * it reads typeSchedule and questionSchedule; otherwise it reads type and question.
 */
public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements QuestionOptionsAdapter.QuestionOptionsAdapterCallback {

    /**
     * The text watchers write typed answers into the Question objects of this list. replaceAll
     * refills the same list object instead of replacing the reference.
     */
    public List<Question> data = new ArrayList<>();
    private LayoutInflater layoutInflater;
    private QuestionsAdapterCallback questionsAdapterCallback;
    /**
     * Boxed Boolean that is unboxed on every bind and every view-type lookup, so it must not be
     * null.
     */
    private Boolean mScheduled;
    private Context mContext;
    /**
     * Keeps the last address line found by convertLatLngToAddress between calls.
     */
    private String mDirection;
    /**
     * View-type codes that getItemViewType returns and that both onCreateViewHolder and
     * onBindViewHolder switch on; TYPE_TEXT also serves as the fallback for unknown types.
     */
    private static final int TYPE_TEXT = 1;
    private static final int TYPE_DIRECTION = 2;
    private static final int TYPE_IMAGE = 3;
    private static final int TYPE_DATE = 4;
    private static final int TYPE_LIST = 5;

    public QuestionAdapter(Context context, QuestionsAdapterCallback questionsAdapterCallback, Boolean scheduled) {
        this.mContext = context;
        this.questionsAdapterCallback = questionsAdapterCallback;
        // One inflater is built from the context and reused for every card.
        layoutInflater = LayoutInflater.from(context);
        this.mScheduled = scheduled;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View root;
        switch (viewType) {
            case TYPE_DIRECTION:
                root = layoutInflater.inflate(R.layout.card_question_direction, viewGroup, false);
                // Entity buttons and dividers are made visible when the holder is created, not
                // when it is bound. The first button appears only when a first entity label is
                // configured. The second appears only when both labels are configured.
                if (ConfigUtils.displayEntityOne(mContext) != null) {
                    root.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                    root.findViewById(R.id.dividerTwo).setVisibility(View.VISIBLE);
                    root.findViewById(R.id.buttonGoEntitiesOne).setVisibility(View.VISIBLE);

                    if (ConfigUtils.displayEntityTwo(mContext) != null) {
                        root.findViewById(R.id.buttonGoEntitiesTwo).setVisibility(View.VISIBLE);
                        root.findViewById(R.id.dividerThree).setVisibility(View.VISIBLE);
                    }
                }

                return new DirectionVH(root);
            case TYPE_LIST:
                root = layoutInflater.inflate(R.layout.card_question_list, viewGroup, false);
                return new ListVH(root);
            case TYPE_IMAGE:
                root = layoutInflater.inflate(R.layout.card_question_image, viewGroup, false);
                return new ImageVH(root);
            case TYPE_DATE:
                root = layoutInflater.inflate(R.layout.card_question_date, viewGroup, false);
                return new DateVH(root);
            case TYPE_TEXT:
            default:
                root = layoutInflater.inflate(R.layout.card_question_text, viewGroup, false);
                return new TextVH(root);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder viewHolder, final int position) {
        // The position captured here is used by the listeners set below, so each listener acts on
        // the row that was bound at this point.
        final Question question = data.get(position);
        // getItemViewType derives the holder's type from this same question, so each cast below
        // matches the holder that onCreateViewHolder built.
        switch (viewHolder.getItemViewType()) {
            case TYPE_DIRECTION:
                if (mScheduled) {
                    ((DirectionVH) viewHolder).mTittleTextView.setText(question.questionSchedule);
                } else {
                    ((DirectionVH) viewHolder).mTittleTextView.setText(question.question);
                }
                ((DirectionVH) viewHolder).mSubtitleTextView.setText("");

                // The subtitle was cleared above so a recycled card does not keep an old address.
                // Address and map are filled only when both coordinates are nonzero; (0.0, 12.5),
                // for example, counts as unset. Visibility of the subtitle and the map is changed
                // only in this branch.
                if (Question.mLatLng.latitude != 0.0 && Question.mLatLng.longitude != 0.0) {

                    ((DirectionVH) viewHolder).mSubtitleTextView.setText(convertLatLngToAddress(Question.mLatLng));
                    double latitude = Question.mLatLng.latitude;
                    double longitude = Question.mLatLng.longitude;

                    ((DirectionVH) viewHolder).mSubtitleTextView.setVisibility(View.VISIBLE);

                    Glide.with(mContext)
                            .load(getUrl(latitude, longitude))
                            .into(((DirectionVH) viewHolder).mMapImageView);

                    ((DirectionVH) viewHolder).mMapImageView.setVisibility(View.VISIBLE);
                }

                // If the first entity has both a description and an id, the description labels the
                // button. Otherwise the configured label is used when there is one. If neither
                // applies, the button keeps whatever text it had.
                if (Question.mOneEntity != null
                        && ConfigUtils.validateString(Question.mOneEntity.getDescription())
                        && ConfigUtils.validateString(Question.mOneEntity.getId())) {
                    ((DirectionVH) viewHolder).mEntityOneButton.setText(Question.mOneEntity.getDescription());
                } else {
                    if (ConfigUtils.displayEntityOne(mContext) != null) {
                        ((DirectionVH) viewHolder).mEntityOneButton.setText(ConfigUtils.displayEntityOne(mContext));
                    }
                }

                // The second button follows the same rule, using the second entity and its
                // configured label.
                if (Question.mTwoEntity != null
                        && ConfigUtils.validateString(Question.mTwoEntity.getDescription())
                        && ConfigUtils.validateString(Question.mTwoEntity.getId())) {
                    ((DirectionVH) viewHolder).mEntityTwoButton.setText(Question.mTwoEntity.getDescription());
                } else {
                    if (ConfigUtils.displayEntityTwo(mContext) != null) {
                        ((DirectionVH) viewHolder).mEntityTwoButton.setText(ConfigUtils.displayEntityTwo(mContext));
                    }
                }

                ((DirectionVH) viewHolder).   mView.setOnClickListener(v -> questionsAdapterCallback.onDirectionClicked(position));

                ((DirectionVH) viewHolder).mEntityOneButton.setOnClickListener(v -> {
                    questionsAdapterCallback.onEntityOneClicked(position);
                });

                ((DirectionVH) viewHolder).mEntityTwoButton.setOnClickListener(v -> {

                    // The second entity needs the first entity's id as an integer: an id of "7"
                    // passes entityOneId 7, and a non-numeric id throws NumberFormatException.
                    // Without that id, a short toast asks the user to pick first, naming the first
                    // entity's description or the configured label.
                    if (Question.mOneEntity != null && Question.mOneEntity.getId() != null) {
                        questionsAdapterCallback.onEntityTwoClicked(question, position,
                                Integer.parseInt(Question.mOneEntity.getId()));
                    } else
                        Toast.makeText(mContext, mContext.getString(R.string.por_favor_selecciona_primero)
                                + (Question.mOneEntity != null
                                ? Question.mOneEntity.getDescription()
                                : ConfigUtils.displayEntityOne(mContext)), Toast.LENGTH_SHORT).show();
                });
                break;

            case TYPE_LIST:
                if (mScheduled) {
                    ((ListVH) viewHolder).txtQuestion.setText(question.questionSchedule);
                } else {
                    ((ListVH) viewHolder).txtQuestion.setText(question.question);
                }
                // Every bind builds a new layout manager and a new options adapter, so nothing
                // from the question previously bound to this holder carries over.
                final LinearLayoutManager linearLayoutManager =
                        new LinearLayoutManager(mContext);
                ((ListVH) viewHolder).recyclerOptions.setLayoutManager(linearLayoutManager);

                // This adapter is passed in as the options adapter's callback.
                final QuestionOptionsAdapter questionOptionsAdapter =
                        new QuestionOptionsAdapter(mContext, this);
                ((ListVH) viewHolder).recyclerOptions.setAdapter(questionOptionsAdapter);
                questionOptionsAdapter.replaceAll(question.questionOptions);
                break;

            case TYPE_TEXT:

                if (mScheduled) {
                    ((TextVH) viewHolder).txtQuestion.setText(question.questionSchedule);
                } else {
                    ((TextVH) viewHolder).txtQuestion.setText(question.question);
                }

                // Holders are recycled, so the watcher of the row this holder showed before is
                // removed, and a null answer explicitly clears the field before the placeholder
                // is set as a hint.
                ((TextVH) viewHolder).editQuestion.removeTextChangedListener(((TextVH) viewHolder).textWatcher);
                if (question.text != null) {
                    ((TextVH) viewHolder).editQuestion.setText(question.text);
                } else {
                    ((TextVH) viewHolder).editQuestion.setText("");
                    ((TextVH) viewHolder).editQuestion.setHint(question.placeholder);
                }
                ((TextVH) viewHolder).textWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        // Each keystroke is stored in the bound question. setText above runs
                        // before this watcher is attached, so restoring a saved answer does not
                        // fire it.
                        data.get(position).text = s.toString();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                ((TextVH) viewHolder).editQuestion.addTextChangedListener(((TextVH) viewHolder).textWatcher);
                break;
            case TYPE_IMAGE:
                if (mScheduled) {
                    ((ImageVH) viewHolder).txtQuestion.setText(question.questionSchedule);
                } else {
                    ((ImageVH) viewHolder).txtQuestion.setText(question.question);
                }

                ((ImageVH) viewHolder).imgAddPicture.setOnClickListener(v ->
                        questionsAdapterCallback.onImageClicked(position));

                ((ImageVH) viewHolder).imgPicture.setOnClickListener(v ->
                        questionsAdapterCallback.onImageClicked(position));

                // When a file has been picked, the picture shows and the add icon hides; otherwise
                // it is the reverse. Both views open the same image callback.
                if (question.filePicture != null) {
                    ((ImageVH) viewHolder).imgPicture.setVisibility(View.VISIBLE);
                    ((ImageVH) viewHolder).imgAddPicture.setVisibility(View.GONE);
                    Glide.with(mContext).load(question.filePicture).into(((ImageVH) viewHolder).imgPicture);
                } else {
                    ((ImageVH) viewHolder).imgPicture.setVisibility(View.GONE);
                    ((ImageVH) viewHolder).imgAddPicture.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_DATE:
                ((DateVH) viewHolder).txtQuestion.setText(mScheduled ? question.questionSchedule : question.question);
                ((DateVH) viewHolder).editDate.setOnClickListener(v ->
                        questionsAdapterCallback.onDateClicked(position));

                if (question.calendar != null) {
                    // No locale is passed, so month names follow the default locale. Day 5 at
                    // 14:30, for example, prints as 5 de, then the month's full name, then 14:30.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("d 'de' MMMM HH:mm");
                    ((DateVH) viewHolder).editDate.setText(dateFormat.format(question.calendar.getTime()));
                } else {
                    // A recycled row may still show the date of the question it held before.
                    ((DateVH) viewHolder).editDate.setText("");
                    ((DateVH) viewHolder).editDate.setHint(question.placeholder);
                }
                break;
        }
    }

    private String convertLatLngToAddress(LatLng latLng) {

        Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

        try {
            // At most one result is requested; only its line 0 is used. Without a match or a
            // geocoding service the list may be null.
            List<Address> addressList = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1);
            if (addressList != null && !addressList.isEmpty()) {
                Address address = addressList.get(0);
                mDirection = address.getAddressLine(0);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        // If this lookup found nothing, the returned value is the address from an earlier call, or
        // null if there has been none.
        return mDirection;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Scheduled mode switches on typeSchedule and other mode on type. Matching is exact and
        // case-sensitive, so "list" falls through to TYPE_TEXT. A null string throws, because a
        // switch on a String calls hashCode.
        Question question = data.get(position);
        if (mScheduled) {
            switch (question.typeSchedule) {
                case "List":
                    return TYPE_LIST;
                case "Image":
                    return TYPE_IMAGE;
                case "Direction":
                    return TYPE_DIRECTION;
                case "Datetime":
                    return TYPE_DATE;
                default:
                    return TYPE_TEXT;
            }
        } else {
            switch (question.type) {
                case "List":
                    return TYPE_LIST;
                case "Image":
                    return TYPE_IMAGE;
                case "Direction":
                    return TYPE_DIRECTION;
                case "Datetime":
                    return TYPE_DATE;
                default:
                    return TYPE_TEXT;
            }
        }
    }

    /**
     * Clears and then copies into the list object that the watchers write to, and redraws every
     * row because no per-item changes are computed.
     */
    public void replaceAll(List<Question> data) {
        this.data.clear();

        this.data.addAll(data);

        notifyDataSetChanged();
    }

    // Static map preview centered on the given coordinates with a single marker
    private String getUrl(double latitude, double longitude) {
        // The base URL comes from the google_apis setting, with the public Maps host as the
        // default. One point is both the center and a red marker labeled D, at zoom 20 and 600x300
        // pixels. %7C is an encoded pipe that separates the marker style parts. For example,
        // (19.4, -99.1) gives center=19.4,-99.1 and a marker part ending %7C19.4,-99.1.
        return ConfigUtils.getUrlSetting("google_apis", "https://maps.googleapis.com/") + "maps/api/staticmap?center=" + latitude + "," + longitude
                + "&zoom=20&size=600x300&markers=color:red%7Clabel:D%7C" + latitude + "," + longitude
                + "&key=" + ConfigUtils.getActiveDistanceMatrixApiKey(mContext);
    }

    /**
     * The host implements this to handle taps. Each method gets the position that was captured
     * when the row was bound, and onEntityTwoClicked also gets the question and the first entity's
     * numeric id.
     */
    public interface QuestionsAdapterCallback {
        void onImageClicked(int position);

        void onDateClicked(int position);

        void onDirectionClicked(int position);

        void onEntityOneClicked(int position);

        void onEntityTwoClicked(Question question, int position, int entityOneId);
    }

    /**
     * The picture and the add-picture icon are toggled against each other during binding.
     */
    class ImageVH extends RecyclerView.ViewHolder {
        TextView txtQuestion;
        ImageView imgPicture;
        ImageView imgAddPicture;

        ImageVH(View itemView) {
            super(itemView);
            txtQuestion = itemView.findViewById(R.id.CQI_textview_question);
            imgPicture = itemView.findViewById(R.id.CQI_imageview_picture);
            imgAddPicture = itemView.findViewById(R.id.camera);
        }
    }

    class TextVH extends RecyclerView.ViewHolder {
        TextView txtQuestion;
        EditText editQuestion;
        /**
         * The watcher currently attached to editQuestion, kept so the next bind can remove it
         * before it attaches a new one.
         */
        TextWatcher textWatcher;

        TextVH(View itemView) {
            super(itemView);
            txtQuestion = itemView.findViewById(R.id.CQT_textview_question);
            editQuestion = itemView.findViewById(R.id.CQT_edittext_question);
        }
    }

    /**
     * The nested RecyclerView gets a new layout manager and a new adapter on every bind.
     */
    class ListVH extends RecyclerView.ViewHolder {
        TextView txtQuestion;
        RecyclerView recyclerOptions;

        ListVH(View itemView) {
            super(itemView);
            txtQuestion = itemView.findViewById(R.id.CQL_textview_question);
            recyclerOptions = itemView.findViewById(R.id.CQL_recyclerview_listoptions);
        }
    }

    /**
     * Tapping editDate reports onDateClicked; its text is set only from question.calendar.
     */
    class DateVH extends RecyclerView.ViewHolder {
        TextView txtQuestion;
        EditText editDate;

        DateVH(View itemView) {
            super(itemView);
            txtQuestion = itemView.findViewById(R.id.CQD_textview_question);
            editDate = itemView.findViewById(R.id.CQD_edittext_date);
        }
    }

    class DirectionVH extends RecyclerView.ViewHolder {

        /**
         * The whole card: a tap anywhere on it reports onDirectionClicked.
         */
        View mView;
        TextView mTittleTextView;
        TextView mSubtitleTextView;
        ImageView mMapImageView;
        Button mEntityOneButton;
        Button mEntityTwoButton;

        DirectionVH(View viewMain) {
            super(viewMain);
            mView = viewMain;
            mTittleTextView = mView.findViewById(R.id.tittle);
            mSubtitleTextView = mView.findViewById(R.id.subtitle);
            mMapImageView = mView.findViewById(R.id.map);
            mEntityOneButton = mView.findViewById(R.id.buttonGoEntitiesOne);
            mEntityTwoButton = mView.findViewById(R.id.buttonGoEntitiesTwo);
        }

    }

}
