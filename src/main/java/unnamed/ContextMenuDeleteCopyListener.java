/*
 * Dialog button handler that applies a record action to a context-menu entry at its captured list
 * position.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.AdapterView;

import com.bridania.baby.Main4;

public final class ContextMenuDeleteCopyListener implements DialogInterface.OnClickListener {

    private Main4 activity;

    private TimeEntry entry;

    private AdapterView.AdapterContextMenuInfo menuInfo;

    public ContextMenuDeleteCopyListener(Main4 activity, TimeEntry entry,
                                  AdapterView.AdapterContextMenuInfo menuInfo) {
        this.activity = activity;
        this.entry = entry;
        this.menuInfo = menuInfo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Same call and arguments as ContextMenuDeleteListener, true included, so both classes
        // have the same effect.
        Main4.applyRecordAction(activity, entry, menuInfo.position, true);
    }
}
