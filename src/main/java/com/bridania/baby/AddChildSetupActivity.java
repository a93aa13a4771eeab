/*
 * Presents the form for a child's name, birth date, sex and picture, inserts a new child when Add
 * is pressed, then asks through dialog 4 whether to continue. Subclasses reuse the form by
 * overriding getLayoutResId and calling populate, which fills the widgets and records the baseline
 * values (name, dob, sexCode, displayedPicUri) that AddChild later compares against. The picture
 * comes from a PicturePicker created on first use. Its state, like the form fields, is written in
 * onSaveInstanceState and read back in onCreate after a restart.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

import unnamed.BitmapUtil;
import unnamed.DateSetListener;
import unnamed.DobClickListener;
import unnamed.GenderChangeListener;
import unnamed.PicClickListener;
import unnamed.PicturePicker;
import unnamed.SaveDialogNoListener;
import unnamed.SaveDialogYesListener;

/**
 * A basic screen for the user to set up a new child
 */
public class AddChildSetupActivity extends MyActivity implements View.OnClickListener {
	/**
	 * Birth time in milliseconds; 0 means no date has been chosen yet.
	 */
	public long birthTime = 0;
	/**
	 * Sex code: 1 checks male, 2 checks female, and any other value clears the choice (see
	 * populate).
	 */
	public int sex = 0;
	
	public EditText nameEdit;
	public Button dobButton;
	private RadioGroup genderGroup;
	
	private ImageView picView;
	public Button doneButton;
	private Button addButton;
	private String iconUri;
	public String picUri;
	private PicturePicker picPicker = null;
	
	String displayedPicUri;
	long dob;
	int sexCode;
	String name;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String name = null;
		setContentView(getLayoutResId());
		((TextView) findViewById(R.id.title_big)).setText(R.string.setup_child_title);
		((ImageView) findViewById(R.id.icon_big)).setImageResource(R.drawable.manage_kids1);
		

		if(savedInstanceState != null) {
			birthTime = savedInstanceState.getLong("dob");
			picUri = savedInstanceState.getString("picUri");
			iconUri = savedInstanceState.getString("iconUri");
			name = savedInstanceState.getString("name");
			sex = savedInstanceState.getInt("sex");
			// The picUtil flag is written only when a picker existed at save time, so its state is
			// restored into a fresh instance.
			if(savedInstanceState.getBoolean("picUtil")) {
				picPicker = new PicturePicker();
				picPicker.restoreState(savedInstanceState);
			}
		}
		
		nameEdit = (EditText) findViewById(R.id.childNameEdit);
		dobButton = (Button) findViewById(R.id.dobButton);
		dobButton.setOnClickListener(new DobClickListener(this));
		
		genderGroup = (RadioGroup) findViewById(R.id.gender);
		genderGroup.setOnCheckedChangeListener(new GenderChangeListener(this));
		
		doneButton = (Button) findViewById(R.id.done);
		if(doneButton != null) {
			doneButton.setOnClickListener(this);
		}
		addButton = (Button) findViewById(R.id.add);
		if(addButton != null) {
			addButton.setOnClickListener(this);
		}
		
		picView = (ImageView) findViewById(R.id.childPic);
		picView.setOnClickListener(new PicClickListener(this));
	
