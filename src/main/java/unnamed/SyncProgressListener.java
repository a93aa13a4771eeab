/*
 * Callbacks for a sync run: start, progress as a number, progress with a message, and finish.
 */
package unnamed;

public interface SyncProgressListener {
    public abstract void onProgress(int i);

    public abstract void onStart2();

    public abstract void onFinish();

    public abstract void onProgressMessage(int i, String s);
}
