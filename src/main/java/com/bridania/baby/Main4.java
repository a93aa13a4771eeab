/*
 * The home screen: a row of shortcut buttons with a label above each, a slide-down grid holding
 * the full button list, a three-day span of activity lists, and a context menu to edit, delete or
 * cancel entries. onCreate sizes the cells from the display and builds the views. onChildChanged
 * loads the child's ButtonInfo list, merges in the built-in buttons through buildEntries, binds
 * each column and loads its latest record. After a reload, updateChildSlider starts syncScheduler
 * with this activity as listener; each onTick recomputes the labels and starts a slide-up on
 * changed ones, and onAnimationEnd swaps in the new text and background. The per-column arrays
 * entries, records, labels and labelColors share one index per button, and the static methods
 * taking a Main4 expose private fields and helpers to outside callers.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.baby.sync.SyncActivity;
import com.bridania.baby.sync.SyncStartActivity;
import com.bridania.baby.util.RolloverImageButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import unnamed.ReminderScheduler;
import unnamed.ChartLabel;
import unnamed.Analytics;
import unnamed.ViewRefreshTask;
import unnamed.BabyTrackerDatabase;
import unnamed.ButtonChoiceAdapter;
import unnamed.ButtonInfo;
import unnamed.RowActionListener;
import unnamed.TimeEntry;
import unnamed.DaySummary;
import unnamed.TimerListener;
import unnamed.SlideButtonListener;
import unnamed.DeleteConfirmListener;
import unnamed.DeleteCancelListener;
import unnamed.ContextMenuDeleteListener;
import unnamed.CancelDialogListener;
import unnamed.DatePickerListener;
import unnamed.ReorderMedListener;
import unnamed.DismissDialogListener;
import unnamed.ImportNoListener;
import unnamed.StartSyncListener;
import unnamed.ContextMenuDeleteCopyListener;
import unnamed.ContextMenuArchiveListener;
import unnamed.CloseDialogListener;
import unnamed.ActivityListAdapter;
import unnamed.ListListener;
import unnamed.TickListener;
import unnamed.TickTimer;
import unnamed.BitmapUtil;
import unnamed.DateUtils2;
import unnamed.RoundedBorderDrawable;
import unnamed.AppUtil;
import unnamed.CrashReporter;

public class Main4 extends MultipleChildListActivity implements OnClickListener, OnLongClickListener, AnimationListener, OnItemClickListener, RowActionListener, TimerListener, ListListener, TickListener {
	/**
	 * Seven days in milliseconds. onStart shows the sync setup prompt only when the stored install
	 * time is missing or older than this.
	 */
	private static final long weekMillis = 7L * DateUtils2.DAY_MILLIS;
	
	/**
	 * Static, so it is shared by every instance; buildEntries creates it once and also places it
	 * at index 12 of timerIntents.
	 */
	private static Intent supportIntent;
	/**
	 * Indexed like topLabelIds. When noChildSelected is set, buildEntries skips each built-in
	 * button whose flag here is false.
	 */
	private static boolean[] visibleWithoutSync = {
		false, false, true, false,
		true,  false, true, true,
		true,  true,  true, true,
		true,  true,  true, true,
		false
	};
	// @formatter:off
	private static int[] topLabelIds = {
		R.string.top_bottle,	R.string.top_nurse,		R.string.top_nap,		R.string.top_diaper,
		R.string.top_med,		R.string.top_bath,		R.string.top_other,		R.string.top_charts,
		R.string.top_stats,		R.string.top_reminder,	R.string.top_email,		R.string.top_kids,
		R.string.top_help,		R.string.top_sync,		R.string.top_journal,	R.string.top_pump,
		R.string.top_growth
	};
	/**
	 * Drawable for each built-in button, in topLabelIds order. It is decoded and scaled only when
	 * buildEntries has to add a missing built-in button.
	 */
	private static int[] topIconIds = {
		R.drawable.bottle,		R.drawable.nursing,		R.drawable.nap_1,		R.drawable.diaper,
		R.drawable.rx,			R.drawable.bath,		R.drawable.other,		R.drawable.charts,
		R.drawable.stats,		R.drawable.alarm,		R.drawable.email_2,		R.drawable.manage_kids1,
		R.drawable.help,		R.drawable.sync,		R.drawable.journal,		R.drawable.pump,
		R.drawable.growth
	};
	/**
	 * Copied into ButtonInfo.category. Type 3 routes clicks through chooseSyncIntent; bindButton
	 * resets 13 and 14 to 0.
	 */
	private static int[] topTypes = {
		0, 0, 0, 0,
		11, 0, 12, 4,
		5, 6, 7, 8,
		9, 3, 13, 0,
		14
	};
	/**
	 * Together with topUuidMost at the same index, this gives the type pair stored on an added
	 * built-in button. loadRecord, onTick and bindButton compare these pairs to pick behaviour, so
	 * the two arrays and the label table must stay aligned.
	 */
	private static long[] topUuidLeast = {
		2147483645l, 2147483644l, 2147483646l, 2147483643l,
		2147483621l, 0l,          2147483622l, 2147483620l,
		2147483619l, 2147483618l, 2147483617l, 2147483616l,
		2147483615l, 2147483614l, 2147483613l, 2147483612l,
		2147483611l
	};
	private static long[] topUuidMost = {
		2147483641l, 2147483640l, 2147483642l, 2147483639l,
		2147483621l, 0l,          2147483622l, 2147483620l,
		2147483619l, 2147483618l, 2147483617l, 2147483616l,
		2147483615l, 2147483614l, 2147483613l, 2147483612l,
		2147483611l
	};
	/**
	 * When false and topTypes holds 0 at the same index, buildEntries puts "new"=true into that
	 * intent. With the current tables this applies to indices 3 and 5; index 5 gets the extra in
	 * any case.
	 */
	private static boolean[] topNewFlags = {
		true, true, true, false,
		false, false, false, false,
		false, false, false, false,
		false, false, false, true,
		false
	};
	// @formatter:on
	private int activitySpan = 0;
	/**
	 * One-based column of the last long-pressed button, or -1 before any long press. It is saved
	 * and restored with the instance state and read from outside through getButtonPressed.
	 */
	private int buttonPressed = -1;
	/**
	 * Created by dialog 4 on first use. Later uses reload it for the current child, so it never
	 * shows rows of the child that was selected before.
	 */
	private ButtonChoiceAdapter choiceAdapter = null;
	/**
	 * Set by onItemLongClick to midnight plus the long-pressed day offset. Dialog 3 reads it when
	 * it is created and each time it is prepared.
	 */
	private Calendar calendar = Calendar.getInstance();
	private RolloverImageButton[] buttons = null;
	/**
	 * ButtonInfo list for the current child. Items 0 to columnCount - 1 back the visible buttons
	 * by index, and the slide-down grid receives the whole list.
	 */
	private ArrayList entries = new ArrayList();

	/**
	 * Built once per activity in buildEntries, one per topLabelIds index. The sync slot is null
	 * because its clicks go through chooseSyncIntent.
	 */
	private Intent[] timerIntents;
	/**
	 * Label proxies above the buttons. New text is staged in labels and applied only when the
	 * column's slide-up animation ends.
	 */
	private TextView[] textViews = null;
	private Animation fadeInAnim;
	private Animation fadeOutAnim;
	private Animation slideUpAnim;
	private Animation slideDownAnim;
	/**
	 * Per-column label animations, created on the first tick. Each slide-up is offset by 50 ms per
	 * column, so column 2 starts 100 ms after column 0.
	 */
	private Animation[] slideUpAnims;
	private Animation[] slideDownAnims;
	/**
	 * Latest record behind each column, as set by loadRecord. Null means there is nothing to time,
	 * and the label falls back to the button name. onCreate reallocates this array, labels and
	 * labelColors to columnCount.
	 */
	private TimeEntry[] records = new TimeEntry[4];
	/**
	 * Text currently shown, or about to be shown, on each label. Null makes the next refresh
	 * restore the button's own label and count it as a change.
	 */
	private String[] labels = new String[4];
	private int[] labelColors = new int[4];// backgrounds of the label proxies
	private GridView slideDownGrid;
	private ActivityListAdapter gridAdapter;
	private ImageView slideImage;
	private View dimView;
	/**
	 * Refreshed in updateChildSlider and true when the bottleTime setting is "0". It makes the
	 * bottle label count from the start of the latest entry instead of its end.
	 */
	private boolean bottleFromStart = true;
	/**
	 * Same rule as bottleFromStart for the nursingTime setting. refreshLabelWithTimer uses it when
	 * the pumping flag is false.
	 */
	private boolean nursingFromStart = true;
	/**
	 * Same rule for the pumpingTime setting. It is used when refreshLabelWithTimer is called with
	 * pumping set to true.
	 */
	private boolean pumpingFromStart = true;
	public ThreeViewSpan threeViews;
	/**
	 * Day view last long-pressed. The context menu and its handlers read entries from it, and
	 * applyRecordAction removes deleted ids from it.
	 */
	private View activitiesView;
	/**
	 * The confirmation dialog from the last context menu action, kept so that onPause can dismiss
	 * it.
	 */
	private AlertDialog deleteDialog;
	
	/**
	 * Calls onTick once this activity is added as its listener in updateChildSlider. It is stopped
	 * in onPause, onStop and onDestroy.
	 */
	private TickTimer syncScheduler = new TickTimer();
    /**
     * Created once in onResume, registered in each onResume and unregistered in each onPause.
     */
    private Main4$SyncUpdatedReceiver syncUpdatedReceiver;

	/**
	 * Number of shortcut buttons, fixed in onCreate from the display width, with an upper bound of
	 * 11. Every per-column array has this length.
	 */
	private int columnCount;
	/**
	 * Button cell edge in pixels, used for the button layout, for scaling built-in icons and when
	 * loading the button list.
	 */
	private int cellSize;
	private int cellInnerSize;
	private int textLayoutMargin;
	private int textSize;
	private int textPaddingTop;
	private int textPaddingSide;

	public static GridView getSlideDownGrid(Main4 main) {
		return main.slideDownGrid;
	}

	/**
	 * Rebinds the view state of one column only; the column's record is not reloaded here.
	 */
	public static void refreshButtonAt(Main4 main, int index) {
		main.bindButton(index);
	}

	/**
	 * Removes an entry's events from storage and from the day views, then reloads every column's
	 * record. isDelete matters only for type 4, where false keeps the side with cleared times
	 * instead of deleting the session.
	 */
	public static void applyRecordAction(Main4 main, TimeEntry entry, int index, boolean isDelete) {
		Context context = main;
		BabyTrackerDatabase DB = main.database;
		long[] eventIds = null;

		// entryType decides which storage call runs and which event ids are then removed from the
		// lists.
		switch (entry.entryType) {
		case 1:
		case 2:
		case 3:
		case 5:
		case 6:
		case 7:
			eventIds = new long[] {entry.rowId};
			ReminderScheduler.deleteEvents(context, DB, eventIds);
			break;
		// Type 8 has no keep-and-clear path: it forces a delete and falls through into the type 4
		// branch.
		case 8:
			isDelete = true;
		case 4:
			if (isDelete) {
				// A full delete drops the linked nurse session and then removes both sides' row
				// ids from the views.
				DB.deleteNurse(entry.linkedTimer, context);
				eventIds = new long[] {entry.rowId, entry.partnerEntry.rowId};
			} else {
				// When the side is kept, its start and end are set to -1 and the row is saved back
				// with the fixed pair below and the amount as text; only its own id leaves the
				// views.
				entry.startTime = -1;
				entry.endTime = -1;
				eventIds = new long[] {entry.rowId};
				long calId = 2147483644l;
				long reminderId = 2147483640l;
				ReminderScheduler.updateEvent(entry.rowId, entry.createdMillis, entry.modifiedMillis, entry.startTime, entry.endTime,
						Float.toString(entry.amount), calId, reminderId, entry.note,
						null, null, null, 0, context, DB);
			}
			break;
		// Growth measurements are saved first, then the day summary for the entry's start decides
		// what leaves the lists.
		case 9:
		case 10:
		case 11:
			ReminderScheduler.updateEvent(entry.rowId, entry.createdMillis, entry.modifiedMillis, entry.startTime, entry.endTime,
					null, entry.pumpLeft, entry.pumpRight, entry.note,
					entry.status, entry.pausedAt, entry.pausedLength, 0, context, DB);

			DaySummary summary = DB.getDaySummary(entry.startTime);
			// When weight, height and head all read 0 for that day, the three summary rows are
			// deleted together and all three ids are removed; otherwise only this row's id is
			// removed.
			if (summary.weightEntry.weight == 0 && summary.heightEntry.weight == 0 && summary.headEntry.weight == 0) {
				eventIds = new long[] {summary.weightEntry.rowId, summary.heightEntry.rowId, summary.headEntry.rowId};
				ReminderScheduler.deleteEvents(main, DB, eventIds);
			} else {
				eventIds = new long[] {entry.rowId};
			}
			break;
		default:
			break;
		}
		// Each id is removed from the long-pressed view and from span children 0 and 2, so the row
		// disappears whichever of those views shows it.
		for (long eventId : eventIds) {
			((ActivitiesView) main.activitiesView).removeItemsById(eventId);
			((ActivitiesView) main.threeViews.getChildAt(0)).removeItemsById(eventId);
			((ActivitiesView) main.threeViews.getChildAt(2)).removeItemsById(eventId);
		}
		// Records are reloaded for every column; the label text follows on the next tick.
		main.refreshAllButtons();
	}

	public static void collapseSlide(Main4 main) {
		main.hideSlideMenu();
	}

	public static void loadRecordFor(Main4 main, int index) {
		main.loadRecord(index);
	}

	public static Animation getSlideDownAnim(Main4 main) {
		return main.slideDownAnim;
	}

	public static View getDimView(Main4 main) {
		return main.dimView;
	}

	public static Animation getFadeInAnim(Main4 main) {
		return main.fadeInAnim;
	}

	public static Calendar getCalendar(Main4 main) {
		return main.calendar;
	}

	public static int getButtonPressed(Main4 main) {
		return main.buttonPressed;
	}
	public static ButtonChoiceAdapter getChoiceAdapter(Main4 main) {
		return main.choiceAdapter;
	}
	public static ArrayList getEntries(Main4 main) {
		return main.entries;
	}
	public static int[] getLabelColors(Main4 main) {
		return main.labelColors;
	}
	public static int getColumnCount(Main4 main) {
		return main.columnCount;
	}

	public static ActivityListAdapter getGridAdapter(Main4 main) {
		return main.gridAdapter;
	}

	/**
	 * Reads the child to show, sizes the cells for the display and adds missing default
	 * preferences. Only when the database is open does it build the label and button rows, the
	 * slide-down menu and the three day views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
        initCrashReporter();
		// -1 in both halves means that no child was given. A start intent without the extras falls
		// back to the last child saved in prefs.
		long chUuidLeast = -1, chUuidMost = -1;
		Intent startIntent = getIntent();
		Bundle extras = startIntent.getExtras();
		if (extras != null) {
			chUuidLeast = extras.getLong("childUuidLeast", -1);
			chUuidMost = extras.getLong("childUuidMost", -1);
		}
		prefs = getApplicationContext().getSharedPreferences("p", Context.MODE_PRIVATE);

		if (chUuidLeast == -1 && chUuidMost == -1) {// no child given -> use last child selected
			chUuidLeast = prefs.getLong("childUuidLeast", -1);
			chUuidMost = prefs.getLong("childUuidMost", -1);
			if (chUuidLeast != -1 && chUuidMost != -1) {
				// The saved child is written into this activity's own intent, so later reads of
				// its extras see it as if it had been passed in.
				getIntent().putExtra("childUuidLeast", chUuidLeast);
				getIntent().putExtra("childUuidMost", chUuidMost);
			}
		}
		Resources res = getResources();
		Display display = this.getWindowManager().getDefaultDisplay();
		// Landscape screens at most 854 px wide drop the title bar and status bar and use 48 dp
		// cells with smaller text; every other screen uses 64 dp cells.
		if (display.getWidth() > display.getHeight() && display.getWidth() <= 854) {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

			rowHeight = 37;
			// One cell is kept for the "more" label. Example: if dpToPx(res, 48) is 72, an 800 px
			// width gives 800 / 72 = 11, minus 1, so 10 columns.
			columnCount = (display.getWidth() / dpToPx(res, 48)) - 1;
			if (columnCount > 11) {
				columnCount = 11;
			}
			cellSize = dpToPx(res, 48);
			// The inner size leaves 2 px on each side, matching the left and right margins of the
			// label text views below.
			cellInnerSize = cellSize - 4;
			textLayoutMargin = dpToPx(res, 38);

			textPaddingTop = dpToPx(res, 10);
			textPaddingSide = dpToPx(res, 6);
			textSize = 10;
		} else {
			// Example: if dpToPx(res, 64) is 96, a 480 px width gives 480 / 96 = 5, minus 1, so 4
			// columns.
			columnCount = (display.getWidth() / dpToPx(res, 64)) - 1;
			if (columnCount > 11) {
				columnCount = 11;
			}
			cellSize = dpToPx(res, 64);
			cellInnerSize = cellSize - 4;
			textLayoutMargin = dpToPx(res, 52);

			textPaddingTop = dpToPx(res, 13);
			textPaddingSide = dpToPx(res, 8);
			textSize = 12;
		}
		// activitySpan and buttonPressed are read back from the saved state only after the base
		// list setup has run.
		super.initChildList(savedInstanceState, R.layout.main4);
		if (savedInstanceState != null) {
			activitySpan = savedInstanceState.getInt("activitySpan");
			buttonPressed = savedInstanceState.getInt("buttonPressed");
		}
		// default nursing time init
		if (defaultPrefs.getString("nursingTime", null) == null) {
			// These times are stored as strings because updateChildSlider reads them with
			// getString and compares them to "0".
			SharedPreferences.Editor editor = defaultPrefs.edit();
			editor.putString("nursingTime", "0");
			editor.commit();
		}
		if (!defaultPrefs.contains("reminderVibrate")) {// default pref init
			SharedPreferences.Editor editor = defaultPrefs.edit();
			editor.putBoolean("reminderVibrate", true);
			editor.commit();
		}
		if (!defaultPrefs.contains("bottleTime")) {// default pref init
			SharedPreferences.Editor editor = defaultPrefs.edit();
			editor.putString("bottleTime", "0");
			editor.putString("nightStart", "19:0");
			editor.putString("nightEnd", "7:0");
			editor.putBoolean("trackNightSleep", true);
			editor.commit();
		}
		if (!defaultPrefs.contains("syncInterval")) {
			SharedPreferences.Editor editor = defaultPrefs.edit();
			editor.putString("syncInterval", "30");
			editor.commit();
		}
		if (!defaultPrefs.contains("expandedView")) {// default pref init
			SharedPreferences.Editor editor = defaultPrefs.edit();
			editor.putString("expandedView", "1");
			editor.commit();
		}
		// default pumping time init
		if (defaultPrefs.getString("pumpingTime", null) == null) {
			SharedPreferences.Editor editor = defaultPrefs.edit();
			editor.putString("pumpingTime", "0");
			editor.putString("age", "0");
			editor.commit();
		}
		if (!defaultPrefs.contains("screenOn")) {
			SharedPreferences.Editor editor = defaultPrefs.edit();
			editor.putString("screenOn", "0");
			editor.putString("nightMode", "2");
			editor.commit();
		}
		ChartLabel.sendLogOnce(this, "p", "http://www.tracker.example/log.jsp", false);
		TextView screen = (TextView)findViewById(R.id.screen);
		if (screen != null) {
			screen.setText(R.string.main_button);
		}
		// Without an open database none of the views below are wired, and onPause checks the same
		// condition before it touches them.
		if (database.isOpen()) {
			if (database.isReadOnly()) {
				// Id 11 is not handled by this class's onCreateDialog, which passes every id other
				// than 3 and 4 on to the base class.
				showDialog(11);
			}
			LinearLayout textLayout = (LinearLayout)this.findViewById(R.id.textLayout);

			RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams)textLayout.getLayoutParams();
			textLayoutParams.topMargin = textLayoutMargin;

			LinearLayout buttonLayout = (LinearLayout)this.findViewById(R.id.buttonLayout);

			// The per-column arrays are rebuilt at columnCount length, replacing their
			// four-element initial values.
			textViews = new TextView[columnCount];
			buttons = new RolloverImageButton[columnCount];
			records = new TimeEntry[columnCount];
			labels = new String[columnCount];
			labelColors = new int[columnCount];
			LinearLayout.LayoutParams textViewLayout = new LinearLayout.LayoutParams(cellInnerSize, LayoutParams.FILL_PARENT);
			textViewLayout.rightMargin = 2;
			textViewLayout.leftMargin = 2;
			textViewLayout.bottomMargin = 1;
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(cellSize, cellSize);

			// Each column gets a label text view and a button. All label views share one layout
			// params object, and all buttons share another.
			for (int n = 0; n < columnCount; n++) {
				textViews[n] = new TextView(this);
				textViews[n].setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
				textViews[n].setTextColor(Color.BLACK);
				textViews[n].setBackgroundResource(R.drawable.gray_proxy);
				textViews[n].setPadding(textPaddingSide, textPaddingTop, textPaddingSide, 0);
				textViews[n].setGravity(Gravity.CENTER);
				textLayout.addView(textViews[n], textViewLayout);

				buttons[n] = new RolloverImageButton(this);
				buttons[n].setOnClickListener(this);
				buttons[n].setScaleType(ScaleType.CENTER_CROP);
				buttons[n].setOnLongClickListener(this);
				buttonLayout.addView(buttons[n], n, buttonLayoutParams);
			}
			// An extra label over the slide button, so the label row has columnCount + 1 cells,
			// matching the grid's column count.
			TextView moreView = new TextView(this);
			moreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
			moreView.setTextColor(Color.BLACK);
			moreView.setBackgroundResource(R.drawable.gray_proxy);
			moreView.setPadding(textPaddingSide, textPaddingTop, textPaddingSide, 0);
			moreView.setText(R.string.top_more);
			moreView.setGravity(Gravity.CENTER);
			textLayout.addView(moreView, textViewLayout);

			ImageButton slideButton = (ImageButton)findViewById(R.id.slideButton);
			slideButton.setOnClickListener(new SlideButtonListener(this));
			fadeInAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
			fadeInAnim.setStartOffset(100);
			fadeInAnim.setDuration(500);
			fadeOutAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
			// fadeOutAnim, slideUpAnim and slideDownAnim report to onAnimationEnd, which hides the
			// dim view or grid, or swaps the arrow image; fadeInAnim has no listener.
			fadeOutAnim.setAnimationListener(Main4.this);
			fadeOutAnim.setDuration(100);
			slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
			slideUpAnim.setAnimationListener(this);
			slideUpAnim.setDuration(100);
			slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.slide_down);
			slideDownAnim.setDuration(100);
			slideDownAnim.setAnimationListener(this);
			slideDownGrid = (GridView)this.findViewById(R.id.slideDownLayout);
			slideDownGrid.setVisibility(View.INVISIBLE);
			// The grid gets one column more than the button row, so its items line up with the
			// buttons and the slide button.
			slideDownGrid.setNumColumns(columnCount + 1);
			dimView = this.findViewById(R.id.dim);
			dimView.setVisibility(View.INVISIBLE);
			slideImage = (ImageView)findViewById(R.id.slideImage);
			gridAdapter = new ActivityListAdapter(this);
			slideDownGrid.setAdapter(gridAdapter);
			slideDownGrid.setOnItemClickListener(this);

			threeViews = (ThreeViewSpan)findViewById(R.id.three_view_span);
			// Each of the three day views gets a context menu on its list and a reference back to
			// this activity; onDestroy clears that reference again.
			for (int n = 0; n < 3; n++) {
				ActivitiesView spanView = (ActivitiesView)threeViews.getChildAt(n);
				registerForContextMenu(spanView.listView);
				spanView.setActivity(this);
			}
			threeViews.setListener(this);
		}
	}

	/**
	 * Launches the ButtonInfo at the clicked button's column, using request code 0.
	 */
	@Override
	public void onClick(View v) {
		for (int n = 0; n < columnCount; n++) {
			if (v == (buttons[n])) {
				ButtonInfo entry = (ButtonInfo)entries.get(n);
				
				Intent item = entry.intent;
				// Category 3 ignores any stored intent and asks chooseSyncIntent, which checks the
				// "synced" flag in prefs.
				if (entry.category == 3) {
					item = chooseSyncIntent();
				}
				// A button without an intent logs the device id, the saved email, the column, the
				// type pair and the category, then shows an error toast instead of launching.
				if (item == null) {
					HashMap<String, String> map = new HashMap<String, String>();
					String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
					map.put("androidId", android_id);
					map.put("email", prefs.getString("email", ""));
					map.put("button", Integer.toString(n));
					map.put("typeUuidLeast", Long.toString(entry.typeUuidLeast));
					map.put("typeUuidMost", Long.toString(entry.typeUuidMost));
					map.put("type", Integer.toString(entry.category));
					Analytics.logEvent("null intent onClick()", map);
					Toast.makeText(
							this,
							"Error launching. Please contact support@tracker.example", Toast.LENGTH_LONG).show();
				} else {
					// onActivityResult passes any result code 21 up to this activity's caller and
					// finishes this screen.
					startActivityForResult(item, 0);
				}
			break;
			}
		}
	}

	/**
	 * Stores the column and opens dialog 4 so a different button type can be picked for it.
	 * Returns false when the view is not one of the buttons.
	 */
	@Override
	public boolean onLongClick(View v) {
		boolean result = false;
		for (int n = 0; n < columnCount; n++) {
			if (v == (buttons[n])) {

				// Stored one-based, so column 0 is kept as 1.
				buttonPressed = n + 1;
				showDialog(4);
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * A tap in the slide-down grid launches that ButtonInfo's intent, or the sync screen for
	 * category 3, with request code 0.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		ButtonInfo entry = (ButtonInfo)parent.getItemAtPosition(position);

		Intent item = entry.intent;
			if (entry.category == 3) {
				item = chooseSyncIntent();
			}
			startActivityForResult(item, 0);
	}

	/**
	 * Returns the sync setup screen until the "synced" key exists in prefs, and the regular sync
	 * screen after that.
	 */
	private Intent chooseSyncIntent() {
		Intent item;
		if (!prefs.contains("synced")) {
			item = new Intent(this, SyncStartActivity.class);
		} else {
			item = new Intent(this, SyncActivity.class);
		}
		return item;
	}

	/**
	 * Called through one of the listener interfaces this activity implements; it closes the slide
	 * menu.
	 */
	@Override
	public final void onReset() {
		hideSlideMenu();
	}

	/**
	 * Only starts the closing animations: the grid and dim view become invisible in
	 * onAnimationEnd. The child slider and day span are made focusable and enabled again right
	 * away.
	 */
	private void hideSlideMenu() {
		slideDownGrid.startAnimation(slideUpAnim);
		dimView.startAnimation(fadeOutAnim);
		childSlider.setFocusable(true);
		threeViews.setFocusable(true);
		childSlider.setEnabled(true);
		threeViews.setEnabled(true);
	}

	/**
	 * Id 3 is a date picker seeded from calendar, id 4 is the button-type chooser backed by
	 * choiceAdapter, and all other ids go to the base class.
	 */
	@Override
	protected Dialog onCreateDialog(int i) {
		Dialog dialog = null;
		switch (i) {
		case 3:
			DatePickerListener dateSetListener = new DatePickerListener(this);
			dialog = new DatePickerDialog(this, dateSetListener, calendar.get(Calendar.YEAR), calendar
					.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			break;
		case 4:
			// The adapter is created once and, on later creations, reloaded for the current child
			// and notified.
			if (choiceAdapter == null) {
				choiceAdapter = new ButtonChoiceAdapter(database, this, childUuidLeast, childUuidMost);
			} else {
				choiceAdapter.loadRows(childUuidLeast, childUuidMost);
				choiceAdapter.notifyDataSetChanged();
			}
			dialog = new AlertDialog.Builder(this).setTitle(R.string.switch_button).setNegativeButton(R.string.cancel,
					new DismissDialogListener()).setAdapter(choiceAdapter, new ReorderMedListener(this)).create();
			break;
		default:
			dialog = super.onCreateDialog(i);
			break;
		}
		return dialog;
	}

	/**
	 * Managed dialogs are reused after their first creation, so each showing resets the picker to
	 * calendar's date and sets the refreshed adapter on the list again.
	 */
	@Override
	protected void onPrepareDialog(int i, Dialog dialog) {
		super.onPrepareDialog(i, dialog);
		switch (i) {
		case 3:
			((DatePickerDialog)dialog).updateDate(calendar.get(Calendar.YEAR), calendar
					.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
			break;
		case 4:
			if (choiceAdapter == null) {
				choiceAdapter = new ButtonChoiceAdapter(database, this, childUuidLeast, childUuidMost);
			} else {
				choiceAdapter.loadRows(childUuidLeast, childUuidMost);
				choiceAdapter.notifyDataSetChanged();
			}
			((AlertDialog)dialog).getListView().setAdapter(choiceAdapter);
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads the record behind every column; the label text is updated on the next tick.
	 */
	private void refreshAllButtons() {
		int i;
		for (i = 0; i < columnCount; i++) {
			loadRecord(i);
		}
	}

	/**
	 * Fills records[i] by the button's category. Category 0 types read their record from the
	 * database, category 3 gets a TimeEntry holding only the last successful sync time, and every
	 * other category gets null.
	 */
	private void loadRecord(int i) {
		ButtonInfo entry = (ButtonInfo)entries.get(i);
		if (entry.category == 0) {
		// The pairs at indices 1 and 15 of the top tables load through startEvent, and onTick
		// shows them with refreshLabelWithTimer.
		if (((entry.typeUuidLeast == 2147483644l && entry.typeUuidMost == 2147483640l)
				|| (entry.typeUuidLeast == 2147483612l && entry.typeUuidMost == 2147483612l))) {
				records[i] = database.startEvent(childUuidLeast, childUuidMost, entry.typeUuidLeast, entry.typeUuidMost);
			} else if (entry.typeUuidLeast == 2147483611l && entry.typeUuidMost == 2147483611l) {
				records[i] = database.getLatestEvent(childUuidLeast, childUuidMost, 2147483610l, 2147483610l, false, "");
			} else {
				records[i] = database.getLatestEvent(childUuidLeast, childUuidMost, entry.typeUuidLeast, entry.typeUuidMost, false, "");
			}
		} else if (entry.category == 3) {
			// Time since the last sync is shown only when sync is on in settings and a time has
			// been stored. Otherwise the label and record are cleared, so refreshLabel restores
			// the button name.
			boolean syncEnabled = defaultPrefs.getBoolean("sync", false);
			long timestamp = prefs.getLong("lastSuccessSync", -1);
			if (syncEnabled && timestamp != -1) {
				records[i] = new TimeEntry();
				records[i].startTime = timestamp;
			} else {
				labels[i] = null;
				records[i] = null;
			}
		} else {
			records[i] = null;
		}
	}

	/**
	 * Recomputes each column's label from its record and the timestamp and starts a slide-up on
	 * every column that changed. Any exception is reported and the rest of that tick is skipped.
	 */
	@Override
	public final void onTick(long timestamp) {
		boolean stringChanged;
		String text = null;
		int color = 0;
		TimeEntry ev;
		try {
			if (!isFinishing()) {
				// Built here because columnCount is fixed only once onCreate has run. Slide-downs
				// have no listener, since nothing follows them.
				if (slideUpAnims == null) {
					slideUpAnims = new Animation[columnCount];
					slideDownAnims = new Animation[columnCount];
					for (int i = 0; i < columnCount; i++) {
						slideUpAnims[i] = AnimationUtils.loadAnimation(this, R.anim.slide_up);
						slideUpAnims[i].setAnimationListener(this);
						slideUpAnims[i].setStartOffset(i * 50);
						slideDownAnims[i] = AnimationUtils.loadAnimation(this, R.anim.slide_down);
					}
				}
				for (int i = 0; i < columnCount; i++) {
					ButtonInfo entry = (ButtonInfo)entries.get(i);
					if (entry.category == 0) {
						// Two type pairs use the timer-aware refresh. The last argument chooses
						// between the pumping and the nursing from-start setting.
						if (entry.typeUuidLeast == 2147483644l && entry.typeUuidMost == 2147483640l) {
							if (refreshLabelWithTimer(i, timestamp, false)) {
								textViews[i].startAnimation(slideUpAnims[i]);
							}
						} else if (entry.typeUuidLeast == 2147483612l && entry.typeUuidMost == 2147483612l) {
							if (refreshLabelWithTimer(i, timestamp, true)) {
								textViews[i].startAnimation(slideUpAnims[i]);
							}
						} else if (entry.typeUuidLeast == 2147483645l && entry.typeUuidMost == 2147483641l) {
							ev = records[i];
							if (ev != null) {
								// An endTime of 0 counts as still running: the label turns orange
								// and shows the time since start.
								if (ev.endTime == 0) {
									color = R.drawable.orange_proxy;
									long secondsAgo = timestamp - ev.startTime;
									text = DateUtils2.formatDurationWords(getResources(), secondsAgo, true);
								} else {
									long ms;
									if (bottleFromStart) {
										ms = timestamp - ev.startTime;
									} else {
										ms = timestamp - ev.endTime;
									}
									// Beyond DateUtils2.MONTH_MILLIS the label keeps its current
									// text, so entries older than that stop counting up.
									if (ms < DateUtils2.MONTH_MILLIS) {
										color = R.drawable.gray_proxy;
										long secondsAgo = ms;
										text = DateUtils2.formatDurationWords(getResources(), secondsAgo, true);
									} else {
										text = labels[i];
										color = R.drawable.gray_proxy;
									}
								}
							} else {
								text = labels[i];
								color = R.drawable.gray_proxy;
							}
							// Null text occurs while labels[i] is still null after bindButton or a
							// cleared record. The button's own label is then restored and counted
							// as a change.
							if (text == null) {
								labelColors[i] = color;
								labels[i] = ((ButtonInfo)entries.get(i)).label;
								stringChanged = true;
							} else if (labelColors[i] == color && text.equals(labels[i])) {
								stringChanged = false;
							} else {
								labelColors[i] = color;
								labels[i] = text;
								stringChanged = true;
							}
							if (stringChanged) {
								textViews[i].startAnimation(slideUpAnims[i]);
							}
						} else if (entry.timed) {
							ev = records[i];

							if (ev != null) {
								if (ev.endTime == 0) {
									color = R.drawable.orange_proxy;
									long secondsAgo = timestamp - ev.startTime;
									text = DateUtils2.formatDurationWords(getResources(), secondsAgo, true);
								} else {
									long ms = timestamp - ev.endTime;

									if (ms < DateUtils2.MONTH_MILLIS) {
										color = R.drawable.gray_proxy;
										long secondsAgo = ms;
										text = DateUtils2.formatDurationWords(getResources(), secondsAgo, true);
									} else {
										text = labels[i];
										color = R.drawable.gray_proxy;
									}
								}
							} else {
								text = labels[i];
								color = R.drawable.gray_proxy;
							}
							if (text == null) {
								labelColors[i] = color;
								labels[i] = ((ButtonInfo)entries.get(i)).label;
								stringChanged = true;
							} else if (labelColors[i] == color && text.equals(labels[i])) {
								stringChanged = false;
							} else {
								labelColors[i] = color;
								labels[i] = text;
								stringChanged = true;
							}
							if (stringChanged) {
								textViews[i].startAnimation(slideUpAnims[i]);
							}
						} else {
							if (refreshLabel(i, timestamp)) {
								textViews[i].startAnimation(slideUpAnims[i]);
							}
						}
					} else {
						if (refreshLabel(i, timestamp)) {
							textViews[i].startAnimation(slideUpAnims[i]);
						}
					}
				}
			}
		} catch (Exception e) {
			CrashReporter.reportCrash(e);
		}
	}
	/**
	 * Second half of the label swap: when a column's slide-up ends, its staged text and background
	 * are applied and its slide-down plays. Any other ended animation belongs to the slide menu.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		boolean slideUpAnimFound = false;
		if (slideUpAnims != null) {
			for (int n = 0; n < columnCount; n++) {
				if (animation == slideUpAnims[n]) {
					slideUpAnimFound = true;
					textViews[n].setText(labels[n]);
					textViews[n].setBackgroundResource(labelColors[n]);
					textViews[n].startAnimation(slideDownAnims[n]);
					break;
				}
			}
		}
		// Grid closed: it is hidden and the arrow reset. Grid opened: the arrow points up.
		// Fade-out finished: the dim view is hidden.
		if (!slideUpAnimFound && animation == slideUpAnim) {
				slideDownGrid.setVisibility(View.INVISIBLE);
				slideImage.setImageResource(R.drawable.more_arrow);
		} else if (!slideUpAnimFound && animation == slideDownAnim) {
			slideImage.setImageResource(R.drawable.more_arrow_up);
		} else if (!slideUpAnimFound && animation == fadeOutAnim) {
			dimView.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Result code 21 from a launched screen is handed up unchanged and this screen finishes; any
	 * other result goes to handleChildResult.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 21) {
			setResult(21, data);
			finish();
		} else {
			handleChildResult(data);
		}
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
	}
	@Override
	public void onAnimationStart(Animation animation) {
	}
	/**
	 * Works out one timed column's label and colour, stores them and returns true when either
	 * changed. Running entries show elapsed active time; finished ones show the time since start
	 * or end, following the nursing or pumping setting.
	 */
	private boolean refreshLabelWithTimer(int index, long timestamp, boolean pumping) {
		String s = null;
		int color = 0;
		boolean changed = false;
		TimeEntry ev = records[index];
		boolean timeDisplay = false;
		if (pumping) {
			timeDisplay = pumpingFromStart;
		} else {
			timeDisplay = nursingFromStart;
		}
		if (ev != null) {
			if (ev.endTime == 0) {
				color = R.drawable.orange_proxy;
				// With two sides, the earlier-started partner marks the session start, so the
				// running time covers both. A partner start of -1, as left by a cleared side in
				// applyRecordAction, is skipped.
				if (ev.partnerEntry != null &&
						ev.partnerEntry.startTime != -1 && ev.partnerEntry.startTime < ev.startTime) {
					ev = ev.partnerEntry;
				}

				TimeEntry linkedTimer = ev;
				// Elapsed time minus the stored pausedLength. Example: timestamp 61000, startTime
				// 1000 and pausedLength 5000 give 55000, before the pause adjustment below.
				long timerInMillis = timestamp - linkedTimer.startTime - (linkedTimer.pausedLength);
				// subtract the time spent paused so far
				if (linkedTimer.pausedAt != -1) {
					timerInMillis -= (System.currentTimeMillis() - linkedTimer.pausedAt);
				}
				s = DateUtils2.formatDurationWords(getResources(), timerInMillis, true);
			} else {
				long millisAgo;
				if (timeDisplay) {
					// Counting from the start also uses the earlier side's start, so a two-sided
					// session is timed from its first side.
					if (ev.partnerEntry != null &&
							ev.partnerEntry.startTime != -1 && ev.partnerEntry.startTime < ev.startTime) {
						ev = ev.partnerEntry;
					}
					millisAgo = timestamp - ev.startTime;
				} else {
					millisAgo = timestamp - ev.endTime;
				}

				if (millisAgo < DateUtils2.MONTH_MILLIS) {
					color = R.drawable.gray_proxy;
					long secondsAgo = millisAgo;
					s = DateUtils2.formatDurationWords(getResources(), secondsAgo, true);
				} else {
					s = labels[index];
					color = R.drawable.gray_proxy;
				}
			}
		} else {
			s = labels[index];
			color = R.drawable.gray_proxy;
		}
		// Same change rule as the inline branches in onTick: null falls back to the button label,
		// and identical text and colour report no change.
		if (s == null) {
			labelColors[index] = color;
			labels[index] = ((ButtonInfo)entries.get(index)).label;
			changed = true;
		} else if (labelColors[index] == color && s.equals(labels[index])) {
			changed = false;
		} else {
			labelColors[index] = color;
			labels[index] = s;
			changed = true;
		}
		return changed;
	}

	/**
	 * Label for untimed columns: time since the record's start, or a day count for records with
	 * one marker pair. Returns true when the text differs; the colour set by bindButton is kept.
	 */
	private boolean refreshLabel(int index, long timestamp) {
		String s = null;
		boolean changed = false;
		TimeEntry ev = records[index];

		if (ev != null) {
			long timerInMillis = timestamp - ev.startTime;
			if (timerInMillis < DateUtils2.MONTH_MILLIS) {
				// Records with 2147483610 in both pumpLeft and pumpRight get a day difference from
				// formatDaysBetween instead of a duration.
				if (ev.pumpLeft == 2147483610l && ev.pumpRight == 2147483610l) {
					s = DateUtils2.formatDaysBetween(getResources(), timestamp, ev.startTime);
				} else {
					long secondsAgo = timerInMillis;
					s = DateUtils2.formatDurationWords(getResources(), secondsAgo, true);
				}
			} else {
				s = labels[index];
			}
		} else {
			s = labels[index];
		}
		// Unlike refreshLabelWithTimer, this never writes labelColors.
		if (s == null) {
			changed = true;
			labels[index] = ((ButtonInfo)entries.get(index)).label;
		} else if (!s.equals(labels[index])) {
			changed = true;
			labels[index] = s;
		}
		return changed;
	}

	/**
	 * The three from-start settings are reread on every call, and "0" means from start. The base
	 * reload runs only when needsReload is set and the database is open, and only then is the tick
	 * timer given this listener and started.
	 */
	@Override
	protected final void updateChildSlider() {
		nursingFromStart = defaultPrefs.getString("nursingTime", "0").equals("0");
		pumpingFromStart = defaultPrefs.getString("pumpingTime", "0").equals("0");
		bottleFromStart = defaultPrefs.getString("bottleTime", "0").equals("0");
		if (needsReload && database.isOpen()) {
			super.updateChildSlider();
			needsReload = false;
			syncScheduler.addListener(this);
			syncScheduler.start();
		}
	}

	/**
	 * Offers sync setup once, when neither "synced" nor "synccheck" is stored and the install time
	 * is missing or more than a week old. "synccheck" is written right after showing, so the
	 * prompt does not return whichever answer is chosen.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if (!prefs.contains("synced") && !prefs.contains("synccheck")) {
			long installDt = prefs.getLong("installDt", -1);
			if (installDt == -1 || (System.currentTimeMillis() - installDt) > weekMillis) {
				new AlertDialog.Builder(this)
					.setTitle(R.string.setup_sync_prompt_title)
					.setMessage(R.string.setup_sync_prompt_text)
					.setPositiveButton(R.string.import_confirm_yes, new StartSyncListener(this))
					.setNegativeButton(R.string.import_confirm_no, new ImportNoListener())
					.create().show();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("synccheck", true);
				editor.commit();
			}
		}
	}

	/**
	 * Listens for the "SYNC_UPDATED" action only between onResume and onPause.
	 */
	@Override
	protected void onResume() {
        super.onResume();
        if (syncUpdatedReceiver == null) {
            syncUpdatedReceiver = new Main4$SyncUpdatedReceiver(this);
        }
        registerReceiver(syncUpdatedReceiver, new IntentFilter("SYNC_UPDATED"));
    }

	/**
	 * Stops ticking, closes the slide menu, dismisses any open confirmation dialog and unregisters
	 * the receiver; a failure to unregister is ignored.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		syncScheduler.stop();
		// Closes the slide menu at once and restores the focus and enabled states that
		// hideSlideMenu would restore, so the screen comes back with the menu shut. Without an
		// open database onCreate wired none of them.
		if (database.isOpen()) {
			slideDownGrid.setVisibility(View.INVISIBLE);
			dimView.setVisibility(View.INVISIBLE);
			childSlider.setFocusable(true);
			threeViews.setFocusable(true);
			childSlider.setEnabled(true);
			threeViews.setEnabled(true);
			slideImage.setImageResource(R.drawable.more_arrow);
		}
		if (deleteDialog != null) {
			deleteDialog.dismiss();
		}
		if (syncUpdatedReceiver != null) {
			try {
				unregisterReceiver(syncUpdatedReceiver);
			} catch (Exception e) {}
		}
	}

	/**
	 * Moves one day view to today plus dayOffset: resets its date text, hands the new day to its
	 * loader under the loader's lock, and schedules the view's load runnable after
	 * MyActivity.refreshInterval.
	 */
	@Override
	public final void onItemClick(View view, int dayOffset) {
		ActivitiesView dayView = (ActivitiesView)view;
		dayView.setActivity(this);
		BabyTrackerDatabase db = database;
		long uuidLeast = this.childUuidLeast;
		long uuidMost = this.childUuidMost;
		dayView.loadPending = true;
		// Example: dayOffset -1 sets the view to the start of yesterday, and +1 to the start of
		// tomorrow.
		long todayMillis = DateUtils2.startOfDayMillis(System.currentTimeMillis());
		dayView.dayCalendar.setTimeInMillis(todayMillis);
		dayView.dayCalendar.add(Calendar.DATE, dayOffset);
		long dayMillis = dayView.dayCalendar.getTimeInMillis();
		dayView.dateButton.setText(MyActivity.dateFormatFor(dayView.getContext()).format(Long.valueOf(dayMillis)));
		ViewRefreshTask loader = dayView.loader;
		// hand the new day over to the waiting loader thread
		synchronized (loader.lock) {
			loader.database = db;
			loader.dayOffset = dayOffset;
			loader.childUuidLeast = uuidLeast;
			loader.childUuidMost = uuidMost;
			loader.loadedUntil = 0L;
			loader.lock.notifyAll();
		}
		// The loader is given its new day before the delayed load runnable is posted.
		dayView.handler.postDelayed(dayView.loadRunnable, MyActivity.refreshInterval);
	}

	/**
	 * Reloads the buttons for the newly selected child and inserts the default buttons when the
	 * child has none. buildEntries then cleans the list, the visible buttons and the grid are
	 * rebound, and the records are reloaded. The child is saved to prefs as the last one selected,
	 * even when loading threw.
	 */
	@Override
	protected final void onChildChanged() {
		try {
			Resources res = getResources();
			entries = database.getButtonList(childUuidLeast, childUuidMost, res, cellSize);
			if (entries.isEmpty()) {
				BabyTrackerDatabase.insertDefaultButtons(database.getDatabase(), childUuidLeast, childUuidMost, System.currentTimeMillis());

				entries = database.getButtonList(childUuidLeast, childUuidMost, res, cellSize);
			}
			buildEntries(res);

			// Stops at whichever is shorter, the list or the column count.
			for (int n = 0; n < entries.size() && n < columnCount; n++) {
				bindButton(n);
			}
			gridAdapter.replaceItems(entries, columnCount);
			refreshAllButtons();
		} catch (Exception e) {
			CrashReporter.reportCrash(e);
		}
		// Restores the day span the user had before the child switch.
		threeViews.setSpan(activitySpan);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("childUuidLeast", childUuidLeast);
		editor.putLong("childUuidMost", childUuidMost);
		editor.commit();
	}

	/**
	 * Prepares one column for its ButtonInfo: clears its label state and sets padding and icon.
	 * For categories 1, 2 and 10 it builds the launch intent and sets the category to 0.
	 */
	private void bindButton(int n) {
		ButtonInfo entry = (ButtonInfo)entries.get(n);

		// With labels[n] null, the next refresh counts as a change, so the label is always redrawn
		// after binding.
		labelColors[n] = 0;
		labels[n] = null;
		if (entry.icon == null) {
			buttons[n].setText(entry.label);
		}

		// Untimed buttons get the gray background at once; timed ones get their colour from the
		// next tick.
		if (!entry.timed) {
			labelColors[n] = R.drawable.gray_proxy;
			textViews[n].setBackgroundResource(labelColors[n]);
		}

		if (entry.category != 0) {
			// Categories 10 and 1 open the timer or entry screen for their type depending on
			// timed; only category 10 gets padding and a rounded border on its icon.
			if (entry.category == 10 || entry.category == 1) {
				Class clazz;
				if (entry.timed) {
					clazz = OtherTimerActivity.class;
				} else {
					clazz = OtherEntryActivity.class;
				}
				entry.intent = new Intent(Main4.this, clazz);
				entry.intent.putExtra("new", true);
				entry.intent.putExtra("typeUuidLeast", entry.typeUuidLeast);
				entry.intent.putExtra("typeUuidMost", entry.typeUuidMost);
				entry.intent.putExtra("childUuidLeast", childUuidLeast);
				entry.intent.putExtra("childUuidMost", childUuidMost);
				if (entry.category == 10) {
					buttons[n].setPadding(10, 10, 10, 10);
					if (entry.icon != null) {
						entry.icon = new RoundedBorderDrawable(entry.icon);
					}
				} else {
					buttons[n].setPadding(0, 0, 0, 0);
				}
				// Once set to 0, loadRecord and onTick handle the button as a category 0 type.
				entry.category = 0;
			} else {
				if (entry.category == 2) {
					entry.intent = new Intent(Main4.this, MedEntryActivity.class);
					entry.intent.putExtra("new", true);
					entry.intent.putExtra("typeUuidLeast", entry.typeUuidLeast);
					entry.intent.putExtra("typeUuidMost", entry.typeUuidMost);
					entry.intent.putExtra("childUuidLeast", childUuidLeast);
					entry.intent.putExtra("childUuidMost", childUuidMost);
					// Four type pairs keep their icon unwrapped; every other category 2 icon gets
					// a rounded border.
					if (entry.icon != null && !(entry.typeUuidLeast == 2147483632l &&
							entry.typeUuidMost == 2147483631l) &&
							!(entry.typeUuidLeast == 2147483634l &&
							entry.typeUuidMost == 2147483633l) &&
							!(entry.typeUuidLeast == 2147483636l &&
							entry.typeUuidMost == 2147483635l) &&
							!(entry.typeUuidLeast == 2147483638l &&
							entry.typeUuidMost == 2147483637l)) {
						entry.icon = new RoundedBorderDrawable(entry.icon);
					}
					entry.category = 0;
					buttons[n].setPadding(10, 10, 10, 10);
				} else {
					// Categories 13 and 14 become 0 and keep their existing intent; other
					// categories such as 3 stay as they are for onClick and loadRecord.
					if (entry.category == 13 || entry.category == 14) {
						entry.category = 0;
					}
					buttons[n].setPadding(0, 0, 0, 0);
				}
			}
		} else {
			buttons[n].setPadding(0, 0, 0, 0);
		}
		// A null icon leaves the button without an image; in that case the label was set as button
		// text above.
		buttons[n].setImageDrawable(entry.icon);
	}

	/**
	 * Removes duplicate type pairs, trims the list to columnCount and makes sure each built-in
	 * button is present, filling any missing intents. When the list lost items, the stored
	 * positions of the remaining buttons are rewritten in list order.
	 */
	public final void buildEntries(Resources res) {
		// check for duplicate types
		int oldSize = entries.size();
		// lastIndex shrinks with each removal, so the inner loop never reads past the end, and the
		// first of two equal pairs is kept. Example: pairs A, B, A, C become A, B, C.
		int lastIndex = oldSize;
		for (int i = 0; i < lastIndex - 1; i++) {
			ButtonInfo outerMax = (ButtonInfo)entries.get(i);
			for (int n = i + 1; n < lastIndex; n++) {
				ButtonInfo innerMax = (ButtonInfo)entries.get(n);
				if (outerMax.typeUuidLeast == innerMax.typeUuidLeast &&
						outerMax.typeUuidMost == innerMax.typeUuidMost) {
					entries.remove(n);
					n--;
					lastIndex--;
				}
			}
		}
		// update existing preset intents OR add if not present
		int nowSize = entries.size();
		// Items past columnCount are dropped before the built-ins are checked, so the list can
		// grow past columnCount again only by built-ins it no longer contains.
		int maxColumns = columnCount;
		while (entries.size() > maxColumns) {
			entries.remove(maxColumns);
		}
		if (supportIntent == null) {
			supportIntent = new Intent(Main4.this, SupportActivity.class);
		}
		// The same Intent objects are reused on every call, and the extras below are overwritten
		// each time, so they carry the current child.
		if (timerIntents == null) {
			timerIntents = new Intent[] {
				new Intent(Main4.this, BottleTimerActivity.class),
				new Intent(Main4.this, NurseTimerActivity.class),
				new Intent(Main4.this, NapTimerActivity.class),
				new Intent(Main4.this, Diaper.class),
				new Intent(Main4.this, MedListActivity.class),
				new Intent(Main4.this, OtherEntryActivity.class),
				new Intent(Main4.this, OtherListActivity.class),
				new Intent(Main4.this, ChartActivity.class),
				new Intent(Main4.this, StatsActivity.class),
				new Intent(Main4.this, ReminderListActivity.class),
				new Intent(Main4.this, ShareActivity.class),
				new Intent(Main4.this, ManageChildrenActivity.class),
				supportIntent,
				null,
				new Intent(Main4.this, JournalActivity.class),
				new Intent(Main4.this, PumpTimerActivity.class),
				new Intent(Main4.this, GrowthActivity.class)
			};
		}
		for (int n = 0; n < topLabelIds.length; n++) {
			// With no child selected, built-in buttons whose visibleWithoutSync flag is false are
			// skipped entirely.
			if (noChildSelected && !visibleWithoutSync[n]) {
				continue;
			}
			if (timerIntents[n] != null) {
				// Index 5 opens its entry screen as a new entry with a zero type pair.
				if (n == 5) {
					timerIntents[n].putExtra("new", true);
					timerIntents[n].putExtra("typeUuidLeast", 0l);
					timerIntents[n].putExtra("typeUuidMost", 0l);
				}
				if (!topNewFlags[n] && topTypes[n] == 0) {
					timerIntents[n].putExtra("new", true);
				}
				timerIntents[n].putExtra("childUuidLeast", childUuidLeast);
				timerIntents[n].putExtra("childUuidMost", childUuidMost);
			}
			// Built-in buttons are matched to stored ones by their localized label text, not by
			// type pair. A match receives the built-in intent only when it has none.
			String label = AppUtil.toLocalizedName(res, res.getText(topLabelIds[n]).toString());
			int max = entries.size();
			boolean exists = false;
			for (int i = 0; i < max; i++) {
				ButtonInfo entry = (ButtonInfo)entries.get(i);
				if (entry.label.equals(label)) {
					exists = true;
					if (entry.intent == null) {
						entry.intent = timerIntents[n];
					}
				}
			}
			// A missing built-in is appended with its icon, category, type pair and the current
			// child, marked untimed.
			if (!exists) {
				ButtonInfo entry = new ButtonInfo();
				entry.label = label;
				Bitmap defaultIcon = BitmapFactory.decodeResource(res, topIconIds[n]);
				// The decoded resource is scaled to one cell and the original is recycled right
				// away, unless it already had that size; only the scaled copy is kept.
				Bitmap defaultIcon2 = Bitmap.createScaledBitmap(defaultIcon, cellSize, cellSize, true);
				if (defaultIcon2 != defaultIcon) {
					defaultIcon.recycle();
				}
				BitmapDrawable drawable = new BitmapDrawable(defaultIcon2);
				BitmapUtil.setTargetDensity(drawable, res.getDisplayMetrics());
				entry.icon = drawable;
				entry.intent = timerIntents[n];
				entry.category = topTypes[n];
				entry.childUuidLeast = childUuidLeast;
				entry.childUuidMost = childUuidMost;
				entry.typeUuidLeast = topUuidLeast[n];
				entry.typeUuidMost = topUuidMost[n];
				entry.timed = false;
				entries.add(entry);
			}
		}
		if (nowSize < oldSize) {// renumber all locations
			for (int i = 0; i < oldSize; i++) {
				if (i < entries.size()) {
					ButtonInfo entry = (ButtonInfo)entries.get(i);
					// Positions are one-based: the first entry is stored as 1.
					database.updateButtonType(childUuidLeast, childUuidMost, entry.typeUuidLeast, entry.typeUuidMost,
							i + 1);
				} else {
					break;
				}
			}
		}
	}

	/**
	 * Records which day view and offset were long-pressed. The context menu handlers read
	 * activitiesView, dialog 3 reads calendar, and activitySpan is saved and reapplied after a
	 * child switch.
	 */
	@Override
	public final void onItemLongClick(View v, int position) {
		activitySpan = position;
		activitiesView = v;
		long todayMillis = DateUtils2.startOfDayMillis(System.currentTimeMillis());
		calendar.setTimeInMillis(todayMillis);
		calendar.add(Calendar.DATE, position);
	}

	/**
	 * Setting needsReload makes the next updateChildSlider reload the data and restart the timer.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		syncScheduler.stop();
		needsReload = true;
	}

	/**
	 * Stops the loader of every day view: clears running, interrupts its thread and drops the
	 * view's reference to this activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		syncScheduler.stop();
		if (threeViews != null) {
			int n, numChildren = threeViews.getChildCount();
			ActivitiesView aView;
			for (n = 0; n < numChildren; n++) {
				aView = (ActivitiesView)threeViews.getChildAt(n);
				if (aView.loader != null) {
					aView.loader.running = false;
				}
				if (aView.loaderThread != null) {
					aView.loaderThread.interrupt();
				}
				aView.activity = null;
			}
		}
	}

	/**
	 * The item ids must match those checked in onOptionsItemSelected: Menu.FIRST for help, 2 for
	 * feedback, 5 for settings and 6 for search.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, Menu.FIRST, Menu.NONE, R.string.top_help).setIcon(android.R.drawable.ic_menu_help);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.feedback).setIcon(android.R.drawable.ic_menu_send);
		menu.add(Menu.NONE, 5, Menu.NONE, R.string.settings).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(Menu.NONE, 6, Menu.NONE, R.string.search).setIcon(android.R.drawable.ic_menu_search);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns true for every item, including ids it does not handle.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == Menu.FIRST) {
			Intent mPeriod = new Intent(Main4.this, SupportActivity.class);
			startActivity(mPeriod);
		} else if (item.getItemId() == 2) {
			// Feedback opens a send chooser with a prefilled subject and recipient.
			Resources res = getResources();
			Intent i = new Intent(Intent.ACTION_SEND);
			i.setType("plain/text");
			i.putExtra(Intent.EXTRA_SUBJECT, res.getString(R.string.app_name) + " " + res.getString(R.string.feedback));
			i.putExtra(Intent.EXTRA_EMAIL, new String[] {"feedback@tracker.example"});
			startActivity(Intent.createChooser(i, res.getString(R.string.send_feedback)));
		} else if (item.getItemId() == 5) {
			Intent mPeriod = new Intent(Main4.this, EditPreferences.class);
			startActivity(mPeriod);
		} else if (item.getItemId() == 6) {
			onSearchRequested();
		}
		return true;
	}
/**
 * For a row in a day list, sets the header from the entry type and offers view and cancel for
 * running timers, or edit and delete otherwise. Item ids 1, 2 and 5 are handled in
 * onContextItemSelected.
 */
@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		if (view instanceof ListView) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
			// Rows are read from the last long-pressed day view set by onItemLongClick.
			ActivitiesView aView = (ActivitiesView)this.activitiesView;
			TimeEntry eventIndex = aView.getItemAt(info.position);
			// No entry at that position: the menu gets neither a header nor any items.
			if (eventIndex == null) {
				return;
			}
			TimeEntry fromDb;
			switch (eventIndex.entryType) {
			case 1:
				menu.setHeaderTitle(R.string.top_nap);
				break;
			case 2:
				menu.setHeaderTitle(R.string.top_diaper);
				break;
			case 3:
				menu.setHeaderTitle(R.string.top_bottle);
				break;
			case 4:
				menu.setHeaderTitle(R.string.nursing);
				// For nursing and pump rows, the uuid pair is copied from the database row and the
				// entry is linked to its nurse session before the menu shows.
				fromDb = database.getEvent(eventIndex.rowId);
				eventIndex.uuidLeast = fromDb.uuidLeast;
				eventIndex.uuidMost = fromDb.uuidMost;
				database.linkNurseSession(eventIndex);
				break;
			case 5:
			case 6:
				menu.setHeaderTitle(eventIndex.label);
				break;
			case 7:
				menu.setHeaderTitle(R.string.top_journal);
				break;
			case 8:
				menu.setHeaderTitle(R.string.top_pump);
				fromDb = database.getEvent(eventIndex.rowId);
				eventIndex.uuidLeast = fromDb.uuidLeast;
				eventIndex.uuidMost = fromDb.uuidMost;
				database.linkNurseSession(eventIndex);
				break;
			case 9:
				menu.setHeaderTitle(R.string.height_label);
				break;
			case 10:
				menu.setHeaderTitle(R.string.weight_label);
				break;
			case 11:
				menu.setHeaderTitle(R.string.head_label);
				break;
			default:
				break;
			}

			// && binds tighter than ||: a running entry (endTime 0) that is not type 2 or 6, or a
			// type 4 or 8 entry whose linked session is flagged, gets the timer items.
			if (eventIndex.entryType != 2 && eventIndex.entryType != 6 && 
					eventIndex.endTime == 0 ||
					(eventIndex.entryType == 4 || eventIndex.entryType == 8) &&
					eventIndex.linkedTimer != null && eventIndex.linkedTimer.flag) {
				menu.add(0, 1, 0, R.string.view_timer);
				menu.add(0, 5, 0, R.string.cancel_timer);
			} else {
				menu.add(0, 1, 0, R.string.edit);
				menu.add(0, 2, 0, R.string.delete);
			}
		}
	}

	/**
	 * Handles the menu items added in onCreateContextMenu. Items 2 and 5 store their dialog in
	 * deleteDialog, so onPause can close it.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Item 1, view timer or edit, reuses the day view's own row click for the same position.
		if (item.getItemId() == 1) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			ActivitiesView aView = (ActivitiesView)this.activitiesView;
			aView.onItemClick(null, activitiesView, info.position, info.position);
			return true;
		} else if (item.getItemId() == 2) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			ActivitiesView aView = (ActivitiesView)this.activitiesView;
			TimeEntry eventIndex = aView.getItemAt(info.position);
			if (eventIndex == null) {
				return true;
			}
			String eventLabel = "";
			Resources res = getResources();
			switch (eventIndex.entryType) {
			case 1:
				eventLabel = res.getString(R.string.top_nap);
				break;
			case 2:
				eventLabel = res.getString(R.string.top_diaper);
				break;
			case 3:
				eventLabel = res.getString(R.string.top_bottle);
				break;
			case 4:
				eventLabel = res.getString(R.string.nursing);
				break;
			case 5:
			case 6:
				eventLabel = eventIndex.label;
				break;
			case 7:
				eventLabel = res.getString(R.string.top_journal);
				break;
			case 8:
				eventLabel = res.getString(R.string.top_pump);
				break;
			case 9:
				eventLabel = res.getString(R.string.height_label);
				break;
			case 10:
				eventLabel = res.getString(R.string.weight_label);
				break;
			case 11:
				eventLabel = res.getString(R.string.head_label);
				break;
			default:
				break;
			}
			deleteDialog = new AlertDialog.Builder(this)
				.setTitle(this.getResources().getString(R.string.delete) + " " + eventLabel)
				.create();
			
			// A type 4 row with a partner side whose start and end differ offers three choices:
			// delete the whole feeding, only this side, or cancel.
			if (eventIndex.entryType == 4 && eventIndex.partnerEntry != null &&
					eventIndex.partnerEntry.endTime != eventIndex.partnerEntry.startTime) {
				String leftRight;
				// An amount of exactly 1.0 is worded as left; any other value is worded as right.
				if (eventIndex.amount == 1.0f) {
					leftRight = res.getString(R.string.left);
				} else {
					leftRight = res.getString(R.string.right);
				}
				deleteDialog.setMessage(String.format(res.getString(R.string.nurse_delete_confirm),
						leftRight,
						getTimeFormat().format(eventIndex.timestamp)));
				
				deleteDialog.setButton(Dialog.BUTTON1, res.getString(R.string.whole_feeding),
						new ContextMenuDeleteCopyListener(this, eventIndex, info));
				deleteDialog.setButton(Dialog.BUTTON3, res.getString(R.string.this_side),
						new ContextMenuArchiveListener(this, eventIndex, info));
				deleteDialog.setButton(Dialog.BUTTON2, res.getString(R.string.cancel), new CloseDialogListener());
		
			} else {
				// Every other entry gets a single confirm button and a cancel button.
				deleteDialog.setMessage(String.format(res.getString(R.string.delete_confirm),
						eventLabel.toLowerCase(),
						getTimeFormat().format(eventIndex.timestamp)));
				deleteDialog.setButton(res.getString(R.string.dismiss),
						new DeleteConfirmListener(this, eventIndex, info));
				deleteDialog.setButton2(res.getString(R.string.cancel), new DeleteCancelListener());
			}
			deleteDialog.show();
			styleDialog(deleteDialog);
			return true;
		} else if (item.getItemId() == 5) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			ActivitiesView aView = (ActivitiesView)this.activitiesView;
			TimeEntry eventIndex = aView.getItemAt(info.position);
			if (eventIndex == null) {
				return true;
			}
			String eventLabel = "";
			Resources res = getResources();

			switch (eventIndex.entryType) {
			case 1:
				eventLabel = " " + res.getString(R.string.top_nap);
				break;
			case 3:
				eventLabel = " " + res.getString(R.string.top_bottle);
				break;
			case 4:
				eventLabel = " " + res.getString(R.string.nursing);
				break;
			case 5:
			case 6:
				eventLabel = " " + eventIndex.label;
				break;
			case 8:
				eventLabel = " " + res.getString(R.string.top_pump);
				break;
			default:
				break;
			}
			deleteDialog = new AlertDialog.Builder(this)
				.setTitle(this.getResources().getString(R.string.cancel) + eventLabel)
				.create();
			deleteDialog.setMessage(res.getString(R.string.cancel_timer_confirm, eventLabel.trim().toLowerCase()));
			deleteDialog.setButton(res.getString(R.string.dismiss),
					new ContextMenuDeleteListener(this, eventIndex, info));
			deleteDialog.setButton2(res.getString(R.string.cancel), new CancelDialogListener());
			deleteDialog.show();
			styleDialog(deleteDialog);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public final ThreeViewSpan getSpan() {
		return threeViews;
	}

    /**
     * These keys match the ones onCreate reads back.
     */
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("activitySpan", activitySpan);
		outState.putInt("buttonPressed", buttonPressed);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back closes the slide-down menu first
		if (keyCode == KeyEvent.KEYCODE_BACK && slideDownGrid != null && slideDownGrid.getVisibility() == View.VISIBLE) {
			hideSlideMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
