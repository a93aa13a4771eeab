package unnamed;

public final class MedPair {

    public boolean flag;

    public long id;

    public TimeEntry first;

    public TimeEntry second;

    // Built lazily; index 0 is unused, 1 and 2 map to first and second
    private TimeEntry[] entries;

    /**
     * The array is filled on the first call, so later changes to first or second are not seen. 1
     * returns first, 2 returns second, 0 returns null, and other values throw.
     */
    public final TimeEntry getEntry(int whichTwo) {
        if (this.entries == null) {
            this.entries = new TimeEntry[3];
            this.entries[1] = this.first;
            this.entries[2] = this.second;
        }
        return this.entries[whichTwo];
    }
}
