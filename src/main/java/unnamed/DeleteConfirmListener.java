package unnamed;

import android.content.DialogInterface;
import android.widget.AdapterView;

import com.bridania.baby.Main4;

/**
 * Confirms the delete of a long-pressed day-list entry.
 */
public final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    private Main4 activity;

    private TimeEntry entry;

    private AdapterView.AdapterContextMenuInfo menuInfo;

    public DeleteConfirmListener(Main4 activity, TimeEntry entry,
                                 AdapterView.AdapterContextMenuInfo menuInfo) {
        this.activity = activity;
        this.entry = entry;
        this.menuInfo = menuInfo;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Main4.applyRecordAction(activity, entry, menuInfo.position, true);
    }
}
