package com.bridania.baby.widget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import com.bridania.baby.MyActivity;
import com.bridania.baby.R;

import unnamed.ChildRowAdapter;
import unnamed.EventRow;
import unnamed.WidgetConfigSelectionListener;
import unnamed.WidgetUpdater;

/**
 * Opened by the home screen when a widget is placed: the child chosen here is stored for the
 * widget id as "widgetL<id>"/"widgetM<id>" in "p", where WidgetUpdater reads it, and the
 * widget's first views are pushed.
 */
public class WidgetConfigActivity extends MyActivity implements View.OnClickListener
{
	public long selectedUuidLeast = -1;
	public long selectedUuidMost = -1;
	private int appWidgetId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// backing out leaves no widget
		setResult(RESULT_CANCELED);
		appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
		{
			finish();
			return;
		}
		setContentView(R.layout.widget_config);

		ChildRowAdapter adapter = new ChildRowAdapter(getCursor(), this, 25, true, false, true);
		// the spinner shows the first child until another is chosen
		if (!adapter.rows.isEmpty())
		{
			EventRow first = (EventRow) adapter.rows.get(0);
			selectedUuidLeast = first.uuidLeast;
			selectedUuidMost = first.uuidMost;
		}
		Spinner spinner = (Spinner) findViewById(R.id.childSpinner);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new WidgetConfigSelectionListener(this, adapter));
		findViewById(R.id.okButton).setOnClickListener(this);
	}

	// OK: bind the widget to the child, show it and return its id
	@Override
	public void onClick(View v)
	{
		prefs.edit()
				.putLong("widgetL" + appWidgetId, selectedUuidLeast)
				.putLong("widgetM" + appWidgetId, selectedUuidMost)
				.commit();
		AppWidgetManager.getInstance(this).updateAppWidget(appWidgetId,
				WidgetUpdater.buildViews(this, database, prefs, defaultPrefs, selectedUuidLeast, selectedUuidMost));
		WidgetUpdater.scheduleUpdate(this);
		setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
		finish();
	}
}
