/*
 * Runs the settings screen: it loads preferences.xml, rebuilds the window so a custom title bar
 * sits above the preference list inside a NightModeFrameLayout, and keeps each time summary in
 * step with stored "H:M" strings. Night-mode changes recompute nightModeActive and push brightness
 * straight to the window. Sync settings are snapshotted in onCreate and compared in onPause to
 * decide whether to reschedule through SyncScheduler. Backup and restore start background tasks
 * that report back through the public fields and static helpers here, which share one progress
 * dialog and handler. The sync service is bound in onCreate and unbound in onDestroy, so those two
 * must stay paired.
 */
package com.bridania.baby;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.baby.sync.SyncService;
import com.bridania.baby.sync.SyncStartActivity;
import com.bridania.baby.util.NightModeFrameLayout;
import com.bridania.baby.util.TimePickerPreference;

import java.util.Calendar;

import unnamed.BackupCancelToast;
import unnamed.BackupClickListener;
import unnamed.BackupExportTask;
import unnamed.CancelTasksClickListener;
import unnamed.CrashReporter2;
import unnamed.EditServiceConnection;
import unnamed.HasAccess;
import unnamed.NoOpClickListener;
import unnamed.RestoreTask;
import unnamed.ShowDialogRunnable;
import unnamed.SyncScheduler;
import unnamed.AppUtil;
import unnamed.BabyTrackerDatabase;

