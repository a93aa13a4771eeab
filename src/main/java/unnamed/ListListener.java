/*
 * Callbacks for item clicks, long clicks and a reset on a list.
 */
package unnamed;

import android.view.View;

public interface ListListener {

    public void onReset();
    public void onItemLongClick(View view, int position);
    public void onItemClick(View view, int position);
    
}
