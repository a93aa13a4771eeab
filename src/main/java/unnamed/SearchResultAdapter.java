/*
 * Binds search results, a list of TimeEntry that SearchTask assigns to results, to reused rows.
 * Until that assignment results is null, and getCount, getItem and getItemId then act as if the
 * list were empty. Each row gets a color strip when more than one child exists, an icon background
 * chosen by entryType, a first line built from label and note, and a second line whose date, time
 * or measurement format depends on the entry type.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.baby.GrowthEntryActivity;
import com.bridania.baby.MyActivity;
import com.bridania.baby.R;

import java.sql.Date;
import java.util.ArrayList;

/**
 * Adapter for displaying search results.
 */
public final class SearchResultAdapter extends BaseAdapter {

  public Context context;

  BabyTrackerDatabase database;
  /**
   * Null until SearchTask's background thread assigns the database's search result.
   */
  public ArrayList results;
  public String query;
  /**
   * Computed from the query as passed in, before trimming.
   */
  public String queryLabel;
  /**
   * True when getChildrenOrdered returns more than one row. It is fixed for the adapter's life, so
   * reused rows always agree on whether the color strip is shown.
   */
  private boolean hasMultipleMatches = false;
  /**
   * The localized "Bath" label, used to pick out entryType 5 entries by their label.
   */
  private String bathLabel;
  
  // Shared instances
  private LayoutInflater inflater;

  /**
   * Constructor.
   */
  public SearchResultAdapter(BabyTrackerDatabase database, Context context, String query) {
    inflater = LayoutInflater.from(context);
    this.query = query.trim();
    this.queryLabel = AppUtil.toCategoryName(context.getResources(), query);
    this.database = database;
    this.context = context;
    
    Cursor cursor = database.getChildrenOrdered();
    hasMultipleMatches = cursor.getCount() > 1;
    cursor.close();

    bathLabel = AppUtil.toLocalizedName(context.getResources(), "Bath");
  }

  @Override
  public final int getCount() {
    return results == null ? 0 : results.size();
  }

  @Override
  public final Object getItem(final int position) {
    // A position at or beyond the end yields null instead of an exception.
    return results == null || position >= results.size() ? null : results.get(position);
  }

  @Override
  public final long getItemId(final int position) {
    // Returns 0 when there is no entry at that position.
    return results == null || position >= results.size() ? 0 : ((TimeEntry) results.get(position)).rowId;
  }

