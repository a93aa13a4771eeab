package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

import com.bridania.baby.util.NumberPicker;

/**
 * Input filter of a NumberPicker's text field. With displayed values, typing is allowed only while
 * the text still begins one of them; otherwise the picker's range filter decides.
 */
public final class NumberPickerInputFilter implements InputFilter {

    private NumberPicker picker;

    public NumberPickerInputFilter(NumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String[] values = NumberPicker.getDisplayedValues(picker);
        if (values == null) {
            return NumberPicker.getRangeFilter(picker).filter(source, start, end, dest, dstart, dend);
        }
        CharSequence inserted = source.subSequence(start, end);
        String text = (dest.subSequence(0, dstart).toString() + inserted
                + dest.subSequence(dend, dest.length())).toLowerCase();
        for (String value : values) {
            if (value.toLowerCase().startsWith(text)) {
                return inserted;
            }
        }
        return "";
    }
}
