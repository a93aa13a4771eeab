/*
 * Orders reminder records by ascending next time, comparing the longs instead of subtracting them
 * so large gaps cannot overflow an int.
 */
package unnamed;

import java.util.Comparator;

/**
 * Due date ordering
 */
final class ReminderDueComparator implements Comparator {

  @Override
  public final int compare(Object arg0, Object arg1) {
    ReminderRecord reminder1 = (ReminderRecord) arg0;
    ReminderRecord reminder2 = (ReminderRecord) arg1;
    return reminder1.next < reminder2.next ? -1 : (reminder1.next > reminder2.next ? 1 : 0);
  }

}
