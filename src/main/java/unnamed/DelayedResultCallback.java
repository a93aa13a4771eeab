/*
 * License-check callback that schedules a ReloadRunnable ten seconds ahead on the owner's handler
 * as soon as it is created. It reposts each verifyLicense result to that handler as a
 * ResultDispatchRunnable, so both the result and the timeout run on the handler's thread.
 */
package unnamed;

final class DelayedResultCallback extends LicenseResultStub
{
    final AlignmentHelper listener;
    final EntryUtils owner;
    Runnable timeoutTask;
    
    public DelayedResultCallback(final EntryUtils owner, final AlignmentHelper listener) {
        super();
        this.owner = owner;
        this.listener = listener;
        // Schedule the timeout ten seconds ahead
        owner.handler.postDelayed(this.timeoutTask = new ReloadRunnable(this), 10000L);
    }
    
    @Override
    public final void verifyLicense(final int n, final String s, final String s2) {
        this.owner.handler.post((Runnable)new ResultDispatchRunnable(this, n, s, s2));
    }
}
