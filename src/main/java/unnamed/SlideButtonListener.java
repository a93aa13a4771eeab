package unnamed;

import android.view.View;

import com.bridania.baby.Main4;

/**
 * The "more" button: slides the grid of the other buttons down over the dimmed day lists, or
 * back up when it is open. While it is open the day lists and the child slider take no input.
 */
public final class SlideButtonListener implements View.OnClickListener {

    private Main4 activity;

    public SlideButtonListener(Main4 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (Main4.getSlideDownGrid(activity).getVisibility() == View.VISIBLE) {
            Main4.collapseSlide(activity);
            return;
        }
        Main4.getSlideDownGrid(activity).setVisibility(View.VISIBLE);
        Main4.getSlideDownGrid(activity).startAnimation(Main4.getSlideDownAnim(activity));
        Main4.getDimView(activity).setVisibility(View.VISIBLE);
        Main4.getDimView(activity).startAnimation(Main4.getFadeInAnim(activity));
        activity.threeViews.setFocusable(false);
        activity.threeViews.setEnabled(false);
        activity.childSlider.setFocusable(false);
        activity.childSlider.setEnabled(false);
    }
}
