/*
 * Lists the "other" activity types for the selected child and lets the user add, edit, delete,
 * time or record them. Dialog ids tie the flow together: 20 picks a picture source, 4 adds, 5
 * edits and 6 confirms a delete. The add, edit and delete dialogs act on currentItem, which the
 * context menu sets before showing them. The options menu flips between sort 0 and 1, which is
 * stored under "otherSort" and passed to the adapter on every re-filter. A TickTimer feeds the
 * adapter while the activity runs; it is started from updateChildSlider and stopped in onPause.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import unnamed.AddTypeDialog;
import unnamed.AppUtil;
import unnamed.BitmapUtil;
import unnamed.NoOpDialogListener2;
import unnamed.OtherEntryEditListener;
import unnamed.OtherListAddClickListener;
import unnamed.OtherListAdapter;
import unnamed.OtherListDeleteConfirmListener;
import unnamed.OtherListItem;
import unnamed.OtherListItemClickListener;
import unnamed.PicturePicker;
import unnamed.TickTimer;

public class OtherListActivity extends MultipleChildListActivity {
	/**
	 * The adapter is registered as a listener and the timer is started in updateChildSlider. It is
	 * stopped in onPause.
	 */
	private TickTimer timerNotifier;

	/**
	 * Shared by the add (4) and edit (5) dialogs and built once by prepareEditDialog.
	 * onPrepareDialog refills it and sets its title on every showing.
	 */
	private AddTypeDialog editDialog;
	/**
	 * Created on first use by getPictureHelper, or rebuilt in onCreate when the saved state
	 * carries the "picUtil" flag.
	 */
	private PicturePicker pictureHelper = null;
	public OtherListAdapter adapter;
	/**
	 * Only 0 or 1 is ever assigned here. The value is read from and written to the "otherSort"
	 * preference.
	 */
	public int sortOrder;
	/**
	 * The row the edit and delete dialogs and picture picks apply to. Only its rowId survives a
	 * configuration change.
	 */
	public OtherListItem currentItem;
	// icon picked while the add or edit dialog is open and not yet saved; null when none
	private String pickedIconPath = null;

	/**
	 * Lets onChildChanged skip its first call.
	 */
	private boolean firstResume = true;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		initChildList(savedInstanceState, R.layout.other);

		if (savedInstanceState != null) {
			// The value -1 marks that no item was saved, because onSaveInstanceState writes this
			// key only when currentItem is set.
			long id = savedInstanceState.getLong("currentActivity", -1);
			if (id != -1) {
				// Columns read: 0 row id, 1 and 2 the start and end values, 3 the stored name, 4
				// the running flag, 6 the icon file path. Column 5 is not read.
				Cursor c = database.getOtherById(id);
				// If the row is gone, currentItem stays null, and the dialogs that test it skip
				// their item-specific steps.
				if (c.getCount() > 0) {
					currentItem = new OtherListItem();
					currentItem.rowId = c.getLong(0);
					currentItem.startTime = c.getLong(1);
					currentItem.endTime = c.getLong(2);
					currentItem.label = AppUtil.toLocalizedName(getResources(), c
							.getString(3));
					currentItem.running = (c.getInt(4) == 1);
					currentItem.iconName = c.getString(6);
					if (currentItem.iconName != null) {
						currentItem.icon = Drawable
								.createFromPath(currentItem.iconName);
					}
				}
				c.close();
			}
			// Restore PictureHelper state
			if (savedInstanceState.getBoolean("picUtil")) {
				pictureHelper = new PicturePicker();
				pictureHelper.restoreState(savedInstanceState);
			}

		}
		// Defaults to 0 when no sort has been saved.
		sortOrder = preferences.getInt("otherSort", 0);
		adapter = new OtherListAdapter(childUuidLeast, childUuidMost, sortOrder,
				database, this);

		listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OtherListItemClickListener(this));
		registerForContextMenu(listView);

		Button addButton = (Button) findViewById(R.id.button);
		addButton.setText("+");
		addButton.setVisibility(View.VISIBLE);
		addButton.setOnClickListener(new OtherListAddClickListener(this));

		View titleBar = findViewById(R.id.titleBar);
		titleBar.setBackgroundResource(R.drawable.purple_gradient);

		TextView titleText = ((TextView) findViewById(R.id.title_big));
		titleText.setText(R.string.top_other);
		titleText.setTextColor(Color.WHITE);
		ImageView iconBig = (ImageView) findViewById(R.id.icon_big);
		iconBig.setImageResource(R.drawable.other);
		
		// Created but not started; updateChildSlider starts it once a reload is needed.
		timerNotifier = new TickTimer();
	}

	@Override
	protected final void onChildChanged() {
		// Don't reload on first resume
		if (firstResume) {
			firstResume = false;
		} else {
			adapter.setFilter(childUuidLeast, childUuidMost, sortOrder);
		}
	}

	private PicturePicker getPictureHelper() {
		if (pictureHelper == null) {
			float f = getResources().getDisplayMetrics().density;
			// Converts 64 density-independent pixels to pixels, rounding to nearest. For example,
			// density 1.5 gives 64 * 1.5 + 0.5 = 96.5, which becomes 96.
			int size = (int) (64 * f + 0.5f);
			pictureHelper = new PicturePicker(size);
		}
		return pictureHelper;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result codes 20, 19 and 21 go to the superclass. Any other result is offered to the
		// picture helper, which returns true when a new image is ready.
		if (resultCode == 20
				|| resultCode == 19
				|| resultCode == 21) {
			super.onActivityResult(requestCode, resultCode, data);
		} else if (getPictureHelper().handleActivityResult(this, requestCode,
				resultCode, data)) {
			// New image selected, update everything
			if (currentItem != null) {
				// An icon picked earlier in the same dialog and not yet saved is deleted before
				// the path is replaced. With no current item, the picked path is not stored.
				if (currentItem.iconName != null && currentItem.iconName.equals(pickedIconPath)) {
					BitmapUtil.deleteFile(currentItem.iconName);
				}
				// pictureHelper is non-null here because getPictureHelper was just called in the
				// condition.
				currentItem.iconName = pictureHelper.getImagePath();
				// Recorded so a second pick in the same dialog session can delete this file before
				// replacing it.
				pickedIconPath = currentItem.iconName;
				if (editDialog != null) {
					editDialog.setIconUri(currentItem.iconName);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		Resources res = getResources();
		switch (id) {
		case 20:
			dialog = getPictureHelper().createSourceDialog(this, false);
			break;
		case 4:
			prepareEditDialog(res, false);
			dialog = editDialog;
			break;
		case 5:
			prepareEditDialog(res, true);
			dialog = editDialog;
			break;
		case 6:
			String title = res.getString(R.string.delete) + " "
					+ res.getString(R.string.activity);
			// No positive button; the neutral "dismiss" button runs the delete.
			dialog = new AlertDialog.Builder(this)
					.setTitle(title)
					.setNeutralButton(R.string.dismiss,
							new OtherListDeleteConfirmListener(this))
					.setNegativeButton(R.string.cancel,
							new NoOpDialogListener2()).create();
			((AlertDialog) dialog).setMessage("a");
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	private void prepareEditDialog(Resources res, boolean isEditing) {
		// Whichever of dialogs 4 or 5 is shown first decides the isEditing flag the dialog is
		// built with. Later calls reuse the same dialog.
		if (editDialog == null) {
			editDialog = new AddTypeDialog(this, res
					.getString(R.string.add_activity_title), "", true,
					isEditing, true, R.string.activity,
					new OtherEntryEditListener(this));
		}
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 4 || id == 5) {
			// Clears the pick record on each opening of the add or edit dialog, so an icon from an
			// earlier session is never deleted by onActivityResult.
			pickedIconPath = null;
		}
		switch (id) {
		case 4:
			// Add starts with an empty name, running set to true and no icon.
			editDialog.populate("", true, null, false);
			editDialog.setTitle(R.string.add_activity_title);
			break;
		case 5:
			// Without a current item the edit dialog keeps its previous contents but still gets
			// the edit title.
			if (currentItem != null) {
				editDialog.populate(currentItem.label, currentItem.running,
						currentItem.iconName, true);
			}
			Resources res = getResources();
			editDialog.setTitle(res.getString(R.string.edit) + " "
					+ res.getString(R.string.activity));
			break;
		case 6:
			if (currentItem != null) {
				String m = currentItem.label;
				((AlertDialog) dialog).setMessage(getResources().getString(
						R.string.other_delete_confirm, m));
			}
			break;
		}
	}

	@Override
	protected final void updateChildSlider() {
		// When needsReload is false, neither the reload nor the timer start runs.
		if (needsReload) {
			super.updateChildSlider();
			timerNotifier.addListener(adapter);
			timerNotifier.start();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v instanceof ListView) {
			Resources res = getResources();
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

			OtherListItem item = (OtherListItem) adapter.getItem(info.position);
			// Rows whose rowId is Long.MAX_VALUE get no header or menu items.
			if (item != null && item.rowId != Long.MAX_VALUE) {
				menu.setHeaderTitle(item.label);
				if (item.running) {
					// A running type with a start recorded and no end opens its timer. Other
					// running types offer a fresh start, and non-running types offer recording an
					// entry.
					if (item.lastStart != 0 && item.lastEnd == 0) {
						menu.add(0, 1, 0, R.string.view_timer);
					} else {
						menu.add(0, 1, 0, res.getString(R.string.start) + " "
								+ res.getString(R.string.activity));
					}
				} else {
					menu.add(0, 1, 0, res.getString(R.string.record) + " "
							+ res.getString(R.string.activity));
				}
				menu.add(0, 2, 0, res.getString(R.string.edit) + " "
						+ res.getString(R.string.activity));
				menu.add(0, 3, 0, res.getString(R.string.delete) + " "
						+ res.getString(R.string.activity));
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids of 100 or more belong to the superclass menu. This menu uses only 1 to 3.
		if (item.getItemId() >= 100) {
			return super.onContextItemSelected(item);
		} else {
			AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			OtherListItem napItem = (OtherListItem) adapter
					.getItem(menuInfo.position);
			if (item.getItemId() == 1) {
				// Running types open the timer screen with the type's row id. Others open the
				// entry screen flagged as a new entry.
				if (napItem.running) {
					Intent intent = new Intent(this, OtherTimerActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.putExtra("childUuidLeast", childUuidLeast);
					intent.putExtra("childUuidMost", childUuidMost);
					intent.putExtra("activity", napItem.rowId);
					startActivityForResult(intent, 0);
				} else {
					Intent intent = new Intent(this, OtherEntryActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.putExtra("childUuidLeast", childUuidLeast);
					intent.putExtra("childUuidMost", childUuidMost);
					intent.putExtra("otherId", napItem.rowId);
					intent.putExtra("new", true);
					startActivityForResult(intent, 0);
				}
				return true;
			} else if (item.getItemId() == 2) {
				// Edit
				currentItem = napItem;
				showDialog(5);
				return true;
			} else if (item.getItemId() == 3) {
				// Delete
				currentItem = napItem;
				showDialog(6);
				return true;
			}
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.sort_by_name).setIcon(
				android.R.drawable.ic_menu_sort_alphabetically);
		menu.add(0, 2, 0, R.string.sort_by_type).setIcon(
				android.R.drawable.ic_menu_sort_by_size);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int previousSort = sortOrder;
		// Item 1 changes sort 0 to 1 and item 2 changes 1 to 0. Choosing the sort already in use
		// changes nothing, so nothing is reloaded or saved.
		if (item.getItemId() == 1 && sortOrder == 0) {
			sortOrder = 1;
		} else if (item.getItemId() == 2 && sortOrder == 1) {
			sortOrder = 0;
		}
		if (sortOrder != previousSort) {
			adapter.setFilter(childUuidLeast, childUuidMost, sortOrder);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("otherSort", sortOrder);
			editor.commit();
		}
		// Returns true for every item, so no item reaches the superclass handler.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		timerNotifier.stop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (currentItem != null) {
			// Only the row id is stored; onCreate reads the row again from the database.
			outState.putLong("currentActivity", currentItem.rowId);
		}
		if (pictureHelper != null) {
			outState.putBoolean("picUtil", true);
			pictureHelper.saveState(outState);
		}
	}
}
