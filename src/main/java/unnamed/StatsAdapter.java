/*
 * Turns a list of DayStats objects into list rows, one per statistic type, each with a colored
 * header and a table of label and value rows. setItems swaps in the list and moveItem reorders it,
 * both refreshing the view through notifyDataSetChanged. getView picks the header resources by the
 * item's type from three parallel arrays, then fills the table with rows from addStatRow, using
 * single-day or per-day wording by the item's dayCount. The last row added for a type gets extra
 * bottom padding.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bridania.baby.MyActivity;
import com.bridania.baby.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class StatsAdapter extends BaseAdapter {
	private ArrayList items;
	private LayoutInflater inflater;
	private Context context;
	private int largePadding, smallPadding;

	/**
	 * The three arrays are indexed directly by DayStats.type, so their slots must stay aligned
	 * with the cases in getView: 1 sleep, 2 diapers, 3 bottles, 4 nursing, 5 other, 6 medicine and
	 * 8 pumping, with 0 in slots 0 and 7.
	 */
	private static final int[] typeIcons = {0, R.drawable.nap_1, R.drawable.diaper, R.drawable.bottle, R.drawable.nursing,
		R.drawable.other, R.drawable.rx, 0, R.drawable.pump};

	private static final int[] typeTitles = {0, R.string.top_nap, R.string.diapers, R.string.bottles,
		R.string.nursing, R.string.top_other, R.string.top_med, 0, R.string.pumping};

	/**
	 * Pumping reuses the nursing header's blue gradient.
	 */
	private static final int[] typeBackgrounds = {0, R.drawable.gray_gradient, R.drawable.brown_gradient,
		R.drawable.orange_gradient, R.drawable.blue_gradient, R.drawable.purple_gradient, R.drawable.red_gradient, 0,
		R.drawable.blue_gradient};

	/**
	 * Both paddings are converted from dp to pixels once here; smallPadding indents top-level rows
	 * and pads value cells, largePadding indents the sub-rows beneath them.
	 */
	public StatsAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		smallPadding = MyActivity.dpToPx(context.getResources(), 10);
		largePadding = MyActivity.dpToPx(context.getResources(), 20);
	}

	/**
	 * The list is kept by reference, so moveItem edits the caller's own list and later changes by
	 * the caller show on the next redraw.
	 */
	public final void setItems(ArrayList items) {
		this.items = items;
		notifyDataSetChanged();
	}

	public final void moveItem(int from, int to) {
		if(items.size() < from || items.size() < to)
			return;
		// Removing before inserting makes to an index into the shortened list; for example, moving
		// 0 to 2 in [A, B, C] gives [B, C] and then [B, C, A].
		DayStats moved = (DayStats) items.remove(from);
		items.add(to, moved);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		// A null list before the first setItems counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public final Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public final long getItemId(int position) {
		// Each item reports id 0; the result of the get call is discarded.
		if(items != null)
			items.get(position);
		return 0;
	}

	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		DayStats ds = (DayStats) items.get(position);
		// A recycled row is reused as it is; its old table rows are cleared below before new ones
		// are added.
		if(view == null)
			view = inflater.inflate(R.layout.stat_row, null);

		View header = view.findViewById(R.id.header);
		TextView typeLabel = (TextView) view.findViewById(R.id.typeLabel);
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		TableLayout table = (TableLayout) view.findViewById(R.id.table);

		header.setBackgroundResource(typeBackgrounds[ds.type]);
		typeLabel.setText(typeTitles[ds.type]);
		// Only the sleep header uses black text, over its gray gradient; all others use white.
		if(ds.type == 1)
			typeLabel.setTextColor(Color.BLACK);
		else typeLabel.setTextColor(Color.WHITE);
		icon.setImageResource(typeIcons[ds.type]);

		// The recycled view may have shown an item of another type, so every earlier row must go
		// before new ones are added.
		table.removeViewsInLayout(0, table.getChildCount());
		// Tracks the last row added so its bottom padding can be set after the case; each case
		// first assigns it from its opening row, so it is not null when setPadding runs.
		TableRow bottom = null;

		// A dayCount of 0 marks a single-day range, which swaps per-day labels for single-day ones
		// and drops rows that only mean something averaged over several days.
		boolean isToday = ds.dayCount == 0;
		Resources res = context.getResources();
		switch(ds.type) {
		case 1: // sleep
			bottom = addStatRow(table, res.getString(R.string.stats_total_sleep),
					DateUtils2.formatDurationText(res, ds.totalSleep), false, smallPadding);
			// Detail rows appear only when some sleep was recorded; with a zero total only the
			// total row is shown.
			if(ds.totalSleep > 0) {
				// With night sleep split out, multi-day ranges also show total sleep per day, and
				// every range shows night sleep.
				if(ds.separateNightSleep) {
					if(!isToday)
						addStatRow(table, res.getString(R.string.stats_s_total_time_per_day),
							DateUtils2.formatDurationText(res, ds.sleepPerDay), false, smallPadding);
					addStatRow(table, res.getString(isToday ? R.string.stats_ns_time_single_day : R.string.stats_ns_time_per_day),
							DateUtils2.formatDurationText(res, ds.nightSleepPerDay), false, smallPadding);
				}
				addStatRow(table, res.getString(isToday ? R.string.stats_nap_time_single_day : R.string.stats_nap_time_per_day),
						DateUtils2.formatDurationText(res, ds.napTimePerDay), false, smallPadding);
				addStatRow(table, res.getString(R.string.stats_avg_nap_len),
						DateUtils2.formatDurationText(res, ds.avgNapLength), false, smallPadding);
				if(!ds.noTimeBetween)
					addStatRow(table, res.getString(R.string.stats_avg_time_between),
						DateUtils2.formatDurationText(res, ds.avgTimeBetween), false, smallPadding);
				bottom = addStatRow(table, res.getString(R.string.stats_longest_nap),
						DateUtils2.formatDurationText(res, ds.longestSleep), false, smallPadding);
			}
			bottom.setPadding(0, 0, 0, smallPadding);
			break;
		case 2: // diapers
			bottom = addStatRow(table, res.getString(R.string.stats_total_diapers),
					MyActivity.oneDecimalFormat.format(ds.diaperTotal), false, smallPadding);
			if(ds.diaperTotal > 0) {
				// A single day shows raw pee and poop counts, while longer ranges show the diaper,
				// pee and poop rates per day.
				if(isToday) {
					addStatRow(table, res.getString(R.string.stats_pee_single_day),
							MyActivity.oneDecimalFormat.format(ds.peeCount), false, smallPadding);
					bottom = addStatRow(table, res.getString(R.string.stats_poop_single_day),
							MyActivity.oneDecimalFormat.format(ds.poopCount), false, smallPadding);
				} else {
					addStatRow(table, res.getString(R.string.stats_diapers_per_day),
							MyActivity.oneDecimalFormat.format(ds.diapersPerDay), false, smallPadding);
					addStatRow(table, res.getString(R.string.stats_pee_per_day),
							MyActivity.oneDecimalFormat.format(ds.peePerDay), false, smallPadding);
					bottom = addStatRow(table, res.getString(R.string.stats_poop_per_day),
							MyActivity.oneDecimalFormat.format(ds.poopPerDay), false, smallPadding);
				}
			}
			bottom.setPadding(0, 0, 0, smallPadding);
			break;
		case 3: // bottles
			bottom = addStatRow(table, res.getString(R.string.stats_total_bottles),
					MyActivity.oneDecimalFormat.format(ds.bottleCount), false, smallPadding);
			if(ds.bottleCount > 0) {
				// Amount rows append unitSuffix, which DayStats starts as an empty string.
				addStatRow(table, res.getString(R.string.stats_total_bottle_amt),
					MyActivity.oneDecimalFormat.format(ds.bottleTotalAmount) + ds.unitSuffix, false, smallPadding);
				addStatRow(table, res.getString(R.string.stats_bottle_avg_feeding_time),
					DateUtils2.formatDurationText(res, ds.bottleAvgFeedingTime), false, smallPadding);
				if(!isToday)
					addStatRow(table, res.getString(R.string.stats_bottle_avg_feeding_time_per_day),
							DateUtils2.formatDurationText(res, ds.feedingTimePerDay), false, smallPadding);
				addStatRow(table, res.getString(R.string.stats_bottle_total_feeding_time),
						DateUtils2.formatDurationText(res, ds.bottleFeedingTime), false, smallPadding);
				addStatRow(table, res.getString(R.string.stats_biggest_bottle),
						MyActivity.oneDecimalFormat.format(ds.biggestBottle) + ds.unitSuffix, false, smallPadding);
				bottom = addStatRow(table, res.getString(R.string.stats_bottle_avg_amt),
						MyActivity.oneDecimalFormat.format(ds.bottleAvgAmt) + ds.unitSuffix, false, smallPadding);
				// On multi-day ranges the per-day amount row becomes the last row and takes the
				// bottom padding.
				if(!isToday)
					bottom = addStatRow(table, res.getString(R.string.stats_bottle_avg_amt_per_day),
						MyActivity.oneDecimalFormat.format(ds.bottleAmountPerDay) + ds.unitSuffix, false, smallPadding);
			}
			bottom.setPadding(0, 0, 0, smallPadding);
			break;
		case 4: // nursing
			bottom = addStatRow(table, res.getString(R.string.stats_total_nursing),
					MyActivity.oneDecimalFormat.format(ds.nursingCount), false, smallPadding);
			if(ds.nursingCount > 0) {
				addStatRow(table, res.getString(R.string.stats_total_nursing_time),
					DateUtils2.formatDurationText(res, ds.nursingTime), false, smallPadding);
				// Averages are listed only with at least two sessions, and their per-day form only
				// for multi-day ranges.
				if(ds.nursingCount > 1) {
					bottom = addStatRow(table, res.getString(R.string.stats_nursing_avg_feeding_time),
							DateUtils2.formatDurationText(res, ds.nursingAvgTime), false, smallPadding);
					if(ds.dayCount != 0)
						bottom = addStatRow(table, res.getString(R.string.stats_nursing_avg_feeding_time_per_day),
							DateUtils2.formatDurationText(res, ds.nursingTimePerDay), false, smallPadding);
				}
				// The side split is skipped when no nursing time was recorded; a leftPercent of
				// 0.625 becomes 62.5 before formatting.
				if(ds.nursingTime != 0)
					bottom = addStatRow(table, res.getString(R.string.stats_nursing_percentage),
							MyActivity.oneDecimalFormat.format(ds.leftPercent * 100) + " % / "
							+ MyActivity.oneDecimalFormat.format(ds.rightPercent * 100) + " %", false, smallPadding);
			}
			bottom.setPadding(0, 0, 0, smallPadding);
			break;
		case 5: // other
			boolean any = false;
			// Entries come in HashMap order, which is unspecified, so rows are not sorted in any
			// set way.
			if(!ds.otherEntries.isEmpty())
				for(Iterator i = ds.otherEntries.values().iterator(); i.hasNext(); ) {
					AppUsage au = (AppUsage) i.next();
					// Entries without an icon string are skipped; the icon string serves as the
					// bold header label, with the visit count beside it.
					if(au.icon != null) {
						bottom = addStatRow(table, au.icon, Integer.toString(au.visits), true, smallPadding);
						// Tracked entries list total and average time as indented sub-rows plus,
						// for multi-day ranges, a per-day time taken from share; untracked ones
						// show share as a per-day count instead.
						if(au.tracked) {
							addStatRow(table, res.getString(R.string.stats_other_time),
								DateUtils2.formatDurationText(res, au.totalTime), false, largePadding);
							bottom = addStatRow(table, res.getString(R.string.stats_other_avg_time),
									DateUtils2.formatDurationText(res, au.averageTime), false, largePadding);
							if(!isToday)
								bottom = addStatRow(table, res.getString(R.string.stats_other_avg_time_per_day),
										DateUtils2.formatDurationText(res, (long) au.share), false, largePadding);
						} else if(!isToday)
							bottom = addStatRow(table, res.getString(R.string.stats_other_avg_count_per_day),
									MyActivity.oneDecimalFormat.format(au.share), false, largePadding);
						any = true;
					}
				}
			// The None row keeps bottom non-null when no entry had an icon.
			if(!any)
				bottom = addStatRow(table, "None", "", false, smallPadding);
			bottom.setPadding(0, 0, 0, smallPadding);
			break;
		case 6: // medicine
			// any is declared in the case 5 code, but its scope is the whole switch block, so this
			// case reuses it after reassigning it.
			any = false;
			if(!ds.medEntries.isEmpty())
				for(Iterator i = ds.medEntries.values().iterator(); i.hasNext(); ) {
					AppUsage au = (AppUsage) i.next();
					if(au.icon != null) {
						bottom = addStatRow(table, au.icon, Integer.toString(au.visits), true, smallPadding);
						// Medicine entries get only the per-day count sub-row, and only on
						// multi-day ranges.
						if(!isToday)
							bottom = addStatRow(table, res.getString(R.string.stats_other_avg_count_per_day),
									MyActivity.oneDecimalFormat.format(au.share), false, largePadding);
						any = true;
					}
				}
			if(!any)
				bottom = addStatRow(table, "None", "", false, smallPadding);
			bottom.setPadding(0, 0, 0, smallPadding);
			break;
		case 8: // pumping
			bottom = addStatRow(table, res.getString(R.string.stats_total_pumping),
					MyActivity.oneDecimalFormat.format(ds.pumpingCount), false, smallPadding);
			// Totals always list left and right sub-rows; averages need at least two sessions, and
			// per-day figures also need a multi-day range.
			if(ds.pumpingCount > 0) {
				addStatRow(table, res.getString(R.string.stats_total_pumping_time),
					DateUtils2.formatDurationText(res, ds.pumpingTime), false, smallPadding);
				addStatRow(table, res.getString(R.string.stats_total_pumping_amt),
					MyActivity.oneDecimalFormat.format(ds.pumpingTotal) + ds.unitSuffix, false, smallPadding);
				addStatRow(table, AppUtil.capitalize(res.getString(R.string.left)),
					MyActivity.oneDecimalFormat.format(ds.leftPumpTotal) + ds.unitSuffix, false, largePadding);
				bottom = addStatRow(table, AppUtil.capitalize(res.getString(R.string.right)),
						MyActivity.oneDecimalFormat.format(ds.rightPumpTotal) + ds.unitSuffix, false, largePadding);
				if(ds.pumpingCount > 1) {
					addStatRow(table, res.getString(R.string.stats_pumping_avg_time),
						DateUtils2.formatDurationText(res, ds.pumpingAvgTime), false, smallPadding);
					if(ds.dayCount != 0)
						addStatRow(table, res.getString(R.string.stats_pumping_avg_time_per_day),
							DateUtils2.formatDurationText(res, ds.pumpingTimePerDay), false, smallPadding);
					addStatRow(table, res.getString(R.string.stats_pumping_avg_amt),
						MyActivity.oneDecimalFormat.format(ds.pumpingAvgAmount) + ds.unitSuffix, false, smallPadding);
					addStatRow(table, AppUtil.capitalize(res.getString(R.string.left)),
						MyActivity.oneDecimalFormat.format(ds.leftPumpAvg) + ds.unitSuffix, false, largePadding);
					bottom = addStatRow(table, AppUtil.capitalize(res.getString(R.string.right)),
							MyActivity.oneDecimalFormat.format(ds.rightPumpAvg) + ds.unitSuffix, false, largePadding);
					if(ds.dayCount != 0) {
						addStatRow(table, res.getString(R.string.stats_pumping_avg_amt_per_day),
							MyActivity.oneDecimalFormat.format(ds.pumpingPerDay) + ds.unitSuffix,
							false, smallPadding);
						addStatRow(table, AppUtil.capitalize(res.getString(R.string.left)),
							MyActivity.oneDecimalFormat.format(ds.leftPumpPerDay) + ds.unitSuffix,
							false, largePadding);
						bottom = addStatRow(table, AppUtil.capitalize(res.getString(R.string.right)),
							MyActivity.oneDecimalFormat.format(ds.rightPumpPerDay) + ds.unitSuffix,
							false, largePadding);
					}
				}
			}
			bottom.setPadding(0, 0, 0, smallPadding);
			break;
		}

		return view;
	}

	/**
	 * Builds a two-cell row and appends it to the table: the label is left-indented by padding and
	 * the value is right-aligned with smallPadding after it, both in black. Both cells have weight
	 * 1, so any leftover width is shared equally between them. When bold is set, a bold span
	 * covers the whole text of both cells. The row is returned so the caller can change its bottom
	 * padding.
	 */
	private TableRow addStatRow(TableLayout table, String name, String value, boolean bold, int padding) {
		TableRow tr = new TableRow(context);
		table.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT));

		TextView label = new TextView(context);
		label.setTextColor(Color.BLACK);
		CharSequence labelText;
		if(bold) {
			SpannableString styled = new SpannableString(name);
			styled.setSpan(new StyleSpan(Typeface.BOLD), 0, styled.length(), 0);
			labelText = styled;
		} else labelText = name;
		label.setText(labelText);
		label.setPadding(padding, 0, 0, 0);
		TableRow.LayoutParams tcLayo = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tcLayo.weight = 1;
		tr.addView(label, tcLayo);

		TextView num = new TextView(context);
		num.setTextColor(Color.BLACK);
		if(bold) {
			SpannableString styled = new SpannableString(value);
			styled.setSpan(new StyleSpan(Typeface.BOLD), 0, styled.length(), 0);
			num.setText(styled);
		} else num.setText(value);
		num.setPadding(0, 0, smallPadding, 0);
		num.setGravity(Gravity.RIGHT);
		TableRow.LayoutParams tcLayo2 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tcLayo2.weight = 1;
		tr.addView(num, tcLayo2);

		return tr;
	}
}
