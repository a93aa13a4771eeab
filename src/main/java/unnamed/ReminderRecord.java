package unnamed;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

/**
 * One row of reminders. id -1 means not stored yet; id Long.MAX_VALUE marks a list's add or
 * placeholder row. next is the alarm time and length the interval, both in ms.
 */
public final class ReminderRecord {
    public long id;

    /** The type's name from other, localized by the lists */
    public String typeName;

    public long typeUuidLeast;

    public long typeUuidMost;

    public long next;

    public long length;

    public long childUuidLeast;

    public long childUuidMost;

    public boolean active;

    public boolean dismissed;

    public String childName;

    public Drawable icon;

    /** other.category of the type */
    public int entryType;

    /** The row's "reminder at" text while the row is shown */
    public TextView descView;
}
