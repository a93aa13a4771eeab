/*
 * Edits an existing child profile or adds a new one, building on the shared name, birth date, sex
 * and picture form of AddChildSetupActivity. onCreate decides between the two from saved state or
 * intent extras, loads the stored row by row id or by uuid halves, then calls populate so the
 * form's baseline values match what was loaded. Edits to an existing child are written when the
 * screen pauses, by comparing that baseline against the current fields. The options menu offers a
 * confirmed cascade delete that also refreshes widgets and removes the picture file.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridania.baby.util.ColorPickerDialog;

import java.io.File;

import unnamed.CallActivityMethodListener;
import unnamed.CancelDialogListener;
import unnamed.ColorClickListener;
import unnamed.OnColorSelectedListener;
import unnamed.SaveChildClickListener;
import unnamed.WidgetUpdater;

public class AddChild extends AddChildSetupActivity implements OnColorSelectedListener {
	private Button colorChooseButton;
	private View colorView;
	
	public boolean isNew;
	private boolean deleted;
	public long childId = -1;
	public int color;
	private long uuidLeast, uuidMost;
	private int originalColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extra = getIntent().getExtras();
		String name = null;
		
		// Starting uuid halves; isNew holds only when the extras set both to -1, and with neither
		// saved state nor extras isNew stays false and these halves are what the uuid lookup
		// receives.
		uuidLeast = -1;
		uuidMost = 1;
		
		if(savedInstanceState != null) {
			childId = savedInstanceState.getLong("id", -1);
			// After a restart a known child is re-read from the database below; only a new child's
			// unsaved form values come from the bundle.
			isNew = childId == -1;
			if(isNew) {
				birthTime = savedInstanceState.getLong("dob");
				color = savedInstanceState.getInt("color");
				picUri = savedInstanceState.getString("picUri");
				name = savedInstanceState.getString("name");
				sex = savedInstanceState.getInt("sex");
			}
		} else if(extra != null) {
			childId = extra.getLong("id", -1);
			if(childId == -1) {
				uuidLeast = extra.getLong("uuidLeast", -1);
				uuidMost = extra.getLong("uuidMost", -1);
				isNew = (uuidLeast == -1 && uuidMost == -1);
			}
		}
		if(!isNew) {
			Cursor c = null;
			
			if(childId != -1) { // entry point: want to edit specific child
				c = database.getChildById(childId);
			} else { // entry point: don't want to edit specific child
				c = database.getChildByUuid(uuidLeast, uuidMost);
			}
			
			name 		= c.getString(0);
			picUri 		= c.getString(1);
			color	 	= c.getInt(2);
			birthTime 	= c.getLong(3);
			// The uuid query has sex in column 7 and the id query has it in column 6; the id query's
			// uuid halves in columns 4 and 5 and the uuid query's row id in column 4 are read.
			if(childId == -1) {
				sex = c.getInt(7);
			} else {
				sex = c.getInt(6);
				uuidLeast = c.getLong(4);
				uuidMost = c.getLong(5);
			}

			// The uuid lookup also yields the row id, so later updates and deletes can use childId
			// whichever way the child was found.
			if(childId == -1) {
				childId = c.getLong(4);
			}
			c.close();
		}
		((Button) findViewById(R.id.save)).setOnClickListener(new SaveChildClickListener(this));
		
		ColorClickListener colorListener = new ColorClickListener(this);
		colorChooseButton = (Button) findViewById(R.id.childColorChoose);
		colorChooseButton.setOnClickListener(colorListener);
		colorView = findViewById(R.id.childColor);
		colorView.setOnClickListener(colorListener);
		// Baseline for saveChildChanges to tell whether the colour was changed.
		originalColor = color;
		
		// A colour of 0 counts as not chosen, so the choose button is shown instead of the swatch.
		if(color == 0) {
			colorChooseButton.setVisibility(View.VISIBLE);
			colorView.setVisibility(View.GONE);
		} else {
			colorView.setBackgroundColor(color);
			colorChooseButton.setVisibility(View.GONE);
			colorView.setVisibility(View.VISIBLE);
		}
		
		if(isNew) {
			((TextView) findViewById(R.id.title_big)).setText(R.string.add_child_title);
		} else {
			((TextView) findViewById(R.id.title_big)).setText(R.string.edit_child_title);
		}
		populate(name, birthTime, picUri, sex);
	}
	
	@Override
	final int getLayoutResId() {
		return R.layout.add_child;
	}
	
	public static void saveChanges(AddChild addChild) {
		addChild.saveChildChanges();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch(id) {
		case 2:
			// Dialog 2 is the colour picker, whose choice arrives in onColorSelected; dialog 3
			// confirms deletion, naming the child from the edit field or a generic label when the
			// field is empty.
			d = new ColorPickerDialog(this, this);
			break;
		case 3:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.delete);
			builder.setNeutralButton(R.string.dismiss, new CallActivityMethodListener(this));
			builder.setNegativeButton(R.string.cancel, new CancelDialogListener());
			AlertDialog ad = builder.create();
			d = ad;
			
			String name = nameEdit.getText().toString();
			if(name == null || name.equals("")) {
				name = getResources().getString(R.string.this_baby);
			}
			ad.setMessage(getResources().getString(R.string.delete_baby_confirm, name));
			break;
		default:
			d = super.onCreateDialog(id);
		}
		return d;
	}
	
	@Override
	public final void onColorSelected(int color) {
		this.color = color;
		colorChooseButton.setVisibility(View.GONE);
		colorChooseButton.invalidate();
		colorView.setBackgroundColor(color);
		colorView.setVisibility(View.VISIBLE);
		colorView.invalidate();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An existing child needs only its id, since onCreate reloads the rest; a new child also
		// keeps its colour, next to the fields the superclass saves.
		if(childId != -1) {
			outState.putLong("id", childId);
		} else if(isNew) {
			outState.putInt("color", color);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Edits to an existing child are saved on every pause, but not once it has been deleted.
		if(!isNew && !deleted) {
			saveChildChanges();
		}
	}
	
	private void saveChildChanges() {
		String newName = nameEdit.getText().toString();
		// Compares the baseline captured by populate (dob, sexCode, name, displayedPicUri) and
		// originalColor with the current values, writing only when any differs; widgets are
		// refreshed only when the picture changed.
		if(dob != birthTime || originalColor != color || sexCode != sex || !name.equals(newName) || 
				!displayedPicUri.equals(picUri)) {
			database.updateChild(childId, newName, picUri, color,
					birthTime, sex);

			if (!isNew && !displayedPicUri.equals(picUri)) {
				WidgetUpdater.updateWidgetsFor(this, database, prefs, 
						defaultPrefs, uuidLeast, uuidMost);
			}
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		// The delete item, id 1, is offered only for an existing child and only when
		// getCursorCount() exceeds 1.
		if(!isNew && getCursorCount() > 1) {
			menu.add(0, 1, 0, R.string.delete_profile)
				.setIcon(android.R.drawable.ic_menu_delete);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == 1) {
			showDialog(3);
		}
		return true;
	}
	
	@Override
	public final void onDataReady() {
		// deleteChildCascade reports whether the delete took place; widgets are refreshed and the
		// picture file removed only then, a failure to delete the file is printed and ignored, and
		// the screen finishes either way.
		deleted = database.deleteChildCascade(childId);
		if(deleted) {
			WidgetUpdater.updateWidgetsFor(this, database, prefs, defaultPrefs, uuidLeast, uuidMost);
		}
		if(deleted && picUri != null) {
			try {
				File file = new File(picUri);
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