		populate(name, birthTime, picUri, sex);
	}
	
	// so subclasses can override if they want to add an additional layout etc.
	int getLayoutResId() {
		return R.layout.add_child_initial;
	}

	public final void populate(String name, long dob, String picUri, int sex) {
		// A null name or picture is stored as empty in the baseline fields; a null name leaves the
		// edit field untouched, while a null picture shows the placeholder image.
		this.name = name;
		if(this.name == null) {
			this.name = "";
		}
		this.dob = dob;
		this.sexCode = sex;
		this.displayedPicUri = picUri;
		if(this.displayedPicUri == null) {
			this.displayedPicUri = "";
		}
		
		if(name != null) {
			nameEdit.setText(name);
		}
		if(picUri != null) {
			picView.setImageURI(Uri.parse(picUri));
			picView.invalidate();
		} else {
			picView.setImageResource(R.drawable.add_picture);
			picView.invalidate();
		}
		// A birth time of 0 shows the prompt text instead of a date.
		if(dob == 0) {
			dobButton.setText(R.string.click_to_enter);
		} else {
			Date date = new Date(dob);
			dobButton.setText(getMediumDateFormat().format(date));
		}
		if(sex == 1) {
			genderGroup.check(R.id.maleRadio);
		} else if(sex == 2) {
			genderGroup.check(R.id.femaleRadio);
		} else {
			genderGroup.clearCheck();
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == doneButton) {	
			finishWithResult();
		} else if(v == addButton) {
			// Adding uses the current time when no birth date was chosen, and a blank name becomes
			// the child label plus the next number: with getCursorCount() at 2, " #3" is appended.
			if(birthTime == 0) {
				birthTime = System.currentTimeMillis();
			}
			String name = nameEdit.getText().toString();
			if(name.equals("")) {
				name = getResources().getString(R.string.child) + " #" 
						+ (getCursorCount() + 1);
			}
			Cursor c = getCursor();
			c.requery();
			// The colour is passed as 0, which AddChild treats as not chosen.
			database.insertNewChild(name, picUri, 0, birthTime, sex);
			showDialog(4);
		}
	}
	
	public final void finishWithResult() {
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog d;
		switch(id) {	
		case 1:
			// The date picker opens on the stored birth date, or on today when none is set.
			Calendar cal = Calendar.getInstance();
			if(birthTime != 0) {
				cal.setTimeInMillis(birthTime);
			}
			d = new DatePickerDialog(this, 
					new DateSetListener(this, cal), 
					cal.get(Calendar.YEAR), 
					cal.get(Calendar.MONTH), 
					cal.get(Calendar.DAY_OF_MONTH));
			break;
		case 20:
			d = getPicturePicker().createSourceDialog(this, false);
			break;
		case 4:
			d = new AlertDialog.Builder(this) 
			.setTitle(R.string.setup_saved_dialog_title)
			.setMessage(R.string.setup_saved_dialog_msg)
			.setNeutralButton(R.string.setup_saved_dialog_yes, new SaveDialogYesListener(this))
			.setNegativeButton(R.string.setup_saved_dialog_no, new SaveDialogNoListener(this))
			.create();
			break;
		default:
			d = super.onCreateDialog(id);
		}
		return d;
	}
	
	private PicturePicker getPicturePicker() {
		if(picPicker == null) { // instantiate PicturePicker on demand
			// The picture size is 75 density-independent pixels rounded to whole pixels: at
			// density 1.5, 75 × 1.5 + 0.5 = 113 after truncation.
			float density = getResources().getDisplayMetrics().density;
			picPicker = new PicturePicker((int) (75 * density + 0.5f));
		}
		return picPicker;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results the picker does not claim are passed to the superclass.
		if(getPicturePicker().handleActivityResult(this, requestCode, resultCode, data)) {
			String path = picPicker.getImagePath();
			if(path != null) {
				// The previous picture's file is deleted unless the new path is the same.
				if(picUri != null && !picUri.equals(path)) {
					BitmapUtil.deleteFile(picUri);
				}
				picUri = path;
				// Clearing the image first makes the view reload even when the new URI equals the
				// one it already shows.
				picView.setImageURI(null);
				picView.setImageURI(Uri.parse(path));
				picView.invalidate();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("dob", birthTime);
		outState.putString("name", nameEdit.getText().toString());
		outState.putString("iconUri", iconUri);
		outState.putString("picUri", picUri);
		outState.putInt("sex", sex);
		// The picker's state is saved only if it was created, matching the check in onCreate.
		if(picPicker != null) {
			outState.putBoolean("picUtil", true);
			picPicker.saveState(outState);
		}
	}
}
