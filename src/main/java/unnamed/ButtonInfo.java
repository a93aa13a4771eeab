package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * One activity button: a type from other, the child and slot it sits in, and how it is drawn.
 * category is other.category; createdMillis and modifiedMillis are the buttons row's timestamps.
 */
public final class ButtonInfo {
    public long typeUuidLeast;

    public long typeUuidMost;

    public long childUuidLeast;

    public long childUuidMost;

    public long createdMillis;

    public long modifiedMillis;

    /** The buttons row's _order, one-based */
    public int orderIndex;

    /** Row index of the type in getActivityButtons' cursor */
    public int position;

    public int category;

    public boolean timed;

    public String label;

    public Drawable icon;

    /** Scaled icon of the widget buttons */
    public Bitmap bitmap;

    /** Screen the button opens; null until Main4 assigns one */
    public Intent intent;
}
