package unnamed;

import android.widget.RadioGroup;

import com.bridania.baby.AddChildSetupActivity;
import com.bridania.baby.R;

/**
 * Keeps the sex code in step with the radio group: 1 male, 2 female, 0 when cleared.
 */
public final class GenderChangeListener implements RadioGroup.OnCheckedChangeListener {

    private AddChildSetupActivity activity;

    public GenderChangeListener(AddChildSetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.maleRadio) {
            activity.sex = 1;
        } else if (checkedId == R.id.femaleRadio) {
            activity.sex = 2;
        } else {
            activity.sex = 0;
        }
    }
}
