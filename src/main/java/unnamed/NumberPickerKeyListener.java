package unnamed;

import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;

import com.bridania.baby.util.NumberPicker;

/**
 * Digits-only key listener and filter of a NumberPicker: typing that would pass the picker's
 * maximum is dropped.
 */
public final class NumberPickerKeyListener extends NumberKeyListener {

    private NumberPicker picker;

    public NumberPickerKeyListener(NumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public final int getInputType() {
        return InputType.TYPE_CLASS_NUMBER;
    }

    @Override
    protected final char[] getAcceptedChars() {
        return NumberPicker.getDigits();
    }

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence filtered = super.filter(source, start, end, dest, dstart, dend);
        if (filtered == null) {
            filtered = source.subSequence(start, end);
        }
        String result = dest.subSequence(0, dstart).toString() + filtered + dest.subSequence(dend, dest.length());
        if (result.length() == 0) {
            return result;
        }
        try {
            return NumberPicker.parseText(picker, result) > NumberPicker.getMaxValue(picker) ? "" : filtered;
        } catch (NumberFormatException e) {
            // too many digits for an int
            return "";
        }
    }
}
