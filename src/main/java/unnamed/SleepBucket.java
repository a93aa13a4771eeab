package unnamed;

/**
 * Sleep sums for one period. days is the divisor that turns them into daily figures.
 */
final class SleepBucket {
    long timestamp;

    long totalSleep;
    long nightSleep;
    long napSleep;
    int napCount;
    float napWeight;
    int awakeCount;
    long awakeMillis;
    long longestNap;
    long lastEnd = -1;
    // 0 until known, 1 for night sleep, 2 for a nap
    int state = 0;
    double days;
    boolean skipNext;
    float ratio = 0;
}
