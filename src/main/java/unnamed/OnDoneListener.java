/*
 * Callback with one no-argument method, run when some work finishes.
 */
package unnamed;

public interface OnDoneListener {
    public void onDone();
}
