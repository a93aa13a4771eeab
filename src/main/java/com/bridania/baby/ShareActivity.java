package com.bridania.baby;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;

import unnamed.ChildRowAdapter;
import unnamed.DateUtils2;
import unnamed.EventRow;
import unnamed.ShareChoiceSelectedListener;
import unnamed.ShareEmailClickListener;
import unnamed.ShareFilterSelectedListener;
import unnamed.ShareNextPageListener;
import unnamed.SharePreviousPageListener;

/**
 * Sends a report of one child's entries by e-mail: the period spinner picks a week, a month or a
 * year, the arrows page through them (dateSpan 0 being the current one), and the send button has
 * an ActivityExporter write the entries from startDate to endDate as an HTML page or a CSV file
 * and share it.
 */
public class ShareActivity extends MyActivity {
	// 0 week, 1 month, 2 year
	public int period;
	public int dateSpan;
	// the period shown: startDate inclusive, endDate exclusive
	public Calendar startDate;
	public Calendar endDate;
	public long childUuidLeast;
	public long childUuidMost;
	public String childName;
	public ProgressDialog progressDialog;
	// 0 HTML, 1 CSV
	public Spinner formatSpinner;
	// set while an export is under way, until its file is handed over
	public boolean cancelRequested;
	public Thread loadThread;
	// the export posts its results here
	public Handler handler4;
	public String[] unitLabels;
	private TextView dateText;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.share);
		((TextView) findViewById(R.id.title_big)).setText(R.string.top_email);
		((ImageView) findViewById(R.id.icon_big)).setImageResource(R.drawable.email_2);
		unitLabels = getResources().getStringArray(R.array.medUnitsLabels);
		handler4 = new Handler();

		// the child of the screen that opened this one is chosen first
		ChildRowAdapter children = new ChildRowAdapter(getCursor(), this, 25, true, false, true);
		Spinner childSpinner = (Spinner) findViewById(R.id.shareChildSpinner);
		childSpinner.setAdapter(children);
		int position = children.findPosition(getIntent().getLongExtra("childUuidLeast", -1),
				getIntent().getLongExtra("childUuidMost", -1));
		if (!children.rows.isEmpty()) {
			position = Math.max(position, 0);
			EventRow row = (EventRow) children.rows.get(position);
			childUuidLeast = row.uuidLeast;
			childUuidMost = row.uuidMost;
			childName = row.type;
			childSpinner.setSelection(position);
		}
		childSpinner.setOnItemSelectedListener(new ShareFilterSelectedListener(this, children));

		Spinner periodSpinner = (Spinner) findViewById(R.id.sharePeriodSpinner);
		periodSpinner.setAdapter(spinnerAdapter(R.array.share_periods));
		periodSpinner.setOnItemSelectedListener(new ShareChoiceSelectedListener(this));
		formatSpinner = (Spinner) findViewById(R.id.shareFormatSpinner);
		formatSpinner.setAdapter(spinnerAdapter(R.array.share_formats));

		dateText = (TextView) findViewById(R.id.shareDateText);
		findViewById(R.id.sharePrevButton).setOnClickListener(new SharePreviousPageListener(this));
		findViewById(R.id.shareNextButton).setOnClickListener(new ShareNextPageListener(this));
		findViewById(R.id.shareSendButton).setOnClickListener(new ShareEmailClickListener(this));
		applyNightMode();
	}

	private ArrayAdapter<CharSequence> spinnerAdapter(int arrayId) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, arrayId,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return adapter;
	}

	/**
	 * Sets startDate and endDate to the period dateSpan periods from the current one (the week
	 * starting on the locale's first day, the month or the year) and shows its first and last day.
	 */
	public void applyNightMode() {
		startDate = Calendar.getInstance();
		if (period == 0) {
			startDate.setTimeInMillis(DateUtils2.startOfWeekMillis(startDate));
			startDate.add(Calendar.DATE, 7 * dateSpan);
		} else {
			startDate.setTimeInMillis(DateUtils2.startOfDayMillis(startDate.getTimeInMillis()));
			startDate.set(Calendar.DAY_OF_MONTH, 1);
			if (period == 1) {
				startDate.add(Calendar.MONTH, dateSpan);
			} else {
				startDate.set(Calendar.MONTH, Calendar.JANUARY);
				startDate.add(Calendar.YEAR, dateSpan);
			}
		}
		endDate = (Calendar) startDate.clone();
		endDate.add(period == 0 ? Calendar.DATE : period == 1 ? Calendar.MONTH : Calendar.YEAR,
				period == 0 ? 7 : 1);
		Calendar lastDay = (Calendar) endDate.clone();
		lastDay.add(Calendar.DATE, -1);
		dateText.setText(getMediumDateFormat().format(startDate.getTime()) + " - "
				+ getMediumDateFormat().format(lastDay.getTime()));
	}

	// The progress dialog was cancelled: the export stops before its file is shared.
	public void buildDeviceInfo() {
		if (loadThread != null) {
			loadThread.interrupt();
		}
	}

	@Override
	protected void onDestroy() {
		buildDeviceInfo();
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroy();
	}
}
