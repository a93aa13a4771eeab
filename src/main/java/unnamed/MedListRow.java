/*
 * One medicine list row, with the shared helper that formats an amount and its unit.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.bridania.baby.MyActivity;

public final class MedListRow {

    public long id;

    public long medId;

    public long timestamp;

    public String name;

    public String unitText;

    Drawable icon;

    long lastTime;

    public float amount;

    public int amountUnit;

    /**
     * Formats the amount with one decimal and the label at index unit, which must be in range; a
     * label ending in "(s)" is made plural: 2 with "tablet(s)" ends in "tablets", while 1 or 0.5
     * give "tablet".
     */
    public static String formatAmount(float amount, int unit, String[] unitLabels) {
        String unitLabel = unitLabels[unit];
        String text = MyActivity.oneDecimalFormat.format(amount) + " " + unitLabel;
        if (text.endsWith("(s)")) {
            if (amount > 1) {
                text = text.substring(0, text.length() - 3) + "s";
            } else {
                text = text.substring(0, text.length() - 3);
            }
        }
        return text;
    }
}
