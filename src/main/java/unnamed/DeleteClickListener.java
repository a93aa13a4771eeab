/*
 * Click handler for a row's delete control: forwards to the row's childRowListener.onDelete and
 * ignores the click when no listener is set.
 */
package unnamed;

import android.view.View;

import com.bridania.baby.ChildRowView;

public final class DeleteClickListener implements View.OnClickListener {
  private ChildRowView row;

  public DeleteClickListener(ChildRowView row) {
    this.row = row;
  }

  @Override
  public final void onClick(View view) {
    if(this.row.childRowListener != null) {
      this.row.childRowListener.onDelete();
    }

  }
}
