/*
 * When run, calls the holder owner's process and then finishCheck, passing both the holder's
 * listener.
 */
package unnamed;

final class ReloadRunnable implements Runnable
{
  private DelayedResultCallback holder;

  ReloadRunnable(DelayedResultCallback holder)
    {
      this.holder = holder;
    }

  public final void run()
    {
      holder.owner.process(holder.listener);
      holder.owner.finishCheck(holder.listener);
    }
}
