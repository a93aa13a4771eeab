/*
 * Carries the figures for one statistic type over one date range, which StatsAdapter reads field
 * by field to fill one row. copyWithType makes a shallow copy under a new type, so copies share
 * the medEntries and otherEntries maps.
 */
package unnamed;

import java.util.HashMap;

public final class DayStats implements Cloneable {
	/**
	 * Indexes StatsAdapter's resource arrays and picks its switch case: 1 sleep, 2 diapers, 3
	 * bottles, 4 nursing, 5 other, 6 medicine, 8 pumping.
	 */
	public int type;
	/**
	 * The range type of the request (0 day, 1 seven days, 2 month, 3 all). A value of 0 marks a
	 * single-day range.
	 */
	public int dayCount;
	/** The number of days the per-day figures are divided by; 0 when the range held no entries. */
	public long days;
	/**
	 * Values are read as AppUsage entries, and StatsAdapter shows only those with a non-null icon.
	 */
	public HashMap medEntries;
	public HashMap otherEntries;
	/**
	 * When true, the sleep table leaves out the average-time-between row.
	 */
	public boolean noTimeBetween = false;
	/**
	 * Appended to each amount StatsAdapter shows, such as bottle and pumping totals.
	 */
	public String unitSuffix = "";

	int sleepCount = 0;
	int napCount = 0;
	float napWeight = 0f;

	// sleep
	public long totalSleep = 0;
	public long longestSleep = 0;
	long sleepStartMs = 0;
	long sleepEndMs = 0;
	public boolean separateNightSleep;
	int dayStartHour;
	int dayEndHour;

	// bottle
	public int bottleCount = 0;
	float bottleWeight = 0;
	public long bottleFeedingTime = 0;
	public float bottleTotalAmount = 0;

	long lastEventTime = -1;
	int lastSleepType = 0;
	long timeBetweenTotal = 0;
	public long avgTimeBetween = 0;
	int timeBetweenCount = 0;
	public long totalNapTime = 0;
	public long avgNapLength = 0;
	public long sleepPerDay = 0;
	public long nightSleepTime = 0;
	public long nightSleepPerDay = 0;
	public long napTimePerDay = 0;
	public long feedingTimePerDay = 0;
	public float bottleAmountPerDay = 0;
	public float bottleAvgAmt = 0;
	public long bottleAvgFeedingTime = 0;
	public float biggestBottle = 0;

	// diaper
	public int diaperTotal = 0;
	public float diapersPerDay = 0;
	public float peeCount = 0;
	public float poopCount = 0;
	public float peePerDay = 0;
	public float poopPerDay = 0;

	// nursing
	public int nursingCount = 0;
	float nursingWeight = 0;
	long nursingFullTime = 0;
	public long nursingTime = 0;
	public long nursingAvgTime = 0;
	public long nursingTimePerDay = 0;
	long leftNursingTime = 0;
	long rightNursingTime = 0;
	/**
	 * Fractions of nursing time, multiplied by 100 when shown as percentages.
	 */
	public float leftPercent = 0;
	public float rightPercent = 0;

	// pumping
	public int pumpingCount = 0;
	float pumpingWeight = 0;
	public long pumpingTime = 0;
	long pumpingFullTime = 0;
	public long pumpingAvgTime = 0;
	public long pumpingTimePerDay = 0;
	public float pumpingTotal = 0;
	public float pumpingAvgAmount = 0;
	public float pumpingPerDay = 0;
	public float leftPumpTotal = 0;
	public float leftPumpAvg = 0;
	public float leftPumpPerDay = 0;
	public float rightPumpTotal = 0;
	public float rightPumpAvg = 0;
	public float rightPumpPerDay = 0;

	public DayStats(){}

	/**
	 * Object.clone copies fields shallowly, so edits to either map show in both copies; the catch
	 * leaves null only if clone throws, which it does not for a Cloneable class.
	 */
	public final DayStats copyWithType(int type) {
		DayStats copy = null;
		try {
			copy = (DayStats) super.clone();
			copy.type = type;
		} catch (CloneNotSupportedException ex) {
			ex.printStackTrace();
		}
		return copy;
	}
}
