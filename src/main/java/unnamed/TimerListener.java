package unnamed;

import android.content.Intent;

import com.bridania.baby.ThreeViewSpan;

/**
 * The screen a day list (ActivitiesView) or journal page belongs to: it opens an entry's editor,
 * pages the day span and shows the date dialog (3).
 */
public interface TimerListener {
    public BabyTrackerDatabase getChildRecord();

    public void startActivityForResult(Intent intent, int requestCode);

    public ThreeViewSpan getSpan();

    public void showDialog(int id);
}
