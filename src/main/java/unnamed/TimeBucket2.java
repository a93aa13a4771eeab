/*
 * One chart period: start time, accumulated milliseconds, and the day count it averages over.
 */
package unnamed;

final class TimeBucket2 {
	double days;
	long startTime;
	long duration;
}
