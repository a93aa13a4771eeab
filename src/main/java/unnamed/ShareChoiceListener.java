package unnamed;

import android.content.DialogInterface;

import com.bridania.baby.JournalActivity;

/**
 * The journal's share choice: item 0 shares the notes, item 1 the picture.
 */
public final class ShareChoiceListener implements DialogInterface.OnClickListener {

    private JournalActivity activity;

    public ShareChoiceListener(JournalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (which == 0) {
            activity.shareEntryText();
        } else if (which == 1) {
            activity.shareEntryPicture();
        }
    }
}
