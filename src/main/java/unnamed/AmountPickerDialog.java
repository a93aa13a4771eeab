/*
 * Dialog for entering an amount with a whole-number picker and an optional fraction picker, in
 * amount type 2 or 1, switched by two buttons. For each type, the AmountRules object sets the
 * step, the maximum, whether a fraction is shown and how many places it has. updateAmount2 sets up
 * both pickers from those rules and a float value, and getAmount reverses this to rebuild the
 * float. The unit buttons' listeners read getAmount, convert it through the rules and call
 * updateAmount2 again. Pressing OK reports the amount and current type to the AmountListener.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridania.baby.R;
import com.bridania.baby.util.NumberPicker;

public class AmountPickerDialog extends AlertDialog implements
        DialogInterface.OnClickListener {

    // current amount type of the pickers: 2 = ounces (oz button), 1 = ml (ml button)
    protected int amountType = 2;

    private final AmountListener listener;
    private AmountRules rules;

    private NumberPicker wholePicker;
    protected TextView ozDotView;
    protected TextView secondaryLabel;

    private NumberPicker fractionPicker;

    private Button ozButton;
    private Button mlButton;

    public AmountPickerDialog(Context context, AmountListener listener,
            Float initialValue, int amountType, AmountRules rules) {
        super(context);
        this.listener = listener;
        this.amountType = amountType;
        this.rules = rules;
        // A null initial value shows as zero.
        if (initialValue == null) {
            initialValue = (Float) 0f;
        }
        // Only the OK button has this dialog as its listener, so onAmountChanged fires on OK and
        // never on cancel.
        setButton(context.getText(android.R.string.ok), this);
        setButton2(context.getText(android.R.string.cancel),
                (OnClickListener) null);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout comes from getLayoutId so a subclass can swap it. It must still provide the
        // picker, dot and button ids used below, since those views are cast and used with no null
        // check.
        View view = inflater.inflate(getLayoutId(), null);
        setView(view);
        wholePicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        ozDotView = (TextView) view.findViewById(R.id.ozDot); // "."
        secondaryLabel = (TextView) view.findViewById(R.id.text2);

        fractionPicker = (NumberPicker) view.findViewById(R.id.numberPicker2);
        // The fraction picker starts as a single digit from 0 to 9. updateAmount2 then replaces
        // its range, width and formatter for the current type.
        fractionPicker.setMaxChars(1);
        fractionPicker.setIncrementBy(1);
        fractionPicker.setRange(0, 9);
        updateAmount2(initialValue, this.amountType);

        ozButton = (Button) view.findViewById(R.id.oz);
        ozButton.setText(rules.getAltUnitLabelRes());
        // Each button's listener acts only when the dialog is not already in that button's type.
        ozButton.setOnClickListener(new OzButtonListener(this, rules));
        mlButton = (Button) view.findViewById(R.id.ml);
        mlButton.setText(rules.getUnitLabelRes());
        mlButton.setOnClickListener(new MlButtonListener(this, rules));
    }

    protected int getLayoutId() {
        return R.layout.number_picker_dialog;
    }

    /**
     * Sets amountType first, because every rules lookup below and every later getAmount call
     * depends on it. With a fraction, the value is scaled by base^places, rounded, then split. For
     * 1 place and 3.46, mult 10 gives round(34.6)=35, so whole 3 and fraction 5. For 2 places, 346
     * gives whole 3 and fraction 46.
     */
    public void updateAmount2(float value, int newAmountType) {
        Log.d("number-picker", "updateAmount(" + value + ","
                + newAmountType + ")");
        amountType = newAmountType;

        wholePicker.setIncrementBy(rules.getStepSize(amountType));
        wholePicker.setRange(0, rules.getMaxValue(amountType));
        if (rules.isDecimalAllowed(amountType)) {
            int decimalPlaces = rules.getDecimalPlaces(amountType);

            int mult = (int) Math.pow(getBase(), decimalPlaces);

            // round value to mult places then use remainder as fractional amount
            int tempValue = (int) Math.round((double) (mult * value));
            int fracValue = tempValue % mult;
            int wholeValue = tempValue / mult;

            // The rules' getMinDigits value is used as the fraction picker's upper bound, not as a
            // digit count.
            int fracMax = rules.getMinDigits(amountType);

            // The formatter is chosen from the rules' own place count, before the widening below
            // changes decimalPlaces.
            if (decimalPlaces == 2) {
                fractionPicker.setFormatter(NumberPicker.defaultFormatter);
            } else {
                fractionPicker.setFormatter(null);
            }
            
            // A bound above 9 needs two characters to display, so the width grows to 2 even with
            // one decimal place. getAmount still divides by base^1 in that case.
            if (fracMax > 9 && decimalPlaces == 1) {
                decimalPlaces = 2;
            }
            fractionPicker.setMaxChars(decimalPlaces);
            fractionPicker.setRange(0, fracMax);

            wholePicker.setCurrent(wholeValue);
            fractionPicker.setCurrent(fracValue);
            fractionPicker.setVisibility(View.VISIBLE);
            ozDotView.setVisibility(View.VISIBLE);
        } else {
            // Without a fraction, the cast drops any fractional part, so 3.9 shows as 3.
            wholePicker.setCurrent((int) value);
            fractionPicker.setVisibility(View.GONE);
            ozDotView.setVisibility(View.GONE);
        }
        setTitle(rules.getAmountLabelRes(newAmountType));
    }

    /**
     * Base of the fraction scale. updateAmount2 and getAmount both use it, so they stay consistent
     * if a subclass overrides it.
     */
    protected int getBase() {
        return 10;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        // With no listener, the click does nothing beyond the dialog's own dismissal.
        if (listener != null) {
            wholePicker.clearFocus();
            fractionPicker.clearFocus();
            float value = getAmount();
            listener.onAmountChanged(value, amountType);
        }
    }

    /**
     * Inverse of the split in updateAmount2: whole 3 and fraction 5 with one decimal place give 3
     * + 5/10 = 3.5. It is final and visible in the package so the unit button listeners can read
     * the current amount.
     */
    protected final float getAmount() {
        float value;
        if (rules.isDecimalAllowed(amountType)) {
            int decimalPlaces = rules.getDecimalPlaces(amountType);
            int size = (int) Math.pow(getBase(), decimalPlaces);
            value = wholePicker.getCurrent() + ((float) fractionPicker.getCurrent()) / size;
        } else {
            value = wholePicker.getCurrent();
        }
        return value;
    }

    // Save the state of the picker
    @Override
    public Bundle onSaveInstanceState() {
        // The amount is stored twice: as amountType plus the computed float under extra, and as
        // each picker's own state under ids 1 and 2.
        Bundle state = super.onSaveInstanceState();
        state.putInt("amountType", amountType);
        state.putFloat("extra", getAmount());
        wholePicker.saveState(state, 1);
        fractionPicker.saveState(state, 2);
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // amountType is reset by updateAmount2 and so must be saved/restored first
        int newAmountType = savedInstanceState.getInt("amountType");
        float amount = savedInstanceState.getFloat("extra");
        // Rebuilds ranges and values from the saved type and amount before each picker's own state
        // is applied on top.
        updateAmount2(amount, newAmountType);

        // The fraction picker's state is restored only when the whole picker reports nothing
        // restored; whichever picker succeeds receives focus.
        if (wholePicker.restoreState(savedInstanceState, 1)) {
            wholePicker.requestFocus();
        }
        else if (fractionPicker.restoreState(savedInstanceState, 2)) {
            fractionPicker.requestFocus();
        }
    }
}
