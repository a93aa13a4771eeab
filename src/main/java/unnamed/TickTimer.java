/*
 * Calls every registered TickListener with the current time on a Handler, rescheduling itself so
 * ticks fall on whole intervals counted from the last start instead of drifting by each run's
 * delay. start posts the first tick at once; stop cancels pending ticks and drops all listeners,
 * so listeners must be added again after a restart.
 */
package unnamed;

import android.os.Handler;

import java.util.ArrayList;

public final class TickTimer implements Runnable {

    private ArrayList listeners;
    private Handler handler;
    private int count;
    private long lastStart;
    public long interval;
    public boolean running;
    
    public TickTimer() {
        this.count = 0;
        this.listeners = new ArrayList();
        // The no-argument Handler binds to the creating thread's Looper, so the timer must be
        // built on such a thread, and ticks run there.
        this.handler = new Handler();
        this.interval = 1000L;
        this.running = false;
    }
    
    public final void start() {
        this.lastStart = System.currentTimeMillis();
        this.running = true;
        // Removing pending callbacks first keeps repeated start calls from stacking several tick
        // chains.
        this.handler.removeCallbacks(this);
        this.handler.postDelayed(this, 0L);
    }
    
    public final void stop() {
        this.running = false;
        this.handler.removeCallbacks(this);
        this.listeners.clear();
        this.count = 0;
    }
    
    @Override
    public final void run() {
        long timespan = 0L;
        long lastStart = this.lastStart;
        long now = System.currentTimeMillis();
        
        try {
            for (int i = 0; i < this.count; i++) {
                TickListener listener = (TickListener) this.listeners.get(i);
                listener.onTick(now);
            }
        } catch (ArrayIndexOutOfBoundsException exception) {
            // Stop notifying when the listener list is shorter than the count
        }
        
        // Schedule the next tick on the next multiple of the interval since start
        long nextRun = lastStart + ((int)((now - lastStart) / interval) + 1) * interval;
        // Example: started at 0 with an interval of 1000, a run at 2,350 gives nextRun 3,000 and a
        // delay of 650 ms.
        timespan = nextRun - now;
        if (this.running) {
            this.handler.postDelayed(this, timespan);
        }
    }
    
    public final void addListener(TickListener listener) {
        if (!this.listeners.contains(listener)) {
            this.count++;
            this.listeners.add(listener);
        }
    }
    
}
