/*
 * Runs a two-sided nursing stopwatch in which each side is one record of a MedPair session: amount
 * 1 and session.first belong to the left controls, and amount 2 and session.second to the right.
 * The first press of a side's play button asks the database to start a session and starts the
 * ticker. Later presses toggle a pause through pausedAt and pausedLength. Stop ends the current
 * record and then either opens the session's log entry, when both sides hold a duration, or shows
 * the switch dialog. refreshTimer and onTick redraw both sides from started, session and
 * currentRecord, and onChildChanged reloads the running session whenever the selected child
 * differs from the one stamped on the record. Every change is written through saveRecord, and the
 * static methods let other classes switch sides, reset a side or open the entry.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Date;

import unnamed.AddNurseClickListener;
import unnamed.DateUtils2;
import unnamed.MedPair;
import unnamed.NoOpDialogListener;
import unnamed.NurseTimerClearListener;
import unnamed.NurseTimerClickListener;
import unnamed.NurseTimerConfirmListener;
import unnamed.NurseTimerDeleteListener;
import unnamed.NurseTimerDialogListener;
import unnamed.NurseTimerDismissListener;
import unnamed.ReminderScheduler;
import unnamed.TimeEntry;

/**
 * Implements the UI and functionality for keeping
 * track of the timer for nursing data entries.
 */
public class NurseTimerActivity extends TimerActivity implements View.OnClickListener {

    /**
     * UI widgets
     */
    private Dialog switchDialog;

    /**
     * Side containers; updateLastNursedViews highlights the one matching the side of the latest
     * record.
     */
    private View leftLayout;
    private View rightLayout;
    /**
     * Each pause button also serves as start and resume, and its icon shows play or pause to match
     * the record's state.
     */
    private ImageButton leftPauseButton;
    private ImageButton leftStopButton;
    private ImageButton rightPauseButton;
    private ImageButton rightStopButton;
    private TextView leftTimerText;
    private TextView rightTimerText;
    private TextView lastNursedLeft;
    private TextView lastNursedRight;

    /**
     * Pair of side records for the session in progress, or null when idle; first is side 1 (left)
     * and second is side 2 (right).
     */
    public MedPair session;
    /**
     * True while a session is loaded; refreshTimer and onTick only dereference currentRecord and
     * session when it is set.
     */
    private boolean started = false;
    /**
     * Flipped on every tick while paused so the active timer text blinks.
     */
    private boolean blinkVisible = true;

    /**
     * Shows the side switching dialog of the given activity.
     */
    public static void showSwitchDialogOf(final NurseTimerActivity activity) {
        // Exposes the private dialog to other classes that hold the activity.
        activity.showSwitchDialog();
    }

    /**
     * Clears the current side's times, selects the other side
     * and shows the side switching dialog again.
     */
    public static void resetAndSwitch(final NurseTimerActivity activity) {
        // Start and end of -1, no pause and zero paused time mark the side as unused; start equals
        // end, so onClick and refreshTimer treat it as empty. It is saved before currentRecord is
        // replaced so the cleared values reach the database.
        activity.currentRecord.endTime = activity.currentRecord.startTime = -1;
        activity.currentRecord.pausedAt = -1;
        activity.currentRecord.pausedLength = 0;
        activity.saveRecord();

        // Moves to the other side: amount 1 selects second, any other amount selects first.
        if (activity.currentRecord.amount == 1) {
            activity.currentRecord = activity.session.second;
        } else {
            activity.currentRecord = activity.session.first;
        }

        // The newly selected side has not started, so the ticker is stopped and the dialog is
        // offered again.
        activity.refreshTimer();
        activity.ticker.stop();
        activity.showSwitchDialog();
    }

    /**
     * Opens the nursing entry of the given activity.
     */
    public static void openNurseEntryOf(final NurseTimerActivity activity) {
        activity.openNurseView();
    }

