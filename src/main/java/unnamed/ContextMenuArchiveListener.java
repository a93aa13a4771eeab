/*
 * Dialog button handler that applies a record action from a list context menu, using the entry and
 * list position captured when the menu was built.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.AdapterView;

import com.bridania.baby.Main4;

public final class ContextMenuArchiveListener implements DialogInterface.OnClickListener {

    private Main4 activity;

    private TimeEntry entry;

    private AdapterView.AdapterContextMenuInfo menuInfo;

    public ContextMenuArchiveListener(Main4 activity, TimeEntry entry,
                               AdapterView.AdapterContextMenuInfo menuInfo) {
        this.activity = activity;
        this.entry = entry;
        this.menuInfo = menuInfo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The final false is the only difference from the two delete listeners, which pass true
        // with the same other arguments.
        Main4.applyRecordAction(activity, entry, menuInfo.position, false);
    }
}
