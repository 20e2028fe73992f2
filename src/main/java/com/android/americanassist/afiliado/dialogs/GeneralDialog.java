/*
 * Builds a configurable modal dialog whose header, visible widgets, button labels and click
 * handling all depend on a type string. Callers chain the setter methods on a new instance to
 * store the type, texts, list data and callbacks, then show it. onCreate then inflates one of two
 * layouts and looks up every widget. getDesignDialog applies the stored texts and header styling,
 * and getTypeDialog wires the buttons. Each handler forwards the tap to the callback for the
 * chosen type and then dismisses the dialog, except the three-field form's accept button, which
 * leaves it open.
 */
package com.android.americanassist.afiliado.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.americanassist.afiliado.R;
import com.android.americanassist.afiliado.call.NumbersAccountsResponse;
import com.android.americanassist.afiliado.call.PhoneNumbersAndAccountAdapter;
import com.android.americanassist.afiliado.general.server.ApiRestHelper;
import com.android.americanassist.afiliado.general.utils.ConfigUtils;

import hotchemi.stringpicker.StringPicker;

import java.util.List;

/**
 * The type strings below are compared against mTypeOfDialogToShow. getDesignDialog matches them
 * ignoring case, but the switch in getTypeDialog needs an exact match. A value such as "URGENTE"
 * therefore gets the emergency header but no button wiring.
 */
public class GeneralDialog extends Dialog implements DialogInterface {

    /*Permmit to show a dialog with two option*/
    public static final String TYPE_CONFIRMATION_TWO_OPTIONS = "exito_dos_opciones";
    /*Permmit to show a dialog with three option*/
    public static final String TYPE_CONFIRMATION_THREE_OPTIONS = "exito_tres_opciones";
    /*Permmit to show a dialog with one option*/
    public static final String TYPE_CONFIRMATION_ONE_OPTION = "exito_una_opcion";
    /*Permmit to show a dialog what will happen informative things*/
    public static final String TYPE_INFORMATIVE_ONE_OPTION = "informativa_una_opcion";
    /*Permit to show a dialog with three optino*/
    public static final String TYPE_INFORMATIVE_THREE_OPTIONS = "informativa_tres_opciones";

    /**
     * Kept private, so outside code can only select this type by passing the same literal string
     * to dialogType. It shows a single accept button, like the other one-option types.
     */
    private static final String TYPE_BENEFICIARY_INFORMATIVE = "informativa_beneficiario";
    /*Permit to show a dialog with one option, this dialog will come to solve an emergency*/
    public static final String TYPE_EMERGENCY_ONE_OPTION = "urgente";
    /*Permit to show a dialog with two options, this dialog will come to solve an emergency*/
    public static final String TYPE_EMERGENCY_TWO_OPTION = "urgente_dos_opciones";

