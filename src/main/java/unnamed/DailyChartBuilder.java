/*
 * Builds a line chart of hours per day for each event type from the given cursor, averaged per day
 * or per week. populateChart feeds each usable row of one range query into its type's open period
 * bucket and closes buckets as later periods arrive. Time that runs past a boundary is carried
 * into the next bucket, and each total is then divided by the bucket's day count. createView and
 * hasData read what populateChart stores, so it runs first.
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

import org.achartengine.GraphicalView;

public final class DailyChartBuilder extends BaseChart {
	private ChartRenderer renderer;
	private Dataset dataset;
	/**
	 * Set true before the row scan and cleared by the first row whose end is nonzero and differs
	 * from its start.
	 */
	private boolean empty;
	private String dateFormat;

	// true when at least one event was charted
	@Override
	public final boolean hasData() {
		return !empty;
	}

	/**
	 * t 2 groups by week and any other value by day; t 0, 1 and 2 also pick the axis label and
	 * date pattern.
	 */
	public final void populateChart(BabyTrackerDatabase db, Cursor c, Calendar start, Calendar end, int t, Resources resources) {
		Cursor fc = db.getTypeEventsInRange(start, end, 2147483644L, 2147483640L);

		double increment = 1.0;
		if (t == 2) increment = 7.0;

		ArrayList<EventRow> events = EventRow.fromCursor(c);

		// Drops events with this exact id pair; the i-- after a removal keeps the element that
		// shifts into slot i from being skipped.
		for (int i = 0; i < events.size(); i++) {
			EventRow ecd = events.get(i);
			if (ecd.uuidLeast == 9223372036854775806L && ecd.uuidMost == 9223372036854775806L) {
				events.remove(i);
				i--;
			}
		}

		String[] titles = new String[events.size()];
		for (int i = 0; i < events.size(); i++) {
			EventRow ecd = events.get(i);
			titles[i] = ecd.type;
		}
		List<Date[]> x = new ArrayList<Date[]>();
		List<double[]> values = new ArrayList<double[]>();

		Calendar fromCal = Calendar.getInstance();
		Calendar toCal = Calendar.getInstance();
		int s = events.size();
		// Per-type state indexed like events: finished buckets, latest entry start, earliest
		// start, open bucket and carried time; a bucket start of -1 means none is open.
		ArrayList<TimeBucket2>[] timeBucketListArr = (ArrayList<TimeBucket2>[]) new ArrayList[s];
		long[] lastEntryArr = new long[s];
		long[] minStartArr = new long[s];
		TimeBucket2[] activeTimeBucketArr = new TimeBucket2[s];
		long[] carryOverArr = new long[s];

		for (int i = 0; i < s; i++) {
			timeBucketListArr[i] = new ArrayList<TimeBucket2>();
			activeTimeBucketArr[i] = new TimeBucket2();
			activeTimeBucketArr[i].startTime = -1L;

			EventRow ecd = events.get(i);
			minStartArr[i] = db.getMinStart(ecd.uuidLeast, ecd.uuidMost, 2147483644L, 2147483640L);

			TimeEntry tcd = db.getLatestEvent(ecd.uuidLeast, ecd.uuidMost, 2147483644L, 2147483640L, false, "");
			if (tcd != null) {
				lastEntryArr[i] = tcd.startTime;
			}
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
				long uuidLeast = fc.getLong(2);
				long uuidMost = fc.getLong(3);
				long endOffset = fc.getLong(4);

				// Rows with a zero end or zero length are skipped; if a row's ids match no event,
				// minIndex stays 0.
				if (endTime != 0 && startTime != endTime) {
					int minIndex = 0;
					empty = false;
					for (int j = 0; j < s; j++) {
						EventRow ecd = events.get(j);
						if (uuidLeast == ecd.uuidLeast && uuidMost == ecd.uuidMost) {
							minIndex = j;
							break;
						}
					}

					// Clamping to the range start makes a row that began earlier fall into the
					// first in-range period.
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

					// Steps the open bucket one period at a time up to the row's period, storing
					// each closed one, so periods without rows still get a bucket. Daily example:
					// open bucket D and a row on D+2 close D, open and close D+1, then open D+2.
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

							activeTimeBucketArr[minIndex] = new TimeBucket2();
							activeTimeBucketArr[minIndex].startTime = segLen;
							// The new bucket starts with the time the previous row ran past the
							// old boundary; clearing the carry applies it once.
							activeTimeBucketArr[minIndex].duration = carryOverArr[minIndex];
							carryOverArr[minIndex] = 0;

							toCal.add(Calendar.DATE, (int) increment);
							long bucketEnd = toCal.getTimeInMillis();

							// A weekly bucket reaching past the latest entry averages only up to
							// it, e.g. 2.3 days rounds up to 3.
							if (t == 2 && bucketEnd > lastEntryArr[minIndex]) {
								activeTimeBucketArr[minIndex].days = Math.ceil((double) (lastEntryArr[minIndex] - segLen) / DateUtils2.DAY_MILLIS);
							} else {
								activeTimeBucketArr[minIndex].days = increment;
							}
						} else {
							// First bucket for this type; a weekly one starting before the type's
							// earliest entry averages from that entry to the week's end, e.g. 4.5
							// days gives 5.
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
					toCal.setTimeInMillis(activeTimeBucketArr[minIndex].startTime);
					toCal.add(Calendar.DATE, (int) increment);
					long bucketEnd = toCal.getTimeInMillis();
					if (t == 2) {
						bucketEnd = DateUtils2.startOfWeekMillis(toCal);
					} else {
						bucketEnd = DateUtils2.startOfDayMillisOf(toCal);
					}

					// A row crossing the boundary is cut there, without endOffset: daily, 23:00 to
					// 01:00 adds 1 hour here and carries 1 hour. Each row overwrites the carry,
					// which is used only when a later row opens a new bucket.
					carryOverArr[minIndex] = bucketEnd - endTime;

					if (carryOverArr[minIndex] < 0) {
						carryOverArr[minIndex] = -carryOverArr[minIndex];
						segEnd = bucketEnd;
					} else {
						carryOverArr[minIndex] = 0;
					}

					long delta = segEnd - segStart;
					TimeBucket2 tb = activeTimeBucketArr[minIndex];
					tb.duration = tb.duration + delta;

					fc.moveToNext();
				} else {
					fc.moveToNext();
				}
			}

			fc.close();

			if (!empty) {
				// Closes each open bucket with its end clamped to the range end, so a week cut 3
				// days in averages over min(7, 3) = 3 days.
				for (int i = 0; i < events.size(); i++) {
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
						if (segLen > end.getTimeInMillis()) segLen = end.getTimeInMillis();
						double oldD = activeTimeBucketArr[i].days;
						int newD = Math.round((float) (segLen - oldBucketStart) / DateUtils2.DAY_MILLIS);
						activeTimeBucketArr[i].days = Math.min(oldD, newD);

						timeBucketListArr[i].add(activeTimeBucketArr[i]);
					}
				}

				double minHours = 100.0;
				double maxHours = -1.0;

				int maxLength = -1;

				for (int i = 0; i < events.size(); i++) {
					int s2 = timeBucketListArr[i].size();
					maxLength = Math.max(s2, maxLength);

					Date[] dates = new Date[s2];
					double[] hours = new double[s2];
					for (int j = 0; j < s2; j++) {
						TimeBucket2 tb = timeBucketListArr[i].get(j);
						dates[j] = new Date(tb.startTime);
						// Total milliseconds / days / one hour, rounded half up to one decimal: 3
						// hours in a 7-day bucket gives 0.4.
						hours[j] = new BigDecimal(tb.duration / tb.days / DateUtils2.HOUR_MILLIS).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

						if (hours[j] > maxHours) {
							maxHours = hours[j];
						}

						if (hours[j] < minHours) {
							minHours = hours[j];
						}
					}
					x.add(dates);
					values.add(hours);
				}
				// Pads the y range: hours from 2.0 to 5.0 give an axis of 1.6 to 6.0.
				maxHours = maxHours * 1.2;
				minHours = minHours * 0.8;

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

				int[] colors = new int[events.size()];
				int[] defaultColors = { Color.BLUE, Color.RED, Color.GREEN, Color.YELLOW, Color.WHITE };

				// An event's units value is its color; 0 falls back to the palette by index, so
				// index 5 wraps to blue.
				for (int i = 0; i < colors.length; i++) {
					EventRow ecd = events.get(i);
					colors[i] = ecd.units;
					if (ecd.units == 0) {
						colors[i] = defaultColors[i % defaultColors.length];
					}
				}

				PointShape pointShape = PointShape.POINT;
				// When the longest series has a single bucket, points are drawn as circles.
				if (maxLength == 1) {
					pointShape = PointShape.CIRCLE;
				}
				PointShape[] pointShapes = new PointShape[events.size()];
				for (int i = 0; i < pointShapes.length; i++) {
					pointShapes[i] = pointShape;
				}
				renderer = buildRenderer(colors, pointShapes);
				String title = resources.getString(R.string.nursing_time_per_day);
				if (2147483644L == 2147483612L) {
					title = resources.getString(R.string.pumping_time_per_day);
				}
				setChartSettings(renderer, title, xLabel, resources.getString(R.string.hours), start.getTimeInMillis(), end.getTimeInMillis() - DateUtils2.DAY_MILLIS, minHours, maxHours);

				renderer.xLabels = 6;
				renderer.yLabels = 6;
				renderer.showGrid = false;
				renderer.enableZoom();
				renderer.enablePan();
				renderer.setLabelsColor(Color.BLACK);
				renderer.setAxesColor(Color.BLACK);

				this.dataset = buildDataset(titles, x, values);
			}
		}
	}

	@Override
	public final GraphicalView createView(Context context) {
		// Uses the dataset, renderer and date pattern from the last populateChart that found data.
		return CalendarTickIterator.createView(context, dataset, renderer, dateFormat);
	}
}
