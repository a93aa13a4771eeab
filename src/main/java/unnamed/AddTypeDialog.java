/*
 * Dialog for entering a type's name, whether it is timed, and an icon, used both to add a type and
 * to edit one. The constructor inflates the layout and calls populate to fill the fields and
 * views. NameTextWatcher keeps name current, and IconClickListener forwards icon taps to the
 * listener, which can report an image back through setIconUri. On OK, onClick reads the radio
 * group and calls onAdd or onUpdate. Recreation goes through onSaveInstanceState and then
 * onRestoreInstanceState, which reuses populate.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.bridania.baby.R;

public final class AddTypeDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public AddTypeDialog(Context context, String title, String name, boolean timed, boolean edit, boolean shownTimed, int hintTextRes, AddTypeListener listener) {
        super(context);
        this.listener = listener;

        // OK routes to this class's onClick; Cancel has no listener, so it only closes the dialog.
        setButton(context.getText(android.R.string.ok), this);
        setButton2(context.getText(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.add_other_type, null);
        setView(view);
        setTitle(title);
        iconView = (ImageView) view.findViewById(R.id.icon);
        iconView.setOnClickListener(new IconClickListener(this));
        nameField = (EditText) view.findViewById(R.id.addTypeText);
        nameField.addTextChangedListener(new NameTextWatcher(this));
        // -1 means no hint resource, which leaves the layout's own hint in place.
        if (hintTextRes != -1)
            nameField.setHint(hintTextRes);
        timedGroup = (RadioGroup) view.findViewById(R.id.addOtherTimed);

        // With the timed choice hidden, timed is forced to false, so populate checks timedNo and
        // onClick reports false.
        if (!shownTimed) {
            view.findViewById(R.id.addOtherTimed).setVisibility(View.GONE);
            timed = false;
        }

        populate(name, timed, null, edit);
    }

    public final void populate(String name, boolean timed, String iconUri, boolean edit) {
        this.name = name;
        this.timed = timed;
        this.iconUri = iconUri;
        this.editing = edit;
        // setText fires NameTextWatcher, which replaces name with the trimmed text, so a name
        // passed in with surrounding spaces ends up stored trimmed.
        nameField.setText(name);
        if (timed) {
            timedGroup.check(R.id.timedYes);
        } else {
            timedGroup.check(R.id.timedNo);
        }

        // A null or empty uri shows the placeholder; otherwise the uri is read as a file path.
        if (iconUri != null && !"".equals(iconUri)) {
            iconView.setImageDrawable(Drawable.createFromPath(iconUri));
        } else {
            iconView.setImageResource(R.drawable.add_picture);
        }

    }

    public void setIconUri(String uri) {
        this.iconUri = uri;
        if (uri == null) {
            iconView.setImageResource(R.drawable.add_picture);
        } else {
            iconView.setImageDrawable(Drawable.createFromPath(uri));
        }
    }

    @Override public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            nameField.clearFocus();
            timedGroup.clearFocus();
            // timed is taken from the radio group only here and when saving state, not on each
            // change of selection.
            timed = timedGroup.getCheckedRadioButtonId() == R.id.timedYes;
            if (editing)
                listener.onUpdate(name, timed, iconUri);
            else
                listener.onAdd(name, timed, iconUri);
        }
    }

    @Override public Bundle onSaveInstanceState() {
        Bundle bundle = super.onSaveInstanceState();
        bundle.putString("name", name);
        // Reads the group's current selection rather than the timed field, which only onClick
        // updates.
        bundle.putBoolean("timed", timedGroup.getCheckedRadioButtonId() == R.id.timedYes);
        bundle.putBoolean("edit",editing);
        // When this key is absent, getString returns null on restore and populate shows the
        // placeholder.
        if (iconUri != null)
            bundle.putString("iconUri",iconUri);
        return bundle;
    }

    @Override public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        populate(savedInstanceState.getString("name"), savedInstanceState.getBoolean("timed"), savedInstanceState.getString("iconUri"),savedInstanceState.getBoolean("edit"));
    }

    /**
     * Package-visible so NameTextWatcher can write it; listener is likewise read by
     * IconClickListener.
     */
    String name;
    private boolean timed;
    private String iconUri;
    private boolean editing;
    AddTypeListener listener;
    private final EditText nameField;
    private final ImageView iconView;
    private RadioGroup timedGroup;

}
