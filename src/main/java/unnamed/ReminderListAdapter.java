package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.baby.MyActivity;
import com.bridania.baby.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists a child's reminders with an "Add reminder..." row last. Each row shows the repeat
 * interval, the next time for active reminders, and a checkbox that turns the reminder on or off.
 * reload reads every reminder from the database, appends the add row and sorts with
 * ReminderComparator. Checkbox changes go to the toggle listener and then refresh that row's
 * next-time text through the view saved on the row.
 */
public final class ReminderListAdapter extends BaseAdapter
        implements CompoundButton.OnCheckedChangeListener {

    /** List of ReminderRecord */
    private ArrayList items;
    private LayoutInflater inflater;
    private long uuidLeast;
    private long uuidMost;
    private BabyTrackerDatabase database;
    private Context context;
    private ReminderComparator comparator = new ReminderComparator();
    /**
     * Receives checkbox changes for real reminders; the add row never reaches it.
     */
    private ReminderToggleListener listener;
    private int activeColor;
    /**
     * inactiveColor marks next times still ahead; activeColor marks times that are due or past.
     */
    private int inactiveColor;

    public ReminderListAdapter(final long uuidLeast, final long uuidMost,
            final BabyTrackerDatabase database, final Context context,
            final ReminderToggleListener listener) {

        inflater = LayoutInflater.from(context);
        this.uuidLeast = uuidLeast;
        this.uuidMost = uuidMost;
        this.database = database;
        this.context = context;
        this.listener = listener;

        final Resources res = context.getResources();
        activeColor = res.getColor(R.color.orange);
        inactiveColor = res.getColor(R.color.gray);

        // The colors are set before reload, although only getView and updateReminderText use them.
        reload();
    }

    private void reload() {
        // Cursor columns map to fields in a fixed order: 0 id, 1 name, 2-3 type uuid, 4 next time,
        // 5 interval, 6-7 child uuid, 8 active, 9 icon name, 10 dismissed, 11 entry type.
        final Cursor c = database.getChildReminders(uuidLeast, uuidMost);
        final int count = c.getCount();
        if (items == null) {
            items = new ArrayList(count+2);
        } else {
            items.clear();
        }

        final Resources res = context.getResources();
        c.moveToFirst();
        for (int i = 0; i < count; i++) {
            final ReminderRecord item = new ReminderRecord();
            item.id = c.getLong(0);
            item.typeUuidLeast = c.getLong(2);
            item.typeUuidMost = c.getLong(3);
            item.typeName = AppUtil.toLocalizedName(res, c.getString(1));
            item.next = c.getLong(4);
            item.length = c.getLong(5);
            item.childUuidLeast = c.getLong(6);
            item.childUuidMost = c.getLong(7);
            item.active = c.getInt(8) == 1;
            item.icon = AppUtil.loadDrawable(c.getString(9), res);
            item.dismissed = c.getInt(10) == 1;
            item.entryType = c.getInt(11);
            items.add(item);
            c.moveToNext();
        }
        c.close();

        // add "Add reminder..."
        final ReminderRecord add = new ReminderRecord();
        // Long.MAX_VALUE marks the add row; the comparator, getView and onCheckedChanged all test
        // for it.
        add.id = Long.MAX_VALUE;
        add.typeName = res.getString(R.string.add) + " " +
                res.getString(R.string.reminder_entry_title) + "...";
        items.add(add);

        // sort by title, keeping "Add reminder..." last
        Collections.sort(items, comparator);
    }

    public final void setFilter(final long uuidLeast, final long uuidMost) {
        this.uuidLeast = uuidLeast;
        this.uuidMost = uuidMost;
        reload();
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(final int position) {
        return ((ReminderRecord)items.get(position)).id;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        final ReminderRecord row = (ReminderRecord)items.get(position);
        View view;
        if (convertView == null) {
            view = inflater.inflate(R.layout.reminder_row, null);
            // The checked-change listener is attached only when a view is first inflated; recycled
            // views already have it.
            final CheckBox active = (CheckBox)view.findViewById(R.id.active);
            active.setOnCheckedChangeListener(this);
        } else {
            view = convertView;
        }
        view.setTag(row);

        final TextView name = (TextView)view.findViewById(R.id.name);
        name.setText(row.typeName);
        // set layout weight based on whether this row is "Add this reminder..." or not
        final LinearLayout.LayoutParams layoutParams =
            (LinearLayout.LayoutParams)name.getLayoutParams();
        // The add row's name takes the spare width, while other rows keep their natural width.
        if (row.id == Long.MAX_VALUE) {
            layoutParams.weight = 1f;
        } else {
            layoutParams.weight = 0f;
        }
        name.setLayoutParams(layoutParams);

        final ImageView icon = (ImageView)view.findViewById(R.id.icon);
        // A loaded icon comes first; without one, entry type 10 and entry type 2 get fixed images
        // on colored backgrounds, and other rows hide the icon as INVISIBLE so the row keeps its
        // layout.
        if (row.icon != null) {
            icon.setImageDrawable(row.icon);
            icon.setVisibility(View.VISIBLE);
            icon.setBackgroundDrawable(null);
        } else if (row.entryType == 10) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.other);
            icon.setBackgroundResource(R.drawable.purple);
        } else if (row.entryType == 2) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.rx);
            icon.setBackgroundResource(R.drawable.red);
        } else {
            icon.setImageDrawable(null);
            icon.setVisibility(View.INVISIBLE);
            icon.setBackgroundDrawable(null);
        }

        // set up the interval in desc and the next reminder time in desc2
        final TextView desc = (TextView)view.findViewById(R.id.desc);
        if (row.id == Long.MAX_VALUE) {
            desc.setVisibility(View.GONE);
        } else {
            desc.setVisibility(View.VISIBLE);
            final Resources res = context.getResources();
            desc.setText(res.getString(R.string.every) + " " + DateUtils2.formatDurationText(
                    res, row.length));
        }

        // The row keeps a reference to its next-time view so onCheckedChanged can refresh that
        // text without rebinding the whole row.
        row.descView = (TextView)view.findViewById(R.id.desc2);
        updateReminderText(row.descView, row);

        // format active checkbox
        final CheckBox active = (CheckBox)view.findViewById(R.id.active);
        // The tag is set before setChecked. On a recycled view the callback then sees this row,
        // whose active value already equals the checked state, so no change reaches the listener.
        active.setTag(row);
        if (row.id == Long.MAX_VALUE) {
            active.setVisibility(View.GONE);
        } else {
            active.setVisibility(View.VISIBLE);
            active.setChecked(row.active);
        }
        return view;
    }

    @Override
    public final void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
        final Object tag = buttonView.getTag();
        // A checkbox with no tag belongs to no bound row, so its change is ignored.
        if (tag == null) return;
        final ReminderRecord item = (ReminderRecord)tag;
        // Only real reminders whose state actually changes are passed on; the listener sets
        // active, then the text is redrawn for the new state.
        if (item.id != Long.MAX_VALUE && item.active != isChecked) {
            listener.setActive(item, isChecked);
            updateReminderText(item.descView, item);
        }
    }

    /**
     * Hides the text for inactive reminders and the add row. Otherwise it shows the next time,
     * adding the date when next is more than RECENT_MILLIS away in either direction. The gray
     * color is used while next is still ahead and orange once it is due or past.
     */
    private void updateReminderText(final TextView textView, final ReminderRecord row) {
        if (!row.active || row.id == Long.MAX_VALUE) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            String text = context.getResources().getString(R.string.reminder_at) + ": ";
            long diff = row.next - System.currentTimeMillis();
            if (diff < 0) diff = -diff;
            if (diff > DateUtils2.RECENT_MILLIS) {
                text += MyActivity.dateFormatFor(context).format(row.next) + " ";
            }
            text += MyActivity.timeFormatFor(context).format(row.next);

            textView.setText(text);
            if (row.next > System.currentTimeMillis()) {
                textView.setTextColor(inactiveColor);
            } else {
                textView.setTextColor(activeColor);
            }
        }
    }

}
