/*
 * Worker loop that computes the stats of one StatsView: run takes StatsRequest objects from a
 * blocking queue one at a time, resets view.stats in place, reads timed events and then nursing
 * and pumping rows for the chosen range, and sums totals, fractional weights and per-key entry
 * usage. Events that cross a range edge are clipped, and their in-range fraction weights the
 * averages. A day count bounded by the earliest and latest records then turns totals into per-day
 * values, and a StatsUpdater is posted to view.handler. An interrupt at any checkpoint drops the
 * request unposted, and the loop waits for the next one.
 */
package unnamed;

import android.database.Cursor;

import app.auth.SignatureGuard;

import com.bridania.baby.StatsView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Implements Runnable, so it needs a Thread to run on; view.stats is written directly from that
 * thread, and the results are handed over only by posting StatsUpdater to the view's handler.
 */
public final class DbThread implements Runnable {
    
    /** The StatsView that this thread is calculating data for. */
    final StatsView view;
    /** Set this to false in order to kill the thread. */
    public volatile boolean running;
    /** True while the thread is calculating stats. */
    public volatile boolean busy;
    /** The request queue. */
    public BlockingQueue queue;
    
    /** 
     * Creates a new thread that calculates stats for a StatsView.
     * 
     * @param view the StatsView that this thread will calculate data for.
     */
    public DbThread(StatsView view) {
        this.view = view;
        this.running = true;
        // busy starts false; run sets it true only between taking a request and returning to wait
        // for the next one.
        this.busy = false;
        // The queue is unbounded, so adding a request never blocks, and every queued request is
        // processed in turn, each one rewriting view.stats from scratch.
        this.queue = new LinkedBlockingQueue();
    }
        
