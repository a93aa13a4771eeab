/*
 * Applies a sync result code to SyncActivity's views. It touches views, so it must run on the UI
 * thread.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import com.bridania.baby.R;
import com.bridania.baby.sync.SyncActivity;
import com.bridania.baby.sync.SyncLoginActivity;

public final class SyncResultRunnable implements Runnable {
    public final void run() {
        // Each stage's spinner is hidden, and a trailing "..." is cut from its status text, so
        // "Uploading..." becomes "Uploading".
        for (int i = 0; i < 3; i++) {
            activity.statusProgress[i].setVisibility(View.GONE);
            String s;
            if ((s = activity.statusTexts[i].getText().toString()).endsWith("...")) {
                activity.statusTexts[i].setText(s.substring(0, s.length() - 3));
            }
        }
        if (result != 0) {
            // The failed stage gets the cancel icon, and later stages are made INVISIBLE, which
            // keeps their space. For example, a failure at stage 1 marks check 1 and hides check
            // 2, leaving check 0 as it was. getSyncStage must return 0 to 2.
            int j = activity.syncService.getSyncStage();
            activity.statusChecks[j].setVisibility(View.VISIBLE);
            activity.statusChecks[j].setImageResource(R.drawable.cancel);
            for (j++; j < 3; j++) {
                activity.statusChecks[j].setVisibility(View.INVISIBLE);
            }
        } else {
            for (int k = 0; k < 3; k++) {
                activity.statusChecks[k].setVisibility(View.VISIBLE);
                activity.statusChecks[k].setImageResource(R.drawable.check);
            }
        }
        // -4 sends the user back to the login screen; -5 shows dialog 1. -1 and 0 are acted on
        // only when finishButton exists.
        if (result == -4) {
            Toast.makeText(activity, R.string.sync_error_login_toast, Toast.LENGTH_SHORT).show();
            activity.startActivity(new Intent(activity, SyncLoginActivity.class));
            activity.finish();
        } else if (result == -5) {
            activity.showDialog(1);
        } else if (activity.finishButton != null && result == -1) {
            activity.showDialog(2);
        } else if (activity.finishButton != null && result == 0) {
            activity.syncDone = true;
            // With no cursor rows, the finish button reads "next".
            if (activity.getCursorCount() == 0) {
                activity.finishButton.setText(R.string.next);
            }
            activity.finishButton.setEnabled(true);
            activity.backButton.setEnabled(false);
            // Sets the "sync" key, which SyncScheduler.isSyncEnabled checks before keeping the
            // alarm, and arms the next sync: the sync thread may have checked the key before this.
            android.content.SharedPreferences.Editor editor = activity.getDefaultPrefs().edit();
            editor.putBoolean("sync", true);
            editor.commit();
            SyncScheduler.scheduleSync(activity, 0L);
        }
        if (activity.cancelButton != null) {
            activity.cancelButton.setEnabled(false);
            activity.syncButton.setEnabled(true);
        }
        // Always runs last, whatever the result.
        activity.setSyncing(false);
        WidgetUpdater.scheduleUpdate(activity, 500);
    }

    private SyncActivity activity;
    private int result;

    public SyncResultRunnable(SyncActivity syncactivity, int i) {
        super();
        activity = syncactivity;
        result = i;
    }
}
