/*
 * Lists the medications for the current child and manages them through a "+" button, a per-row
 * context menu (record, edit, delete) and an add or edit dialog that can pick an icon picture.
 * selectedMed links the context menu, dialogs and picture results, and pickedIconPath tracks an
 * icon picked in the open dialog but not yet saved. A TickTimer feeds the adapter while the list
 * is visible: updateChildSlider starts it when a reload is due, and onPause stops it.
 * onChildChanged reloads the adapter for a newly selected child, except for the first call.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.AddMedClickListener;
import unnamed.AddTypeDialog;
import unnamed.BitmapUtil;
import unnamed.DeleteMedConfirmListener;
import unnamed.IgnoreDialogListener;
import unnamed.MedListAdapter;
import unnamed.MedListItemClickListener;
import unnamed.MedListRow;
import unnamed.MedTypeListener;
import unnamed.PicturePicker;
import unnamed.TickTimer;

public class MedListActivity extends MultipleChildListActivity {
    private ListView medListView;
    private TickTimer alarmHelper;
    public MedListAdapter adapter;
    /**
     * The first onChildChanged call is skipped because onCreate has just built the adapter.
     */
    private boolean skipFirstLoad = true;
    public MedListRow selectedMed;
    private PicturePicker picHelper = null;
    private AddTypeDialog editDialog;
    /**
     * Icon picked while the add or edit dialog is open and not yet saved; null when none.
     */
    private String pickedIconPath = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.initChildList(savedInstanceState, R.layout.other);
        View titleBar = findViewById(R.id.titleBar);
        titleBar.setBackgroundResource(R.drawable.red_gradient);

        if (savedInstanceState != null) {
            // Restore the selected medication.
            long id = savedInstanceState.getLong("currentActivity", -1);
            if (id != -1) {
                Cursor cursor = database.getMedicineById(id);
                if (cursor.getCount() > 0) {
                    selectedMed = new MedListRow();
                    selectedMed.id = cursor.getLong(0);
                    selectedMed.medId = cursor.getLong(1);
                    selectedMed.timestamp = cursor.getLong(2);
                    selectedMed.name = cursor.getString(3);
                    selectedMed.unitText = cursor.getString(4);
                    selectedMed.amountUnit = cursor.getInt(5);
                }
                cursor.close();
            }

            // A picker is rebuilt only if one existed at save time, so a pick in progress can
            // finish after a restore.
            if (savedInstanceState.getBoolean("picUtil"))
            {
                picHelper = new PicturePicker();
                picHelper.restoreState(savedInstanceState);
            }    
        }

        // Create entry adapter and link it to the list view.
        adapter = new MedListAdapter(this.childUuidLeast,
                this.childUuidMost, this.database, this);

        medListView = (ListView) this.findViewById(R.id.list);
        medListView.setAdapter(adapter);
        medListView.setOnItemClickListener(new MedListItemClickListener(this));
        this.registerForContextMenu(medListView);
        alarmHelper = new TickTimer();

        TextView title = (TextView) this.findViewById(R.id.title_big);
        title.setText(R.string.medications);
        if (!this.isNightMode()) {
            title.setTextColor(Color.WHITE);
            findViewById(R.id.titleBar).setBackgroundResource(
                    R.drawable.red_gradient);
        }

        ImageView icon = (ImageView) this.findViewById(R.id.icon_big);
        icon.setImageResource(R.drawable.rx);

        Button button = (Button) this.findViewById(R.id.button);
        button.setVisibility(View.VISIBLE);
        button.setText("+");
        button.setOnClickListener(new AddMedClickListener(this));
    }

    @Override
    protected final void onChildChanged() {
        // Skip first load, since adapter was initialized in onCreate
        if (skipFirstLoad)
            skipFirstLoad = false;
        else
            adapter.setChildAndReload(this.childUuidLeast, this.childUuidMost);
    }

    private PicturePicker getPicturePicker()
    {   	    	
    	// Created lazily with a 64 density-independent pixel size rounded to the nearest pixel:
    	// density 1.33 gives 85.12 + 0.5, stored as 85.
    	if (picHelper == null)
    	{
    		float scale = this.getResources().getDisplayMetrics().density;
    		picHelper =
    				new PicturePicker((int)(64 * scale + 0.5f));
    	}
    	return picHelper;    	
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes 19, 20 and 21 go to the base class; every other result is offered to the
        // picture picker.
        if (resultCode == 20
                || resultCode == 19
                || resultCode == 21)
            super.onActivityResult(requestCode, resultCode, data);
        else {
            if (this.getPicturePicker().handleActivityResult(this, requestCode, resultCode, data)){
                if (selectedMed != null) {
                    // After a successful pick, an icon picked earlier in the same dialog and not
                    // yet saved is deleted before the new path replaces it. An open edit dialog
                    // then shows the new icon.
                    if (selectedMed.unitText != null && selectedMed.unitText.equals(pickedIconPath))
                        BitmapUtil.deleteFile(selectedMed.unitText);

                    // picHelper is non-null here, since getPicturePicker has just returned it.
                    selectedMed.unitText = picHelper.getImagePath();
                    pickedIconPath = selectedMed.unitText;

                    if (editDialog != null)
                        this.editDialog.setIconUri(selectedMed.unitText);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Resources resources = this.getResources();
        Dialog dialog = null;
        switch (id) {
        // Add and edit share one AddTypeDialog, built on first use with the edit flag of whichever
        // id came first; onPrepareDialog fills it for each id.
        case 4:
        case 5:
            this.createEditDialog(resources, id == 5);
            dialog = editDialog;
        break;
        case 6:
            // Alert dialog, asking for confirmation on medication deletion.
            String line1 = resources.getString(R.string.delete) + " "
                    + resources.getString(R.string.top_med);
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(line1)
                    .setNeutralButton(
                            resources.getString(R.string.dismiss),
                            new DeleteMedConfirmListener(this))
                    .setNegativeButton(
                            resources.getString(R.string.cancel),
                            new IgnoreDialogListener()).create();
            // A message is set at creation so the confirmation text set later in onPrepareDialog
            // can be shown.
            alertDialog.setMessage("a");
            dialog = alertDialog;
        break;
        case 20:
        	// The picker's source dialog uses dialog id 20.
        	dialog = this.getPicturePicker().createSourceDialog(this, false);
        break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    private void createEditDialog(Resources resources, boolean isEdit)
    {
        if (editDialog == null)
            editDialog = new AddTypeDialog(this,
                    resources.getString(R.string.add_medicine), "", true, isEdit, false,
                    R.string.top_med, new MedTypeListener(this));        
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        Resources resources = this.getResources();
        switch (id) {
        case 4:
        case 5:
            // Each time the dialog opens, the unsaved icon marker is cleared, so a later pick
            // never deletes an icon from an earlier session.
            pickedIconPath = null;
            if (id == 4) {
                // Add mode opens blank; edit mode fills in the selected medication's name and icon
                // when one is selected.
                editDialog.populate("", false, null, false);
                editDialog.setTitle(R.string.add_medicine);
            }
            else {
                if (selectedMed != null)
                    editDialog.populate(selectedMed.name, false, selectedMed.unitText, true);

                editDialog.setTitle(resources.getString(R.string.edit) + " " + resources.getString(R.string.top_med));
            }
        break;
        case 6:
            // The confirmation message names the medication about to be deleted.
            if (selectedMed != null) {
                AlertDialog deleteDialog = (AlertDialog) dialog;
                deleteDialog
                        .setMessage(resources.getString(
                                R.string.med_delete_confirm, selectedMed.name));
            }
            break;
        }
    }

    @Override
    protected final void updateChildSlider() {
        // Runs only when a reload is pending: after the base refresh, the adapter is registered
        // with the timer and the timer is started.
        if (needsReload) {
            super.updateChildSlider();

            alarmHelper.addListener(adapter);
            alarmHelper.start();
        }
    }

    // ***** ContextMenu methods *****
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (v instanceof ListView) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            MedListRow row = (MedListRow) adapter.getItem(info.position);
            // Rows with an id of Long.MAX_VALUE get no menu entries.
            if (row != null && row.id != Long.MAX_VALUE) {
                menu.setHeaderTitle(row.name);
                Resources resources = this.getResources();
                menu.add(0, 1, 0, resources.getString(R.string.record) + " "
                        + resources.getString(R.string.top_med));
                menu
                        .add(0, 2, 0, resources.getString(R.string.edit)
                                + " " + resources.getString(R.string.top_med));
                menu.add(0, 3, 0, resources.getString(R.string.delete)
                        + " " + resources.getString(R.string.top_med));
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // Ids below 100 are this menu's items 1 to 3; larger ids go to the base class.
        if (item.getItemId() < 100) {
            MedListRow row = (MedListRow) adapter.getItem(menuInfo.position);

            final int MENU_RECORD = 1,
                    MENU_EDIT = 2,
                    MENU_DELETE = 3;

            if (item.getItemId() == MENU_RECORD) {
                // Opens MedEntryActivity for a new dose, passing the child uuid and the medication
                // row id that its onCreate looks up.
                Intent intent = new Intent(this, MedEntryActivity.class);
                intent.setAction(Intent.ACTION_VIEW);
                intent.putExtra("childUuidLeast", this.childUuidLeast);
                intent.putExtra("childUuidMost", this.childUuidMost);
                intent.putExtra("medId", row.id);
                intent.putExtra("new", true);
                this.startActivityForResult(intent, 0);
                return true;
            } else if (item.getItemId() == MENU_EDIT) {
                // Edit and delete record the row in selectedMed so that the dialog and its
                // listeners can act on it.
                selectedMed = row;
                this.showDialog(5);
                return true;
            } else if (item.getItemId() == MENU_DELETE) {
                selectedMed = row;
                this.showDialog(6);
                return true;
            }
        } else
            return super.onContextItemSelected(item);

        // An id below 100 that matches no item here is reported as unhandled.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops the timer and marks a reload, so updateChildSlider restarts the timer
        // later.
        needsReload = true;
        alarmHelper.stop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectedMed != null) {
            // Saved under "currentActivity", which onCreate reads back to restore selectedMed.
            outState.putLong("currentActivity", selectedMed.id);
        }

        if (picHelper != null)
        {
            outState.putBoolean("picUtil", true);
            picHelper.saveState(outState);
        }
    }
}
