package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.bridania.baby.R;
import com.bridania.baby.util.NumberPicker;

/**
 * Picks a length of time in days, hours and minutes. OK hands it to the listener in ms.
 */
public class LengthPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final LengthSetListener listener;
    private final NumberPicker daysPicker;
    private final NumberPicker hoursPicker;
    private final NumberPicker minutesPicker;

    public LengthPickerDialog(Context context, LengthSetListener listener, String title, long millis) {
        super(context);
        this.listener = listener;
        setTitle(title);
        setButton(context.getText(android.R.string.ok), this);
        setButton2(context.getText(android.R.string.cancel), (OnClickListener) null);
        View view = LayoutInflater.from(context).inflate(R.layout.length_picker, null);
        setView(view);
        daysPicker = (NumberPicker) view.findViewById(R.id.daysPicker);
        daysPicker.setRange(0, 99);
        hoursPicker = (NumberPicker) view.findViewById(R.id.hoursPicker);
        hoursPicker.setRange(0, 23);
        minutesPicker = (NumberPicker) view.findViewById(R.id.minutesPicker);
        minutesPicker.setFormatter(NumberPicker.defaultFormatter);
        minutesPicker.setRange(0, 59);
        long minutes = Math.max(millis, 0L) / 60000L;
        daysPicker.setCurrent((int) Math.min(minutes / (24L * 60L), 99L));
        hoursPicker.setCurrent((int) (minutes / 60L % 24L));
        minutesPicker.setCurrent((int) (minutes % 60L));
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // clearing the focus takes in a number still being typed
        daysPicker.clearFocus();
        hoursPicker.clearFocus();
        minutesPicker.clearFocus();
        long minutes = (daysPicker.getCurrent() * 24L + hoursPicker.getCurrent()) * 60L + minutesPicker.getCurrent();
        listener.onLengthSet(minutes * 60000L);
    }
}
