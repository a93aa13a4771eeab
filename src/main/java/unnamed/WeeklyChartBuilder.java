/*
 * Builds a line chart of hours or amount per day with three series: left, right and their per-date
 * total. populateChart sorts each usable row of one range query into its side's open day or week
 * bucket. At a period boundary it splits both the row's time and its amount, carrying the rest
 * into the next bucket. Closed buckets are divided by their day counts, and createView and hasData
 * read what populateChart stores, so it runs first.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;

import com.bridania.baby.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeMap;

import org.achartengine.GraphicalView;

public final class WeeklyChartBuilder extends BaseChart {
	private ChartRenderer renderer;
	private Dataset dataset;
	private boolean empty;
	private String dateFormat;

	// true when at least one event was charted
	@Override
	public final boolean hasData() {
		return !empty;
	}

	/**
	 * mode 9 charts amount per day and any other mode hours per day; t 2 groups by week and other
	 * values by day; a metric unitType converts amounts to ml.
	 */
	public final void populateChart(BabyTrackerDatabase db, Calendar start, Calendar end, int mode, int t, int unitType, Resources resources) {
		Cursor fc = db.getTypeEventsInRange(start, end, 2147483612L, 2147483612L);

		double increment = 1.0;
		if (t == 2) {
			increment = 7.0;
		}

		// Series names in dataset order: left, right, then their total.
		String[] subTitles = { AppUtil.capitalize(resources.getString(R.string.left)), AppUtil.capitalize(resources.getString(R.string.right)), AppUtil.capitalize(resources.getString(R.string.both)) };
		List<Date[]> x = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();

		Calendar fromCal = Calendar.getInstance();
		Calendar toCal = Calendar.getInstance();
		// Per-side state indexed by type - 1, with a start of -1 meaning no bucket is open; the
		// carry arrays have two slots.
		int s = 3;
		ArrayList<ValueBucket>[] timeBucketListArr = (ArrayList<ValueBucket>[]) new ArrayList[s];
		long[] lastEntryArr = new long[s];
		long[] minStartArr = new long[s];
		ValueBucket[] activeTimeBucketArr = new ValueBucket[s];
		long[] carryOverArr = new long[s - 1];
		float[] carryOverAmountArr = new float[s - 1];

		for (int i = 0; i < s; i++) {
			timeBucketListArr[i] = new ArrayList<ValueBucket>();
			activeTimeBucketArr[i] = new ValueBucket();
			activeTimeBucketArr[i].startTime = -1L;
		}

		// Both sides share one earliest start and latest entry from a single query; slot 2 keeps 0
		// in both.
		minStartArr[0] = db.getMinStart(9223372036854775806L, 9223372036854775806L, 2147483612L, 2147483612L);
		minStartArr[1] = minStartArr[0];
		TimeEntry tcd = db.getLatestEvent(9223372036854775806L, 9223372036854775806L, 2147483612L, 2147483612L, false, "");
		if (tcd != null) {
			lastEntryArr[0] = tcd.startTime;
			lastEntryArr[1] = lastEntryArr[0];
		}

		int rows = fc.getCount();
		if (rows == 0) {
			empty = true;
			fc.close();
		} else {
			fc.moveToFirst();
			empty = true;
			for (int i = 0; i < rows; i++) {
				long startTime = fc.getLong(0);
				long endTime = fc.getLong(1);
				long endOffset = fc.getLong(4);
				int type = fc.getInt(5);

				if (endTime != 0 && startTime != endTime) {
					empty = false;

					// Type 1 goes to the left series and type 2 to the right.
					int minIndex = type - 1;

					fromCal.setTimeInMillis(startTime);
					long timeBucket = 0;
					if (t == 2) {
						timeBucket = DateUtils2.startOfWeekMillis(fromCal);
					} else {
						timeBucket = DateUtils2.startOfDayMillisOf(fromCal);
					}
					if (timeBucket < start.getTimeInMillis()) {
						timeBucket = start.getTimeInMillis();
					}

					// Steps the open bucket a period at a time up to the row's period, storing
					// each closed bucket, so empty periods still appear: a daily bucket D and a
					// row on D+2 yield buckets D and D+1 before D+2 opens.
					while (activeTimeBucketArr[minIndex].startTime < timeBucket) {
						if (activeTimeBucketArr[minIndex].startTime != -1L) {
							long segLen = 0;
							long oldBucketStart = activeTimeBucketArr[minIndex].startTime;
							toCal.setTimeInMillis(activeTimeBucketArr[minIndex].startTime);
							toCal.add(Calendar.DATE, (int) increment);
							if (t == 2) {
								segLen = DateUtils2.startOfWeekMillis(toCal);
							} else {
								segLen = DateUtils2.startOfDayMillisOf(toCal);
							}
							double oldD = activeTimeBucketArr[minIndex].days;
							int newD = Math.round((float) (segLen - oldBucketStart) / DateUtils2.DAY_MILLIS);
							activeTimeBucketArr[minIndex].days = Math.min(oldD, newD);
							timeBucketListArr[minIndex].add(activeTimeBucketArr[minIndex]);

							activeTimeBucketArr[minIndex] = new ValueBucket();
							activeTimeBucketArr[minIndex].startTime = segLen;
							activeTimeBucketArr[minIndex].duration = carryOverArr[minIndex];
							carryOverArr[minIndex] = 0;
							// The new bucket takes both the time and the amount carried from the
							// last boundary crossing; clearing them applies each once.
							activeTimeBucketArr[minIndex].value = carryOverAmountArr[minIndex];
							carryOverAmountArr[minIndex] = 0;

							toCal.add(Calendar.DATE, (int) increment);
							long bucketEnd = toCal.getTimeInMillis();

							if (t == 2 && bucketEnd > lastEntryArr[minIndex]) {
								activeTimeBucketArr[minIndex].days = Math.ceil((double) (lastEntryArr[minIndex] - segLen) / DateUtils2.DAY_MILLIS);
							} else {
								activeTimeBucketArr[minIndex].days = increment;
							}
						} else {
							// First bucket for the side; a weekly one starting before the earliest
							// entry averages from that entry to the week's end.
							activeTimeBucketArr[minIndex].startTime = timeBucket;
							if (t == 2 && timeBucket < minStartArr[minIndex]) {
								toCal.setTimeInMillis(activeTimeBucketArr[minIndex].startTime);
								toCal.add(Calendar.DATE, (int) increment);
								long bucketEnd = toCal.getTimeInMillis();

								activeTimeBucketArr[minIndex].days = Math.ceil((double) (bucketEnd - minStartArr[minIndex]) / DateUtils2.DAY_MILLIS);
							} else {
								activeTimeBucketArr[minIndex].days = increment;
							}
						}
					}

					long segStart = Math.max(startTime, activeTimeBucketArr[minIndex].startTime);

					long segEnd = endTime - endOffset;
					// The full row length is the base for splitting the amount, while delta is
					// only the part counted in this bucket.
					long lengthInMs = endTime - startTime;
					toCal.setTimeInMillis(activeTimeBucketArr[minIndex].startTime);
					toCal.add(Calendar.DATE, (int) increment);
					long bucketEnd = toCal.getTimeInMillis();
					if (t == 2) {
						bucketEnd = DateUtils2.startOfWeekMillis(toCal);
					} else {
						bucketEnd = DateUtils2.startOfDayMillisOf(toCal);
					}

					// A row crossing the boundary is cut there and the excess time carried;
					// otherwise no time is carried.
					carryOverArr[minIndex] = bucketEnd - endTime;

					if (carryOverArr[minIndex] < 0) {
						carryOverArr[minIndex] = -carryOverArr[minIndex];
						segEnd = bucketEnd;
					} else {
						carryOverArr[minIndex] = 0;
					}

					long delta = segEnd - segStart;
					float amount = fc.getFloat(6);

					if (unitType == UnitConverter.UNIT_METRIC) {
						// Stored amounts are treated as ounces and converted for metric display.
						amount = UnitConverter.ouncesToMl(amount);
					}

					// fraction is the bucket's share of the row; a zero delta keeps the whole
					// amount. Daily example: 4 oz from 23:30 to 00:30 gives 30 of 60 minutes, so 2
					// oz here and 2 oz carried.
					float fraction = 1;
					if (delta != 0) {
						fraction = (float) delta / lengthInMs;
					}

					ValueBucket tb = activeTimeBucketArr[minIndex];
					tb.value = tb.value + amount * fraction;
					// Each row overwrites the carried amount, which is used only when a later row
					// opens a new bucket for this side.
					carryOverAmountArr[minIndex] = (1 - fraction) * amount;
					tb.duration = tb.duration + delta;

					fc.moveToNext();
				} else {
					fc.moveToNext();
				}
			}

			fc.close();

			if (!empty) {
				// Only the left and right buckets are closed here; the total series is derived
				// from them below.
				for (int i = 0; i < 2; i++) {
					if (activeTimeBucketArr[i].startTime != -1L) {
						long oldBucketStart = activeTimeBucketArr[i].startTime;
						long segLen = 0;
						toCal.setTimeInMillis(activeTimeBucketArr[i].startTime);
						toCal.add(Calendar.DATE, (int) increment);
						if (t == 2) {
							segLen = DateUtils2.startOfWeekMillis(toCal);
						} else {
							segLen = DateUtils2.startOfDayMillisOf(toCal);
						}
						// Clamping to the range end shortens the last period, e.g. a week cut 3
						// days in averages over min(7, 3) = 3 days.
						if (segLen > end.getTimeInMillis()) segLen = end.getTimeInMillis();
						double oldD = activeTimeBucketArr[i].days;
						int newD = Math.round((float) (segLen - oldBucketStart) / DateUtils2.DAY_MILLIS);
						activeTimeBucketArr[i].days = Math.min(oldD, newD);
						timeBucketListArr[i].add(activeTimeBucketArr[i]);
					}
				}

				int maxLength = -1;
				double maxY = -1;
				for (int i = 0; i < 2; i++) {
					int s2 = timeBucketListArr[i].size();
					maxLength = Math.max(s2, maxLength);

					Date[] dates = new Date[s2];

					double[] durations = new double[s2];
					double[] amounts = new double[s2];
					for (int j = 0; j < s2; j++) {
						ValueBucket tb = timeBucketListArr[i].get(j);
						dates[j] = new Date(tb.startTime);
						// Hours are rounded half up to one decimal, amounts are not: 10 oz in a
						// 7-day bucket gives about 1.43 per day.
						durations[j] = new BigDecimal(tb.duration / tb.days / DateUtils2.HOUR_MILLIS).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
						amounts[j] = tb.value / tb.days;
					}
					x.add(dates);
					if (mode == 9) {
						values.add(amounts);
					} else {
						values.add(durations);
					}
				}

				// Totals add the two series by date. Where only one series has a period, only
				// that one contributes.
				TreeMap<Date, Double> totals = new TreeMap<Date, Double>();
				// Equal bucket-start dates merge into one key, and the TreeMap returns keys in
				// ascending order.
				for (int i = 0; i < 2; i++) {
					Date[] dates = x.get(i);
					double[] sideValues = values.get(i);
					for (int j = 0; j < dates.length; j++) {
						Double sum = totals.get(dates[j]);
						totals.put(dates[j], (sum == null ? 0 : sum) + sideValues[j]);
					}
				}
				double[] valueTotals = new double[totals.size()];
				int j = 0;
				// Only totals set maxY; with non-negative values a total is at least either side,
				// so the top covers all three series.
				for (double total : totals.values()) {
					valueTotals[j++] = total;
					if (total > maxY) {
						maxY = total;
					}
				}

				// The totals use the dates of both series.
				x.add(totals.keySet().toArray(new Date[totals.size()]));
				values.add(valueTotals);
				// 20% headroom, with the y axis fixed at 0: a top total of 3.5 gives an axis up to
				// 4.2.
				maxY = maxY * 1.2;

				String xLabel = "";
				dateFormat = "MM/dd/yyyy";
				if (t == 0) {
					xLabel = resources.getString(R.string.day_of_week);
					dateFormat = "E";
				} else if (t == 1) {
					xLabel = resources.getString(R.string.day_of_month);
					dateFormat = "d";
				} else if (t == 2) {
					xLabel = resources.getString(R.string.month_of_year);
					dateFormat = "MMM";
				}

				int[] colors = new int[] { Color.BLUE, Color.RED, Color.GREEN };

				PointShape pointShape = PointShape.POINT;
				if (maxLength == 1) {
					pointShape = PointShape.CIRCLE;
				}
				PointShape[] pointShapes = new PointShape[3];
				for (int i = 0; i < pointShapes.length; i++) {
					pointShapes[i] = pointShape;
				}

				renderer = buildRenderer(colors, pointShapes);
				String title;
				// Title and y label follow mode and unit: amounts show ml or oz, other modes
				// hours.
				if (mode == 9) {
					title = resources.getString(R.string.pumping_amount_per_day);
					if (unitType == UnitConverter.UNIT_METRIC) {
						title += " (ml)";
					} else {
						title += " (oz)";
					}
				} else {
					title = resources.getString(R.string.pumping_time_per_day);
				}
				String yLabel;
				if (mode == 9) {
					if (unitType == UnitConverter.UNIT_METRIC) {
						yLabel = "ml";
					} else {
						yLabel = "oz";
					}
				} else {
					yLabel = resources.getString(R.string.hours);
				}
				setChartSettings(renderer, title, xLabel, yLabel, start.getTimeInMillis(), end.getTimeInMillis() - DateUtils2.DAY_MILLIS, 0, maxY);

				renderer.xLabels = 6;
				renderer.yLabels = 6;
				renderer.showGrid = false;
				renderer.enableZoom();
				renderer.enablePan();
				renderer.setLabelsColor(Color.BLACK);
				renderer.setAxesColor(Color.BLACK);

				this.dataset = buildDataset(subTitles, x, values);
			}
		}
	}

	@Override
	public final GraphicalView createView(Context context) {
		return CalendarTickIterator.createView(context, dataset, renderer, dateFormat);
	}
}
