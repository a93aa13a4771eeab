package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Row model for the activity type list. startTime and endTime hold the type pair, not times.
 */
public final class OtherListItem {
    public long rowId;

    public long startTime;

    public long lastStart;

    public long endTime;

    public long lastEnd;

    public String label;
    public Drawable icon;
    public String iconName;

    /** True for timed activities, false for one-shot entries */
    public boolean running;
}
