package com.bridania.baby;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.Date;

import unnamed.AppUtil;
import unnamed.DateUtils2;
import unnamed.MedPair;
import unnamed.UsageRecord;

/**
 * Edits a nursing session held as a left/right pair. currentSide 1 is left and 2 is right. Every
 * date, time and note field is bound to currentSnapshot, the record for that side.
 */
public class NurseActivity extends EntryActivity implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener, View.OnTouchListener {
	public int currentSide;
	private String leftLabel;
	private String rightLabel;
	/**
	 * Both ids at -1 means the session is not yet stored.
	 */
	long uuidLeast = -1;
	long uuidMost = -1;
	public MedPair session;
	UsageRecord leftSnapshot, rightSnapshot;
	public UsageRecord currentSnapshot;
	private TextView leftTimerText;
	private TextView rightTimerText;
	private TextView pausedNote;
	private int tabPadding;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		notesEdit.addTextChangedListener(this);
		titleText.setText(R.string.top_nurse);
		titleText.setTextColor(0xffffffff);
		iconImage.setImageResource(R.drawable.nursing);
		findViewById(R.id.titleBar).setBackgroundResource(R.drawable.blue_gradient);
		findViewById(R.id.title_app_name).setVisibility(View.GONE);
		leftLabel = AppUtil.capitalize(getString(R.string.left));
		rightLabel = AppUtil.capitalize(getString(R.string.right));
		tabPadding = dpToPx(getResources(), 8);
		// A hook that runs before the first render; it does nothing here.
		initExtra();
		updateTimerText();
		updateDisplay();
	}

	void initExtra() {}

	@Override
	protected void captureOriginalValues() {
		// These copies let updateEntry skip the database write when neither side changed.
		leftSnapshot = session.left.copy();
		rightSnapshot = session.right.copy();
	}

	@Override
	protected final void setupDateViews() {
		super.setupDateViews();
		leftTimerText = (TextView) findViewById(R.id.timerText);
		rightTimerText = (TextView) findViewById(R.id.rightTimerText);
		// A side whose startTime is -1 is hidden and cannot be selected.
		if (session.left.startTime != -1) {
			leftTimerText.setOnClickListener(this);
			leftTimerText.setOnFocusChangeListener(this);
			leftTimerText.setOnTouchListener(this);
		} else {
			leftTimerText.setVisibility(View.INVISIBLE);
		}
		if (session.right.startTime != -1) {
			rightTimerText.setOnClickListener(this);
			rightTimerText.setOnFocusChangeListener(this);
			rightTimerText.setOnTouchListener(this);
		} else {
			rightTimerText.setVisibility(View.INVISIBLE);
		}
		pausedNote = (TextView) findViewById(R.id.pausedNote);
	}

	@Override
	protected UsageRecord loadEntryState(Bundle savedInstanceState, Bundle extras) {
		if (savedInstanceState != null) {
			uuidLeast = savedInstanceState.getLong("uuidLeast", -1);
			uuidMost = savedInstanceState.getLong("uuidMost", -1);
			// Only the presence of "new" counts; its value is never read.
			isNew = savedInstanceState.containsKey("new");
			currentSide = savedInstanceState.getInt("currentSide");

			// An unsaved new session has no stored pair to reload, so both sides are rebuilt from
			// the bundle.
			if (isNew && uuidLeast == -1 && uuidMost == -1) {
				session = new MedPair();
				session.left = new UsageRecord();
				session.left.amount = 1;
				session.right = new UsageRecord();
				session.right.amount = 1;

				session.left.startTime = savedInstanceState.getLong("left.start");
				session.left.endTime = savedInstanceState.getLong("left.end");
				session.left.note = savedInstanceState.getString("left.notes");
				session.right.startTime = savedInstanceState.getLong("right.start");
				session.right.endTime = savedInstanceState.getLong("right.end");
				session.right.note = savedInstanceState.getString("right.notes");

				childUuidLeast = savedInstanceState.getLong("childUuidLeast");
				childUuidMost = savedInstanceState.getLong("childUuidMost");
				session.left.createdMillis = childUuidLeast;
				session.left.modifiedMillis = childUuidMost;
				session.right.createdMillis = childUuidLeast;
				session.right.modifiedMillis = childUuidMost;
			}

			futureDateStart = savedInstanceState.getLong("futureDateStart", 0);
			futureDateEnd = savedInstanceState.getLong("futureDateEnd", 0);
			// -1 means no future date was saved.
			long l = savedInstanceState.getLong("futureDate", -1);
			if (l != -1) futureDate = new Date(l);
		} else if (extras != null) {
			uuidLeast = extras.getLong("uuidLeast", -1);
			uuidMost = extras.getLong("uuidMost", -1);
			// A fresh open always starts on the left side.
			currentSide = 1;
			isNew = extras.containsKey("new");
			if (isNew) {
				childUuidLeast = extras.getLong("childUuidLeast");
				childUuidMost = extras.getLong("childUuidMost");
				session = new MedPair();
				session.left = new UsageRecord();
				session.right = new UsageRecord();
				// Both sides start as zero-length spans at the same instant. Left amount ends up
				// as 1.
				session.right.endTime = System.currentTimeMillis();
				session.right.startTime = session.right.endTime;
				session.left.amount = 2;
				session.left.endTime = session.right.startTime;
				session.left.startTime = session.left.endTime;
				session.left.amount = 1;

				session.left.createdMillis = childUuidLeast;
				session.left.modifiedMillis = childUuidMost;
				session.right.createdMillis = childUuidLeast;
				session.right.modifiedMillis = childUuidMost;
			}
		}

		// An existing entry: load the pair and pick the side the id belongs to
		if (uuidLeast != -1 || uuidMost != -1) {
			session = database.getPair(uuidLeast, uuidMost);
			childUuidLeast = session.left.createdMillis;
			childUuidMost = session.left.modifiedMillis;
			// A match on the left record's ids selects side 1; any other id selects side 2.
			if (uuidLeast == session.left.uuidLeast && uuidMost == session.left.uuidMost) currentSide = 1;
			else currentSide = 2;
		}
		// Every path must have set session by this point.
		currentSnapshot = session.getEntry(currentSide);
		return null;
	}

	@Override
	protected long getParentUuidLeast() {
		return 2147483644L;
	}

	@Override
	protected long getParentUuidMost() {
		return 2147483640L;
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Notes go to the current side only. updateDisplay's setText also fires this, writing the
		// same note back.
		currentSnapshot.note = s.toString();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	void updateDisplay() {
		// The calendars follow the shown side so the pickers open on its times.
		startCalendar.setTimeInMillis(currentSnapshot.startTime);
		endCalendar.setTimeInMillis(currentSnapshot.endTime);
		Date date = new Date(currentSnapshot.startTime);
		startDateButton.setText(getMediumDateFormat().format(date));
		startButton.setText(getTimeFormat().format(date));
		endButton.setText(getTimeFormat().format(new Date(currentSnapshot.endTime)));
		endDateText.setText(getMediumDateFormat().format(new Date(currentSnapshot.endTime)));
		notesEdit.setText(currentSnapshot.note);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		// Returning false here and below lets click and focus handling still run.
		if (action == MotionEvent.ACTION_MOVE) return false;
		// Only the unselected tab shows the press highlight. Padding is reset because setting a
		// background applies the drawable's padding.
		if (v == leftTimerText && currentSide == 2) {
			if (action == MotionEvent.ACTION_DOWN) {
				leftTimerText.setBackgroundResource(R.drawable.tab_blue);
			} else {
				leftTimerText.setBackgroundResource(R.drawable.tab_gray);
			}
			leftTimerText.setPadding(tabPadding, 0, 0, 0);
		} else if (v == rightTimerText && currentSide == 1) {
			if (action == MotionEvent.ACTION_DOWN) {
				rightTimerText.setBackgroundResource(R.drawable.tab_blue);
			} else {
				rightTimerText.setBackgroundResource(R.drawable.tab_gray);
			}
			rightTimerText.setPadding(0, 0, tabPadding, 0);
		}
		return false;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Gaining focus switches sides just like a click.
		if (hasFocus) onClick(v);
	}

	@Override
	public void onClick(View v) {
		// Tapping the side already shown does nothing.
		if (v == leftTimerText && currentSide == 2) {
			currentSide = 1;
			currentSnapshot = session.getEntry(currentSide);
			updateTimerText();
			updateDisplay();
		} else if (v == rightTimerText && currentSide == 1) {
			currentSide = 2;
			currentSnapshot = session.getEntry(currentSide);
			updateTimerText();
			updateDisplay();
		}
	}

	@Override
	int applyNightMode() {
		return R.layout.nurse;
	}

	@Override
	final boolean buildDeviceInfo() {
		return true;
	}

	@Override
	String getEntryLabel() {
		return getResources().getString(R.string.nursing);
	}

	@Override
	final void onDataReady() {
		// Deletes both sides together and returns result code 19.
		visible = false;
		database.deletePair(session, this);
		Intent intent = new Intent();
		setResult(19, intent);
		finish();
	}

	@Override
	public final long getStartTime() {
		return currentSnapshot.startTime;
	}

	@Override
	public final void setStartTime(long startTime) {
		currentSnapshot.startTime = startTime;
		super.setStartTime(startTime);
	}

	@Override
	public final long getEndTime() {
		return currentSnapshot.endTime;
	}

	@Override
	public final void setEndTime(long endTime) {
		currentSnapshot.endTime = endTime;
		super.setEndTime(endTime);
	}

	@Override
	protected final void updateTimerText() {
		// Elapsed time minus the paused time; reset the paused time if it exceeds the span
		long elapsed = session.left.endTime - session.left.startTime - session.left.sortKey;
		// For example, a 10-minute span with sortKey at 12 minutes gives -2 minutes. The pause is
		// then cleared and 10 minutes is shown. An end before the start shows 0.
		if (elapsed < 0) {
			session.left.sortKey = 0;
			elapsed = session.left.endTime - session.left.startTime;
			if (elapsed < 0) elapsed = 0;
		}
		leftTimerText.setText(leftLabel + " " + DateUtils2.formatDuration(elapsed));
		elapsed = session.right.endTime - session.right.startTime - session.right.sortKey;
		if (elapsed < 0) {
			session.right.sortKey = 0;
			elapsed = session.right.endTime - session.right.startTime;
			if (elapsed < 0) elapsed = 0;
		}
		rightTimerText.setText(rightLabel + " " + DateUtils2.formatDuration(elapsed));
		if (currentSide == 1) {
			startTimeText.setText(R.string.started_left_at);
			leftTimerText.setBackgroundResource(R.drawable.tab_pink);
			rightTimerText.setBackgroundResource(R.drawable.tab_gray);
		} else {
			startTimeText.setText(R.string.started_right_at);
			rightTimerText.setBackgroundResource(R.drawable.tab_pink);
			leftTimerText.setBackgroundResource(R.drawable.tab_gray);
		}
		leftTimerText.setPadding(tabPadding, 0, 0, 0);
		rightTimerText.setPadding(0, 0, tabPadding, 0);
		// The paused note is shown only while the shown side has paused time.
		if (session.getEntry(currentSide).sortKey > 0) pausedNote.setVisibility(View.VISIBLE);
		else pausedNote.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentSide", currentSide);
		// Stored sessions save only their ids and reload from the database. New ones save both
		// sides' times and notes.
		if (uuidLeast == -1 || uuidMost == -1) {
			if (isNew) {
				outState.putLong("left.start", session.left.startTime);
				outState.putLong("left.end", session.left.endTime);
				outState.putString("left.notes", session.left.note);
				outState.putLong("right.start", session.right.startTime);
				outState.putLong("right.end", session.right.endTime);
				outState.putString("right.notes", session.right.note);
			}
		} else {
			outState.putLong("uuidLeast", uuidLeast);
			outState.putLong("uuidMost", uuidMost);
		}
	}

	@Override
	protected final void insertEntry() {
		database.insertPair(session, this, getParentUuidLeast(), getParentUuidMost());
	}

	@Override
	protected final void updateEntry() {
		// Both sides always carry the current child ids. Snapshots are refreshed after a write, so
		// saving again with no edits writes nothing.
		session.left.createdMillis = childUuidLeast;
		session.left.modifiedMillis = childUuidMost;
		session.right.createdMillis = childUuidLeast;
		session.right.modifiedMillis = childUuidMost;
		if (session.left.isChangedFrom(leftSnapshot)||session.right.isChangedFrom(rightSnapshot)) {
			database.updatePair(session, this);
			leftSnapshot = session.left.copy();
			rightSnapshot = session.right.copy();
		}
	}
}
