package unnamed;

/**
 * The growth measurements taken at one time: weight, height and head circumference.
 */
public final class DaySummary {
    public TimeEntry weightEntry;

    public TimeEntry heightEntry;

    public TimeEntry headEntry;

    /** Cursor row of the group's first measurement */
    public int dayIndex;

    public String ageLabel;

    public double ageMonths;
}
