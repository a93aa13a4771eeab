package unnamed;

import android.database.Cursor;

import java.util.ArrayList;

public final class EventRow
{
    public int category;
    public long created;
    public long id;
    public long modified;
    public String notes;
    public long pausedAt;
    public String type;
    public int units;
    public long uuidLeast;
    public long uuidMost;
    
    /**
     * Reads columns 0 to 9 by position, so the query must select id, uuid least and most, type,
     * notes, units, pausedAt, modified, created and category in that order. It starts at the first
     * row whatever the cursor's position, returns an empty list for an empty cursor, and leaves
     * the cursor open.
     */
    public static ArrayList fromCursor(final Cursor cursor) {
        cursor.moveToFirst();
        final int count = cursor.getCount();
        final ArrayList<EventRow> list = new ArrayList<EventRow>(count);
        for (int i = 0; i < count; ++i) {
            final EventRow eventRow = new EventRow();
            eventRow.id = cursor.getLong(0);
            eventRow.uuidLeast = cursor.getLong(1);
            eventRow.uuidMost = cursor.getLong(2);
            eventRow.type = cursor.getString(3);
            eventRow.notes = cursor.getString(4);
            eventRow.units = cursor.getInt(5);
            eventRow.pausedAt = cursor.getLong(6);
            eventRow.modified = cursor.getLong(7);
            eventRow.created = cursor.getLong(8);
            eventRow.category = cursor.getInt(9);
            list.add(eventRow);
            cursor.moveToNext();
        }
        return list;
    }
}
