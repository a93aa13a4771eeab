package unnamed;

import java.util.HashMap;

/**
 * Holds the figures for one stat card. type selects the card: 1 sleep, 2 diapers, 3 bottles, 4
 * nursing, 5 other, 6 medicine, 8 pumping.
 */
public final class DayStats implements Cloneable {
	public int type;
	/**
	 * A value of 0 marks a single-day range.
	 */
	public int dayCount;
	public HashMap medEntries;
	public HashMap otherEntries;
	public boolean noTimeBetween = false;
	public String unitSuffix = "";

	int firstHour = 0;
	int lastHour = 0;
	float ratio = 0f;

	// sleep
	public long totalSleep = 0;
	public long longestNap = 0;
	long sleepStartMs = 0;
	long sleepEndMs = 0;
	public boolean hasNightSleep;
	int dayStartHour;
	int dayEndHour;

	// bottle
	public int bottleCount = 0;
	float bottleAmountSum = 0;
	public long bottleFeedingTime = 0;
	public float bottleTotalAmount = 0;

	long lastEventTime = -1;
	int eventCount = 0;
	long lastSessionStart = 0;
	public long avgTimeBetween = 0;
	int sessionIndex = 0;
	public long napDuration = 0;
	public long avgNapLength = 0;
	public long totalTimePerDay = 0;
	public long nightSleepTime = 0;
	public long napTime = 0;
	public long avgSleepPerDay = 0;
	public float bottleAvgAmtPerDay = 0;
	public float bottleAvgAmt = 0;
	public long bottleAvgFeedingTime = 0;
	public float biggestBottle = 0;

	// diaper
	public int diaperTotal = 0;
	public float diapersPerDay = 0;
	public float peeCount = 0;
	public float poopCount = 0;

	// nursing
	public int nursingCount = 0;
	float nursingAmount = 0;
	long nursingLast = 0;
	public long nursingTime = 0;
	public long nursingAvgFeeding = 0;
	public long nursingAvgPerDay = 0;
	long nursingStartMs = 0;
	long nursingSessionMs = 0;
	public float leftPercent = 0;
	public float rightPercent = 0;

	// pumping
	public int pumpingCount = 0;
	float pumpingSpan = 0;
	public long pumpingTime = 0;
	long pumpingLast = 0;
	public long pumpingAvgTime = 0;
	public long pumpingAvgTimePerDay = 0;
	public float pumpingTotal = 0;
	public float pumpingAvgAmount = 0;
	public float pumpingAvgPerDay = 0;
	public float leftPumpTotal = 0;
	public float leftPumpAvg = 0;
	public float leftPumpAvgPerDay = 0;
	public float rightPumpTotal = 0;
	public float rightPumpAvg = 0;
	public float rightPumpAvgPerDay = 0;

	public DayStats(){}

	/**
	 * This is a shallow copy, so medEntries and otherEntries are shared with the original. Because
	 * the class implements Cloneable, the catch is not expected to run. If it did, the method
	 * would return null.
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
