package unnamed;

import com.bridania.baby.util.ColorPickerDialog;

/**
 * A tap on the picker's centre: passes the colour to the dialog's listener and closes the dialog.
 */
public final class DialogColorSelectedListener implements OnColorSelectedListener {

    private ColorPickerDialog dialog;

    public DialogColorSelectedListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onColorSelected(int color) {
        ColorPickerDialog.getListener(dialog).onColorSelected(color);
        dialog.dismiss();
    }
}