    /**
     * Selects the cost header. This is the only type whose neutral button is shown or hidden
     * depending on ConfigUtils.displayShoppingList, and all three of its buttons report to the
     * three-option callback.
     */
    public static final String TYPE_EXCEDENT_COST = "excedente";
    /*Permmit to show a dialog list*/
    public static final String TYPE_OF_LIST = "list";
    /*stay by permmit show the dialgo formulary whit f options but with the especial structure*/
    public static final String TYPE_OF_FORMULARY_OF_THREE_OPTION = "formulario_de_tres_opciones";
    /*stay by permmit show the dialgo formulary whit f options but with the especial structure*/
    public static final String TYPE_OF_FORMULARY_OF_INFORMATION = "formulario_de_informacion";
    /*stay by permmit show the dialgo list string picker*/
    public static final String TYPE_LIST_WITH_STRING_PICKER = "list_string_picker";
    /**
     * Set through dialogType and read in onCreate, so it must be non-null by then. getDesignDialog
     * calls equalsIgnoreCase on it, and switching on a null String throws NullPointerException.
     */
    private String mTypeOfDialogToShow;
    /**
     * The widget fields from here to mListStringPicker are null until initializeWidget runs inside
     * onCreate. Any method that touches them therefore works only after the dialog has been shown.
     */
    private ImageView mIconDialogImageView;
    private LinearLayout mHeaderLinearLayout;
    //Linear were put the sign with emergency help
    private LinearLayout mEmergencyLinearLayout;
    private EditText mOptionOneTextEditText;
    private EditText mOptionTwoTextEditText;
    private EditText mOptionThreeTextEditText;
    private View mSeparateView;
    private TextView mTittleTextView;
    private TextView mDescriptionTextView;
    private TextView mDescriptionTextViewOne;
    private TextView mDescriptionTextViewTwo;
    private TextView mDescriptionTextViewThree;
    private TextView mTittleTextViewOne;
    private TextView mTittleTextViewTwo;
    private TextView mTittleTextViewThree;
    private RecyclerView mListItemRecyclerView;
    private Button mPossitiveButton;
    private Button mNegativeButton;
    private Button mNeutralButton;
    /**
     * Used for colours, strings and drawables and handed to the list adapter; both constructors
     * set it.
     */
    private Context mContext;
    /**
     * The title and message fields are copied into their TextViews only in getDesignDialog, so
     * changing them after the first show does not change what is displayed.
     */
    private String mTitle;
    private String mMessage;
    private String mTitleOne;
    private String mMessageOne;
    private String mTitleTwo;
    private String mMessageTwo;
    private String mTitleThree;
    private String mMessageThree;
    /**
     * Defaults to false, so unless cancelable(true) is called, touches outside the window do not
     * close the dialog. The back key is not affected by this flag, because setCancelable is never
     * called.
     */
    private boolean mCancelable;
    /**
     * Each type's button handlers read one or two of these callback fields. The matching setter
     * must be called before the user taps, otherwise the handler dereferences null.
     */
    private ApiRestHelper.GeneralDialogThreeOptionCallback mGeneralDialogThreeOptionCallback;
    private ApiRestHelper.GeneralDialogTwoOptionCallback mGeneralDialogTwoOptionCallback;
    private ApiRestHelper.GeneralDialogOptionStringPickerCallback mGeneralDialogOptionStringPickerCallback;
    private ApiRestHelper.GeneralDialogOneOptionCallback mGeneralDialogOneOptionCallback;
    /**
     * Filled by list, which also builds the adapter around this same List reference rather than a
     * copy made here.
     */
    private List<NumbersAccountsResponse> mPhonesAndAccountsList;
    private PhoneNumbersAndAccountAdapter mPhoneNumbersAndAccountAdapter;
    private ApiRestHelper.GeneralDialogFormularyThreeOptionCallback mGeneralDialogFormularyThreeOptionCallback;
    /**
     * Chooses the layout, not the behaviour. Only the two-argument constructor sets it, and only a
     * case-insensitive match with TYPE_LIST_WITH_STRING_PICKER selects dialog_list_string.
     */
    private String mTypeLayout;
    private StringPicker mListStringPicker;
    /**
     * Values for the string picker. Null or an empty array makes the picker fall back to two
     * resource strings.
     */
    String[] mElementsList;

    /**
     *
     * @param context - to create a object the dialog and the constructor
     */
    public GeneralDialog(Context context){
        super(context);
        // mTypeLayout stays null here, so onCreate inflates dialogue_general.
        mContext = context;
    }

