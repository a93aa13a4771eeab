package com.bridania.baby;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import unnamed.BabyTrackerDatabase;
import unnamed.StartDialogRunnable;
import unnamed.UpgradeTask;

/**
 * Upgrades the database when the app's version is newer than the stored one, then routes: to the
 * import from the trial edition or the first-child setup while there is no child, to the tips
 * after a first setup or an upgrade, else to the home screen.
 */
public class StartActivity extends Activity
{
	public SharedPreferences sharedPrefs;
	public int versionCode;
	public boolean upgrading;
	public ProgressDialog progressDialog;
	public Handler handler5;
	public Runnable startRunnable = new StartDialogRunnable(this);

	private boolean importOffered;
	private boolean setupShown;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sharedPrefs = getSharedPreferences("p", MODE_PRIVATE);
		if (!sharedPrefs.contains("installDt"))
		{
			sharedPrefs.edit().putLong("installDt", System.currentTimeMillis()).commit();
		}
		try
		{
			versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			versionCode = 0;
		}
		if (savedInstanceState != null)
		{
			return;
		}
		if (sharedPrefs.getInt("version", 0) < versionCode)
		{
			upgrading = true;
			handler5 = new Handler();
			new UpgradeTask(this).execute();
		}
		else
		{
			routeToNextScreen(false);
		}
	}

	/**
	 * Opens the database, which upgrades it to the current schema; safe to call more than once.
	 */
	public void migrateDatabase()
	{
		try
		{
			BabyTrackerDatabase.getInstance(getApplicationContext());
		}
		catch (SQLiteException e)
		{
			MyActivity.openError = e;
		}
	}

	public void routeToNextScreen(boolean upgraded)
	{
		migrateDatabase();
		if (!BabyTrackerDatabase.getInstance(getApplicationContext()).isOpen())
		{
			// a database that can't be opened: the home screen shows why in dialog 12
			startActivity(new Intent(this, Main4.class));
			finish();
			return;
		}
		Cursor children = BabyTrackerDatabase.getInstance(getApplicationContext()).getChildrenOrdered();
		int count = children.getCount();
		children.close();
		if (count == 0)
		{
			if (!importOffered && hasTrialData())
			{
				importOffered = true;
				startActivityForResult(new Intent(this, ImportTrialActivity.class), 0);
			}
			else if (!setupShown)
			{
				setupShown = true;
				startActivityForResult(new Intent(this, AddChildSetupActivity.class), 0);
			}
			else
			{
				// the setup was left without a child
				finish();
			}
			return;
		}
		if (upgraded)
		{
			Intent tips = new Intent(this, TipsActivity.class);
			tips.putExtra("title", R.string.tips_title);
			tips.putExtra("html", R.raw.tips);
			startActivity(tips);
		}
		else
		{
			startActivity(new Intent(this, Main4.class));
		}
		finish();
	}

	// the trial edition's provider answers with its children
	private boolean hasTrialData()
	{
		Cursor c = getContentResolver().query(Uri.parse("content://com.bridania.baby/child"), null, null, null, null);
		if (c == null)
		{
			return false;
		}
		boolean found = c.getCount() > 0;
		c.close();
		return found;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// a first child was just set up or imported: the tips come next
		routeToNextScreen(true);
	}
}
