/*
 * Holds two fixed arrays of theme attribute ids, eight general header and text attributes and five
 * category header attributes, read by position, so reordering changes what each index means.
 */
package unnamed;

import com.bridania.baby.R;

public final class ThemeAttrIds {
    public static final int[] attrIds = new int[] {R.attr.tableHeader,
            R.attr.otherHeader,
            R.attr.planHeader,
            R.attr.rxHeader,
            R.attr.bodyHeader,
            R.attr.tableHeaderText,
            R.attr.headerGradientStart,
            R.attr.headerGradientEnd
    };

    public static final int[] extraAttrIds = new int[] {R.attr.feedHeader,
            R.attr.pumpHeader,
            R.attr.soiledHeader,
            R.attr.nurseHeader,
            R.attr.sleepHeader
    };
}
