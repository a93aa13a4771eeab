/*
 * Turns vertical drags on the bottle slider into an amount. The touch y becomes the liquid level,
 * clamped between the slider's left bound and its bottom. That level is converted to an amount
 * rounded to whole steps in the slider's unit. The listener hears of each change of at least one
 * step and once more when the finger lifts, and the view is redrawn on every event.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import com.bridania.baby.BottleOunceSlider;

public final class BottleSliderTouchListener
    implements View.OnTouchListener
{
    private BottleOunceSlider slider;
    
    public BottleSliderTouchListener(final BottleOunceSlider slider) {
        this.slider = slider;
    }
    
    @Override
    public final boolean onTouch(final View view, final MotionEvent motionEvent) {
        // Pixel distance between the current level and the finger, made positive below; moves of
        // one pixel or less leave the level unchanged.
        float n = BottleOunceSlider.getLiquidLevel(this.slider) - motionEvent.getY();
        if (n < 0.0f) {
            n = -n;
        }
        // Action 1 is ACTION_UP, so the release point itself never moves the level.
        if (motionEvent.getAction() != 1 && n > 1.0f) {
            BottleOunceSlider.setLiquidLevel(this.slider, motionEvent.getY());
            if (BottleOunceSlider.getLiquidLevel(this.slider) < BottleOunceSlider.getLeftBound(this.slider)) {
                BottleOunceSlider.setLiquidLevel(this.slider, BottleOunceSlider.getLeftBound(this.slider));
            }
            else if (BottleOunceSlider.getLiquidLevel(this.slider) > BottleOunceSlider.getBottomY(this.slider)) {
                BottleOunceSlider.setLiquidLevel(this.slider, BottleOunceSlider.getBottomY(this.slider));
            }
        }
        float n3;
        float n2;
        if (BottleOunceSlider.getMode(this.slider) == UnitConverter.UNIT_METRIC) {
            // Amounts count up from the bottom: a level at leftBound gives range / scalePerUnit,
            // and a level at leftBound + range gives zero.
            n2 = (BottleOunceSlider.getRange(this.slider) - (BottleOunceSlider.getLiquidLevel(this.slider) - BottleOunceSlider.getLeftBound(this.slider))) / BottleOunceSlider.getScalePerUnit(this.slider);
            n3 = 10.0f;
        }
        else {
            n2 = (BottleOunceSlider.getRange(this.slider) - (BottleOunceSlider.getLiquidLevel(this.slider) - BottleOunceSlider.getLeftBound(this.slider))) / BottleOunceSlider.getStepWidth(this.slider);
            n3 = BottleOunceSlider.getDefaultScale();
        }
        // A raw value that differs from the current amount by less than one step changes nothing,
        // so the listener is not called for small moves.
        if (Math.abs(n2 - BottleOunceSlider.getAmount(this.slider)) >= n3) {
            // Snap the amount to the nearest step
            final float n4 = n2 % n3;
            float n5;
            if (n4 > n3 / 2.0f) {
                n5 = n2 + (n3 - n4);
            }
            else {
                n5 = n2 - n4;
            }
            // Example with step 10: a raw 37 has remainder 7, which is above 5, so it rounds up to
            // 40; a raw 34 has remainder 4 and rounds down to 30.
            BottleOunceSlider.setAmount2(this.slider, n5 - n5 % n3);
            if (BottleOunceSlider.getListener(this.slider) != null) {
                BottleOunceSlider.getListener(this.slider).onAmountChanged(BottleOunceSlider.getAmount(this.slider));
                motionEvent.getAction();
            }
        }
        // On lift the listener always gets the final amount, even when this event caused no step
        // change.
        if (BottleOunceSlider.getListener(this.slider) != null && motionEvent.getAction() == 1) {
            BottleOunceSlider.getListener(this.slider).onAmountChanged(BottleOunceSlider.getAmount(this.slider));
        }
        this.slider.invalidate();
        // Returning true consumes the event, so the later move and up events of the gesture keep
        // coming here.
        return true;
    }
}
