/*
 * List adapter that turns a cursor into a list of EventRow objects and binds each one to a
 * ChildRowView. Rows are read once at construction. refresh requeries the same cursor, rebuilds
 * the list and notifies observers, so the cursor must stay open for the adapter's life. Item ids
 * come from each row's id, and findPosition locates a row by its two UUID halves. Normal rows and
 * drop-down rows share one binding path but differ in layout type and detail flag.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridania.baby.ChildRowView;
import com.bridania.baby.R;

import java.util.ArrayList;

public final class ChildRowAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  private int rowLayoutType;
  private boolean unused;
  private Cursor cursor;
  private boolean unusedFlag;
  private boolean showDetails;
  private boolean showNotes = false;
  private boolean showSummary = true;
  /**
   * Raw list filled by EventRow.fromCursor; every element is cast to EventRow when read.
   */
  public ArrayList rows;
  private String allBabiesLabel;

  public ChildRowAdapter(Cursor cursor, Context context, int rowLayoutType, boolean showDetails, boolean showNotes, boolean showSummary) {
    this.inflater = LayoutInflater.from(context);
    this.rowLayoutType = rowLayoutType;
    this.unused = false;
    this.cursor = cursor;
    this.unusedFlag = false;
    this.showDetails = showDetails;
    this.showNotes = showNotes;
    this.showSummary = showSummary;
    this.allBabiesLabel = context.getResources().getString(R.string.all_babies);
    this.loadRows();
  }

  private void loadRows() {
    this.rows = EventRow.fromCursor(this.cursor);
  }

  public final void refresh() {
    // requery reruns the cursor's query in place, so the rows rebuilt next reflect current data.
    this.cursor.requery();
    this.rows = EventRow.fromCursor(this.cursor);
    this.notifyDataSetChanged();
  }

  @Override
  public final int getCount() {
    return this.rows.size();
  }

  @Override
  public final Object getItem(int position) {
    return this.rows.get(position);
  }

  @Override
  public final long getItemId(int position) {
    return ((EventRow)this.rows.get(position)).id;
  }

  /**
   * Linear scan that needs both UUID halves to match. It returns the first match, or -1 when no
   * row matches, for example when the row has left the list after a refresh.
   */
  public final int findPosition(long uuidLeast, long uuidMost) {
    for(int position = 0; position < this.rows.size(); ++position) {
      EventRow row = (EventRow)this.rows.get(position);
      if(row.uuidLeast == uuidLeast && row.uuidMost == uuidMost) {
        return position;
      }
    }

    return -1;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    return this.getRowView(position, convertView, this.rowLayoutType, this.showDetails);
  }

  @Override
  public final View getDropDownView(int position, View convertView, ViewGroup parent) {
    // Drop-down rows always use layout type 75 with details off, whatever the constructor was
    // given.
    return this.getRowView(position, convertView, 75, false);
  }

  private View getRowView(int position, View convertView, int layoutType, boolean details) {
    EventRow row = (EventRow)this.rows.get(position);
    ChildRowView rowView;
    // Views are recycled: a supplied convertView is assumed to be a ChildRowView from this adapter
    // and is rebound rather than inflated again.
    if(convertView == null) {
      rowView = (ChildRowView)this.inflater.inflate(R.layout.child_row, (ViewGroup)null);
    } else {
      rowView = (ChildRowView)convertView;
    }

    rowView.bindChild(row, false, false, layoutType, details, true, false, -16777216, this.showNotes, this.showSummary);
    return rowView;
  }
}
