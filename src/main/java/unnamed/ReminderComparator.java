/*
 * Sorts reminders by displayed name and always puts the entry with id Long.MAX_VALUE (the add row)
 * after all others.
 */
package unnamed;

import java.util.Comparator;

final class ReminderComparator implements Comparator {
    @Override
    public final int compare(final Object o1, final Object o2) {
        ReminderRecord item1 = (ReminderRecord)o1;
        ReminderRecord item2 = (ReminderRecord)o2;
        if (item1.id == Long.MAX_VALUE) {
            return 1;   // item2 is less than item1
        }
        if (item2.id == Long.MAX_VALUE) {
            return -1;
        }
        // String.compareTo is case-sensitive, so capitalized names sort before lowercase ones.
        return item1.typeName.compareTo(item2.typeName);
    }
}