    /**
     * Starts timing the other side of the current session.
     */
    public static void switchSide(final NurseTimerActivity activity) {
        final int side;

        // Picks the opposite side, so 2 gives 1 and anything else, such as 1, gives 2.
        if ((int) activity.currentRecord.amount == 2) {
            side = 1;
        } else {
            side = 2;
        }

        // One timestamp is used both as the new start and for the header text, so they match.
        final long now = System.currentTimeMillis();

        activity.currentRecord = activity.session.getEntry(side);
        activity.currentRecord.startTime = now;
        // An endTime of 0 marks a record as still running. refreshTimer, onChildChanged and the
        // ticker start all test for it.
        activity.currentRecord.endTime = 0;

        // Persists the new start time and running marker before the UI changes.
        activity.saveRecord();

        final ImageButton activePause;
        final ImageButton activeStop;
        final ImageButton inactivePause;
        final ImageButton inactiveStop;

        // Only the running side's buttons stay enabled, which keeps both sides from running at
        // once.
        if (side == 1) {
            activePause = activity.leftPauseButton;
            activeStop = activity.leftStopButton;
            inactivePause = activity.rightPauseButton;
            inactiveStop = activity.rightStopButton;
        } else {
            activePause = activity.rightPauseButton;
            activeStop = activity.rightStopButton;
            inactivePause = activity.leftPauseButton;
            inactiveStop = activity.leftStopButton;
        }

        activePause.setImageResource(R.drawable.pause);
        activePause.setEnabled(true);
        activeStop.setEnabled(true);
        inactivePause.setEnabled(false);
        inactiveStop.setEnabled(false);

        // The activity registers as a listener before the ticker starts so the first tick updates
        // this side.
        activity.ticker.addListener(activity);
        activity.ticker.start();

        // Update the top of the screen.
        activity.startDateButton.setText(activity.getMediumDateFormat().format(activity.currentRecord.startTime));
        activity.startButton.setText(
                activity.getTimeFormat().format(activity.currentRecord.startTime));
        // Notes are cleared for the new side after saveRecord has already run.
        activity.notesEdit.setText("");

        activity.updateLastNursedViews();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The base class runs first because the fields used below, such as database, addButton,
        // titleBig and timerText, come from it.
        super.onCreate(savedInstanceState);

        final Bundle args = getIntent().getExtras();
        // Only a fresh launch with extras reads the child from the event row; after a restore the
        // base state is used.
        if (savedInstanceState == null && args != null) {
            final long rowId = args.getLong("id", -1);
            if (rowId != -1) {
                final Cursor c = database.getEventCursor(rowId);
                try {
                    // An id without a matching row shows a message and finishes before any views
                    // are wired, so the rest of onCreate is skipped.
                    if (c.getCount() == 0) {
                        Toast.makeText(this, R.string.no_data_found, Toast.LENGTH_LONG).show();
                        finish();
                        return;
                    }

                    // Columns 3 and 4 of the event row supply the child id halves that
                    // selectCurrentChild then uses.
                    childUuidLeast = c.getLong(3);
                    childUuidMost = c.getLong(4);
                } finally {
                    c.close();
                }
            }
        }

        // Runs after any child ids are read from the event row.
        selectCurrentChild();

        addButton.setOnClickListener(new AddNurseClickListener(this));
        cancelNapButton.setOnClickListener(new NurseTimerClickListener(this));

        // Without a titleBig view the screen title view is used instead; when it exists, the title
        // bar gets the blue background and nursing icon.
        if (titleBig == null) {
            titleBig = (TextView) findViewById(R.id.screen);
        } else {
            findViewById(R.id.titleBar).setBackgroundResource(R.drawable.blue_gradient);
            ((ImageView) findViewById(R.id.icon_big)).setImageResource(R.drawable.nursing);
        }

        titleBig.setText(R.string.top_nurse);
        titleBig.setTextColor(Color.WHITE);
        findViewById(R.id.title_app_name).setVisibility(View.GONE);

        leftLayout = findViewById(R.id.leftLayout);
        rightLayout = findViewById(R.id.rightLayout);
        leftPauseButton = (ImageButton) findViewById(R.id.leftPause);
        leftPauseButton.setOnClickListener(this);
        leftStopButton = (ImageButton) findViewById(R.id.leftStop);
        leftStopButton.setOnClickListener(this);
        rightPauseButton = (ImageButton) findViewById(R.id.rightPause);
        rightPauseButton.setOnClickListener(this);
        rightStopButton = (ImageButton) findViewById(R.id.rightStop);
        rightStopButton.setOnClickListener(this);
        // The inherited timerText view becomes the left timer, and the right timer has its own
        // view.
        leftTimerText = timerText;
        rightTimerText = (TextView) findViewById(R.id.rightTimerText);
        lastNursedLeft = (TextView) findViewById(R.id.lastNursedLeft);
        lastNursedRight = (TextView) findViewById(R.id.lastNursedRight);

        // Registers a listener for the system search dismissal, built with this activity.
        final SearchManager m = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        m.setOnDismissListener(new NurseTimerDismissListener(this));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getParentUuidLeast() {
        // The same constant pair is sent by saveRecord and used by updateLastNursedViews,
        // cancelRecord and onChildChanged to query this timer's events.
        return 2147483644L;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getParentUuidMost() {
        return 2147483640L;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final int getEntryType() {
        // Entry type code reported for this timer.
        return 4;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final String getTimerName() {
        // Lower-cased so it reads naturally inside sentences.
        return getString(R.string.nursing).toLowerCase();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final String getLastSummary() {
        // The first line's elapsed time counts from the end of the last feeding, unless the
        // nursingTime setting is "0" (its default), which counts from the start. For example, a
        // feeding from 10:00 to 10:20 viewed at 11:00 shows 1 hour with "0" and 40 minutes
        // otherwise.
        long end = finishedRecord.endTime;

        if (defaultPrefs.getString("nursingTime", "0").equals("0")) {
            end = finishedRecord.startTime;
        }

        // The second line shows the date, start and end times in lower case and the plain
        // end-minus-start span, so pauses are not subtracted here.
        return getString(
                R.string.lastNursingText,
                DateUtils2.formatDurationText(getResources(), System.currentTimeMillis() - end))
                + "\n" +
                getMediumDateFormat().format(new Date(finishedRecord.startTime)) + " "
                + getTimeFormat().format(finishedRecord.startTime).toLowerCase()
                + " - "
                + getTimeFormat().format(finishedRecord.endTime).toLowerCase()
                + " (" + DateUtils2.formatHoursMinutes(finishedRecord.endTime - finishedRecord.startTime) + ")";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void refreshTimerViews() {}

    /**
     * {@inheritDoc}
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        // Dialog 3 warns about a future date, and dialog 5 asks whether to cancel the whole
        // feeding or just this side. Any other id goes to the base class.
        switch (id) {
            case 3: {
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.future_date_title)
                        .setMessage(R.string.future_date_text)
                        .setNeutralButton(R.string.dismiss, new NoOpDialogListener())
                        .create();
            }

            case 5: {
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.cancel)
                        .setMessage(R.string.cancel_nurse_confirm)
                        .setPositiveButton(R.string.whole_feeding, new NurseTimerConfirmListener(this))
                        .setNegativeButton(R.string.this_side, new NurseTimerDialogListener(this))
                        .create();
            }
        }

        return super.onCreateDialog(id);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(final View buttonview) {
        // Only the four side buttons are handled here; other clicks do nothing in this method.
        if (buttonview == leftPauseButton || buttonview == leftStopButton
                || buttonview == rightPauseButton || buttonview == rightStopButton) {
            final int side;
            if (buttonview == leftStopButton || buttonview == leftPauseButton) {
                side = 1;
            } else {
                side = 2;
            }

            // A stop press before a session has started matches neither branch, so it is ignored.
            if (started && (buttonview == leftStopButton || buttonview == rightStopButton)) {
                ticker.stop();
                leftTimerText.setVisibility(View.VISIBLE);
                rightTimerText.setVisibility(View.VISIBLE);

                // createdMillis and modifiedMillis carry the child's ids on this record.
                // onChildChanged compares them to decide whether the session belongs to the shown
                // child.
                currentRecord.endTime = System.currentTimeMillis();
                currentRecord.createdMillis = childUuidLeast;
                currentRecord.modifiedMillis = childUuidMost;
                // pausedAt holds the time a pause began, or -1 when not paused. Stopping while
                // paused ends the record at the pause start, so the paused span is not counted.
                // For example, started at 10:00, paused at 10:05 and stopped at 10:08 gives an
                // endTime of 10:05.
                if (currentRecord.pausedAt != -1) {
                    final long current = System.currentTimeMillis() - currentRecord.pausedAt;
                    currentRecord.endTime -= current;
                    currentRecord.pausedAt = -1;
                }
                saveRecord();

                // A side counts as used when start and end differ; a side cleared by
                // resetAndSwitch has both at -1. The entry opens only after both sides are used,
                // otherwise the user chooses the next step.
                if (session != null && session.first.startTime != session.first.endTime
                    && session.second.startTime != session.second.endTime) {
                    openNurseView();
                } else {
                    showSwitchDialog();
                }
            } else if (buttonview == leftPauseButton || buttonview == rightPauseButton) {
                final ImageButton button = (ImageButton) buttonview;
                // The animation is requested only for the press that starts the session.
                showAnimation = !started;

                // First press: the database creates the session with the pressed side running, and
                // the child ids are stamped on the record so onChildChanged sees that it belongs
                // to this child.
                if (!started) {
                    started = true;
                    final long now = System.currentTimeMillis();
                    session = database.startNurse(
                            side,
                            childUuidLeast,
                            childUuidMost,
                            now,
                            this);
                    currentRecord = session.getEntry(side);
                    currentRecord.createdMillis = childUuidLeast;
                    currentRecord.modifiedMillis = childUuidMost;
                    ticker.addListener(this);
                    ticker.start();

                    updateLastNursedViews();
                } else if (currentRecord.pausedAt == -1) {
                    currentRecord.pausedAt = System.currentTimeMillis();
                    button.setImageResource(R.drawable.play);
                    ticker.interval = 500;
                    saveRecord();
                } else {
                    // Resuming adds the finished pause to pausedLength, which holds the total paused
                    // milliseconds subtracted from every shown duration.
                    currentRecord.pausedLength += System.currentTimeMillis() - currentRecord.pausedAt;
                    currentRecord.pausedAt = -1;
                    button.setImageResource(R.drawable.pause);
                    // The ticker goes back to one-second updates once the pause ends.
                    ticker.interval = 1000;
                    saveRecord();
                }

                // Redraws after any start, pause or resume, including the button states.
                refreshTimer();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final void saveRecord() {
        // Without a current record nothing is written. Otherwise the notes box text is copied into
        // the record on each save, and the amount is sent as text, for example "1.0".
        if (currentRecord != null) {
            currentRecord.note = notesEdit.getText().toString();
            ReminderScheduler.updateEvent(
                    currentRecord.rowId,
                    currentRecord.createdMillis,
                    currentRecord.modifiedMillis,
                    currentRecord.startTime,
                    currentRecord.endTime,
                    Float.toString(currentRecord.amount),
                    2147483644L,
                    2147483640L,
                    currentRecord.note,
                    null,
                    currentRecord.pausedAt,
                    currentRecord.pausedLength,
                    0F,
                    this,
                    database);
        }
    }

    /**
     * Update the information at the top of the nursing screen.
     */
    private void updateLastNursedViews() {
        // When no session is active, the latest event for this child with differing start and end
        // is used instead, and lastRecord marks it so the nursed-last label is shown.
        boolean lastRecord = false;
        TimeEntry record = currentRecord;

        if (currentRecord == null) {
            record = database.getLatestEvent(
                    childUuidLeast, childUuidMost, 2147483644L, 2147483640L, false,
                    "and start != end");
            lastRecord = true;
        }

        final Resources res = getResources();
        final String lastNursedText = res.getString(R.string.nursed_last);

        // With no record at all, both highlights and labels are cleared.
        if (record == null) {
            leftLayout.setBackgroundDrawable(null);
            rightLayout.setBackgroundDrawable(null);
            lastNursedLeft.setText("");
            lastNursedRight.setText("");
        } else if (record.amount == 1) {
            // Padding is read before setBackgroundResource and restored afterwards because setting
            // a background drawable can change a view's padding.
            final int bottom = leftLayout.getPaddingBottom();
            final int top = leftLayout.getPaddingTop();
            final int left = leftLayout.getPaddingLeft();
            final int right = leftLayout.getPaddingRight();
            leftLayout.setBackgroundResource(R.drawable.pink4);
            leftLayout.setPadding(left, top, right, bottom);
            if (lastRecord) {
                lastNursedLeft.setText(lastNursedText + "");
            } else {
                lastNursedLeft.setText("");
            }

            rightLayout.setBackgroundDrawable(null);
            lastNursedRight.setText("");
        } else {
            final int bottom = rightLayout.getPaddingBottom();
            final int top = rightLayout.getPaddingTop();
            final int left = rightLayout.getPaddingLeft();
            final int right = rightLayout.getPaddingRight();
            rightLayout.setBackgroundResource(R.drawable.pink4);
            rightLayout.setPadding(left, top, right, bottom);
            if (lastRecord) {
                lastNursedRight.setText(lastNursedText + "");
            } else {
                lastNursedRight.setText("");
            }

            leftLayout.setBackgroundDrawable(null);
            lastNursedLeft.setText("");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void cancelRecord() {
        // Deletes the whole session, then resets state so refreshTimer takes its idle branch.
        database.deleteNurse(session, this);

        currentRecord = null;
        session = null;
        // Reloads the last finished event, with a nonzero end, for the summary.
        finishedRecord = database.getLatestEvent(childUuidLeast, childUuidMost, 2147483644L, 2147483640L, false, "and end!=0");
        started = false;

        refreshTimer();
    }

    /**
     * Display the corresponding log entries for the active timer.
     */
    private void openNurseView() {
        // Does nothing without a session. The note is copied before the session is written, and
        // the record's uuid is read for the intent before the fields are cleared.
        if (session != null) {
            session.flag = false;
            currentRecord.note = notesEdit.getText().toString();
            database.updateNurseSession(session, this);

            // Opens the logged entry by its uuid, with request code 0.
            final Intent intent = new Intent(this, NurseActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("uuidLeast", currentRecord.uuidLeast);
            intent.putExtra("uuidMost", currentRecord.uuidMost);
            startActivityForResult(intent, 0);

            // Local state is cleared so this screen returns to idle.
            started = false;
            currentRecord = null;
            session = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void onChildChanged() {
        // Edited notes are saved while currentRecord still points at the old child's record.
        if (notesChanged()) {
            saveRecord();
        }

        // Reload the session if the displayed record does not belong to the current child.
        if (currentRecord == null || currentRecord.createdMillis != childUuidLeast
            || currentRecord.modifiedMillis != childUuidMost) {
            // Dialogs tied to the previous child are closed before the session is reloaded.
            dismissShownDialog(3);
            dismissShownDialog(4);
            dismissShownDialog(1);
            dismissShownDialog(2);

            if (switchDialog != null) {
                switchDialog.dismiss();
                switchDialog = null;
            }

            // Loads the session that is still running for the selected child, if any.
            session = database.getRunningNurse(childUuidLeast, childUuidMost);

            if (session == null) {
                currentRecord = null;
                started = false;
            } else {
                started = true;

                // Picks the record to show: first if it is running; otherwise first when second
                // has ended and first was not cleared; otherwise second. For example, first ended
                // and second with endTime 0 selects second.
                if (session.first.endTime == 0) {
                    currentRecord = session.first;
                } else if (session.second.endTime != 0 && session.first.endTime != -1) {
                    currentRecord = session.first;
                } else {
                    currentRecord = session.second;
                }

                // Stamping the ids means the next call skips this reload while the same child is
                // selected.
                currentRecord.createdMillis = childUuidLeast;
                currentRecord.modifiedMillis = childUuidMost;
            }

            // Reloads the last finished event, with a nonzero end, for the summary.
            finishedRecord = database.getLatestEvent(childUuidLeast, childUuidMost, 2147483644L, 2147483640L, false, "and end!=0");
        }

        refreshTimer();

        // The ticker runs only while the chosen record is running.
        if (currentRecord != null && currentRecord.endTime == 0) {
            ticker.addListener(this);
            ticker.start();
        } else {
            ticker.stop();
        }

        // A loaded record that has already stopped prompts the user for the next side.
        if (currentRecord != null && currentRecord.endTime != 0) {
            showSwitchDialog();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void refreshTimer() {
        // Runs only while started, since it reads currentRecord and session.
        if (started) {
            final TextView activeView;
            final TextView inactiveView;
            final String inactiveNap;
            if (currentRecord.amount == 1) {
                activeView = leftTimerText;
                inactiveView = rightTimerText;
                // The idle side shows its stored duration minus pauses, or "0:00" when its start
                // equals its end, as it does for an unused or cleared side.
                inactiveNap = session.second.startTime != session.second.endTime
                    ? DateUtils2.formatDuration(session.second.endTime
                    - session.second.startTime - session.second.pausedLength)
                    : "0:00";
                leftPauseButton.setEnabled(true);
                if (currentRecord.pausedAt == -1) {
                    leftPauseButton.setImageResource(R.drawable.pause);
                } else {
                    leftPauseButton.setImageResource(R.drawable.play);
                }
                leftStopButton.setEnabled(true);
                rightPauseButton.setEnabled(false);
                rightStopButton.setEnabled(false);
            } else {
                activeView = rightTimerText;
                inactiveView = leftTimerText;
                inactiveNap = session.first.startTime != session.first.endTime
                        ? DateUtils2.formatDuration(session.first.endTime
                        - session.first.startTime - session.first.pausedLength)
                        : "0:00";
                rightPauseButton.setEnabled(true);
                if (currentRecord.pausedAt == -1) {
                    rightPauseButton.setImageResource(R.drawable.pause);
                } else {
                    rightPauseButton.setImageResource(R.drawable.play);
                }
                rightStopButton.setEnabled(true);
                leftPauseButton.setEnabled(false);
                leftStopButton.setEnabled(false);
            }

            inactiveView.setText(inactiveNap);

            // A stopped record is measured to its end, and a running one to now.
            final long now = currentRecord.endTime != 0
                ? currentRecord.endTime : System.currentTimeMillis();

            // Subtracts completed pauses and any pause in progress. For example, start 10:00, now
            // 10:30, pausedLength 5 minutes and paused since 10:25 gives 30 - 5 - 5 = 20 minutes.
            final long duration = now - currentRecord.startTime - currentRecord.pausedLength
                - (currentRecord.pausedAt == -1
                ? 0 : (System.currentTimeMillis() - currentRecord.pausedAt));
            activeView.setText(DateUtils2.formatDuration(duration));
            updateActiveLayout(true);
            startDateButton.setText(getMediumDateFormat().format(currentRecord.startTime));
            startButton.setText(getTimeFormat().format(currentRecord.startTime));
            // Keeps the screen on while a session is loaded; the idle branch releases it.
            keepScreenOn();
        } else {
            // Idle: either side can start, neither can stop, and both show zero.
            leftPauseButton.setImageResource(R.drawable.play);
            leftPauseButton.setEnabled(true);
            leftStopButton.setEnabled(false);
            rightPauseButton.setImageResource(R.drawable.play);
            rightPauseButton.setEnabled(true);
            rightStopButton.setEnabled(false);
            leftTimerText.setText("0:00");
            rightTimerText.setText("0:00");
            leftTimerText.setVisibility(View.VISIBLE);
            rightTimerText.setVisibility(View.VISIBLE);
            updateActiveLayout(false);
            releaseScreenOn();
        }

        // Runs in both branches so the highlight follows the current state.
        updateLastNursedViews();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onTick(final long time) {
        // The tick time stands in for now. A paused record keeps its text fixed and only toggles
        // its visibility, which makes it blink.
        if (started) {
            if (currentRecord.pausedAt == -1) {
                final String timeStr = DateUtils2.formatDuration(
                        time - currentRecord.startTime - currentRecord.pausedLength);

                if (currentRecord.amount == 1) {
                    leftTimerText.setVisibility(View.VISIBLE);
                    leftTimerText.setText(timeStr);
                } else {
                    rightTimerText.setVisibility(View.VISIBLE);
                    rightTimerText.setText(timeStr);
                }
            } else {
                blinkVisible = !blinkVisible;
                if (currentRecord.amount == 1) {
                    leftTimerText.setVisibility(blinkVisible ? View.INVISIBLE : View.VISIBLE);
                } else {
                    rightTimerText.setVisibility(blinkVisible ? View.INVISIBLE : View.VISIBLE);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final int getLayoutResId() {
        return R.layout.nurse_timer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final long getStartTime() {
        // Returns -1 when no record is active, and also drops session in that case.
        if (currentRecord != null) {
            return currentRecord.startTime;
        }

        session = null;
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final boolean isRunning() {
        return started;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void setStartTime(final long value) {
        // After the start time changes, the elapsed time is recomputed without pauses.
        currentRecord.startTime = value;
        notesChanged();

        long dbTime = System.currentTimeMillis() - currentRecord.startTime - currentRecord.pausedLength;
        if (currentRecord.pausedAt != -1) {
            dbTime -= (System.currentTimeMillis() - currentRecord.pausedAt);
        }

        // If the new start leaves a negative elapsed time, the paused totals are reset. For
        // example, a start moved to 10:20 at 10:30 with 15 minutes paused gives -5 minutes, so
        // pausedLength becomes 0 and any pause restarts now.
        if (dbTime < 0) {
            currentRecord.pausedLength = 0;

            if (currentRecord.pausedAt != -1) {
                currentRecord.pausedAt = System.currentTimeMillis();
            }

            refreshTimer();
        }

        // Saved in every case, even when the elapsed time is not negative.
        saveRecord();
    }

    /**
     * Display the dialog to allow the user to choose which side to
     * use for the next stop watch session. Creating the dialog only
     * the first time it is used.
     */
    private void showSwitchDialog() {
        // Built once and reused until a lifecycle method drops it. It cannot be cancelled, so the
        // user must press one of its two buttons.
        if (switchDialog == null) {
            switchDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.switching_sides_title)
                    .setMessage(R.string.switching_sides_text)
                    .setPositiveButton(R.string.switching_sides_button,
                            new NurseTimerDeleteListener(this))
                    .setNegativeButton(R.string.ending_button,
                            new NurseTimerClearListener(this))
                    .setCancelable(false)
                    .create();
        }

        switchDialog.show();
        // Styling is applied after show.
        styleDialog(switchDialog);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPause() {
        // Dropping the dialog here means the next showSwitchDialog builds a new one.
        super.onPause();

        if (switchDialog != null) {
            switchDialog.dismiss();
            switchDialog = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onStop() {
        // Also drops the dialog if the activity stops without a prior onPause doing so.
        super.onStop();

        if (switchDialog != null) {
            switchDialog.dismiss();
            switchDialog = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDestroy() {
        // Last chance to dismiss the dialog before the activity is destroyed.
        super.onDestroy();

        if (switchDialog != null) {
            switchDialog.dismiss();
            switchDialog = null;
        }
    }
}
