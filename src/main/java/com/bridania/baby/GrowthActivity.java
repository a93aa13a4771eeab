package com.bridania.baby;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import unnamed.DaySummary;
import unnamed.TimeEntry;

/**
 * The selected child's growth overview: one row per measurement, newest first, with the child's
 * age and the weight, height and head circumference as GrowthEntryActivity shows them. A row
 * opens its GrowthEntryActivity, "+" a new one.
 */
public class GrowthActivity extends MultipleChildListActivity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	// DaySummary rows from database.getChildSummaries
	private ArrayList summaries = new ArrayList();
	private GrowthAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		initChildList(savedInstanceState, R.layout.other);

		adapter = new GrowthAdapter();
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);

		TextView title = (TextView) findViewById(R.id.title_big);
		title.setText(R.string.top_growth);
		if (!isNightMode())
		{
			title.setTextColor(Color.WHITE);
			findViewById(R.id.titleBar).setBackgroundResource(R.drawable.blue_gradient);
		}
		((ImageView) findViewById(R.id.icon_big)).setImageResource(R.drawable.growth);

		Button button = (Button) findViewById(R.id.button);
		button.setVisibility(View.VISIBLE);
		button.setText("+");
		button.setOnClickListener(this);
	}

	// also runs on every resume, so a measurement saved in GrowthEntryActivity shows on return
	@Override
	protected void onChildChanged()
	{
		summaries = database.getChildSummaries(childUuidLeast, childUuidMost, getResources(), false);
		adapter.notifyDataSetChanged();
	}

	// "+": a new measurement for the selected child
	@Override
	public void onClick(View v)
	{
		Intent i = new Intent(this, GrowthEntryActivity.class);
		i.putExtra("new", true);
		i.putExtra("childUuidLeast", childUuidLeast);
		i.putExtra("childUuidMost", childUuidMost);
		startActivityForResult(i, 0);
	}

	// the weight row stands for its measurement; GrowthEntryActivity loads the other two by time
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id)
	{
		DaySummary summary = (DaySummary) summaries.get(position);
		Intent i = new Intent(this, GrowthEntryActivity.class);
		i.setAction(Intent.ACTION_EDIT);
		i.putExtra("id", summary.weightEntry.rowId);
		startActivityForResult(i, 0);
	}

	// a value never picked is stored as 0 and shows as "-"
	private static Float value(TimeEntry e)
	{
		return e.weight == 0 ? null : Float.valueOf(e.weight);
	}

	private String row(int label, String value)
	{
		return getString(R.string.growth_value, getString(label), value);
	}

	private class GrowthAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return summaries.size();
		}

		@Override
		public Object getItem(int position)
		{
			return summaries.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return ((DaySummary) summaries.get(position)).weightEntry.rowId;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent)
		{
			if (v == null)
			{
				v = getLayoutInflater().inflate(R.layout.growth_row, parent, false);
			}
			DaySummary s = (DaySummary) summaries.get(position);
			GrowthActivity a = GrowthActivity.this;
			((TextView) v.findViewById(R.id.text1)).setText(getDateFormat().format(s.weightEntry.startTime)
					+ "  " + getString(R.string.growth_age, s.ageLabel));
			((TextView) v.findViewById(R.id.weightText)).setText(row(R.string.weight_label,
					GrowthEntryActivity.formatWeight(a, value(s.weightEntry), s.weightEntry.status, R.string.growth_text, R.string.growth_weight_text)));
			((TextView) v.findViewById(R.id.heightText)).setText(row(R.string.height_label,
					GrowthEntryActivity.formatHeight(a, value(s.heightEntry), s.heightEntry.status, R.string.growth_text)));
			((TextView) v.findViewById(R.id.headText)).setText(row(R.string.head_label,
					GrowthEntryActivity.formatHead(a, value(s.headEntry), s.headEntry.status, R.string.growth_text)));
			return v;
		}
	}
}
