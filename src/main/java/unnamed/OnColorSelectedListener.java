package unnamed;

/**
 * Receives the colour chosen in a ColorPickerDialog.
 */
public interface OnColorSelectedListener {
    public void onColorSelected(int color);
}