public class EditPreferences extends PreferenceActivity implements
Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener, HasAccess
{
    /**
     * Null and the empty string both give 0, while any other non-numeric text still throws
     * NumberFormatException from Long.parseLong; for example "" gives 0 and "42" gives 42.
     */
    public static long parseLongOrZero(String value)
    {
        long rtn = 0;
        
        if (value != null && ! value.equals(""))
        {
            rtn = Long.parseLong(value);
        }
        return rtn;
    }
    
    /**
     * Removes the "backupAt" timestamp that onPreferenceClick wrote when the backup began, then
     * posts the toast through the activity's handler so it runs on the thread that constructed the
     * activity.
     */
    public static void onBackupFinished(final EditPreferences activity)
    {
        activity.clearBackupTimestamp();
        activity.handler.post(new BackupCancelToast(activity));
    }
    
    /**
     * Builds the dialog on first use and reuses it afterwards, only resetting the bar to 0. The
     * dialog is not shown here; that is left to progressRunnable, posted after
     * MyActivity.refreshInterval.
     */
    public static void showProgress(final EditPreferences activity, String msg)
    {
        activity.progressShowing = true;
        
        if (activity.progressDialog == null)
        {
            activity.progressDialog = new ProgressDialog(activity);
            activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // The back key cannot dismiss it, so the Cancel button wired to
            // CancelTasksClickListener is the way out the dialog offers.
            activity.progressDialog.setCancelable(false);
            activity.progressDialog.setButton(
                activity.getResources().getString(R.string.cancel),
                new CancelTasksClickListener(activity));            
        }
        else
        {
            activity.progressDialog.setProgress(0);            
        }
        
        activity.progressDialog.setMessage(msg);
        activity.handler.postDelayed(activity.progressRunnable, MyActivity.refreshInterval);
    }

    /**
     * Undoes showProgress and the keep-screen-on of a backup or restore task that was cancelled.
     */
    public static void hideProgress(final EditPreferences activity)
    {
        activity.progressShowing = false;
        if (activity.progressDialog != null)
        {
            // hide keeps the dialog instance so the next showProgress can reuse it; only onDestroy
            // dismisses it and drops the reference.
            activity.progressDialog.hide();
        }
        activity.getListView().setKeepScreenOn(false);
    }
    
	/**
	 * Last successfully parsed night start and end; a string that fails to parse leaves them
	 * unchanged, which is why onCreate seeds 19:00 and 7:00 first.
	 */
	private int startHour;
	private int startMinute;
	private int endHour;
	private int endMinute;
	private TimePickerPreference nightStartPref;
	private TimePickerPreference nightEndPref;
	private CheckBoxPreference syncPref;
	private Preference syncIntervalPref;
	private Preference backupPref;
	private Preference restorePref;
	/**
	 * Snapshot of the stored sync switch and interval, taken in onCreate and updated in onPause,
	 * so onPause can tell what the user changed.
	 */
	private boolean syncEnabled = false;
	private int syncIntervalMinutes = 0;
	private String[] syncIntervalLabels;
	private String[] syncIntervalValues;
	/**
	 * The same intent binds the service in onCreate and stops it when a backup interrupts a
	 * running sync.
	 */
	private Intent syncIntent = null;
	/**
	 * Public and null at first; onPreferenceClick checks for null before asking whether a sync is
	 * running.
	 */
	public SyncService syncService = null;
	/**
	 * A separate private preferences file, read here for "lastSync" and "synced", apart from the
	 * default preferences that hold the screen's settings.
	 */
	private SharedPreferences syncPrefs;
	private ServiceConnection syncConnection = new EditServiceConnection(this);
	public BabyTrackerDatabase backupManager = null;
	public SharedPreferences prefs;
	public boolean progressShowing = false;
	private Runnable progressRunnable = new ShowDialogRunnable(this);
	public ProgressDialog progressDialog;
	/**
	 * Created during construction, so posted runnables run on the thread that built the activity.
	 */
	public Handler handler = new Handler();
	public RestoreTask restoreTask;
	public BackupExportTask backupTask = null;
	
	// Night Mode settings
    private Preference nightModePref;
    private TimePickerPreference nightModeStartPref;
    private TimePickerPreference nightModeEndPref;
    private Preference brightnessPref;
    private String[] nightModeChoices;
    private int nightModeStartHour;
    private int nightModeStartMinute;
    private int nightModeEndHour;
    private int nightModeEndMinute;
    /**
     * Recomputed by updateNightModeSettings; applyBrightness only touches the window while this is
     * true.
     */
    private boolean nightModeActive;
    private View titleView;

	@Override
	public final boolean isNightMode()
	{
		return nightModeActive;
	}

	@SuppressWarnings("deprecation")
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must be requested before any content is set; the inflated top_title layout stands in for
		// the window title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		Resources r = getResources();
		syncPrefs = getApplicationContext().getSharedPreferences("p", MODE_PRIVATE);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
		ListView listView = getListView();

        setTheme(android.R.style.Theme_Light);
        // The cache color hint matches the background so the list does not draw a different color
        // behind rows while scrolling.
        int white = r.getColor(R.color.white);
        listView.setBackgroundColor(white);
        listView.setCacheColorHint(white);
        listView.setDivider(r.getDrawable(android.R.drawable.divider_horizontal_bright));
        listView.setSelector(R.drawable.focus);
		
		// Set up title header
        FrameLayout decor = (FrameLayout)getWindow().getDecorView()
            .findViewById(android.R.id.content);
        titleView =  LayoutInflater.from(this).inflate(R.layout.top_title, null);
        TextView screenText = (TextView)titleView.findViewById(R.id.screen);
        screenText.setText(R.string.settings_title);
        
        // A view can have only one parent, so the list is detached from the default content tree
        // before being added to the new layout.
        removeViewRecursive(listView, decor);
        
        LinearLayout ll = new LinearLayout(this);
        ll.setOrientation(LinearLayout.VERTICAL);
        ll.addView(titleView);
        
        android.widget.LinearLayout.LayoutParams llParams =
            new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Weight 1 lets the list fill whatever height the title bar leaves.
        llParams.weight = 1;            
        ll.addView(listView, llParams);
		
        NightModeFrameLayout f = new NightModeFrameLayout(this);
        f.addView(ll, new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));

        setContentView(f);
        
		// Night Mode support
		
        nightModeChoices = getResources().getStringArray(
            R.array.pref_nightmode_choices);
		// Keys must match preferences.xml, and each cast throws ClassCastException if the declared
		// preference type differs.
		nightModePref = (Preference)findPreference("nightMode");
		nightModeStartPref = (TimePickerPreference)findPreference("nightModeStart");
		nightModeEndPref = (TimePickerPreference)findPreference("nightModeEnd");
		brightnessPref = (Preference)findPreference("nightModeBrightness");
		nightStartPref = (TimePickerPreference)findPreference("nightStart");   
		nightEndPref = (TimePickerPreference)findPreference("nightEnd");
		syncIntervalPref = (Preference)findPreference("syncInterval");
		backupPref = (Preference)findPreference("backup");
		restorePref = (Preference)findPreference("restore");
		syncPref = (CheckBoxPreference)findPreference("sync");
		
		nightStartPref.setOnPreferenceChangeListener(this);
		nightEndPref.setOnPreferenceChangeListener(this);
		nightModeStartPref.setOnPreferenceChangeListener(this);
		nightModeEndPref.setOnPreferenceChangeListener(this);
		nightModePref.setOnPreferenceChangeListener(this);
		brightnessPref.setOnPreferenceChangeListener(this);
		syncIntervalPref.setOnPreferenceChangeListener(this);
		backupPref.setOnPreferenceClickListener(this);
		restorePref.setOnPreferenceClickListener(this);
		syncPref.setOnPreferenceClickListener(this);

		nightStartPref.setDefaultValue("19:0");
		nightEndPref.setDefaultValue("7:0");
		nightModeStartPref.setDefaultValue("19:0");
		nightModeEndPref.setDefaultValue("7:0");

		String synced;
		
        // The round trip through "1" and "0" just copies the stored boolean into syncEnabled.
        synced = prefs.getBoolean("sync", false) ? "1" : "0";
		syncEnabled = synced.equals("1");
		synced = prefs.getString("syncInterval", "30");
		// The interval is stored as a string, so non-numeric text would throw
		// NumberFormatException here.
		syncIntervalMinutes = Integer.parseInt(synced);
		// Defaults used when the stored time can't be parsed
		startHour = 19;
		startMinute = 0;
		updateNightStartSummary(prefs.getString("nightStart", "19:0"));
		endHour = 7;
		endMinute = 0;
		updateNightEndSummary(prefs.getString("nightEnd", "7:0"));	    
		// Runs before the brightness block so nightModeActive is already known when
		// applyBrightness decides whether to touch the window.
		updateNightModeSettings(prefs.getString("nightModeStart", "19:0"),
		    prefs.getString("nightModeEnd", "7:0"),
		    prefs.getString("nightMode","2"));
		int brightness;
		// Brightness may be stored as an int or a string, and getInt throws ClassCastException for
		// a string. In that case "35" is parsed and rewritten as the int 35; text that fails to
		// parse falls back to 10, and the key is removed whenever the rewrite did not complete.
		try
        {
	        brightness = prefs.getInt("nightModeBrightness", 10);
        }
        catch (ClassCastException e)
        {
            // Stored as a string; convert it to an int
            boolean converted = false;
            try
            {
                brightness = Integer.parseInt(prefs.getString(
                    "nightModeBrightness", "10"));
                try
                {
                    // Store it as an int
                    SharedPreferences.Editor e2 = prefs.edit();
                    e2.remove("nightModeBrightness");
                    e2.putInt("nightModeBrightness", brightness);
                    e2.commit();
                    // Set only after commit returns, so an exception while editing leaves it false
                    // and the removal below runs.
                    converted = true;
                }
                catch (Exception e3) { }
            }
            catch (Exception e2)
            {
                brightness = 10;
            }
            if (! converted)
            {
                // Just discard it
                SharedPreferences.Editor e3 = prefs.edit();
                e3.remove("nightModeBrightness");
                e3.commit();
            }
        }
		applyBrightness(brightness);
		nightModeStartHour = 19;
		nightModeStartMinute = 0;
		// Each night-mode summary update also reruns updateNightModeSettings, reading the opposite
		// end time from prefs.
		updateNightModeStartSummary(prefs.getString("nightModeStart", "19:0"));
		nightModeEndHour = 7;
		nightModeEndMinute = 0;
		updateNightModeEndSummary(prefs.getString("nightModeEnd", "7:0"));
		syncIntervalLabels = r.getStringArray(R.array.sync_interval_labels);
		syncIntervalValues = r.getStringArray(R.array.sync_interval_values);
		updateSyncIntervalSummary(prefs.getString("syncInterval", "30"));
		syncIntent = new Intent(this, SyncService.class);
		// BIND_AUTO_CREATE starts the service if needed; onDestroy's unbindService must match this
		// call.
		bindService(syncIntent, syncConnection, BIND_AUTO_CREATE);
	}

	/**
	 * Depth-first search that removes the target from its direct parent and returns true, which
	 * stops the loops at every level above; if the target is absent it returns false and changes
	 * nothing.
	 */
	private boolean removeViewRecursive(ListView target, ViewGroup search)
	{
	    boolean rtn = false;
	    int len = search.getChildCount();

	    for (int i=0; i<len; i++)
	    {
	        View v = search.getChildAt(i);
	        if (v == target)
	        {
                search.removeView(target);
                rtn = true;
	            break;
	        }
	        else if (v instanceof ViewGroup &&
	            removeViewRecursive(target, (ViewGroup)v))
	        {
	            rtn = true;
	            break;
	        }
	    }
	    return rtn;
	}
	
	/**
	 * Splits "H:M", so "21:30" sets 21 and 30. Text without exactly one colon keeps the old
	 * fields; if the hour parses but the minute does not, the hour is updated while the minute
	 * keeps its old value.
	 */
	private void updateNightStartSummary(String value)
	{
		String[] data = value.split(":");

		if (data != null && data.length == 2)
		{
			try
			{
				startHour = Integer.parseInt(data[0]);
				startMinute = Integer.parseInt(data[1]);
			}
			catch (NumberFormatException e) { }
		}

		// Today's date with only hour and minute replaced, because the summary shows just the time
		// of day in the format from MyActivity.timeFormatFor.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, startHour);
		c.set(Calendar.MINUTE, startMinute);
		nightStartPref.setSummary(
		    MyActivity.timeFormatFor(this).format(c.getTime()));
	}

	/**
	 * Same parsing and fallback rules as updateNightStartSummary, applied to the end fields.
	 */
	private void updateNightEndSummary(String value)
	{
		String[] data = value.split(":");
		if (data != null && data.length == 2)
		{
			try
			{
				endHour = Integer.parseInt(data[0]);
				endMinute = Integer.parseInt(data[1]);
			}
			catch (NumberFormatException e) { }
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, endHour);
		c.set(Calendar.MINUTE, endMinute);
		nightEndPref.setSummary(MyActivity.timeFormatFor(this).format(c.getTime()));
	}

	private void updateNightModeStartSummary(String value)
	{
		String[] data = value.split(":");
		if (data != null && data.length == 2)
		{
			try
			{
				nightModeStartHour = Integer.parseInt(data[0]);
				nightModeStartMinute = Integer.parseInt(data[1]);
			}
			catch (NumberFormatException e) { }
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, nightModeStartHour);
		c.set(Calendar.MINUTE, nightModeStartMinute);
		nightModeStartPref.setSummary(MyActivity.timeFormatFor(this).format(c.getTime()));
		// Passes the new value directly because, when called from onPreferenceChange, it has not
		// yet been saved to prefs.
		updateNightModeSettings(
		    value,
		    prefs.getString("nightModeEnd", "7:0"),
		    prefs.getString("nightMode", "2"));
	}

	private void updateNightModeEndSummary(String value)
	{
		String[] data = value.split(":");
		if (data != null && data.length == 2)
		{
			try
			{
				nightModeEndHour = Integer.parseInt(data[0]);
				nightModeEndMinute = Integer.parseInt(data[1]);
			}
			catch (NumberFormatException e) { }
		}
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, nightModeEndHour);
		c.set(Calendar.MINUTE, nightModeEndMinute);
		nightModeEndPref.setSummary(MyActivity.timeFormatFor(this).format(c.getTime()));
		// As in the start version, the changed end time is passed in while the start time and mode
		// come from prefs.
		updateNightModeSettings(
		    prefs.getString("nightModeStart", "19:0"),
		    value,
		    prefs.getString("nightMode", "2"));
	}

	private void updateNightModeSettings(
	    String nightModeStart, 
	    String nightModeEnd, 
	    String nightMode)
	{
		// Mode "1" means always on and "0" follows the time range; any other value is off.
		// Integer.valueOf throws on non-numeric text.
		int val = Integer.valueOf(nightMode);

		if (Build.VERSION.SDK_INT < 11)
		{
            // Define active night mode based on new value
			if (val == 1)
			{
				nightModeActive = true;
			}
			else if (val == 0)
			{
				nightModeActive = AppUtil.isInTimeRange(Calendar.getInstance(), 
				    nightModeStart, nightModeEnd);
			}
			else
			{
				nightModeActive = false;
			}
		}
		else
		{
		    // From API level 11 on, night mode is never treated as active here.
		    nightModeActive = false;
		}

		if (nightModeActive)
		{
			int b;
			try
			{
				b = prefs.getInt("nightModeBrightness", 10);
			}
			catch (ClassCastException e)
			{
				// Older stored value is converted later in onCreate
				b = 10;
			}
			// The preference is normally an int; the fallback of 10 covers an old string value.
			AppUtil.applyBrightness(b, getWindow());
		}
        else
        {
            // -1 is passed whenever night mode is inactive.
            AppUtil.applyBrightness(-1, getWindow());
        }
        // The mode number is also an array index, so it must fall within pref_nightmode_choices.
        String summary = getString(R.string.pref_nightmode_desc) + "\n" + nightModeChoices[val];
        nightModePref.setSummary(summary);
        
        // Some settings are only needed for manual or auto-mode
        boolean enabled = val == 0 || val == 1;
        brightnessPref.setEnabled(enabled);
        nightModeStartPref.setEnabled(enabled);
        nightModeEndPref.setEnabled(enabled);
        // Redraws the title bar after a night-mode change.
        titleView.invalidate();
    }
    
    private void applyBrightness(int brightness)
	{
	    // For example 35 shows "35 %"; the window only changes while night mode is active.
	    brightnessPref.setSummary(brightness + " %");
	    if (nightModeActive)
	    {
	        AppUtil.applyBrightness(brightness, getWindow());
	    }
	}

    /**
     * Always returns true so every new value is accepted and saved; each branch works from the
     * incoming value because prefs still hold the old one.
     */
    @Override
	public boolean onPreferenceChange(Preference pref, Object value)
	{
		if (pref == nightEndPref)
		{
			this.updateNightEndSummary((String) value);
		}
		else if (pref == nightStartPref)
		{
			this.updateNightStartSummary((String) value);
		}
		else if (pref == nightModeStartPref)
		{
			this.updateNightModeStartSummary((String) value);
		}
		else if (pref == nightModeEndPref)
		{
			this.updateNightModeEndSummary((String) value);
		}
		else if (pref == brightnessPref)
		{
		    // The brightness preference must deliver an Integer; any other type throws
		    // ClassCastException here.
		    applyBrightness((Integer)value);
		}
		else if (pref == nightModePref)
		{
			updateNightModeSettings(
			    prefs.getString("nightModeStart", "19:0"),
			    prefs.getString("nightModeEnd", "7:0"),
			    (String) value);
		}
		else if (pref == syncIntervalPref)
		{
			this.updateSyncIntervalSummary((String) value);
		}

		return true;
	}

	/**
	 * Looks the value up in the parallel values array and shows the label at the same index; an
	 * unmatched value leaves the summary unchanged.
	 */
	private void updateSyncIntervalSummary(String value)
	{
		for (int i = 0; i < syncIntervalValues.length; ++i)
		{
			if (syncIntervalValues[i].equals(value))
			{
				syncIntervalPref.setSummary(syncIntervalLabels[i]);
				break;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		CrashReporter2.register(this, "http://crash-reports.example/exceptions.jsp");
	}
    
	@Override
	protected void onPause()
	{
		// Compares the stored sync settings with the snapshot. Turning sync on schedules at once
		// with delay 0; turning it off only updates the snapshot; an interval change while on
		// reschedules from the last sync time.
		super.onPause();
		int newMinutes;
		boolean newSync = prefs.getBoolean("sync", false);
		
		newMinutes = Integer.parseInt(prefs.getString("syncInterval", "30"));
		
		boolean doSchedule = false;
		long delay = 0;
		
		if (newSync && ! syncEnabled)
		{
			// Enabling sync
			syncEnabled = true;
			doSchedule = true;		    
		}
		else if (! newSync)
		{
			// Disabling sync
			syncEnabled = false;
		}
		else if (syncEnabled && syncIntervalMinutes != newMinutes)
		{
			syncIntervalMinutes = newMinutes;		
			// Change sync interval, but take into account the most recent
			// sync time
			long lastSync = syncPrefs.getLong("lastSync", 0L);
			// A lastSync of 0 means none has been recorded, so the delay stays 0.
			if (lastSync != 0L)
			{
				// For example, with the last sync at 10:00 and a new interval of 60 minutes the
				// next sync is due at 11:00; at 10:20 the delay is 2,400,000 ms.
				long newTime = lastSync + (syncIntervalMinutes * 60 * 1000);
				delay = newTime - System.currentTimeMillis();
				if (delay < 0)
				{
					// Time elapsed since last sync is greater than
					// sync interval, so request sync immediately
					delay = 0;
				}
			}
			doSchedule = true;
		}
		
		if (doSchedule)
		{
			SyncScheduler.scheduleSync(this, delay);			
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The dialog is dismissed here because hideProgress only hides it.
		if (progressDialog != null)
		{
		    progressDialog.dismiss();
		    progressDialog = null;
		}
		unbindService(syncConnection);
	}

	@Override
	public boolean onPreferenceClick(Preference pref)
	{
		boolean rtn = false;
		
		if (pref == backupPref)
		{
			backupManager = BabyTrackerDatabase.getInstance(this);
			// Set the backup timestamp
	        final SharedPreferences.Editor editor = prefs.edit();
	        // The timestamp is written before the task starts and removed by onBackupFinished
	        // through clearBackupTimestamp.
	        editor.putLong(
	            "backupAt",
	            System.currentTimeMillis());
	        editor.commit();
			
	        if (syncService != null && syncService.isSyncing())
	        {
	            // Since sync is running, need to stop it and reschedule it
	            stopService(syncIntent);
	            // 300000 ms is five minutes, giving the backup time before the sync runs again.
	            SyncScheduler.scheduleSync(this, 300000L);
	        }
			rtn = true;
	        backupTask = new BackupExportTask(this);
	        backupTask.execute();
		}
		else if (pref == restorePref)
		{
			// Id 2 matches the confirm-import case in onCreateDialog.
			showDialog(2);
			rtn = true;
		}
		else if (pref == syncPref)
		{
			// Setup is launched only when the box is checked and "synced" has never been written
			// to syncPrefs.
			if (syncPref.isChecked() && ! syncPrefs.contains("synced"))
			{
				// Never synced before, so start the sync setup
				startActivity(new Intent(this, SyncStartActivity.class));
				rtn = true;
			}
		}
		return rtn;
	}

    public final void clearBackupTimestamp()
    {
        SharedPreferences.Editor ed = prefs.edit();

        ed.remove("backupAt");
        ed.commit();
    }

	@Override
	protected Dialog onCreateDialog(int id)
	{
		// Only id 2 builds a dialog; any other id returns null.
		Dialog dialog = null;

		switch (id)
		{
		case 2:
			// Confirm import
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.import_confirm_title)
				.setMessage(R.string.import_confirm_msg)
				.setPositiveButton(R.string.import_confirm_yes, new BackupClickListener(this))
				.setNegativeButton(R.string.import_confirm_no, new NoOpClickListener())
				.create();
			break;
		}
		return dialog;
	}
}
