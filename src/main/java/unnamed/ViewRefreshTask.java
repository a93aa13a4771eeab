package unnamed;

import android.view.View;

import com.bridania.baby.ActivitiesView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The loader thread of one day list. Main4 hands it a day under lock (database, dayOffset from
 * today, child, loadedUntil 0) and notifies; it reads that day's entries and posts them to the
 * view. A day runs from its midnight, included, to the next one, left out. A day asked for while
 * another loads replaces it: the older result is dropped.
 */
public final class ViewRefreshTask implements Runnable {

    public final Object lock = new Object();
    public volatile boolean running;
    public BabyTrackerDatabase database;
    public int dayOffset;
    public long childUuidLeast;
    public long childUuidMost;
    /** End of the day being loaded or shown; 0 asks for a new load */
    public long loadedUntil;

    private ActivitiesView view;

    public ViewRefreshTask(ActivitiesView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        try {
            while (running) {
                BabyTrackerDatabase db;
                long start, end, uuidLeast, uuidMost;
                synchronized (lock) {
                    while (running && (database == null || loadedUntil != 0L)) {
                        lock.wait();
                    }
                    if (!running) {
                        break;
                    }
                    Calendar day = Calendar.getInstance();
                    day.setTimeInMillis(DateUtils2.startOfDayMillis(System.currentTimeMillis()));
                    day.add(Calendar.DATE, dayOffset);
                    start = day.getTimeInMillis();
                    day.add(Calendar.DATE, 1);
                    end = day.getTimeInMillis();
                    loadedUntil = end;
                    db = database;
                    uuidLeast = childUuidLeast;
                    uuidMost = childUuidMost;
                }
                boolean split = view.preferences == null
                        || view.preferences.getString("expandedView", "1").equals("1");
                // the query's bounds are strict: one before midnight lets an entry at midnight in
                ArrayList events = db.getEventsForDay(start - 1, end, uuidLeast, uuidMost, true,
                        view.getResources(), split);
                view.handler.post(new ShowDay(end, events));
            }
        } catch (InterruptedException e) {
            // the screen is gone
        } catch (Exception e) {
            CrashReporter.reportCrash(e);
        }
    }

    /**
     * Shows a loaded day, unless another day was asked for since.
     */
    private final class ShowDay implements Runnable {
        private long end;
        private ArrayList events;

        ShowDay(long end, ArrayList events) {
            this.end = end;
            this.events = events;
        }

        @Override
        public final void run() {
            synchronized (lock) {
                if (loadedUntil != end) {
                    return;
                }
            }
            if (view.adapter == null) {
                view.adapter = new ActivityAdapter(view.getContext(), events);
                view.listView.setAdapter(view.adapter);
            } else {
                view.adapter.items = events;
                view.adapter.notifyDataSetChanged();
            }
            view.emptyView.setVisibility(events.isEmpty() ? View.VISIBLE : View.INVISIBLE);
            view.listView.setVisibility(events.isEmpty() ? View.INVISIBLE : View.VISIBLE);
            view.progressLayout.setVisibility(View.INVISIBLE);
            view.loadPending = false;
        }
    }
}
