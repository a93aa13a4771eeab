/*
 * Shows the start screen's progress dialog only while its upgrading flag is still set. If
 * UpgradeTask has cleared the flag by then, nothing is shown.
 */
package unnamed;

import com.bridania.baby.StartActivity;

/**
 * Used to display the dialog if needed.
 *
 */
public final class StartDialogRunnable implements Runnable
{
    private StartActivity context;

    public StartDialogRunnable(StartActivity context)
    {
        this.context = context;
    }

    @Override
    public final void run()
    {
        if (context.upgrading)
            context.progressDialog.show();
    }
}
