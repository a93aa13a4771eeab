/*
 * Screen for a manual sync that shows the last, last successful and next sync times, plus a
 * three-stage progress table for login, send and receive. onCreate restores flags from saved
 * state, or else from launch extras, builds the views and binds SyncService through an intent with
 * action "manual". The same intent later starts and stops the service. As a SyncProgressListener
 * it gets progress, result and finish callbacks and posts runnables to handler8, so views change
 * on the thread that built the activity. In setup mode the two buttons act as Back and Finish;
 * otherwise they retry and refresh. Back during a manual sync cancels it and closes the screen.
 */
package com.bridania.baby.sync;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.baby.EditPreferences;
import com.bridania.baby.MyActivity;
import com.bridania.baby.R;

import java.util.Date;

import unnamed.CloseClickListener;
import unnamed.CompleteSetupClickListener;
import unnamed.DisableButtonRunnable;
import unnamed.FinishClickListener;
import unnamed.MarketOrLoginClickListener;
import unnamed.RefreshClickListener;
import unnamed.RetrySyncClickListener;
import unnamed.StartSyncClickListener;
import unnamed.SyncClickListener;
import unnamed.SyncProgressListener;
import unnamed.SyncResetRunnable;
import unnamed.SyncResultRunnable;
import unnamed.SyncServiceConnection;
import unnamed.SyncStartRunnable;
import unnamed.WidgetUpdater;

public class SyncActivity extends MyActivity implements SyncProgressListener {
	/**
	 * Restored from the "done" key. In setup mode it enables Finish and disables Back.
	 */
	public boolean syncDone;
	public Button backButton;
	public Button syncButton;
	public Button cancelButton;
	public Button finishButton;

	/**
	 * Read only from launch extras. A restored activity leaves it false, so recreation does not
	 * start a second sync.
	 */
	public boolean startSync;
	private boolean setupMode;
	/**
	 * Keeps the stage table visible once a sync has shown it, including after the sync ends and
	 * across recreation.
	 */
	private boolean showStatus;
	private TextView lastSuccessSyncView;
	private TextView lastSyncView;
	private TextView lastSyncStatusView;
	private TextView nextSyncView;
	private View syncStatusTable;

	/**
	 * Index 0 is login, 1 is send and 2 is receive, matching the stage numbers from getSyncStage.
	 */
	public TextView[] statusTexts = new TextView[3];
	public ProgressBar[] statusProgress = new ProgressBar[3];
	public ImageView[] statusChecks = new ImageView[3];

	private Intent syncIntent = null;
	public SyncService syncService = null;
	/**
	 * Created with the activity, so it runs posted work on the thread that built it.
	 */
	private Handler handler8 = new Handler();
	/**
	 * Back is intercepted only while this is true.
	 */
	private boolean manualSyncRunning = false;
	private ServiceConnection connection = new SyncServiceConnection(this);
	/**
	 * Holds the error text from the latest onProgressMessage, which dialog 2 appends to its
	 * message.
	 */
	private String lastSyncError = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		startSync = false;
		setupMode = false;
		Bundle extras = getIntent().getExtras();
		// Saved state wins over extras, and a restore never sets startSync.
		if (savedInstanceState != null) {
			showStatus = savedInstanceState.getBoolean("showStatus", false);
			setupMode = savedInstanceState.getBoolean("setup", false);
			syncDone = savedInstanceState.getBoolean("done", false);
		} else if(extras != null) {
			startSync = extras.getBoolean("start", false);
			setupMode = extras.getBoolean("setup", false);
		}

		initViews();

