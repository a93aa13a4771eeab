/*
 * List adapter showing one row per medicine read from the database, each paired with the most
 * recent matching event for the selected child, followed by one trailing "add medicine" row. Rows
 * are built eagerly in reloadEntries, from the constructor and from setChildAndReload, and getView
 * binds them to inflated or recycled views. Views whose row has a last time are kept in
 * recycledViews so that onTick can rewrite their relative time text.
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

import com.bridania.baby.R;

import java.util.ArrayList;

public final class MedListAdapter extends BaseAdapter implements TickListener {

    /**
     * The selected child's UUID is held as two long halves, used to fetch that child's events.
     */
    private long childUuidLeast;

    private long childUuidMost;

    private BabyTrackerDatabase dataSource;

    private Context context;

    private LayoutInflater inflater;

    private int grayColor;

    /**
     * Holds MedListRow objects; the last element is always the add row with id Long.MAX_VALUE.
     */
    private ArrayList entries;

    // Rows currently showing a "last" status, refreshed on each tick
    private ArrayList<View> recycledViews = new ArrayList<View>();

    /**
     * Unit labels, indexed by a row's amountUnit when amounts are formatted.
     */
    private String[] unitLabels;

    public MedListAdapter(long childUuidLeast, long childUuidMost, BabyTrackerDatabase dataSource, Context context) {
        inflater = LayoutInflater.from(context);

        this.childUuidLeast = childUuidLeast;
        this.childUuidMost = childUuidMost;
        this.dataSource = dataSource;
        this.context = context;
        // The entries are loaded before unitLabels and grayColor are set; reloadEntries reads
        // neither.
        this.reloadEntries();

        this.unitLabels = context.getResources().getStringArray(
                R.array.medUnitsLabels);

        this.grayColor = context.getResources().getColor(R.color.gray);

    }

    /**
     * Rebuilds entries in place from the medicine cursor, then scans the child's events for each
     * medicine: an event whose pumpLeft equals medId and pumpRight equals timestamp supplies
     * lastTime, amount and unit. When several events match, the last one in the list wins, since
     * each match overwrites the previous.
     */
    private void reloadEntries() {
        Cursor cur = dataSource.getMedicineCursor();
        int count = cur.getCount();
        if (this.entries == null) {
            this.entries = new ArrayList(count + 2);
        } else {
            this.entries.clear();
        }

        cur.moveToFirst();
        Resources res = context.getResources();
        for (int i = 0; i < count; i++) {
            MedListRow row = new MedListRow();
            row.id = cur.getLong(0);
            row.medId = cur.getLong(1);
            row.timestamp = cur.getLong(2);
            row.name = cur.getString(3);
            row.unitText = cur.getString(4);
            row.icon = AppUtil.loadDrawable(row.unitText, res);
            row.amountUnit = cur.getInt(3);
            this.entries.add(row);

            ArrayList<TimeEntry> other = this.dataSource.getCategoryTwoEvents(this.childUuidLeast, this.childUuidMost);
            for (int j = 0, jCount = other.size(); j < jCount; j++) {
                TimeEntry entry = other.get(j);
                if ((entry.pumpLeft == row.medId)
                        && (entry.pumpRight == row.timestamp)) {
                    row.lastTime = entry.startTime;
                    row.amount = entry.weight;
                    row.amountUnit = entry.status;
                }
            }
            cur.moveToNext();
        }
        cur.close();

        // The add row keeps lastTime 0 and a null icon, so getView hides its status and icon;
        // MedListItemClickListener recognises it by its id.
        MedListRow addrow = new MedListRow();
        addrow.id = Long.MAX_VALUE;
        addrow.name = context.getResources().getString(R.string.add_medicine)+"...";
        this.entries.add(addrow);
    }

    /**
     * Switches the child, rebuilds every row and notifies the list; the listeners in this package
     * call it after each insert, update or delete.
     */
    public final void setChildAndReload(long childUuidLeast, long childUuidMost) {
        this.childUuidLeast = childUuidLeast;
        this.childUuidMost = childUuidMost;
        this.reloadEntries();
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public Object getItem(int position) {
        return this.entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return ((MedListRow) this.entries.get(position)).id;
    }

    /**
     * Rewrites only the views tracked in recycledViews, reading each row back from the view's tag;
     * the passed time is not used, as the relative text is built against the current clock.
     */
    @Override
    public final void onTick(long time) {
        for (int i = 0, count = recycledViews.size(); i < count; i++) {
            View convertView = recycledViews.get(i);
            TextView labelView = (TextView) convertView
                    .findViewById(R.id.otherStatus);
            MedListRow row = (MedListRow) convertView.getTag();
            showLastTimeStatus(row, labelView);
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {

        MedListRow row = (MedListRow) this.entries.get(position);
        View v = null;
        // A reused view is removed from recycledViews first and re-added below only if its new row
        // has a last time, so ticks never rewrite a view with an old row.
        if (convertView == null) {
            v = inflater.inflate(R.layout.med_row, null);
        } else {
            v = convertView;
            recycledViews.remove(convertView);
        }

        // The tag lets onTick find this view's row.
        v.setTag(row);

        TextView labelView = (TextView) v.findViewById(R.id.otherTypeText);
        labelView.setText(row.name);

        ImageView imageView = (ImageView) v.findViewById(R.id.icon);
        if (row.icon != null) {
            imageView.setImageDrawable(row.icon);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.INVISIBLE);
        }

        TextView dateView = (TextView) v.findViewById(R.id.otherStatus);
        dateView.setVisibility(View.VISIBLE);

        // lastTime 0 means no matching event was found, which is always the case for the add row.
        if (row.lastTime != 0) {
            dateView.setVisibility(View.VISIBLE);
            showLastTimeStatus(row, dateView);
            recycledViews.add(v);
        } else {
            dateView.setVisibility(View.GONE);
            dateView.setText("");
            dateView.setTextColor(this.grayColor);
        }

        return v;

    }

    /**
     * Joins the "last" string, the formatted amount and a relative time: 60000 ms (one minute) is
     * the smallest unit shown, and past 604800000 ms (seven days) DateUtils shows a date instead.
     */
    private void showLastTimeStatus(MedListRow row, TextView dateView) {
        dateView.setText(context.getString(R.string.last)
                + ": "
                + MedListRow.formatAmount(row.amount,
                row.amountUnit, this.unitLabels)
                + " "
                + DateUtils.getRelativeDateTimeString(
                context, row.lastTime,
                60000, 604800000,
                DateUtils.FORMAT_ABBREV_RELATIVE));
        dateView.setTextColor(this.grayColor);
    }
}
