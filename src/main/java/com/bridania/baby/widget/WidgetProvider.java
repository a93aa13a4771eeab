package com.bridania.baby.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import unnamed.BabyTrackerDatabase;
import unnamed.WidgetUpdater;

/**
 * The home-screen widget. On the system's update and on the app's own
 * "com.bridania.baby.ACTION_WIDGET_UPDATE" alarm, WidgetUpdater rebuilds every placed widget;
 * while any is placed, the next update is scheduled.
 */
public class WidgetProvider extends AppWidgetProvider
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if ("com.bridania.baby.ACTION_WIDGET_UPDATE".equals(intent.getAction()))
		{
			updateAll(context);
		}
		else
		{
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		updateAll(context);
	}

	private static void updateAll(Context context)
	{
		BabyTrackerDatabase db = BabyTrackerDatabase.getInstance(context);
		if (WidgetUpdater.updateAllWidgets(context, db, context.getApplicationContext().getSharedPreferences("p", Context.MODE_PRIVATE),
				PreferenceManager.getDefaultSharedPreferences(context)))
		{
			WidgetUpdater.scheduleUpdate(context);
		}
	}
}
