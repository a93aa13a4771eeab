/*
 * One DiaperCountChart bucket: start time, event count, and day weight.
 */
package unnamed;

final class TimeBucket {
    long timestamp;
    int count;
    double weight;
}
