/*
 * A time bucket that also sums the amounts apportioned to its period.
 */
package unnamed;

final class ValueBucket {
	double days;
	float value;
	long startTime;
	long duration;
}
