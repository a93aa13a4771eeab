package unnamed;

import android.util.Log;

import com.bridania.baby.ImportTrialActivity;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the import from the trial edition off the UI thread. It waits on its queue; each token
 * taken while the user has accepted runs one import, then ImportDoneRunnable is posted to the
 * screen's handler3.
 */
public final class TrialWorker implements Runnable {

    /** The screen; its accepted flag is set before the token is offered. */
    public final ImportTrialActivity control;
    /** Set this to false, then interrupt, to end the thread. */
    public volatile boolean running;
    public BlockingQueue queue = new LinkedBlockingQueue();

    public TrialWorker(ImportTrialActivity control) {
        this.control = control;
    }

    @Override
    public final void run() {
        while (running) {
            try {
                // Blocks until Accept offers a token; onDestroy's interrupt ends the wait.
                queue.take();
            } catch (InterruptedException e) {
                break;
            }
            if (control.accepted) {
                try {
                    ImportTrialActivity.importAll(control);
                } catch (RuntimeException e) {
                    // The transaction was rolled back; the screen still closes and the start
                    // goes on to the first-child setup.
                    Log.e("importTrial", "import failed", e);
                }
                control.handler3.post(new ImportDoneRunnable(control));
            }
        }
    }
}
