package unnamed;

import java.util.Comparator;

/**
 * Chronological order by start time, oldest first.
 */
final class EventStartComparator implements Comparator {

    @Override
    public final int compare(Object arg0, Object arg1) {
        TimeEntry entry1 = (TimeEntry) arg0;
        TimeEntry entry2 = (TimeEntry) arg1;
        return entry1.startTime < entry2.startTime ? -1 : (entry1.startTime > entry2.startTime ? 1 : 0);
    }
}