  @Override
  public final View getView(final int position, View v, final ViewGroup parent) {
    final TimeEntry e = (TimeEntry) results.get(position);
    final View view;
    if (v == null) {
      view = inflater.inflate(R.layout.search_row, null);
    } else {
      view = v;
    }
    // Each row view carries its TimeEntry as its tag.
    view.setTag(e);

    View colorView = view.findViewById(R.id.color);
    if (hasMultipleMatches) {
      // The low 32 bits of createdMillis are used directly as the ARGB strip color.
      colorView.setBackgroundColor((int) e.createdMillis);
    } else {
      colorView.setVisibility(View.GONE);
    }

    TextView t = (TextView) view.findViewById(R.id.text1);
    ImageView icon = (ImageView) view.findViewById(R.id.icon);

    // The image is set or cleared on every bind so a reused row never shows the previous entry's
    // drawable.
    if (e.icon != null) {
      icon.setImageDrawable(e.icon);
    } else {
      icon.setImageDrawable(null);
    }

    context.getResources();
    // Manage the icon
    switch (e.entryType) {

    case 1:
      icon.setBackgroundResource(R.drawable.gray_4);
      break;

    case 2:
      // quantity is read as bit flags: bit 2 gives yellow and bit 1 gives brown. For quantity 3
      // both apply, and brown wins because it is set second.
      if ((e.quantity & 2) == 2) {
        icon.setBackgroundResource(R.drawable.yellow);
      }
      if ((e.quantity & 1) == 1) {
        icon.setBackgroundResource(R.drawable.brown);
      }
      break;

    case 3:
      icon.setBackgroundResource(R.drawable.orange);
      break;

    case 4:
    case 8:
      icon.setBackgroundResource(R.drawable.blue);
      break;

    case 5:
      // A bath entry keeps its own image on a purple background. Other type 5 entries get the
      // default image only when they have no custom icon.
      if (bathLabel.equals(e.label)) {
        icon.setBackgroundResource(R.drawable.purple);
      } else if (e.icon == null) {
        icon.setImageResource(R.drawable.other);
        icon.setBackgroundResource(R.drawable.purple);
      }
      break;

    // The default image and red background apply only when there is no custom icon.
    case 6:
      if (e.icon == null) {
        icon.setImageResource(R.drawable.rx);
        icon.setBackgroundResource(R.drawable.red);
      }
      break;

    case 7:
      icon.setBackgroundDrawable(null);
      break;

    // Growth entries (types 9, 10 and 11) show a fixed image with no background.
    case 9:
      icon.setImageResource(R.drawable.height);
      icon.setBackgroundDrawable(null);
      break;

    case 10:
      icon.setImageResource(R.drawable.weight);
      icon.setBackgroundDrawable(null);
      break;

    case 11:
      icon.setImageResource(R.drawable.head);
      icon.setBackgroundDrawable(null);
      break;

    }

    // The note has a lot of nice info to display; use it
    String displayNote = e.note;
    // A null or empty note is treated the same way: there is no note to show.
    if (displayNote == null || displayNote.equals("")) {
      displayNote = null;
    } else {
      // Notes can have newlines and double quotes, which make the display messy
      displayNote = displayNote.replace('\n', ' ').replace('"', '\'');
    }
    // For type 7, the note replaces the label when one is present.
    if (e.entryType == 7) {
      // For reminders, show the note instead of the label if there is one
      if (displayNote == null) {
        t.setText(e.label);
      } else {
        t.setText(displayNote);
      }
    } else {
      // Extended label info; add note info if present
      displayNote = displayNote == null ? e.label : e.label + " \"" + displayNote + "\"";
      t.setText(displayNote);
    }

    t = (TextView) view.findViewById(R.id.text2);
    // Visibility is set on every bind so the second line is always shown on a reused row.
    t.setVisibility(View.VISIBLE);

    // Second-line cases, tested in order: type 7 shows the date only; 10 shows date plus weight; 9
    // and 11 show date plus a measurement read from the weight field; not-done and instant entries
    // (endTime 0 or equal to startTime) show date and time; anything else is a timed range.
    if (e.entryType == 7) {
      // Reminder entry: date only
      t.setText(MyActivity.mediumDateFormatFor(context).format(new Date(e.startTime)));
    } else if (e.entryType == 10) {
      // Weight entry: date plus weight
      t.setText(MyActivity.dateFormatFor(context).format(new Date(e.startTime)) + " " + 
          GrowthEntryActivity.formatWeight(context, e.weight, e.status, R.string.growth_text, R.string.growth_weight_text));
    } else if (e.entryType == 9
        || e.entryType == 11) {
      // Height or head entry: date plus measurement (height and head share one format)
      t.setText(MyActivity.dateFormatFor(context).format(new Date(e.startTime)) + " " + 
          GrowthEntryActivity.formatHeight(context, e.weight, e.status, R.string.growth_text));
    } else if (e.isDone == false) {
      // Not-done entry
      t.setText(
          MyActivity.mediumDateFormatFor(context).format(new Date(e.startTime)) + " " + MyActivity.timeFormatFor(context).format(e.startTime).toLowerCase());
    } else if (e.endTime == 0 || e.endTime == e.startTime) {
      // Instant entry
      t.setText(
        MyActivity.mediumDateFormatFor(context).format(new Date(e.startTime)) + " " + MyActivity.timeFormatFor(context).format(e.startTime).toLowerCase());
    } else {
      // Timed entry: add duration after date and times
      long duration = e.endTime - e.startTime;
      // For example, a start of 10:00 and an end of 11:30 give a duration of 5400000 ms, which is
      // passed to formatHoursMinutes.
      t.setText(
        MyActivity.mediumDateFormatFor(context).format(new Date(e.startTime)) + " " + MyActivity.timeFormatFor(context).format(e.startTime).toLowerCase()
        + " - " + MyActivity.timeFormatFor(context).format(e.endTime).toLowerCase() +  " (" + DateUtils2.formatHoursMinutes(duration) + ")");
    }

    return view;
  }

}