    /** The actual method that runs all operations on a separate thread. */
    @Override
    public final void run() {
        // running is checked only between requests; a thread blocked in take stays blocked until a
        // request arrives or the thread is interrupted, so clearing running alone does not end a
        // waiting thread.
        while (running) {
            try {
                // Blocks if there is no request in queue
                busy = false;
                // Every queued element must be a StatsRequest; anything else makes this cast throw
                // a ClassCastException, which only InterruptedException handling surrounds, so it
                // leaves run and ends the loop.
                StatsRequest request = (StatsRequest) queue.take();
                // Stays true through the whole calculation and any interruption, until the next
                // pass clears it just before waiting.
                busy = true;
                long startTime = System.currentTimeMillis();
                
                // Used for the querying
                BabyTrackerDatabase database = request.database;
                // The request's date picks the day the range is built around; rangeType picks the
                // range's length.
                Calendar calendar = request.date;
                final int dateRange = request.rangeType;
                Cursor cursor = null;
                
                try {
                    // Initialize the DayStats with default values
                    view.stats.noTimeBetween = view.startTime == 0L && view.endTime == 0L;
                    view.stats.sleepCount = 0;
                    view.stats.napCount = 0;
                    view.stats.napWeight = 0f;
                    view.stats.totalSleep = 0L;
                    view.stats.longestSleep = 0L;
                    view.stats.bottleCount = 0;
                    view.stats.bottleWeight = 0f;
                    view.stats.bottleFeedingTime = 0L;
                    view.stats.bottleTotalAmount = 0f;
                    view.stats.diaperTotal = 0;
                    view.stats.lastEventTime = -1L;
                    view.stats.lastSleepType = 0;
                    view.stats.timeBetweenTotal = 0L;
                    view.stats.timeBetweenCount = 0;
                    view.stats.avgTimeBetween = 0L;
                    view.stats.totalNapTime = 0L;
                    view.stats.nightSleepTime = 0L;
                    view.stats.days = 0L;
                    view.stats.avgNapLength = 0L;
                    view.stats.sleepPerDay = 0L;
                    view.stats.nightSleepPerDay = 0L;
                    view.stats.napTimePerDay = 0L;
                    view.stats.feedingTimePerDay = 0L;
                    view.stats.bottleAmountPerDay = 0f;
                    view.stats.diapersPerDay = 0f;
                    view.stats.bottleAvgAmt = 0f;
                    view.stats.bottleAvgFeedingTime = 0L;
                    view.stats.biggestBottle = 0f;
                    
                    // stats is only an alias of view.stats, so these lines zero the poop and pee
                    // counts and their per-day values.
                    DayStats stats = view.stats;
                    view.stats.poopCount = 0;
                    stats.peeCount = 0;
                    stats = view.stats;
                    view.stats.poopPerDay = 0f;
                    stats.peePerDay = 0f;
                    
                    view.stats.nursingCount = 0;
                    view.stats.nursingWeight = 0f;
                    view.stats.nursingTime = 0L;
                    view.stats.nursingFullTime = 0L;
                    view.stats.nursingAvgTime = 0L;
                    view.stats.nursingTimePerDay = 0L;
                    view.stats.leftPercent = 0f;
                    view.stats.rightPercent = 0f;
                    view.stats.leftNursingTime = 0L;
                    view.stats.rightNursingTime = 0L;
                    
                    view.stats.pumpingCount = 0;
                    view.stats.pumpingWeight = 0f;
                    view.stats.pumpingTime = 0L;
                    view.stats.pumpingFullTime = 0L;
                    view.stats.pumpingAvgTime = 0L;
                    view.stats.pumpingTimePerDay = 0L;
                    view.stats.pumpingTotal = 0f;
                    view.stats.pumpingAvgAmount = 0f;
                    view.stats.pumpingPerDay = 0f;
                    view.stats.leftPumpTotal = 0f;
                    view.stats.leftPumpAvg = 0f;
                    view.stats.leftPumpPerDay = 0f;
                    view.stats.rightPumpTotal = 0f;
                    view.stats.rightPumpAvg = 0f;
                    view.stats.rightPumpPerDay = 0f;
                    // Fresh maps for each request, keyed by UUID, with AppUsage values filled in
                    // by the default branch of the event loop.
                    view.stats.otherEntries = new HashMap();
                    view.stats.medEntries = new HashMap();
                    
    
                    // Get the order for the statistics types
                    view.rowOrder = database.getChildStatsOrder(request.childId, request.typeId);
    
                    // Get beginning of the selected day
                    Calendar startDate = Calendar.getInstance();
                    // Both ends start at the value DateUtils2 gives for the request date; the
                    // switch below then moves the end, or both ends, according to the range type.
                    startDate.setTimeInMillis(DateUtils2.startOfDayMillisOf(calendar));
                    Calendar endDate = Calendar.getInstance();
                    endDate.setTimeInMillis(startDate.getTimeInMillis());
                    // Range types: 0 is one day, 1 is seven days from the start day, 2 is the
                    // calendar month holding the date, from its first day to the first of the next
                    // month, and 3 runs from epoch zero to now. For example, a date on the 17th
                    // with type 2 gives the 1st of that month to the 1st of the next. Any other
                    // value leaves the end equal to the start, an empty range.
                    switch (dateRange) {
                    case 0:
                        endDate.add(Calendar.DATE, 1);
                        break;
                    case 1:
                        endDate.add(Calendar.DATE, 7);
                        break;
                    case 2:
                        startDate.set(Calendar.DAY_OF_MONTH, 1);
                        startDate.set(Calendar.HOUR_OF_DAY, 0);
                        startDate.set(Calendar.SECOND, 0);
                        startDate.set(Calendar.MILLISECOND, 0);
                        endDate.setTimeInMillis(startDate.getTimeInMillis());
                        endDate.add(Calendar.MONTH, 1);
                        break;
                    case 3:
                        startDate.setTimeInMillis(0L);
                        endDate.setTimeInMillis(System.currentTimeMillis());
                    }
                    
                    // These two bounds clip every event and every nursing and pumping row below.
                    long startDateAtMidnightMillis = startDate.getTimeInMillis();
                    long endDateAtMidnightMillis = endDate.getTimeInMillis();
                    
                    // Thread.interrupted clears the flag while testing it, so each checkpoint
                    // throws its own InterruptedException; the outer catch then drops this request
                    // without posting a result. The later checkpoints follow the same pattern.
                    if (Thread.interrupted()) {
                        InterruptedException exception = new InterruptedException();
                        SignatureGuard.report(exception);
                        throw exception;
                    }
    
                    // Get the events
                    List events = database.getEventsInRange(startDate, endDate,
                            request.childId, request.typeId);
                    // hasEvents seeds hasAnyEvents, which decides whether a day count is computed
                    // at all.
                    final int eventCount = events.size();
                    final boolean hasEvents = eventCount > 0;
                    
                    // Get the earliest record
                    long earliestRecordMillis;
                    // With both ids zero, the range start stands in for the earliest record, so
                    // the skip test compares the first sleep's midnight against the range start;
                    // otherwise the database supplies the earliest start.
                    if (request.childId == 0 && request.typeId == 0)
                        earliestRecordMillis = startDateAtMidnightMillis;
                    else
                        earliestRecordMillis = database.getMinStart(request.childId,
                                request.typeId, 2147483646L, 2147483642L);
                    
                    // Set when the first sleep starts after the earliest record,
                    // so the gap before it is not counted
                    boolean skipFirstGap = false;
                    // Events are handled in list order, and the gap logic measures each sleep from
                    // the previous one, so it depends on the query returning events sorted by
                    // start time.
                    for (int i = 0; i < eventCount; i++) {
                        TimeEntry event = (TimeEntry) events.get(i);
    
                        // entryType selects the branch below; startTime and endTime are epoch
                        // milliseconds, as they are compared against Calendar millisecond values.
                        final int type = event.entryType;
                        final long startMs = event.startTime;
                        final long endMs = event.endTime;
                        // The full, unclipped length; it is used for the weights and for the
                        // longest-sleep check.
                        final long durationMs = endMs - startMs;
    
                        // Clipping example: a sleep from 23:00 to 02:00 on a one-day page that
                        // starts at midnight gets clippedStartMs of 00:00, so durationWithinRange
                        // is 2 h against a durationMs of 3 h.
                        long clippedStartMs = startMs, clippedEndMs = endMs;
                        if (startMs < startDateAtMidnightMillis)
                            clippedStartMs = startDateAtMidnightMillis;
                        if (endMs > endDateAtMidnightMillis)
                            clippedEndMs = endDateAtMidnightMillis;
                        long durationWithinRange = clippedEndMs - clippedStartMs;
                        
                        // Type codes used here: 2 for diapers, 1 for sleeps, 3 for bottles, 4 and
                        // 8 are skipped, and any other type goes to the per-key entry maps.
                        switch (type) {

                            case 2:
                            {
                                view.stats.diaperTotal++;
                                // quantity is read as a bit set: bit 0x02 counts a pee and bit
                                // 0x01 a poop, so 3 counts both and 0 adds to the diaper total
                                // only.
                                if ((event.quantity & 0x02) == 0x02)
                                    view.stats.peeCount++;
                                if ((event.quantity & 0x01) == 0x01)
                                    view.stats.poopCount++;
                                break;
                            }
                            
                            case 1:
                            {
    
                                // An end time of zero marks a timer still running; such an entry
                                // adds nothing, not even to the count.
                                if (endMs == 0L)
                                    break; // ONGOING timer
                                // Each completed sleep counts once here, whether it is later
                                // classed as night or nap.
                                view.stats.sleepCount++;
    
                                // Determine session for last event time
                                if (view.stats.lastSleepType == 0) {
                                    // lastSleepType is 0 only before the first completed sleep of
                                    // a request, so this block runs once: the gap baseline becomes
                                    // midnight of the day the first sleep starts after clipping,
                                    // and that midnight is classed as night or day by the same
                                    // window test applied to a 1 ms span.
                                    Calendar tempCal = Calendar.getInstance();
                                    tempCal.setTimeInMillis(clippedStartMs);
                                    tempCal.set(Calendar.HOUR_OF_DAY, 0); // Set hour
                                    tempCal.set(Calendar.MINUTE, 0); // Set minute
                                    tempCal.set(Calendar.SECOND, 0); // Set second
                                    tempCal.set(Calendar.MILLISECOND, 0); // Set millisecond
                                    view.stats.lastEventTime = tempCal.getTimeInMillis();
                                    if (earliestRecordMillis > view.stats.lastEventTime)
                                        skipFirstGap = true;
    
                                    if (DateUtils2.isMostlyInWindow(
                                                view.stats.lastEventTime,
                                                view.stats.lastEventTime + 1L,
                                                view.nightStartHour,
                                                view.nightEndHour,
                                                view.nightStartMinute,
                                                view.nightEndMinute)) {
                                        view.stats.lastSleepType = 1;
                                    } else
                                        view.stats.lastSleepType = 2;
    
                                }
    
                                // The in-range fraction of the sleep, 1 when it is not clipped; in
                                // the 23:00 to 02:00 example it is 2/3.
                                float ratio = 1f;
                                if (durationMs != durationWithinRange)
                                    ratio = (float) durationWithinRange
                                        / (float) durationMs;

                                int sessionType = 0;
                                // totalSleep takes the in-range time of every completed sleep,
                                // whether night or nap.
                                view.stats.totalSleep += durationWithinRange;
                                // A sleep can count as night only when separateNightSleep is on;
                                // otherwise every sleep is a nap.
                                if (view.stats.separateNightSleep && DateUtils2.isMostlyInWindow(
                                            clippedStartMs,
                                            clippedEndMs,
                                            view.nightStartHour,
                                            view.nightEndHour,
                                            view.nightStartMinute,
                                            view.nightEndMinute))
                                {
                                    // Night sleeps
                                    sessionType = 1;
                                    view.stats.nightSleepTime += durationWithinRange;
                                } else {
                                    // Naps
                                    sessionType = 2;
                                    view.stats.napCount++;
                                    view.stats.totalNapTime += durationWithinRange;
                                    // A clipped nap adds only its fraction to napWeight, so the
                                    // average nap later divides in-range time by fractional naps:
                                    // one whole 1 h nap plus a 2 h nap with 1 h in range gives 2 h
                                    // / 1.5 = 80 min.
                                    if (durationMs == durationWithinRange)
                                        view.stats.napWeight += 1f;
                                    else
                                        view.stats.napWeight += ratio;
                                }
    
                                // longestSleep keeps the unclipped duration, and only for sleeps
                                // with more than half their time inside the range.
                                if (ratio > .5f) {
                                    if (durationMs > view.stats.longestSleep)
                                        view.stats.longestSleep = durationMs;
                                } 
    
                                // A gap is counted for every sleep except the skipped first one
                                // and a night sleep that follows a night sleep or a night-classed
                                // midnight baseline. Each gap runs from the previous clipped end,
                                // or from the baseline midnight, to this clipped start.
                                if (!skipFirstGap) {
                                    if (view.stats.lastSleepType != 1 || sessionType != 1) {
                                        view.stats.timeBetweenCount++;
                                        view.stats.timeBetweenTotal += clippedStartMs - view.stats.lastEventTime;
                                    }
                                } else
                                    skipFirstGap = false;
    
    
                                // These two are updated only after the gap is measured, because
                                // the next sleep's gap starts from this sleep's clipped end.
                                view.stats.lastEventTime = clippedEndMs;
                                view.stats.lastSleepType = sessionType;
                                break;
                            }
                            
                            case 3:
                            {
                                
                                if (endMs == 0L)
                                    break; // ONGOING timer
                                
                                // Bottles also skip running timers, so only completed bottles are
                                // counted.
                                view.stats.bottleCount++;
                                
                                // Bottle weight, feeding time and amount are scaled by the
                                // in-range fraction: a bottle with weight 4 and three quarters of
                                // its time in range adds 0.75 to bottleWeight and 3 to
                                // bottleTotalAmount.
                                float ratio = 1f;
                                if (durationMs == durationWithinRange) {
                                    view.stats.bottleWeight += 1f;
                                } else {
                                    ratio = (float) durationWithinRange / (float) durationMs;
                                    view.stats.bottleWeight += ratio;
                                }
                                
                                // Feeding time adds only the clipped part, matching the fractional
                                // bottleWeight used as the divisor for the average.
                                view.stats.bottleFeedingTime += durationWithinRange;
                                float weight = event.weight;
                                view.stats.bottleTotalAmount += weight * ratio;
                                // biggestBottle keeps the unscaled weight, and only for bottles
                                // lying mostly inside the range.
                                if (ratio > .5f && weight > view.stats.biggestBottle)
                                    view.stats.biggestBottle = weight;
                                
                                break;
                            }
                            
                            // Entries of types 4 and 8 add nothing to these stats.
                            case 4:
                            case 8:
                                break;
                                
                            default:
                            {
                                // flags picks the map: 2 sends the entry to medEntries, which
                                // counts visits only, and any other value sends it to
                                // otherEntries.
                                int sortKey = event.flags;
                                boolean isTracked = event.isDone;
                                
                                // The key takes pumpRight as the most significant and pumpLeft as
                                // the least significant bits, so entries with the same pair share
                                // one AppUsage.
                                UUID uuid = new UUID(
                                        event.pumpRight,
                                        event.pumpLeft);
                                
                                if (sortKey == 2) {
                                    
                                    // Counted by number of entries only
                                    AppUsage visit = (AppUsage) view.stats.medEntries.get(uuid);
                                    // The AppUsage is created the first time a key is seen, and
                                    // its name is localized once, from that first entry's label.
                                    if (visit == null) {
                                        visit = new AppUsage();
                                        view.stats.medEntries.put(uuid, visit);
                                    }
                                    visit.visits++;
                                    if (visit.icon == null)
                                        visit.icon = AppUtil.toLocalizedName(view.getResources(), event.label);
                                    
                                } else {
                                    
                                    // Counted by number of entries and, if tracked, by time
                                    AppUsage usage = (AppUsage) view.stats.otherEntries.get(uuid);
                                    if (usage == null) {
                                        usage = new AppUsage();
                                        view.stats.otherEntries.put(uuid, usage);
                                    }
                                    usage.visits++;
                                    if (usage.icon == null) {
                                        usage.icon = AppUtil.toLocalizedName(view.getResources(), event.label);
                                        // tracked is fixed by the first entry seen for a key;
                                        // later entries of that key with a different isDone do not
                                        // change it.
                                        usage.tracked = isTracked;
                                    }
                                    
                                    // Only tracked keys gather time, and partialWeight counts
                                    // clipped entries fractionally, the same way napWeight does.
                                    if (usage.tracked) {
                                        if (durationMs == durationWithinRange) {
                                            usage.partialWeight += 1f;
                                        } else {
                                            usage.partialWeight += (float) durationWithinRange / (float) durationMs;
                                        }
                                        usage.totalTime += durationWithinRange;
                                    }
                                }
                                break;
                            }
                            
                        }
                        
                        // Interrupts are polled at every hundredth event, starting with the first,
                        // to keep the check cheap on long lists.
                        if ((i % 100) == 0 && Thread.interrupted()) {
                            InterruptedException exception = new InterruptedException();
                            SignatureGuard.report(exception);
                            throw exception;
                        }                        
                    }
                    // Only on a one-day page, and only once a completed sleep was seen that ended
                    // before the day's end, the open gap after the last sleep is counted up to the
                    // day's end or now, whichever is earlier. With separateNightSleep on, this is
                    // skipped when the last sleep ended in an hour later than the night start
                    // hour. Example: viewing today at 17:00 after a last sleep that ended at 14:30
                    // adds one gap of 2 h 30 min.
                    if (dateRange == 0
                            && view.stats.lastEventTime != -1L
                            && view.stats.lastEventTime < endDate.getTimeInMillis()) {
                        Calendar temp = Calendar.getInstance();
                        temp.setTimeInMillis(view.stats.lastEventTime);
                        
                        // Calculate time since the last event
                        if (!view.stats.separateNightSleep || temp.get(Calendar.HOUR_OF_DAY) <= view.nightStartHour) {
                            long whichTime = Math.min(endDate.getTimeInMillis(),
                                    System.currentTimeMillis());
                            view.stats.timeBetweenCount++;
                            view.stats.timeBetweenTotal += whichTime
                                - view.stats.lastEventTime;
                        }
                    }
                    if (Thread.interrupted()) {
                        InterruptedException exception = new InterruptedException();
                        SignatureGuard.report(exception);
                        throw exception;
                    }
                    // Rows are read by column position: 0 start, 1 end, 2 side, 3 event id and 4
                    // paused time, so the query must keep that column order.
                    cursor = database.getNurseSessionRows(
                            startDate.getTimeInMillis(), endDate.getTimeInMillis(),
                            request.childId, request.typeId, 2147483644L, 
                            2147483640L);
                    // On an empty cursor the count is zero, so the loop body never reads a column.
                    cursor.moveToFirst();
                    int rows = cursor.getCount();
                    
                    // hasAnyEvents becomes true once any of the three sources has returned
                    // something.
                    boolean hasAnyEvents = (hasEvents) ? true : (rows > 0);
                    // Several rows can share an event id; the map makes each id count once in
                    // nursingCount, while every row still adds its time.
                    HashMap uniqueness = new HashMap(rows);
                    for (int i = 0; i < rows; i++) {
                        final long startMs = cursor.getLong(0);
                        final long endMs = cursor.getLong(1);
                        final int side = cursor.getInt(2);
                        final long eventId = cursor.getLong(3);
                        final long timerPause = cursor.getLong(4);                        
                        
                        // Paused time comes off both the full span and the clipped span, and each
                        // result is floored at zero: for example, 10:00 to 10:40 with 5 min paused
                        // gives 35 min.
                        long durationMs = endMs - startMs - timerPause;
                        if (durationMs < 0L)
                            durationMs = 0L;
                        
                        long clippedStartMs = startMs;
                        long clippedEndMs = endMs;
                        if (startMs < startDateAtMidnightMillis)
                            clippedStartMs = startDateAtMidnightMillis;
                        if (endMs > endDateAtMidnightMillis)
                            clippedEndMs = endDateAtMidnightMillis;
                        long durationWithinRange = clippedEndMs - clippedStartMs
                                - timerPause;
                        if (durationWithinRange < 0L)
                            durationWithinRange = 0L;
                        
                        Long value = Long.valueOf(eventId);
                        if (uniqueness.get(value) == null) {
                            view.stats.nursingCount++;
                            uniqueness.put(value, value);
                        }
                        
                        // The in-range time feeds the totals and the side split; the full time is
                        // used only for the weight below.
                        view.stats.nursingTime += durationWithinRange;
                        view.stats.nursingFullTime += durationMs;
                        // Side 1 counts as left; every other side value counts as right.
                        if (side == 1)
                            view.stats.leftNursingTime += durationWithinRange;
                        else
                            view.stats.rightNursingTime += durationWithinRange;
    
                        
                        cursor.moveToNext();
                        if ((i % 100) == 0 && Thread.interrupted()) {
                            InterruptedException exception = new InterruptedException();
                            SignatureGuard.report(exception);
                            throw exception;
                        }
                    }
                    // nursingWeight is the distinct session count scaled by the in-range share of
                    // all nursing time: 4 sessions with 3 h in total and 2 h 15 min in range give
                    // 3. Zero full time leaves the weight at zero, so no nursing average is taken.
                    if (view.stats.nursingFullTime == 0L)
                        view.stats.nursingWeight = 0f;
                    else
                        view.stats.nursingWeight = view.stats.nursingCount
                            * ((float) view.stats.nursingTime / (float) view.stats.nursingFullTime);
                    
                    cursor.close();
                    
                    if (Thread.interrupted()) {
                        InterruptedException exception = new InterruptedException();
                        SignatureGuard.report(exception);
                        throw exception;
                    }
                        
                    // Get pumping events and calculate
                    cursor = database.getNurseSessionRows(startDate.getTimeInMillis(),
                            endDate.getTimeInMillis(), request.childId, request.typeId,
                            2147483612L, 2147483612L);
                    // Same column layout as the nursing rows, plus column 5 holding the amount.
                    cursor.moveToFirst();
                    rows = cursor.getCount();
                    
                    hasAnyEvents = (hasAnyEvents) ? true : (rows > 0);
                    // A new map, so pumping ids are counted apart from nursing ids.
                    uniqueness = new HashMap(rows);
                    for (int i = 0; i < rows; i++) {
                        final long startMs = cursor.getLong(0);
                        final long endMs = cursor.getLong(1);
                        final int side = cursor.getInt(2);
                        final long eventId = cursor.getLong(3);
                        final long timerPause = cursor.getLong(4);
                        
                        long durationMs = endMs - startMs - timerPause;
                        if (durationMs < 0L)
                            durationMs = 0L;
                        
                        long clippedStartMs = startMs;
                        long clippedEndMs = endMs;
                        if (startMs < startDateAtMidnightMillis)
                            clippedStartMs = startDateAtMidnightMillis;
                        if (endMs > endDateAtMidnightMillis)
                            clippedEndMs = endDateAtMidnightMillis;
                        long durationWithinRange = clippedEndMs - clippedStartMs
                            - timerPause;
                        if (durationWithinRange < 0L)
                            durationWithinRange = 0L;
                        
                        Long value = Long.valueOf(eventId);
                        if (uniqueness.get(value) == null) {
                            view.stats.pumpingCount++;
                            uniqueness.put(value, value);
                        }
                        view.stats.pumpingTime += durationWithinRange;
                        view.stats.pumpingFullTime += durationMs;
                        
                        // Amounts go to the side totals by the nursing rule: side 1 is left, any
                        // other value right.
                        float amount = (float) (cursor.getFloat(5));
                        view.stats.pumpingTotal += amount;
                        if (side == 1)
                            view.stats.leftPumpTotal += amount;
                        else
                            view.stats.rightPumpTotal += amount;
                        
                        cursor.moveToNext();
                        if (i % 100 == 0 && Thread.interrupted()) {
                            InterruptedException exception = new InterruptedException();
                            SignatureGuard.report(exception);
                            throw exception;
                        }
                    }
                    // Weighted the same way as nursing, so pumping averages divide by fractional
                    // sessions.
                    if (view.stats.pumpingFullTime == 0L)
                        view.stats.pumpingWeight = 0f;
                    else
                        view.stats.pumpingWeight = view.stats.pumpingCount
                            * ((float) view.stats.pumpingTime / (float) view.stats.pumpingFullTime);
                    
                    cursor.close();                    
                    
                    if (Thread.interrupted()) {
                        InterruptedException exception = new InterruptedException();
                        SignatureGuard.report(exception);
                        throw exception;
                    }
                    
                    // If there are no events...
                    if (!hasAnyEvents) {
                        // With no rows from any source, days stays zero; the per-day block below
                        // is then skipped, and StatsUpdater shows the empty view.
                        view.stats.days = 0L;
                    } else {
                        
                        // Find the date of the earliest record
                        long firstTime = database.getMinStartAll(request.childId, request.typeId);
                        if (Thread.interrupted()) {
                            InterruptedException exception = new InterruptedException();
                            SignatureGuard.report(exception);
                            throw exception;
                        }
                        // Find the date of the latest record
                        long lastTime = database.getMaxTime(request.childId, request.typeId);
                        // Reused below as a day count, not milliseconds: the second bound, from
                        // the range start to the latest record.
                        long durationMs = 0L;
                        
                        // A value of -1 is taken to mean there is no record for this child and
                        // type.
                        if (firstTime == -1L) {
                            view.stats.days = 0L;
                        } else {
        
                            // First bound: the days from the earliest record to the range end,
                            // floored at zero and capped at the range length of 1, 7 or the
                            // month's day count; the all-time range is not capped.
                            view.stats.days = 
                                DateUtils2.daysBetween(firstTime, endDateAtMidnightMillis);
                            if (view.stats.days < 0L) {
                                view.stats.days = 0L;
                            } else {
                                // Restrict countable days to the length of the range
                                switch (dateRange) {
                                case 0:
                                    view.stats.days =
                                        Math.min(view.stats.days, 1L);
                                    break;
                                case 1:
                                    // Weekly view
                                    view.stats.days =
                                        Math.min(view.stats.days, 7L);
                                    break;
                                case 2:
                                    // Monthly view
                                    view.stats.days = Math.min(
                                            view.stats.days,
                                            startDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                                    break;
                                default:
                                    break;
                                }
                            }
                        }
                        
                        // Second bound: the days from the range start to the latest record,
                        // floored and capped the same way.
                        if (lastTime == -1L) {
                            durationMs = 0L;
                        } else {
                            durationMs =
                                DateUtils2.daysBetween(startDateAtMidnightMillis, lastTime);
                            if (durationMs < 0L) {
                                durationMs = 0L;
                            } else {
                                
                                // Restrict countable days to the length of the range
                                switch (dateRange) {
                                case 0:
                                    durationMs = Math.min(durationMs, 1L);
                                    break;
                                case 1:
                                    // Weekly view
                                    durationMs = Math.min(durationMs, 7L);
                                    break;
                                case 2:
                                    // Monthly view
                                    durationMs = Math.min(durationMs,
                                            (long) startDate.getActualMaximum(Calendar.DAY_OF_MONTH));
                                    break;
                                default:
                                    break;
                                }
                                
                            }
                        }
                        // days is the smaller bound: on a weekly page, bounds of 7 and 4 give 4.
                        view.stats.days = Math.min(view.stats.days, durationMs);
                        
                        // Also restrict number of days to the timespan of events
                        if (view.stats.days != 0L) {
                            // A nonzero count is also capped by the helper's day count from the
                            // first record to the last; if that gives 2, the 4 above becomes 2.
                            long eventSpan = DateUtils2.daysBetween(firstTime, lastTime);
                            view.stats.days =
                                Math.min(view.stats.days, eventSpan);
                        }
                    }
                    
                    // When there is any data but the count came out zero, one day is used, which
                    // also keeps the divisions below from dividing by zero.
                    if (view.stats.days == 0L && hasAnyEvents)
                        view.stats.days = 1L;
    
                    // Compute the per-day values and averages
                    if (view.stats.days != 0L) {
                        
                        // Defaults for the one-day page, where each per-day value equals its
                        // total; multi-day ranges overwrite them below.
                        view.stats.sleepPerDay = view.stats.totalSleep;
                        view.stats.nightSleepPerDay = view.stats.nightSleepTime;
                        view.stats.napTimePerDay = view.stats.totalNapTime;
                        view.stats.feedingTimePerDay = view.stats.bottleFeedingTime;
                        view.stats.bottleAmountPerDay = view.stats.bottleTotalAmount;
                        view.stats.diapersPerDay = view.stats.diaperTotal;
                        view.stats.peePerDay = view.stats.peeCount;
                        view.stats.poopPerDay = view.stats.poopCount;
                        view.stats.nursingTimePerDay = view.stats.nursingTime;
                        view.stats.pumpingTimePerDay = view.stats.pumpingTime;
                        view.stats.pumpingPerDay = view.stats.pumpingTotal;
                        view.stats.leftPumpPerDay = view.stats.leftPumpTotal;
                        view.stats.rightPumpPerDay = view.stats.rightPumpTotal;
                        
                        // Shares on the one-day page: in-range time for tracked keys, the visit
                        // count for the rest.
                        Iterator iterator = view.stats.otherEntries.values().iterator();
                        while (iterator.hasNext()) {
                            AppUsage usage = (AppUsage)iterator.next();
                            if (usage.tracked)
                                usage.share = usage.totalTime;
                            else
                                usage.share = usage.visits;
                        }
                        
                        // Ranges 1, 2 and 3 divide the totals by days. Time values use long
                        // division, which truncates, while counts are cast to float: 50,400,000 ms
                        // of sleep over 7 days gives 7,200,000 ms a day, and 45 diapers give about
                        // 6.43.
                        switch (dateRange) {
                        default:
                            break;

                        case 1:
                        case 2:
                        case 3:
                            view.stats.sleepPerDay = view.stats.totalSleep / view.stats.days;
                            view.stats.nightSleepPerDay = view.stats.nightSleepTime / view.stats.days;
                            view.stats.napTimePerDay = view.stats.totalNapTime / view.stats.days;
                            view.stats.feedingTimePerDay = view.stats.bottleFeedingTime / view.stats.days;
                            view.stats.bottleAmountPerDay = view.stats.bottleTotalAmount / view.stats.days;
                            view.stats.diapersPerDay = (float) view.stats.diaperTotal / view.stats.days;
                            view.stats.peePerDay = (float) view.stats.peeCount / view.stats.days;
                            view.stats.poopPerDay = (float) view.stats.poopCount / view.stats.days;
                            view.stats.nursingTimePerDay = view.stats.nursingTime / view.stats.days;
                            view.stats.pumpingTimePerDay = view.stats.pumpingTime / view.stats.days;
                            view.stats.pumpingPerDay = view.stats.pumpingTotal / view.stats.days;
                            view.stats.leftPumpPerDay = view.stats.leftPumpTotal / view.stats.days;
                            view.stats.rightPumpPerDay = view.stats.rightPumpTotal / view.stats.days;
                        
                            iterator = view.stats.otherEntries.values().iterator();
                            while (iterator.hasNext()) {
                                AppUsage usage = (AppUsage)iterator.next();
                                if (usage.tracked)
                                    usage.share = usage.totalTime /
                                        view.stats.days;
                                else
                                    usage.share = (float)usage.visits /
                                        view.stats.days;
                            }
                                
                            // Med entries get a share only in this multi-day branch; on a one-day
                            // page theirs keeps its initial value.
                            iterator = view.stats.medEntries.values().iterator();
                            while (iterator.hasNext()) {
                                AppUsage usage = (AppUsage)iterator.next();
                                usage.share = (float)usage.visits /
                                    view.stats.days;
                            }
                        }
                        
                        // Each average divides by its fractional weight and is skipped when that
                        // weight is zero, leaving the reset value of zero.
                        if (view.stats.napWeight > 0f)
                            view.stats.avgNapLength =
                                (long) (view.stats.totalNapTime / view.stats.napWeight);
                        
                        // The mean gap is divided in float and truncated to whole milliseconds: 3
                        // gaps totalling 9 h give 3 h.
                        if (view.stats.timeBetweenCount > 0)
                            view.stats.avgTimeBetween =
                                (long) ((float) view.stats.timeBetweenTotal
                                    / view.stats.timeBetweenCount);
                        
                        // Average feeding time and amount per weighted bottle, e.g. 3 oz in total
                        // over a weight of 1.5 gives 2.
                        if (view.stats.bottleWeight > 0f) {
                            view.stats.bottleAvgFeedingTime =
                                (long) (view.stats.bottleFeedingTime / view.stats.bottleWeight);
                            view.stats.bottleAvgAmt =
                                view.stats.bottleTotalAmount / view.stats.bottleWeight;
                        }
                        
                        if (view.stats.pumpingWeight > 0f) {
                            view.stats.pumpingAvgTime =
                                (long) (view.stats.pumpingTime / view.stats.pumpingWeight);
                            view.stats.pumpingAvgAmount =
                                view.stats.pumpingTotal / view.stats.pumpingWeight;
                            view.stats.leftPumpAvg = view.stats.leftPumpTotal / view.stats.pumpingWeight;
                            view.stats.rightPumpAvg = view.stats.rightPumpTotal / view.stats.pumpingWeight;
                        }
                        
                        // Amounts default to the " oz" suffix. When view.dateRange equals
                        // UnitConverter.UNIT_METRIC, the suffix becomes " ml" and every bottle and
                        // pumping total, average, per-day value and biggest bottle is passed
                        // through ouncesToMlSnapped, each from its own figure after the averages
                        // were taken; times and counts stay as they are.
                        view.stats.unitSuffix = " oz";
                        if (view.dateRange == UnitConverter.UNIT_METRIC) {
                            view.stats.unitSuffix = " ml";
                            view.stats.bottleTotalAmount = UnitConverter.ouncesToMlSnapped(
                                    view.stats.bottleTotalAmount, false);
                            view.stats.bottleAvgAmt = UnitConverter.ouncesToMlSnapped(
                                    view.stats.bottleAvgAmt, false);
                            view.stats.bottleAmountPerDay = UnitConverter.ouncesToMlSnapped(
                                    view.stats.bottleAmountPerDay, false);
                            view.stats.biggestBottle = UnitConverter.ouncesToMlSnapped(
                                    view.stats.biggestBottle, false);
                            
                            view.stats.pumpingAvgAmount = UnitConverter.ouncesToMlSnapped(
                                    view.stats.pumpingAvgAmount, false);
                            view.stats.pumpingTotal = UnitConverter.ouncesToMlSnapped(
                                    view.stats.pumpingTotal, false);
                            view.stats.pumpingPerDay = UnitConverter.ouncesToMlSnapped(
                                    view.stats.pumpingPerDay, false);
                            
                            view.stats.leftPumpAvg = UnitConverter.ouncesToMlSnapped(
                                    view.stats.leftPumpAvg, false);
                            view.stats.leftPumpTotal = UnitConverter.ouncesToMlSnapped(
                                    view.stats.leftPumpTotal, false);
                            view.stats.leftPumpPerDay = UnitConverter.ouncesToMlSnapped(
                                    view.stats.leftPumpPerDay, false);
                            
                            view.stats.rightPumpAvg = UnitConverter.ouncesToMlSnapped(
                                    view.stats.rightPumpAvg, false);
                            view.stats.rightPumpTotal = UnitConverter.ouncesToMlSnapped(
                                    view.stats.rightPumpTotal, false);
                            view.stats.rightPumpPerDay = UnitConverter.ouncesToMlSnapped(
                                    view.stats.rightPumpPerDay, false);
                        }
                        
                        // Average nursing session length over the fractional session count.
                        if (view.stats.nursingWeight > 0f)
                            view.stats.nursingAvgTime =
                                (long) (view.stats.nursingTime / view.stats.nursingWeight);
                        
                        // leftPercent is a fraction from 0 to 1 of in-range nursing time: 30 of
                        // 120 min gives 0.25, and rightPercent 0.75. With no nursing time, both
                        // stay zero.
                        if (view.stats.nursingTime > 0L) {
                            view.stats.leftPercent =
                                (float) view.stats.leftNursingTime / view.stats.nursingTime;
                            view.stats.rightPercent = 1f - view.stats.leftPercent;
                        }
                        
                        // averageTime for each tracked key is its in-range time divided by its
                        // fractional entry count; untracked keys keep zero.
                        iterator = view.stats.otherEntries.values().iterator();
                        while (iterator.hasNext()) {
                            AppUsage usage = (AppUsage)iterator.next();
                            if (usage.tracked) {
                                if (usage.partialWeight > 0f)
                                    usage.averageTime =
                                        (long) (usage.totalTime / usage.partialWeight);
                            }
                        }
                    } // days != 0L
                    
                } finally {
                    // Closes a cursor that an exception, such as an interrupt inside a cursor
                    // loop, left open by skipping the normal close.
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }
                
                // A last check before posting, so an interrupt that arrived late in the
                // calculation still keeps StatsUpdater from being posted.
                if (Thread.interrupted()) {
                    InterruptedException exception = new InterruptedException();
                    SignatureGuard.report(exception);
                    throw exception;
                }
                // Publish the results
                view.handler.post(new StatsUpdater(this, request));
                
            } catch (InterruptedException exception) {
                // Just ignore it
            }
        } // while (running)
    }
    
    @Override
    public final String toString() {
        return "DbThread";
    }
    
}