		syncIntent = new Intent(this, SyncService.class);
		syncIntent.setAction("manual");
		// BIND_AUTO_CREATE creates the service if it is not running and keeps it alive while
		// bound, until onDestroy unbinds.
		bindService(syncIntent, connection, Context.BIND_AUTO_CREATE);
	}

	@Override
	protected void onResume() {
		super.onResume();

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes any notification this app posted with id 1 once the screen is in front.
		nm.cancel(1);
	}
	
	/**
	 * Cancels a running manual sync and closes the screen. The flag is cleared first so Back is no
	 * longer intercepted. The service is told to stop, the start marker is deleted, and a widget
	 * update is queued 500 ms later. The started service is then stopped before finish.
	 */
	public final void applyNightMode() {
		manualSyncRunning = false;
		if(syncService != null)
			syncService.stopSync();

		SharedPreferences.Editor edit = getPrefs().edit();
		edit.remove("manualSyncStarted");
		edit.commit();
	
		WidgetUpdater.scheduleUpdate(this, 500L);

		stopService(syncIntent);

		finish();
	}

	private void initViews() {
		setContentView(R.layout.sync);

		TextView titleView = (TextView) findViewById(R.id.title_big);
		// Layouts with a big title also have an icon to set. Others use the "screen" text view as
		// the title.
		if(titleView != null) {
			((ImageView) findViewById(R.id.icon_big)).setImageResource(R.drawable.sync);
		} else {
			titleView = (TextView) findViewById(R.id.screen);
		}
		titleView.setText(R.string.setup_import_sync);

		// Setup mode reuses the sync and cancel buttons as Back and Finish. Finish stays disabled
		// until syncDone.
		if(setupMode) {
			backButton = (Button) findViewById(R.id.sync);
			backButton.setText(R.string.back);
			SyncClickListener l5 = new SyncClickListener(this);
			backButton.setOnClickListener(l5);

			finishButton = (Button) findViewById(R.id.cancel);
			finishButton.setText(R.string.finish);
			CompleteSetupClickListener l6 = new CompleteSetupClickListener(this);
			finishButton.setOnClickListener(l6);

			if(syncDone) {
				// If getCursor has no rows after the sync, the button reads "Next" instead of
				// "Finish".
				if(getCursorCount() == 0) {
					finishButton.setText(R.string.next);
				}
				finishButton.setEnabled(true);
				backButton.setEnabled(false);
			} else {
				finishButton.setEnabled(false);
			}
		} else {
			// Outside setup, cancel starts disabled and is enabled by updateStatusViews while a
			// sync runs.
			syncButton = (Button) findViewById(R.id.sync);
			RetrySyncClickListener l3 = new RetrySyncClickListener(this);
			syncButton.setOnClickListener(l3);

			cancelButton = (Button) findViewById(R.id.cancel);
			cancelButton.setEnabled(false);
			RefreshClickListener l4 = new RefreshClickListener(this);
			cancelButton.setOnClickListener(l4);
		}

		lastSuccessSyncView = (TextView) findViewById(R.id.lastSuccessSyncDate);
		lastSyncView = (TextView) findViewById(R.id.lastSyncDate);
		lastSyncStatusView = (TextView) findViewById(R.id.lastSyncStatus);
		nextSyncView = (TextView) findViewById(R.id.nextSyncDate);
		syncStatusTable = (View) findViewById(R.id.syncStatusTable);
		syncStatusTable.setVisibility(showStatus ? View.VISIBLE : View.INVISIBLE);

		statusProgress[0] = (ProgressBar) findViewById(R.id.statusLoginProgress);
		statusProgress[1] = (ProgressBar) findViewById(R.id.statusSendProgress);
		statusProgress[2] = (ProgressBar) findViewById(R.id.statusReceiveProgress);
		statusTexts[0] = (TextView) findViewById(R.id.statusLoginText);
		statusTexts[1] = (TextView) findViewById(R.id.statusSendText);
		statusTexts[2] = (TextView) findViewById(R.id.statusReceiveText);
		statusChecks[0] = (ImageView) findViewById(R.id.statusLoginCheck);
		statusChecks[1] = (ImageView) findViewById(R.id.statusSendCheck);
		statusChecks[2] = (ImageView) findViewById(R.id.statusReceiveCheck);

		updateSyncInfo(true);
	}

	@Override
	public void onConfigurationChanged(Configuration cfg) {
		super.onConfigurationChanged(cfg);

		// Config changes are handled in place: views are re-inflated for the new layout, then
		// stage markers are redrawn from the service.
		initViews();
		updateStatusViews();
	}

	/**
	 * Fills the three date lines from the "p" preferences, where -1 means never. For example,
	 * lastSyncStatus 0 shows success, -2 canceled, -5 the version error and -1 "Error: " plus
	 * lastSyncError; any other code shows "?". Passing false shows the scheduled time even while
	 * the service is syncing.
	 */
	public final void updateSyncInfo(boolean syncing) {
		long lastSuccessSync = getPrefs().getLong("lastSuccessSync", -1);
		if(lastSuccessSync == -1) {
			lastSuccessSyncView.setText(R.string.never_synced);
		} else {
			lastSuccessSyncView.setText(getMediumDateFormat().format(new Date(lastSuccessSync)) + " " + getTimeFormat().format(new Date(lastSuccessSync)));
		}

		long lastSync = getPrefs().getLong("lastSync", -1);
		if(lastSync == -1) {
			lastSyncView.setText(R.string.never_synced);
			lastSyncStatusView.setText("");
		} else {
			lastSyncView.setText(getMediumDateFormat().format(new Date(lastSync)) + " " + getTimeFormat().format(new Date(lastSync)));
			int lastSyncStatus = getPrefs().getInt("lastSyncStatus", 0);
			if(lastSyncStatus == 0) {
				lastSyncStatusView.setText(R.string.success);
			} else if(lastSyncStatus == -2) {
				lastSyncStatusView.setText(R.string.canceled);
			} else if(lastSyncStatus == -5) {
				lastSyncStatusView.setText(R.string.sync_error_version_title);
			} else if(lastSyncStatus == -1) {
				String errorString = getResources().getString(R.string.error) + ": " + getPrefs().getString("lastSyncError", null);
				lastSyncStatusView.setText(errorString);
			} else {
				lastSyncStatusView.setText("?");
			}
		}
		if(syncService != null && syncService.isSyncing() && syncing) {
			nextSyncView.setText(R.string.syncing_now);
		} else {
			boolean globalEnabled = getDefaultPrefs().getBoolean("sync", false);
			if(!globalEnabled) {
				nextSyncView.setText(R.string.syncing_off);
			} else {
				long nextSync = getPrefs().getLong("nextSync", -1);
				// A missing next time reads as "off" even when the sync switch is on.
				if (nextSync == -1) {
					nextSyncView.setText(R.string.syncing_off);
				} else {
					nextSyncView.setText(getMediumDateFormat().format(new Date(nextSync)) + " " + getTimeFormat().format(new Date(nextSync)));
				}
			}
		}
	}

	/**
	 * Queues a widget update 5 minutes out and stores the start time under "manualSyncStarted". It
	 * then marks the sync running so Back can cancel it, starts the service, and posts a runnable
	 * that disables the buttons.
	 */
	public static void startManualSync(SyncActivity sa) {
		WidgetUpdater.scheduleUpdate(sa, 300000L); //5 minutes

		SharedPreferences.Editor edit = sa.getPrefs().edit();
		edit.putLong("manualSyncStarted", System.currentTimeMillis());
		edit.commit();

		sa.manualSyncRunning = true;
		sa.startService(sa.syncIntent);
		sa.handler8.post(new DisableButtonRunnable(sa));
	}

	/**
	 * Set when a sync starts and cleared when it ends, so Back cancels only a running sync.
	 */
	public final void setSyncing(boolean syncing) {
		manualSyncRunning = syncing;
	}

	public static Cursor getCursor(SyncActivity sa) {
		return sa.getCursor();
	}

	@Override
	public final void onStart2() {
	}

	public static void refresh(SyncActivity sa) {
		sa.updateStatusViews();
	}

	/**
	 * SyncProgressListener callbacks only post runnables to handler8; the view changes happen in
	 * those runnables.
	 */
	@Override
	public final void onFinish() {
		handler8.post(new SyncResetRunnable(this));
	}

	@Override
	public final void onProgress(int stage) {
		handler8.post(new SyncStartRunnable(this));
	}

	@Override
	public final void onProgressMessage(int status, String error) {
		// Stored before posting so the result runnable, or dialog 2, can read it.
		lastSyncError = error;

		handler8.post(new SyncResultRunnable(this, status));
	}

	/**
	 * While syncing, a stage below the current one shows a check, the current one a spinner and a
	 * trailing "...", and later stages a hidden spinner. For example, at stage 1 login is checked,
	 * "Send..." spins and receive is blank. currentStage must be 0 to 2, since it indexes the
	 * arrays.
	 */
	public final void updateStatusViews() {
		if(syncService != null && syncService.isSyncing()) {
			syncStatusTable.setVisibility(View.VISIBLE);
			showStatus = true;

			int currentStage = syncService.getSyncStage();
			for(int i=0; i<3; i++) {
				boolean currentOne = (i == currentStage);
				statusProgress[i].setVisibility(currentOne ? ProgressBar.VISIBLE : (i > currentStage ? ProgressBar.INVISIBLE : ProgressBar.GONE));
				statusChecks[i].setVisibility(i < currentStage ? ImageView.VISIBLE : ImageView.GONE);
				if(!currentOne) {
					removeDots(statusTexts[i]);
				}
			}
			if(cancelButton != null) {
				cancelButton.setEnabled(true);
			}

			String text = statusTexts[currentStage].getText().toString();
			if(!text.endsWith("...")) {
				statusTexts[currentStage].setText(text + "...");
			}
		} else {
			// After a sync, the stored status picks the icons. Status 0 forces stage 3, so all
			// three show checks. Otherwise the failed stage gets the cancel icon, earlier ones
			// checks and later ones stay hidden. For example, syncStage 1 gives a check on login,
			// cancel on send and nothing on receive.
			if(showStatus) {
				for(int i=0; i<3; i++) {
					statusProgress[i].setVisibility(ProgressBar.GONE);
					removeDots(statusTexts[i]);
				}

				int lastSyncStatus = getPrefs().getInt("lastSyncStatus", 0);
				int lastSyncStage = getPrefs().getInt("syncStage", 3);
				if(lastSyncStatus == 0) {
					lastSyncStage = 3;
				} 
				for(int i=0; i<3; i++) {
					statusChecks[i].setVisibility(i <= lastSyncStage ? ImageView.VISIBLE : ImageView.INVISIBLE);
					if(i == lastSyncStage) {
						statusChecks[i].setImageResource(R.drawable.cancel);
					} else {
						statusChecks[i].setImageResource(R.drawable.check);
					}
				}
			} else {
				syncStatusTable.setVisibility(View.INVISIBLE);
			}
		}
	}

	// Takes the trailing "..." that marks the active stage off a stage's text.
	private static void removeDots(TextView stage) {
		String text = stage.getText().toString();
		if(text.endsWith("...")) {
			stage.setText(text.substring(0, text.length() - 3));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 1: {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.sync_error_version_title);
				builder.setMessage(R.string.sync_error_version_text);
				builder.setPositiveButton(R.string.upgrade, new MarketOrLoginClickListener(this));
				builder.setNeutralButton(R.string.cancel, new FinishClickListener(this));
				dialog = builder.create();
				break;
			}
			case 2: {
				String msg = getResources().getText(R.string.sync_error_initial_text) + " " + lastSyncError;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.sync_error_initial_title);
				builder.setMessage(msg);
				builder.setPositiveButton(R.string.retry, new StartSyncClickListener(this));
				builder.setNeutralButton(R.string.cancel, new CloseClickListener(this));

				dialog = builder.create();
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back during a manual sync cancels it through applyNightMode instead of just leaving.
		if(keyCode == KeyEvent.KEYCODE_BACK && manualSyncRunning) {
			applyNightMode();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putBoolean("showStatus", showStatus);
		outState.putBoolean("setup", setupMode);
		outState.putBoolean("done", syncDone);
	}

	@Override
	protected void onDestroy() {
		// The listener is removed before unbinding, so the service does not call back into a
		// destroyed activity.
		if(syncService != null) {
			syncService.removeListener(this);
		}
		unbindService(connection);

		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 1 opens the preferences screen in onOptionsItemSelected.
		menu.add(Menu.NONE, 1, 0, R.string.settings).setIcon(android.R.drawable.ic_menu_preferences);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 1:
				Intent prefsIntent = new Intent(this, EditPreferences.class);
				startActivity(prefsIntent);
				return true;
			default:
				return true;
		}
	}
}
