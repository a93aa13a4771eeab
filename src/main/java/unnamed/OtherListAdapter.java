/*
 * Builds the rows of a list of activity types for one child and category, pairing each type with
 * the start and end of its most recent logged event. Rows are rebuilt from two database queries
 * whenever the filter changes, and a fixed "Add activity..." row is always placed last. getView
 * binds rows to recycled views and records which views show a status line. onTick then rewrites
 * only those views, so elapsed and relative times keep counting without a full reload.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.baby.MyActivity;
import com.bridania.baby.R;

import java.util.ArrayList;

public final class OtherListAdapter extends BaseAdapter implements TickListener {

    /** List of OtherListItem */
    private ArrayList rows;
    private LayoutInflater inflater;
    private long uuidLeast;
    private long uuidMost;
    private int type;
    private BabyTrackerDatabase database;
    private Context context;
    /**
     * Views currently showing a status line; getView keeps it in step with recycling and onTick
     * walks it.
     */
    private ArrayList reusedViews = new ArrayList();
    private int activeColor;
    private int grayColor;

    public OtherListAdapter(final long uuidLeast, final long uuidMost, final int type,
            final BabyTrackerDatabase database, final Context context) {

        inflater = LayoutInflater.from(context);
        this.uuidLeast = uuidLeast;
        this.uuidMost = uuidMost;
        this.type = type;
        this.database = database;
        this.context = context;
        // reload runs before the colors are read, which is fine because only getView and
        // updateStatus use them.
        reload();

        final Resources res = context.getResources();
        activeColor = res.getColor(R.color.orange);
        grayColor = res.getColor(R.color.gray);
    }

    /**
     * Rebuilds rows in place, reusing the list after the first call, and always closes the cursor
     * it opened.
     */
    private void reload() {
        final ArrayList latest = database.getLatestEventsPerType(uuidLeast, uuidMost);
        final int latestSize = latest.size();
        final Cursor c = database.getTypesByCategory(uuidLeast, uuidMost, type);
        final int count = c.getCount();
        if (rows == null) {
            rows = new ArrayList(count+2);
        } else {
            rows.clear();
        }

        // Hidden types are filtered out only when both uuid halves equal this same fixed value;
        // for any other child every matching type is kept.
        final boolean filterInvisible = (uuidLeast == 9223372036854775806L &&
                uuidMost == 9223372036854775806L);

        final Resources res = context.getResources();
        long type;
        long endType;
        c.moveToFirst();
        for (int i = 0; i < count; i++) {
            // The local type shadows the field; columns 1 and 2 are the pair that identifies a
            // type and are matched against pumpLeft/pumpRight of the latest events.
            type = c.getLong(1);
            endType = c.getLong(2);
            // Only cursor rows whose column 8 equals 10 become list rows; moveToNext still runs
            // for skipped rows, so the cursor stays aligned with i.
            if ((!filterInvisible || BabyTrackerDatabase.isVisibleType(type, endType)) &&
                    c.getInt(8) == 10) {
                final OtherListItem row = new OtherListItem();
                row.rowId = c.getLong(0);
                row.startTime = type;
                row.endTime = endType;
                row.label = AppUtil.toLocalizedName(res, c.getString(3));
                row.running = c.getInt(4) == 1;
                rows.add(row);

                // find the latest event of this type
                for (int j = 0; j < latestSize; j++) {
                    final TimeEntry e = (TimeEntry)latest.get(j);
                    if (e.pumpLeft == row.startTime && e.pumpRight == row.endTime) {
                        row.lastStart = e.startTime;
                        row.lastEnd = e.endTime;
                    }
                }

                // set up icon
                row.iconName = c.getString(5);
                row.icon = AppUtil.loadDrawable(row.iconName, res);
            }
            c.moveToNext();
        }
        c.close();

        // add "Add activity..."
        final OtherListItem add = new OtherListItem();
        // Long.MAX_VALUE marks the add row, which the item click listener checks to open the add
        // dialog instead of an entry screen.
        add.rowId = Long.MAX_VALUE;
        add.label = context.getResources().getString(R.string.add_activity) + "...";
        add.running = false;
        rows.add(add);
    }

    public final void setFilter(final long uuidLeast, final long uuidMost, final int type) {
        this.uuidLeast = uuidLeast;
        this.uuidMost = uuidMost;
        this.type = type;
        reload();
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return rows.size();
    }

    @Override
    public final Object getItem(int position) {
        // Returns null for a position at or past the end instead of throwing.
        if (rows == null || position >= rows.size()) return null;
        return rows.get(position);
    }

    @Override
    public final long getItemId(int position) {
        if (rows == null || position >= rows.size()) return 0;
        return ((OtherListItem)rows.get(position)).rowId;
    }

    @Override
    public final View getView(int position, final View convertView, final ViewGroup parent) {
        final OtherListItem row = (OtherListItem)rows.get(position);

        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.othertype_row, null);
        } else {
            view = convertView;
            // A recycled view is first dropped from reusedViews and re-added only if its new row
            // has a status, so onTick never refreshes a view with another row's data and the list
            // holds no duplicates.
            reusedViews.remove(view);
        }
        // onTick reads this tag to know which row each tracked view now shows.
        view.setTag(row);

        final ImageView icon = (ImageView)view.findViewById(R.id.icon);
        icon.setImageDrawable(row.icon);

        final TextView other = (TextView)view.findViewById(R.id.otherTypeText);
        other.setText(row.label);

        final TextView status = (TextView)view.findViewById(R.id.otherStatus);
        if (row.lastStart != 0 || row.lastEnd != 0) {
            status.setVisibility(View.VISIBLE);
            updateStatus(row, status);
            reusedViews.add(view);
        } else {
            // A recycled view may carry text and an active color from its previous row, so both
            // are reset here.
            status.setVisibility(View.GONE);
            status.setText("");
            status.setTextColor(grayColor);
        }

        return view;
    }

    /**
     * Refreshes the status text of the rows that show one.
     */
    @Override
    public final void onTick(final long time) {
        TextView status;
        View view;
        // The size is taken once; reusedViews changes only in getView, not during a tick.
        int size = reusedViews.size();
        for (int i = 0; i < size; i++) {
            view = (View)reusedViews.get(i);
            status = (TextView)view.findViewById(R.id.otherStatus);
            updateStatus((OtherListItem)view.getTag(), status);
        }
    }

    /**
     * Uses three cases. A running type with no end yet shows "in progress" and the time since
     * lastStart in the active color. Otherwise the reference time is lastEnd for running types and
     * lastStart for others. When it is older than RECENT_MILLIS it appears as a relative date with
     * minute resolution; otherwise as a duration "ago" plus the lowercased time of day, in gray.
     */
    private void updateStatus(final OtherListItem row, final TextView status) {
        final Resources res = context.getResources();
        if (row.running && row.lastEnd == 0) {
            // timer is running for this entry
            status.setText(res.getString(R.string.in_progress) + ": " +
                    DateUtils2.formatDurationText(context.getResources(),
                    System.currentTimeMillis() - row.lastStart));
            status.setTextColor(activeColor);
        } else {
            long start;
            if (row.running) {
                start = row.lastEnd;
            } else {
                start = row.lastStart;
            }
            String statusStr;
            if (System.currentTimeMillis() - start > DateUtils2.RECENT_MILLIS) {
                statusStr = DateUtils.getRelativeDateTimeString(context, start,
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.WEEK_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_MONTH).toString();
            } else {
                final CharSequence duration = DateUtils2.formatDurationText(
                        res, System.currentTimeMillis() - start);
                statusStr = res.getString(R.string.ago, duration) + ", " +
                        MyActivity.timeFormatFor(context).format(start).toLowerCase();
            }
            status.setText(res.getString(R.string.last) + ": " + statusStr);
            status.setTextColor(grayColor);
        }
    }

}
