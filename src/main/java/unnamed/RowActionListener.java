/*
 * Callbacks a row raises when its edit or delete control is clicked.
 */
package unnamed;

public abstract interface RowActionListener {
  public abstract void onEdit();

  public abstract void onDelete();
}
