package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.bridania.baby.R;
import com.bridania.baby.util.NumberPicker;

/**
 * Picks a medicine dose: a whole number, a tenth and a unit of medUnitsLabels. OK hands the dose
 * and the unit's index to the listener.
 */
public class DosePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final AmountListener listener;
    private final NumberPicker wholePicker;
    private final NumberPicker fractionPicker;
    private final Spinner unitSpinner;

    public DosePickerDialog(Context context, AmountListener listener, String title, Float amount, Integer doseType) {
        super(context);
        this.listener = listener;
        setTitle(title);
        setButton(context.getText(android.R.string.ok), this);
        setButton2(context.getText(android.R.string.cancel), (OnClickListener) null);
        View view = LayoutInflater.from(context).inflate(R.layout.dose_picker, null);
        setView(view);
        wholePicker = (NumberPicker) view.findViewById(R.id.numberPicker);
        wholePicker.setRange(0, 999);
        fractionPicker = (NumberPicker) view.findViewById(R.id.numberPicker2);
        fractionPicker.setMaxChars(1);
        fractionPicker.setRange(0, 9);
        unitSpinner = (Spinner) view.findViewById(R.id.doseUnit);
        ArrayAdapter adapter = ArrayAdapter.createFromResource(context, R.array.medUnitsLabels,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        unitSpinner.setAdapter(adapter);
        setDose(amount, doseType);
    }

    /**
     * Shows the given dose; a null amount or unit shows 0 and the first unit.
     */
    public void setDose(Float amount, Integer doseType) {
        int tenths = Math.round((amount == null ? 0f : amount.floatValue()) * 10f);
        wholePicker.setCurrent(tenths / 10);
        fractionPicker.setCurrent(tenths % 10);
        unitSpinner.setSelection(doseType == null ? 0 : doseType.intValue());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // clearing the focus takes in a number still being typed
        wholePicker.clearFocus();
        fractionPicker.clearFocus();
        listener.onAmountChanged(wholePicker.getCurrent() + fractionPicker.getCurrent() / 10f,
                unitSpinner.getSelectedItemPosition());
    }
}
