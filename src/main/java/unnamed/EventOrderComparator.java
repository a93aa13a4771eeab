package unnamed;

import java.util.Comparator;

/**
 * Day-list order: newest timestamp first; at the same moment an end (subType 2) comes before a
 * start (subType 1).
 */
final class EventOrderComparator implements Comparator {

    @Override
    public final int compare(Object arg0, Object arg1) {
        TimeEntry entry1 = (TimeEntry) arg0;
        TimeEntry entry2 = (TimeEntry) arg1;
        if (entry1.timestamp != entry2.timestamp) {
            return entry1.timestamp > entry2.timestamp ? -1 : 1;
        }
        return entry1.subType > entry2.subType ? -1 : (entry1.subType < entry2.subType ? 1 : 0);
    }
}
