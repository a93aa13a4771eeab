package com.bridania.baby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.UUID;

import unnamed.AppUtil;
import unnamed.AxisMath;
import unnamed.BabyTrackerDatabase;
import unnamed.BackgroundTask;
import unnamed.CallActivityMethodListener;
import unnamed.CrashLogger;
import unnamed.DismissDialog14Runnable;
import unnamed.EntryUtils;
import unnamed.FinishActivityListener;
import unnamed.FinishWithResultListener;
import unnamed.HasAccess;
import unnamed.LicenseResult;
import unnamed.LicenseResultCallback;
import unnamed.OpenDownloadPageListener;
import unnamed.ShowDialog13BRunnable;
import unnamed.ShowDialog13Runnable;
import unnamed.ShowDialog15Runnable;
import unnamed.ShowErrorRunnable;
import unnamed.StartBackgroundTaskListener;

/**
 * Base of the app's screens: opens the database and the preferences, keeps the children cursor,
 * the shared formats and the night-mode rules, and owns the dialogs every screen may show
 * (10 delete confirm, 11 read-only database, 12 database error). Each screen checks the licence as
 * it opens: 14 shows while the check runs, 13 (not licensed) and 15 (the check failed) end it.
 */
public class MyActivity extends Activity implements HasAccess, LicenseResultCallback
{
	public static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.#");
	public static final DecimalFormat twoDecimalFormat = new DecimalFormat("0.##");
	public static final DecimalFormat wholeNumberFormat = new DecimalFormat("0");

	// A progress dialog is shown only when a task takes longer than this.
	public static long refreshInterval = 500;

	public BabyTrackerDatabase database;
	// the private "p" file
	public SharedPreferences prefs;
	// the default preferences; preferences is the same object
	public SharedPreferences defaultPrefs;
	public SharedPreferences preferences;
	// a screen clears it before onCreate to stay out of night mode
	protected boolean nightMode = true;
	// the running licence check (a BackgroundTask); a retry puts a new one here
	public AsyncTask nightModeOverlay;

	private Cursor childCursor;
	private SQLiteException lastError;
	// why the database could not be opened; its instance stays, and reports that it is not open
	static SQLiteException openError;
	private DateFormat timeFormat;
	private DateFormat dateFormat;
	private DateFormat mediumDateFormat;

	public static DateFormat timeFormatFor(Context context)
	{
		return android.text.format.DateFormat.getTimeFormat(context);
	}

	public static DateFormat dateFormatFor(Context context)
	{
		return android.text.format.DateFormat.getDateFormat(context);
	}

	public static DateFormat mediumDateFormatFor(Context context)
	{
		return android.text.format.DateFormat.getMediumDateFormat(context);
	}

	public static int dpToPx(Resources res, int dp)
	{
		return (int) (dp * res.getDisplayMetrics().density + 0.5f);
	}

	public static void setLastError(MyActivity activity, SQLiteException error)
	{
		activity.lastError = error;
	}

	/**
	 * The licence check, run off the UI thread by BackgroundTask while dialog 14 shows: the Play
	 * store's licensing service is asked through the checker, and the outcome comes back to the
	 * activity's LicenseResultCallback methods.
	 */
	public static void runLicenseCheck(MyActivity activity)
	{
		new EntryUtils(activity.getApplicationContext(), new AxisMath()).checkAccess(activity, UUID.randomUUID());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		initActivity(savedInstanceState, true);
	}

	/**
	 * The body of onCreate; a screen that needs no database passes false.
	 */
	protected void initActivity(Bundle savedInstanceState, boolean openDatabase)
	{
		super.onCreate(savedInstanceState);
		if (prefs == null)
		{
			prefs = getApplicationContext().getSharedPreferences("p", Context.MODE_PRIVATE);
		}
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		preferences = defaultPrefs;
		if (openDatabase)
		{
			loadDatabase();
		}
		nightModeOverlay = new BackgroundTask(this);
		nightModeOverlay.execute(new Void[0]);
	}

	protected void loadDatabase()
	{
		if (database != null)
		{
			return;
		}
		try
		{
			database = BabyTrackerDatabase.getInstance(getApplicationContext());
		}
		catch (SQLiteException e)
		{
			openError = e;
			database = BabyTrackerDatabase.getInstance(getApplicationContext());
		}
		if (!database.isOpen())
		{
			new Handler().post(new ShowErrorRunnable(this, openError));
		}
	}

