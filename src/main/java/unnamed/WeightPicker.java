/*
 * Weight picker dialog built on the shared amount-picker base; it uses its own layout and changes
 * the separator and secondary unit labels to fit the format.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import com.bridania.baby.R;

public final class WeightPicker extends AmountPickerDialog implements DialogInterface.OnClickListener {

    public WeightPicker(Context context, AmountListener listener, Float amountO, int amountType, AmountRules conversion) {
        super(context, listener, amountO, amountType, conversion);
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.weight_picker;
    }

    @Override
    protected final int getBase() {
        // 16 matches ounces per pound for non-metric types, and type 1 uses decimal base 10.
        return amountType == 1 ? 10 : 16;
    }

    @Override
    public final void updateAmount2(float amount, int formatType) {

        super.updateAmount2(amount, formatType);

        // Skipped while ozDotView is null; format 2 shows pounds and ounces, and others show
        // kilograms with a decimal point.
        if (ozDotView != null) {
            if (formatType == 2) {
                ozDotView.setText(R.string.pound);
                secondaryLabel.setText(R.string.oz);
            } else {
                ozDotView.setText(".");
                secondaryLabel.setText(R.string.kg);
            }
        }
    }
}
