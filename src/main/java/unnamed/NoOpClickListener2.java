/*
 * A dialog button listener that does nothing, so its button only closes the dialog, as with the
 * no-data alert's Dismiss button.
 */
package unnamed;

import android.content.DialogInterface;

final class NoOpClickListener2 implements DialogInterface.OnClickListener
{
    NoOpClickListener2()
    {
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // Do nothing
    }
}
