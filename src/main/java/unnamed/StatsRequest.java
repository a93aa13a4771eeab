package unnamed;

import java.util.Calendar;

/**
 * One stats calculation for a DbThread: the range starts from date's day (0 one day, 1 seven days,
 * 2 the month holding it, 3 all entries up to now), for the child whose uuid halves are childId
 * (least) and typeId (most).
 */
public final class StatsRequest {
    public BabyTrackerDatabase database;
    public Calendar date;
    public int rangeType;
    public long childId;
    public long typeId;

    public StatsRequest(BabyTrackerDatabase database, Calendar date, int rangeType, long childId, long typeId) {
        this.database = database;
        this.date = date;
        this.rangeType = rangeType;
        this.childId = childId;
        this.typeId = typeId;
    }
}
