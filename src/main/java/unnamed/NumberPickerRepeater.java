package unnamed;

import com.bridania.baby.util.NumberPicker;

/**
 * Repeats a NumberPicker's step while its button is held (after a long click), once each repeat
 * delay, until the picker stops incrementing or decrementing.
 */
public final class NumberPickerRepeater implements Runnable {

    private NumberPicker picker;

    public NumberPickerRepeater(NumberPicker picker) {
        this.picker = picker;
    }

    @Override
    public final void run() {
        if (NumberPicker.isIncrementing(picker)) {
            NumberPicker.setCurrentWrapped(picker, NumberPicker.getValue(picker) + NumberPicker.getIncrement(picker));
            NumberPicker.getRepeatHandler(picker).postDelayed(this, NumberPicker.getRepeatDelay(picker));
        } else if (NumberPicker.isDecrementing(picker)) {
            NumberPicker.setCurrentWrapped(picker, NumberPicker.getValue(picker) - NumberPicker.getIncrement(picker));
            NumberPicker.getRepeatHandler(picker).postDelayed(this, NumberPicker.getRepeatDelay(picker));
        }
    }
}
