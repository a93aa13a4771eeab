/*
 * Receives each TickTimer tick with the current time in milliseconds.
 */
package unnamed;

public interface TickListener {
    public void onTick(long now);
}
