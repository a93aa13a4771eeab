package unnamed;

import android.view.View;

import com.bridania.baby.AddChild;

/**
 * The colour button and swatch: open the colour picker, dialog 2.
 */
public final class ColorClickListener implements View.OnClickListener {

    private AddChild activity;

    public ColorClickListener(AddChild activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.showDialog(2);
    }
}
