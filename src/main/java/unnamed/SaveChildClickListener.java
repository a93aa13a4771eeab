package unnamed;

import android.view.View;

import com.bridania.baby.AddChild;
import com.bridania.baby.R;

/**
 * AddChild's save button: a new child is inserted with its colour, under the setup's rules (no
 * birth date means now, no name means "Child #n"); an existing one gets its edits written. Then
 * the screen closes.
 */
public final class SaveChildClickListener implements View.OnClickListener {

    private AddChild activity;

    public SaveChildClickListener(AddChild activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.isNew) {
            if (activity.birthTime == 0) {
                activity.birthTime = System.currentTimeMillis();
            }
            String name = activity.nameEdit.getText().toString();
            if (name.equals("")) {
                activity.getCursor().requery();
                name = activity.getString(R.string.child) + " #" + (activity.getCursorCount() + 1);
            }
            activity.database.insertNewChild(name, activity.picUri, activity.color, activity.birthTime, activity.sex);
        } else {
            AddChild.saveChanges(activity);
        }
        activity.finish();
    }
}
