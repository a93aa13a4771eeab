/*
 * Dialog button handler that applies a record action to the entry and list position captured from
 * a context menu.
 */
package unnamed;

import android.content.DialogInterface;
import android.widget.AdapterView;

import com.bridania.baby.Main4;

public final class ContextMenuDeleteListener implements DialogInterface.OnClickListener {

    private Main4 activity;

    private TimeEntry entry;

    private AdapterView.AdapterContextMenuInfo menuInfo;

    public ContextMenuDeleteListener(Main4 activity, TimeEntry entry,
                              AdapterView.AdapterContextMenuInfo menuInfo) {
        this.activity = activity;
        this.entry = entry;
        this.menuInfo = menuInfo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Passes true as the final flag; the archive listener passes false instead.
        Main4.applyRecordAction(activity, entry, menuInfo.position, true);
    }
}