    /**
     *
     * @param context
     * @param typeOfDialog : declare the structure of the dialog [For example List]
     */
    public GeneralDialog(Context context, String typeOfDialog){
        super(context);
        mContext = context;
        // Only affects the layout choice in onCreate; the behaviour type still has to be passed to
        // dialogType. For the string picker dialog, both values are compared against
        // TYPE_LIST_WITH_STRING_PICKER: one picks the layout and the other the behaviour.
        mTypeLayout = typeOfDialog;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog dialogType(String value){
        // Any string is accepted. A value that matches no constant keeps the layout's default
        // header and reaches the default branch, so no button gets a listener.
        mTypeOfDialogToShow = value;
        return this;
    }

    /**
     *
     * @param valueList
     * @return this dialog
     */
    public GeneralDialog list(List<NumbersAccountsResponse> valueList){
        mPhonesAndAccountsList = valueList;
        // The adapter is created here, so list must be called before onDialogList, which sets its
        // listener.
        mPhoneNumbersAndAccountAdapter = new PhoneNumbersAndAccountAdapter(mContext, mPhonesAndAccountsList);
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog tittle(String value){
        mTitle = value;
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog setTextButtonPossitive(String value){
        // Writes straight to the Button field, which is null before onCreate runs. Because
        // getTypeDialog sets the label during onCreate, only a call made after that keeps the
        // custom text.
        mPossitiveButton.setText(value);
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog setTextButtonNegative(String value){
        // Same rule as the positive label: the Button must already exist, and a call made before
        // getTypeDialog runs would be overwritten.
        mNegativeButton.setText(value);
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog message(String value){
        // Shown in the main description view. The three-field form and the string picker types
        // hide that view, so the text is not visible there.
        mMessage = value;
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog tittleOne(String value){
        // The numbered titles and messages are made visible only by
        // TYPE_OF_FORMULARY_OF_INFORMATION; TYPE_OF_LIST and the string picker type set them to
        // GONE.
        mTitleOne = value;
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog messageOne(String value){
        mMessageOne = value;
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog tittleTwo(String value){
        mTitleTwo = value;
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog messageTwo(String value){
        mMessageTwo = value;
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog tittleThree(String value){
        mTitleThree = value;
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog messageThree(String value){
        mMessageThree = value;
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog cancelable(boolean value){
        // Read once in onCreate. False calls setCanceledOnTouchOutside(false), and true leaves the
        // Dialog's own setting untouched.
        mCancelable = value;
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog setList(String[] value){
        // Stored as the same array reference and read only when getTypeDialog fills the picker.
        mElementsList = value;
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog setErrorTextOptionOne(boolean value){
        // Marks the field with the campo_obligatorio string. False leaves any existing error in
        // place rather than clearing it. The EditText exists only after onCreate, so this works
        // while the dialog is showing, for example from inside the form callback.
        if (value) {
            mOptionOneTextEditText.setError(getContext().getString(R.string.campo_obligatorio));
        }
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog setErrorTextOptionTwo(boolean value){
        // Same behaviour as setErrorTextOptionOne, applied to the second form field.
        if (value) {
            mOptionTwoTextEditText.setError(getContext().getString(R.string.campo_obligatorio));
        }
        return this;
    }
    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog setErrorTextOptionThree(boolean value){
        // Same behaviour as setErrorTextOptionOne, applied to the third form field.
        if (value) {
            mOptionThreeTextEditText.setError(getContext().getString(R.string.campo_obligatorio));
        }
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog onDialogOneOption(ApiRestHelper.GeneralDialogOneOptionCallback value){
        // Read by the one-option confirmation, informative, beneficiary and emergency types. It is
        // also read by TYPE_OF_FORMULARY_OF_INFORMATION's accept button and by the emergency row
        // in TYPE_OF_LIST.
        mGeneralDialogOneOptionCallback = value;
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog onDialogOneOptionStringPicker(ApiRestHelper.GeneralDialogOptionStringPickerCallback value){
        // Only TYPE_LIST_WITH_STRING_PICKER reads it, and it hands the picker's current value to
        // onAccept.
        mGeneralDialogOptionStringPickerCallback = value;
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog onDialogTwoOption(ApiRestHelper.GeneralDialogTwoOptionCallback value){
        // Read by TYPE_CONFIRMATION_TWO_OPTIONS and TYPE_EMERGENCY_TWO_OPTION: the positive button
        // calls onAccept and the negative button calls onCancel.
        mGeneralDialogTwoOptionCallback = value;
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog onDialogThreeOption(ApiRestHelper.GeneralDialogThreeOptionCallback value){
        // Read by the three-option confirmation and informative types and by TYPE_EXCEDENT_COST.
        // They map the positive, negative and neutral buttons to onPossitive, onNegative and
        // onCancel.
        mGeneralDialogThreeOptionCallback = value;
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog onDialogList(Object value)
    {
        // Anything that is not a CallDialog.CallListener, including null, is ignored. A listener
        // is set on the adapter built by list, which must already exist at this point.
        if(value instanceof CallDialog.CallListener){
            mPhoneNumbersAndAccountAdapter.setCallListener((CallDialog.CallListener) value);
        }
        return this;
    }

    /**
     *
     * @param value
     * @return this dialog
     */
    public GeneralDialog onDialogFormularyThreeOption(ApiRestHelper.GeneralDialogFormularyThreeOptionCallback value){
        // Read only by TYPE_OF_FORMULARY_OF_THREE_OPTION's accept button, which passes the three
        // field texts in the order one, two, three.
        mGeneralDialogFormularyThreeOptionCallback = value;
        return this;
    }


    /**
     * Create a object of type dialgue
     * @param returnedBundle
     */
    @Override
    protected void onCreate(Bundle returnedBundle)
    {
        super.onCreate(returnedBundle);
        // Window features must be requested before setContentView, so this line has to stay ahead
        // of the layout inflation below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Replaces the default window background with a transparent one, so only what the inflated
        // layout draws is visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Case-insensitive match, so "LIST_STRING_PICKER" passed to the two-argument constructor
        // also picks dialog_list_string; any other or absent value picks dialogue_general.
        if(mTypeLayout != null && !mTypeLayout.isEmpty() && mTypeLayout.equalsIgnoreCase(TYPE_LIST_WITH_STRING_PICKER)){
            setContentView(R.layout.dialog_list_string);
        }else {
            setContentView(R.layout.dialogue_general);
        }
        // Widgets must be looked up before the two configuration steps below, because both
        // dereference them.
        initializeWidget();
        if (!mCancelable) {
            setCanceledOnTouchOutside(false);
        }
        // Both steps read the type string set by dialogType. The first handles texts and the
        // header, and the second handles visibility, labels and listeners.
        getDesignDialog();
        getTypeDialog();
    }

    /**
     * this method serves to get a reference and to initialize the objects
     */
    private void initializeWidget() {
        // Every id is looked up in whichever layout onCreate inflated; findViewById returns null
        // for an id that layout does not contain.
        mHeaderLinearLayout = findViewById(R.id.linear_layout_header);
        mIconDialogImageView = findViewById(R.id.image_view_icon);
        mTittleTextView = findViewById(R.id.text_view_tittle);
        mDescriptionTextView = findViewById(R.id.text_view_description);
        mTittleTextViewOne = findViewById(R.id.text_view_tittle_one);
        mDescriptionTextViewOne = findViewById(R.id.text_view_description_one);
        mTittleTextViewTwo = findViewById(R.id.text_view_tittle_two);
        mDescriptionTextViewTwo = findViewById(R.id.text_view_description_two);
        mTittleTextViewThree = findViewById(R.id.text_view_tittle_three);
        mDescriptionTextViewThree = findViewById(R.id.text_view_description_three);
        mPossitiveButton = findViewById(R.id.button_accept_cancellation_of_assistance);
        mNegativeButton = findViewById(R.id.button_cancel_cancellation_of_assistance);
        mNeutralButton = findViewById(R.id.button_neutral_cancellation_of_assistance);
        mListItemRecyclerView = findViewById(R.id.recyclerview_listitems);
        mEmergencyLinearLayout = findViewById(R.id.linearLayoutEmergency);
        mOptionOneTextEditText = findViewById(R.id.edit_text_option_one);
        mOptionTwoTextEditText = findViewById(R.id.edit_text_option_two);
        mOptionThreeTextEditText = findViewById(R.id.edit_text_option_three);
        mListStringPicker = findViewById(R.id.string_picker);
        mSeparateView = findViewById(R.id.separator_view);
    }

    /**
     * these method serve to set the title, description ,and setBackgrounColor
     */
    private void getDesignDialog() {
        // Copies all eight stored strings into their views whatever the type, and a null string
        // leaves its TextView empty.
        mDescriptionTextView.setText(mMessage);
        mTittleTextView.setText(mTitle);
        mDescriptionTextViewOne.setText(mMessageOne);
        mTittleTextViewOne.setText(mTitleOne);
        mDescriptionTextViewTwo.setText(mMessageTwo);
        mTittleTextViewTwo.setText(mTitleTwo);
        mDescriptionTextViewThree.setText(mMessageThree);
        mTittleTextViewThree.setText(mTitleThree);
        // Confirmation and informative types share the same header colour resource and differ only
        // in their icon.
        if (mTypeOfDialogToShow.equalsIgnoreCase(TYPE_CONFIRMATION_ONE_OPTION) || mTypeOfDialogToShow.equalsIgnoreCase(TYPE_CONFIRMATION_TWO_OPTIONS) || mTypeOfDialogToShow.equalsIgnoreCase(TYPE_CONFIRMATION_THREE_OPTIONS)) {
            mHeaderLinearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_color_informative_assistance));
            mIconDialogImageView.setImageResource(R.drawable.ic_check_circle_white_24dp);
        } else if (mTypeOfDialogToShow.equalsIgnoreCase(TYPE_INFORMATIVE_ONE_OPTION) || mTypeOfDialogToShow.equalsIgnoreCase(TYPE_INFORMATIVE_THREE_OPTIONS)) {
            mHeaderLinearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_color_informative_assistance));
            mIconDialogImageView.setImageResource(R.drawable.ic_group_white_24dp);
        } else if (mTypeOfDialogToShow.equalsIgnoreCase(TYPE_EMERGENCY_ONE_OPTION) || mTypeOfDialogToShow.equalsIgnoreCase(TYPE_EMERGENCY_TWO_OPTION) ) {
            // Both emergency types use the cancel colour and cancel icon, which sets them apart
            // from the informative group.
            mHeaderLinearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_color_cancel_assistance));
            mIconDialogImageView.setImageResource(R.drawable.ic_cancel_white_24dp);
        } else if (mTypeOfDialogToShow.equalsIgnoreCase(TYPE_EXCEDENT_COST)) {
            mHeaderLinearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_color_cost_assistance));
            mIconDialogImageView.setImageResource(R.drawable.ic_monetization_on_white_24dp);
        } else if (mTypeOfDialogToShow.equalsIgnoreCase(TYPE_BENEFICIARY_INFORMATIVE)) {
            mHeaderLinearLayout.setBackgroundColor(mContext.getResources().getColor(R.color.dialog_color_informative_beneficiary));
            mIconDialogImageView.setImageResource(R.drawable.ic_info_white_24dp);
        } else if (mTypeOfDialogToShow.equalsIgnoreCase(TYPE_OF_FORMULARY_OF_THREE_OPTION)) {
            // The form, list and picker types drop the coloured header and icon completely instead
            // of restyling them.
            mHeaderLinearLayout.setVisibility(View.GONE);
            mIconDialogImageView.setVisibility(View.GONE);
        } else if (mTypeOfDialogToShow.equalsIgnoreCase(TYPE_OF_FORMULARY_OF_INFORMATION)) {
            mHeaderLinearLayout.setVisibility(View.GONE);
            mIconDialogImageView.setVisibility(View.GONE);
        } else if (mTypeOfDialogToShow.equalsIgnoreCase(TYPE_OF_LIST)) {
            mHeaderLinearLayout.setVisibility(View.GONE);
            mIconDialogImageView.setVisibility(View.GONE);
        }else if (mTypeOfDialogToShow.equalsIgnoreCase(TYPE_LIST_WITH_STRING_PICKER)) {
            mHeaderLinearLayout.setVisibility(View.GONE);
            mIconDialogImageView.setVisibility(View.GONE);
        }
    }

    /**
     * these method guess de type of the dialog and the do the behaviour.
     */
    private void getTypeDialog() {
        // A switch on a String compares with equals, so unlike getDesignDialog the match is
        // case-sensitive. An unmatched value falls to default with no listeners set.
        switch (mTypeOfDialogToShow) {
            case TYPE_CONFIRMATION_ONE_OPTION:

                // Every branch except the picker type hides the string picker. Buttons that a
                // branch does not hide keep the layout's default visibility.
                mListStringPicker.setVisibility(View.GONE);
                mNegativeButton.setVisibility(View.GONE);
                mNeutralButton.setVisibility(View.GONE);
                mPossitiveButton.setText(R.string.aceptar);
                // The callback runs first and dismiss follows, so the handler executes while the
                // dialog is still showing.
                mPossitiveButton.setOnClickListener(v -> {
                    mGeneralDialogOneOptionCallback.onAccept();
                    dismiss();
                });
                break;
            case TYPE_CONFIRMATION_TWO_OPTIONS:

                // Two-button layout: the neutral button is hidden, and the positive and negative
                // buttons get the si and no labels.
                mListStringPicker.setVisibility(View.GONE);
                mNeutralButton.setVisibility(View.GONE);
                mPossitiveButton.setText(R.string.si);
                mNegativeButton.setText(R.string.no);
                mPossitiveButton.setOnClickListener(v -> {
                    mGeneralDialogTwoOptionCallback.onAccept();
                    dismiss();
                });
                mNegativeButton.setOnClickListener(v -> {
                    mGeneralDialogTwoOptionCallback.onCancel();
                    dismiss();
                });
                break;

            case TYPE_CONFIRMATION_THREE_OPTIONS:


                // All three buttons stay at their layout visibility. The neutral one gets the
                // salir label and reports onCancel.
                mListStringPicker.setVisibility(View.GONE);
                mPossitiveButton.setText(R.string.si);
                mNegativeButton.setText(R.string.no);
                mNeutralButton.setText(R.string.salir);
                mPossitiveButton.setOnClickListener(v -> {
                    mGeneralDialogThreeOptionCallback.onPossitive();
                    dismiss();
                });
                mNegativeButton.setOnClickListener(v -> {
                    mGeneralDialogThreeOptionCallback.onNegative();
                    dismiss();
                });
                mNeutralButton.setOnClickListener(v -> {
                    mGeneralDialogThreeOptionCallback.onCancel();
                    dismiss();
                });
                break;

            // Identical wiring to TYPE_CONFIRMATION_ONE_OPTION; only the header colour and icon
            // chosen in getDesignDialog differ.
            case TYPE_INFORMATIVE_ONE_OPTION:

                mListStringPicker.setVisibility(View.GONE);
                mNegativeButton.setVisibility(View.GONE);
                mNeutralButton.setVisibility(View.GONE);
                mPossitiveButton.setText(R.string.aceptar);
                mPossitiveButton.setOnClickListener(v -> {
                    mGeneralDialogOneOptionCallback.onAccept();
                    dismiss();
                });
                break;


            case TYPE_INFORMATIVE_THREE_OPTIONS:

                mListStringPicker.setVisibility(View.GONE);
                // Same three-way mapping as the confirmation case, using the llego, no_llego and
                // cancelar string resources as labels.
                mPossitiveButton.setText(R.string.llego);
                mNegativeButton.setText(R.string.no_llego);
                mNeutralButton.setText(R.string.cancelar);
                mPossitiveButton.setOnClickListener(v -> {
                    mGeneralDialogThreeOptionCallback.onPossitive();
                    dismiss();
                });
                mNegativeButton.setOnClickListener(v -> {
                    mGeneralDialogThreeOptionCallback.onNegative();
                    dismiss();
                });
                mNeutralButton.setOnClickListener(v -> {
                    mGeneralDialogThreeOptionCallback.onCancel();
                    dismiss();
                });
                break;

            // Behaves exactly like the other one-option types; only its header in getDesignDialog
            // differs.
            case TYPE_BENEFICIARY_INFORMATIVE:
                mListStringPicker.setVisibility(View.GONE);
                mNegativeButton.setVisibility(View.GONE);
                mNeutralButton.setVisibility(View.GONE);
                mPossitiveButton.setText(R.string.aceptar);
                mPossitiveButton.setOnClickListener(v -> {
                    mGeneralDialogOneOptionCallback.onAccept();
                    dismiss();
                });
                break;

            // Single accept button wired to the one-option callback, under the emergency header.
            case TYPE_EMERGENCY_ONE_OPTION:
                mListStringPicker.setVisibility(View.GONE);
                mNegativeButton.setVisibility(View.GONE);
                mNeutralButton.setVisibility(View.GONE);
                mPossitiveButton.setText(R.string.aceptar);
                mPossitiveButton.setOnClickListener(v -> {
                    mGeneralDialogOneOptionCallback.onAccept();
                    dismiss();
                });

                break;

            case TYPE_EMERGENCY_TWO_OPTION:
                // Same wiring as TYPE_CONFIRMATION_TWO_OPTIONS, under the emergency header.
                mListStringPicker.setVisibility(View.GONE);
                mNeutralButton.setVisibility(View.GONE);
                mPossitiveButton.setText(R.string.si);
                mNegativeButton.setText(R.string.no);
                mPossitiveButton.setOnClickListener(v -> {
                    mGeneralDialogTwoOptionCallback.onAccept();
                    dismiss();
                });
                mNegativeButton.setOnClickListener(v -> {
                    mGeneralDialogTwoOptionCallback.onCancel();
                    dismiss();
                });
                break;

            case TYPE_EXCEDENT_COST:
                mCancelable = true;

                mListStringPicker.setVisibility(View.GONE);
                // The neutral button, labelled with pagar_con_tarjeta, shows only when
                // ConfigUtils.displayShoppingList returns true. Its listener is set either way,
                // but a GONE view receives no taps.
                if (ConfigUtils.displayShoppingList(mContext)) {
                    mNeutralButton.setVisibility(View.VISIBLE);
                    mNeutralButton.setText(R.string.pagar_con_tarjeta);
                } else {
                    mNeutralButton.setVisibility(View.GONE);
                }

                mNeutralButton.setOnClickListener(v -> {
                    mGeneralDialogThreeOptionCallback.onCancel();
                    dismiss();
                });

                mPossitiveButton.setText(R.string.si);
                mNegativeButton.setText(R.string.no);
                mPossitiveButton.setOnClickListener(v -> {
                    mGeneralDialogThreeOptionCallback.onPossitive();
                    dismiss();
                });
                mNegativeButton.setOnClickListener(v -> {
                    mGeneralDialogThreeOptionCallback.onNegative();
                    dismiss();
                });
                break;


            // The three EditTexts appear only in this type, and the description view is hidden in
            // their place.
            case TYPE_OF_FORMULARY_OF_THREE_OPTION:
                mListStringPicker.setVisibility(View.GONE);
                mOptionOneTextEditText.setVisibility(View.VISIBLE);
                mOptionTwoTextEditText.setVisibility(View.VISIBLE);
                mOptionThreeTextEditText.setVisibility(View.VISIBLE);
                mDescriptionTextView.setVisibility(View.GONE);
                mNeutralButton.setVisibility(View.GONE);
                mNegativeButton.setVisibility(View.GONE);
                mPossitiveButton.setText(R.string.modificar);
                // Unlike the other handlers this one does not dismiss, so the dialog stays open
                // after accept. The callback can flag fields through the setErrorTextOption
                // methods and dismiss when it is done.
                mPossitiveButton.setOnClickListener(v -> mGeneralDialogFormularyThreeOptionCallback.onAccept(mOptionOneTextEditText.getText().toString(), mOptionTwoTextEditText.getText().toString(), mOptionThreeTextEditText.getText().toString()));
                mNegativeButton.setOnClickListener(v -> {
                    mGeneralDialogFormularyThreeOptionCallback.onCancel();
                    dismiss();
                });
                break;
            case TYPE_OF_FORMULARY_OF_INFORMATION:
                mListStringPicker.setVisibility(View.GONE);
                // Shows the main title and all three title and description pairs, with a single
                // accept button wired to the one-option callback.
                mTittleTextView.setVisibility(View.VISIBLE);
                // Left gravity for the main title here. The list and picker types set centre
                // gravity instead, so each branch sets gravity rather than relying on a layout
                // default.
                mTittleTextView.setGravity(Gravity.LEFT);
                mTittleTextViewOne.setVisibility(View.VISIBLE);
                mTittleTextViewTwo.setVisibility(View.VISIBLE);
                mTittleTextViewThree.setVisibility(View.VISIBLE);
                mDescriptionTextView.setVisibility(View.VISIBLE);
                mDescriptionTextViewOne.setVisibility(View.VISIBLE);
                mDescriptionTextViewTwo.setVisibility(View.VISIBLE);
                mDescriptionTextViewThree.setVisibility(View.VISIBLE);
                mNegativeButton.setVisibility(View.GONE);
                mNeutralButton.setVisibility(View.GONE);
                mPossitiveButton.setVisibility(View.VISIBLE);
                mPossitiveButton.setText(mContext.getString(R.string.aceptar));
                mPossitiveButton.setOnClickListener(v -> {
                    mGeneralDialogOneOptionCallback.onAccept();
                    dismiss();
                });
                break;
            case TYPE_OF_LIST:
                mListStringPicker.setVisibility(View.GONE);
                mListItemRecyclerView.setVisibility(View.VISIBLE);
                // In the list type, the emergency row replaces the buttons: tapping it calls the
                // one-option callback and dismisses. Taps on list items go through the adapter's
                // CallListener set by onDialogList.
                mEmergencyLinearLayout.setVisibility(View.VISIBLE);
                mEmergencyLinearLayout.setOnClickListener((View view) -> {
                    mGeneralDialogOneOptionCallback.onAccept();
                    dismiss();
                });
                mTittleTextView.setVisibility(View.VISIBLE);
                mTittleTextView.setGravity(Gravity.CENTER);
                mTittleTextViewOne.setVisibility(View.GONE);
                mTittleTextViewTwo.setVisibility(View.GONE);
                mTittleTextViewThree.setVisibility(View.GONE);
                mDescriptionTextView.setVisibility(View.VISIBLE);
                mDescriptionTextViewOne.setVisibility(View.GONE);
                mDescriptionTextViewTwo.setVisibility(View.GONE);
                mDescriptionTextViewThree.setVisibility(View.GONE);
                mNegativeButton.setVisibility(View.GONE);
                mNeutralButton.setVisibility(View.GONE);
                mPossitiveButton.setVisibility(View.GONE);
                // Without a prior call to list, the RecyclerView is made visible but gets no
                // adapter, so it shows no rows.
                if (mPhoneNumbersAndAccountAdapter != null) {
                    mListItemRecyclerView.setAdapter(mPhoneNumbersAndAccountAdapter);
                }
                break;
            case TYPE_LIST_WITH_STRING_PICKER:
                // Only the centred title, the picker and a single accept button are shown; all
                // description views are hidden.
                mTittleTextView.setVisibility(View.VISIBLE);
                mTittleTextView.setGravity(Gravity.CENTER);
                mTittleTextViewOne.setVisibility(View.GONE);
                mTittleTextViewTwo.setVisibility(View.GONE);
                mTittleTextViewThree.setVisibility(View.GONE);
                mDescriptionTextView.setVisibility(View.GONE);
                mDescriptionTextViewOne.setVisibility(View.GONE);
                mDescriptionTextViewTwo.setVisibility(View.GONE);
                mDescriptionTextViewThree.setVisibility(View.GONE);
                mNegativeButton.setVisibility(View.GONE);
                mNeutralButton.setVisibility(View.GONE);
                mPossitiveButton.setVisibility(View.VISIBLE);
                mPossitiveButton.setText(R.string.aceptar);
                mNegativeButton.setText(R.string.cancelar);
                // Example: setList(new String[]{"A","B"}) shows A and B. Null or a zero-length
                // array shows the producci_n and desarrollo resource strings instead.
                if (mElementsList!= null && !(mElementsList.length == 0)){
                    mListStringPicker.setValues(mElementsList);
                }else {
                    String[] values = new String[]{mContext.getString(R.string.producci_n),mContext.getString(R.string.desarrollo)};
                    mListStringPicker.setValues(values);
                }
                mPossitiveButton.setOnClickListener(v -> {
                    // getCurrentValue is read at tap time, so the callback receives whichever
                    // entry is selected when accept is pressed.
                    mGeneralDialogOptionStringPickerCallback.onAccept(mListStringPicker.getCurrentValue());
                    dismiss();
                });
                break;

            // Unknown types leave every button without a listener, so tapping them does nothing
            // and the dialog must be closed some other way, such as the back key.
            default:
                break;
        }
    }
}
