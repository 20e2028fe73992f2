// Stand-in for hotchemi.stringpicker.StringPicker, which can't be had here (not served).
// A NumberPicker that shows a list of strings: setValues() fills it, getCurrentValue() reads the
// string shown.
package hotchemi.stringpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class StringPicker extends NumberPicker {

    public StringPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows these strings, the first one selected. */
    public void setValues(String[] values) {
        // Cleared first so the new range is accepted whatever the old list's length was.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(values.length - 1);
        setDisplayedValues(values);
        setValue(0);
    }

    /** The string now shown in the picker. */
    public String getCurrentValue() {
        return getDisplayedValues()[getValue() - getMinValue()];
    }
}
