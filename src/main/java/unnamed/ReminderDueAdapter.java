/*
 * Loads the due reminders from the database into a list of ReminderRecord, sorts it by next time
 * with ReminderDueComparator, and binds each record to a reused row view. The constructor fills
 * the list once. Callers that call reloadReminders later must also call notifyDataSetChanged, as
 * ReminderDueItemClickListener does. When nothing is due, the list holds a single placeholder
 * record whose id is Long.MAX_VALUE. getView and the click listener both test for that id.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.baby.MyActivity;
import com.bridania.baby.R;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter for displaying due reminders.
 */
public final class ReminderDueAdapter extends BaseAdapter {

  private BabyTrackerDatabase database;

  private Context context;

  /**
   * Holds ReminderRecord objects only. reloadReminders clears and refills it in place, so the
   * adapter keeps the same list object for its whole life.
   */
  private ArrayList reminders;
  
  // Shared instances
  private int orangeColor;
  private LayoutInflater inflater;

  /**
   * One comparator instance is shared by every reload.
   */
  private ReminderDueComparator comparator = new ReminderDueComparator();

  /**
   * Constructor.
   */
  public ReminderDueAdapter(BabyTrackerDatabase database, Context context) {
    inflater = LayoutInflater.from(context);
    this.database = database;
    this.context = context;
    // The color is resolved once here so getView does not look it up for every row.
    orangeColor = context.getResources().getColor(R.color.orange);
    // Runs last because it needs database and context to be assigned already.
    reloadReminders();
  }

  public final void reloadReminders() {
    Cursor cursor = database.getDueReminders();

    final int rowCount = cursor.getCount();
    if (reminders == null) {
      reminders = new ArrayList(rowCount + 2);
    } else {
      // Clearing instead of allocating keeps the list the adapter already serves to the ListView.
      reminders.clear();
    }

    if (rowCount == 0) {
      // If there is nothing due, show a placeholder row
      ReminderRecord entry = new ReminderRecord();
      // Long.MAX_VALUE marks the placeholder: getItemId returns it, getView tests it, and the item
      // click listener ignores taps carrying it.
      entry.id = Long.MAX_VALUE;
      entry.typeName = context.getResources().getString(R.string.no_more_reminders);
      reminders.add(entry);
    } else {
      final Resources resources = context.getResources();
      // Columns are read by position (0 id, 1 type name, 2/3 type uuid halves, 4 next, 5 length,
      // 6/7 child uuid halves, 8 active, 9 icon, 10 dismissed, 11 entry type), so the query's
      // column order must match.
      cursor.moveToFirst();
      for (int i = 0; i < rowCount; i++) {
        ReminderRecord entry = new ReminderRecord();
        entry.id = cursor.getLong(0);
        entry.typeUuidLeast = cursor.getLong(2);
        entry.typeUuidMost = cursor.getLong(3);
        entry.typeName = AppUtil.toLocalizedName(resources, cursor.getString(1));
        entry.next = cursor.getLong(4);
        entry.length = cursor.getLong(5);
        entry.childUuidLeast = cursor.getLong(6);
        entry.childUuidMost = cursor.getLong(7);
        // Only a stored 1 counts as active; 0 or any other value gives false.
        entry.active = cursor.getInt(8) == 1 ? true : false;

        // Get name of child
        Cursor childCursor = database.getChildByUuid(entry.childUuidLeast, entry.childUuidMost);
        entry.childName = childCursor.getString(0);
        // The child cursor is closed once per reminder row, so a due list of n rows opens and
        // closes n child cursors.
        childCursor.close();

        entry.icon = AppUtil.loadDrawable(cursor.getString(9), resources);
        entry.dismissed = cursor.getInt(10) == 1 ? true : false;
        entry.entryType = cursor.getInt(11);

        reminders.add(entry);
        cursor.moveToNext();
      }
    }
    cursor.close();
    // Sorts after the cursor is closed. With the placeholder alone, the single entry stays as it
    // is.
    Collections.sort(reminders, comparator);
  }

  @Override
  public final int getCount() {
    // Never zero once constructed, because every reload adds either the placeholder or at least
    // one row.
    return reminders.size();
  }

  @Override
  public final Object getItem(final int position) {
    return reminders.get(position);
  }

  @Override
  public final long getItemId(final int position) {
    return ((ReminderRecord) reminders.get(position)).id;
  }

  @Override
  public final View getView(final int position, View v, final ViewGroup parent) {
    final ReminderRecord reminderRecord = (ReminderRecord) reminders.get(position);
    final View view;
    if (v == null) {
      view = inflater.inflate(R.layout.reminder_due_row, null);
    } else {
      view = v;
    }

    // Get both text views; the name's layout weight depends on the row type
    TextView t1 = (TextView) view.findViewById(R.id.name);
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) t1.getLayoutParams();
    TextView t2 = (TextView) view.findViewById(R.id.desc2);
    // Placeholder row: the name takes weight 1 to fill the row, and the second line is hidden.
    if (reminderRecord.id == Long.MAX_VALUE) {
      // The 'nothing due' row
      t1.setText(reminderRecord.typeName);
      params.weight = 1;
      t2.setVisibility(View.GONE);
    } else {
      // Show the child's name after the title
      t1.setText(reminderRecord.typeName + " - " + reminderRecord.childName);
      // Weight goes back to 0 because a reused view may still carry weight 1 from the placeholder
      // row.
      params.weight = 0;
      t2.setVisibility(View.VISIBLE);
      t2.setText(context.getResources().getString(R.string.reminder_at) + ": " 
          + MyActivity.timeFormatFor(context).format(reminderRecord.next));
      t2.setTextColor(orangeColor);
    }
    // Reassigning the params makes the changed weight take effect on the next layout.
    t1.setLayoutParams(params);

    // Manage the icon
    ImageView icon = (ImageView) view.findViewById(R.id.icon);
    // Precedence is a custom drawable first, then entry type 10, then entry type 2, and otherwise
    // a hidden, cleared icon.
    if (reminderRecord.icon != null) {
      // Custom icon overrides everything
      icon.setVisibility(View.VISIBLE);
      icon.setImageDrawable(reminderRecord.icon);
      icon.setBackgroundDrawable(null);

    } else if (reminderRecord.entryType == 10) {
      icon.setVisibility(View.VISIBLE);
      icon.setImageResource(R.drawable.other);
      icon.setBackgroundResource(R.drawable.purple);

    } else if (reminderRecord.entryType == 2) {
      icon.setVisibility(View.VISIBLE);
      icon.setImageResource(R.drawable.rx);
      icon.setBackgroundResource(R.drawable.red);
      
    } else {
      // Something without an icon:
      // Important to separately track visibility and status on the icon,
      // because otherwise recycled views can leak incorrect status on row.
      icon.setVisibility(View.INVISIBLE);
      icon.setImageDrawable(null);
      icon.setBackgroundDrawable(null);
    }

    return view;
  }

}
