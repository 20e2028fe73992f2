// Stand-in for com.afollestad.materialdialogs.MaterialDialog (material-dialogs 0.9), which can't be
// had here (it needs the old support library). Only the Builder calls the app makes: a Dialog
// showing a title, a text, a text input, a progress spinner and/or a custom layout, with positive
// and negative buttons that run the given callbacks and then close the dialog.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Builds its views in code, with a fixed 24 dp padding, a 20 sp bold title, 16 sp content text and
 * the platform's borderless buttons; material-dialogs instead takes its look from its own themed
 * layouts and attributes.
 */
public class MaterialDialog extends Dialog {

    /** Called when a button is pressed, before the dialog closes. */
    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    /** Called with the input text when the positive button is pressed. */
    public interface InputCallback {
        void onInput(MaterialDialog dialog, CharSequence input);
    }

    private final View customView;
    private final EditText inputEditText;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        Context context = builder.context;
        int padding = dp(context, 24);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        if (builder.title != null) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setPadding(padding, padding, padding, 0);
            root.addView(title);
        }

        if (builder.content != null || builder.progress) {
            LinearLayout contentRow = new LinearLayout(context);
            contentRow.setOrientation(LinearLayout.HORIZONTAL);
            contentRow.setGravity(Gravity.CENTER_VERTICAL);
            contentRow.setPadding(padding, padding, padding, 0);
            if (builder.progress) {
                ProgressBar progressBar = new ProgressBar(context);
                progressBar.setIndeterminate(true);
                contentRow.addView(progressBar);
            }
            if (builder.content != null) {
                TextView content = new TextView(context);
                content.setText(builder.content);
                content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                if (builder.progress) {
                    content.setPadding(padding, 0, 0, 0);
                }
                contentRow.addView(content);
            }
            root.addView(contentRow);
        }

        if (builder.inputCallback != null) {
            inputEditText = new EditText(context);
            inputEditText.setInputType(builder.inputType);
            inputEditText.setHint(builder.inputHint);
            inputEditText.setText(builder.inputPrefill);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(padding, padding / 2, padding, 0);
            root.addView(inputEditText, params);
        } else {
            inputEditText = null;
        }

        if (builder.customViewRes != 0) {
            ViewGroup parent = root;
            if (builder.wrapInScrollView) {
                parent = new ScrollView(context);
                root.addView(parent, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            customView = LayoutInflater.from(context).inflate(builder.customViewRes, parent, false);
            parent.addView(customView);
        } else {
            customView = null;
        }

        // An onPositive callback or an input needs a button to confirm it, even without a text.
        boolean hasPositive = builder.positiveText != null || builder.onPositive != null
                || builder.inputCallback != null;
        if (hasPositive || builder.negativeText != null) {
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.END);
            buttons.setPadding(padding / 3, padding / 3, padding / 3, padding / 3);
            if (builder.negativeText != null) {
                Button negative = button(context, builder.negativeText, builder.negativeColor);
                negative.setOnClickListener(v -> {
                    if (builder.onNegative != null) {
                        builder.onNegative.onClick(this, DialogAction.NEGATIVE);
                    }
                    dismiss();
                });
                buttons.addView(negative);
            }
            if (hasPositive) {
                CharSequence text = builder.positiveText != null
                        ? builder.positiveText : context.getText(android.R.string.ok);
                Button positive = button(context, text, builder.positiveColor);
                positive.setOnClickListener(v -> {
                    if (builder.onPositive != null) {
                        builder.onPositive.onClick(this, DialogAction.POSITIVE);
                    }
                    if (builder.inputCallback != null) {
                        builder.inputCallback.onInput(this, inputEditText.getText());
                    }
                    dismiss();
                });
                if (inputEditText != null && !builder.allowEmptyInput) {
                    // An empty input can't be confirmed.
                    positive.setEnabled(inputEditText.length() > 0);
                    inputEditText.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            positive.setEnabled(s.length() > 0);
                        }
                    });
                }
                buttons.addView(positive);
            }
            root.addView(buttons, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        setCancelable(builder.cancelable);
    }

    /** The view inflated from {@link Builder#customView}, or null. */
    public View getCustomView() {
        return customView;
    }

    /** The text field added by {@link Builder#input}, or null. */
    public EditText getInputEditText() {
        return inputEditText;
    }

    private static Button button(Context context, CharSequence text, Integer color) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        if (color != null) {
            button.setTextColor(color);
        }
        return button;
    }

    private static int dp(Context context, int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private boolean progress;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private Integer positiveColor;
        private Integer negativeColor;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;
        private boolean cancelable = true;
        private int customViewRes;
        private boolean wrapInScrollView;
        private int inputType = InputType.TYPE_CLASS_TEXT;
        private CharSequence inputHint;
        private CharSequence inputPrefill;
        private boolean allowEmptyInput;
        private InputCallback inputCallback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            title = context.getText(titleRes);
            return this;
        }

        public Builder content(int contentRes) {
            content = context.getText(contentRes);
            return this;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        /** Shows a spinner beside the content (only the indeterminate form is supported). */
        public Builder progress(boolean indeterminate, int max) {
            // Both arguments are ignored, so a call with indeterminate false still shows a
            // spinner; material-dialogs then shows a horizontal bar that uses max as its maximum.
            progress = true;
            return this;
        }

        public Builder positiveText(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(CharSequence text) {
            negativeText = text;
            return this;
        }

        public Builder positiveColor(int color) {
            positiveColor = color;
            return this;
        }

        public Builder negativeColor(int color) {
            negativeColor = color;
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            onNegative = callback;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /** Inflates this layout into the dialog, inside a ScrollView when asked. */
        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            customViewRes = layoutRes;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        /** Input type of the text field added by {@link #input}. */
        public Builder inputType(int type) {
            inputType = type;
            return this;
        }

        /** Adds a text field; the callback gets its text when the positive button is pressed. */
        public Builder input(CharSequence hint, CharSequence prefill, boolean allowEmptyInput,
                             InputCallback callback) {
            inputHint = hint;
            inputPrefill = prefill;
            this.allowEmptyInput = allowEmptyInput;
            inputCallback = callback;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
