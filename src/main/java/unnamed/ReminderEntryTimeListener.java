package unnamed;

import com.bridania.baby.ReminderEntry;

/**
 * Applies a chosen length to the reminder entry.
 */
public final class ReminderEntryTimeListener implements LengthSetListener {

  private ReminderEntry entry;

  public ReminderEntryTimeListener(ReminderEntry entry) {
    super();
    this.entry = entry;
  }

	@Override
	public final void onLengthSet(long durationMillis) {
		// Custom duration specified
		entry.reminder.length = durationMillis;
		// The duration is in milliseconds; the preference summary shows the same value as
		// formatted text.
		entry.durationPref.setSummary(DateUtils2.formatDurationText(entry.getResources(), durationMillis));
	}

}
