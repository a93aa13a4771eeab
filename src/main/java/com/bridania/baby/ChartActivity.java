package com.bridania.baby;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import unnamed.ChartDataThread;
import unnamed.NextPageClickListener;
import unnamed.PreviousPageClickListener;
import unnamed.ShowSpinnerRunnable;

/**
 * Charts of all children together. The spinners choose the chart type (ChartDataThread.chartType)
 * and the period (0 week, 1 month, 2 year); the arrows page through the periods, currentSpan 0
 * being the current one. The charts are built on a ChartDataThread and shown by its
 * ChartUpdateRunnable.
 */
public class ChartActivity extends MyActivity implements AdapterView.OnItemSelectedListener {
	// The spinner is shown only when a build takes longer than this.
	private static final long SPINNER_DELAY = 300;

	public int currentSpan;
	public Handler handler2;
	// the amount unit (getAmountType), which the amount charts use
	public int periodType;
	public volatile boolean refreshing;
	public TextView dateText;
	public View chartView;
	public ViewGroup chartFrame;
	public ViewGroup.LayoutParams layoutParams;
	public View emptyView;
	public View progressLayout;

	private int chartType;
	private int period;
	private Spinner typeSpinner;
	private Spinner periodSpinner;
	private ChartDataThread thread;
	private Thread worker;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.charts);
		handler2 = new Handler();
		periodType = getAmountType();
		if (icicle != null) {
			chartType = icicle.getInt("chartType", 0);
			period = icicle.getInt("period", 0);
			currentSpan = icicle.getInt("currentSpan", 0);
		}

		dateText = (TextView) findViewById(R.id.chartDateText);
		chartFrame = (ViewGroup) findViewById(R.id.chartFrame);
		emptyView = findViewById(R.id.chartEmptyView);
		progressLayout = findViewById(R.id.chartProgressLayout);
		layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		findViewById(R.id.chartPrevButton).setOnClickListener(new PreviousPageClickListener(this));
		findViewById(R.id.chartNextButton).setOnClickListener(new NextPageClickListener(this));

		typeSpinner = (Spinner) findViewById(R.id.chartTypeSpinner);
		typeSpinner.setAdapter(spinnerAdapter(R.array.chart_types));
		typeSpinner.setSelection(chartType);
		typeSpinner.setOnItemSelectedListener(this);
		periodSpinner = (Spinner) findViewById(R.id.chartPeriodSpinner);
		periodSpinner.setAdapter(spinnerAdapter(R.array.chart_periods));
		periodSpinner.setSelection(period);
		periodSpinner.setOnItemSelectedListener(this);

		// The worker reads the children cursor; it is opened here, on the UI thread.
		getCursor();
		thread = new ChartDataThread(this);
		worker = new Thread(thread);
		worker.start();
		applyNightMode();
	}

	private ArrayAdapter<CharSequence> spinnerAdapter(int arrayId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The unit may have been switched on an amount screen meanwhile.
		int unit = getAmountType();
		if (unit != periodType) {
			periodType = unit;
			if (chartType == 6 || chartType == 9) {
				applyNightMode();
			}
		}
	}

	/**
	 * Rebuilds the chart for the chosen type, period and currentSpan. The spinner shows if the
	 * build is not done within SPINNER_DELAY.
	 */
	public void applyNightMode() {
		refreshing = true;
		handler2.postDelayed(new ShowSpinnerRunnable(this), SPINNER_DELAY);
		synchronized (thread.lock) {
			thread.chartType = chartType;
			thread.period = period;
			thread.offset = currentSpan;
			thread.requested = true;
			thread.lock.notify();
		}
	}

	// A new chart type keeps the period shown; a new period starts again at the current one.
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (parent == typeSpinner && position != chartType) {
			chartType = position;
			applyNightMode();
		} else if (parent == periodSpinner && position != period) {
			period = position;
			currentSpan = 0;
			applyNightMode();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Do nothing
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("chartType", chartType);
		outState.putInt("period", period);
		outState.putInt("currentSpan", currentSpan);
	}

	@Override
	protected void onDestroy() {
		// The worker leaves its wait on the interrupt and then sees running cleared. A build under
		// way is let finish first, as it reads the children cursor closed below.
		thread.running = false;
		worker.interrupt();
		try {
			worker.join(1000);
		} catch (InterruptedException e) {
			// Close anyway
		}
		super.onDestroy();
	}
}