	protected void initCrashReporter()
	{
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashLogger))
		{
			new CrashLogger(new File(getFilesDir(), "crash.log"));
		}
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		if (nightMode)
		{
			ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
			AppUtil.wrapWithNightMode(this, content, content.getChildAt(0), getWindow(),
					isNightMode() ? defaultPrefs : null);
		}
	}

	@Override
	protected void onDestroy()
	{
		if (childCursor != null)
		{
			childCursor.close();
		}
		super.onDestroy();
	}

	/**
	 * Night mode: "1" always, "0" between nightModeStart and nightModeEnd, otherwise off; only
	 * below API level 11, and never on a screen that cleared nightMode.
	 */
	@Override
	public boolean isNightMode()
	{
		if (!nightMode || defaultPrefs == null || Build.VERSION.SDK_INT >= 11)
		{
			return false;
		}
		String mode = defaultPrefs.getString("nightMode", "2");
		if (mode.equals("1"))
		{
			return true;
		}
		return mode.equals("0") && AppUtil.isInTimeRange(Calendar.getInstance(),
				defaultPrefs.getString("nightModeStart", "19:0"), defaultPrefs.getString("nightModeEnd", "7:0"));
	}

	/**
	 * Called right after a dialog is shown: in night mode it gets the night brightness.
	 */
	public void styleDialog(Dialog dialog)
	{
		if (isNightMode())
		{
			AppUtil.applyBrightness(defaultPrefs.getInt("nightModeBrightness", 10), dialog.getWindow());
		}
	}

	public SharedPreferences getPrefs()
	{
		return prefs;
	}

	public SharedPreferences getDefaultPrefs()
	{
		return defaultPrefs;
	}

	public DateFormat getTimeFormat()
	{
		if (timeFormat == null)
		{
			timeFormat = timeFormatFor(this);
		}
		return timeFormat;
	}

	public DateFormat getDateFormat()
	{
		if (dateFormat == null)
		{
			dateFormat = dateFormatFor(this);
		}
		return dateFormat;
	}

	public DateFormat getMediumDateFormat()
	{
		if (mediumDateFormat == null)
		{
			mediumDateFormat = mediumDateFormatFor(this);
		}
		return mediumDateFormat;
	}

	public boolean is24HourFormat()
	{
		return android.text.format.DateFormat.is24HourFormat(this);
	}

	// 1 shows amounts in ml, 2 in oz
	public int getAmountType()
	{
		return preferences.getInt("amountType", 2);
	}

	/**
	 * The children, in their saved order.
	 */
	public Cursor getCursor()
	{
		if (childCursor == null)
		{
			childCursor = database.getChildrenOrdered();
		}
		return childCursor;
	}

	public int getCursorCount()
	{
		return getCursor().getCount();
	}

	// the type uuid pair of the screen
	public long getParentUuidLeast()
	{
		return 0;
	}

	public long getParentUuidMost()
	{
		return 0;
	}

	protected long getChildUuidLeast()
	{
		return 0;
	}

	protected long getChildUuidMost()
	{
		return 0;
	}

	// the localized name of the screen's activity
	String getEntryLabel()
	{
		return null;
	}

	/**
	 * The licence is confirmed: the checking dialog goes.
	 */
	@Override
	public void onUuidChanged(UUID uuid)
	{
		runOnUiThread(new DismissDialog14Runnable(this));
	}

	/**
	 * The licence is refused: dialog 13 offers a retry, the download page or the exit.
	 */
	@Override
	public void reportLoadDenied()
	{
		if (isFinishing())
		{
			return;
		}
		runOnUiThread(new DismissDialog14Runnable(this));
		runOnUiThread(new ShowDialog13Runnable(this));
	}

	/**
	 * The check could not be made as asked: a copy the store does not manage is refused as
	 * unlicensed (dialog 13), any other error shows dialog 15.
	 */
	@Override
	public void reportAuthError(Class clazz, LicenseResult errorCode)
	{
		Log.w(clazz.getSimpleName(), "licence check error " + errorCode);
		if (isFinishing())
		{
			return;
		}
		runOnUiThread(new DismissDialog14Runnable(this));
		if (errorCode == LicenseResult.NOT_MARKET_MANAGED)
		{
			runOnUiThread(new ShowDialog13BRunnable(this));
		}
		else
		{
			runOnUiThread(new ShowDialog15Runnable(this));
		}
	}

	/**
	 * Runs when the delete of dialog 10 is confirmed.
	 */
	public void onDataReady()
	{
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
			case 10:
				return new AlertDialog.Builder(this)
						.setTitle(R.string.delete)
						.setMessage(R.string.delete_entry_text)
						.setPositiveButton(android.R.string.ok, new CallActivityMethodListener(this))
						.setNegativeButton(android.R.string.cancel, null)
						.create();
			case 11:
				return new AlertDialog.Builder(this)
						.setTitle(R.string.error)
						.setMessage(R.string.read_only_text)
						.setPositiveButton(android.R.string.ok, null)
						.create();
			case 12:
				return new AlertDialog.Builder(this)
						.setTitle(R.string.error)
						.setMessage("")
						.setPositiveButton(android.R.string.ok, null)
						.create();
			case 13:
				return new AlertDialog.Builder(this)
						.setTitle(R.string.license_title)
						.setMessage(R.string.license_denied_text)
						.setCancelable(false)
						.setPositiveButton(R.string.retry, new StartBackgroundTaskListener(this))
						.setNeutralButton(R.string.license_get_app, new OpenDownloadPageListener(this))
						.setNegativeButton(R.string.license_exit, new FinishWithResultListener(this))
						.create();
			case 14:
				ProgressDialog checking = new ProgressDialog(this);
				checking.setMessage(getString(R.string.license_checking));
				checking.setIndeterminate(true);
				checking.setCancelable(false);
				return checking;
			case 15:
				return new AlertDialog.Builder(this)
						.setTitle(R.string.license_title)
						.setMessage(R.string.license_error_text)
						.setCancelable(false)
						.setPositiveButton(R.string.retry, new StartBackgroundTaskListener(this))
						.setNegativeButton(R.string.license_close, new FinishActivityListener(this))
						.create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 12 && lastError != null)
		{
			((AlertDialog) dialog).setMessage(lastError.getMessage());
		}
	}
}
