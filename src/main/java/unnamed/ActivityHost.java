package unnamed;

import android.content.Intent;

import com.bridania.baby.ThreeViewSpan;

/**
 * The screen a journal page (JournalEntry) sits in: it pages the day span, shows the date (3) and
 * picture source (20) dialogs and opens the picture viewer.
 */
public interface ActivityHost {
    public ThreeViewSpan getSpan();

    public void showDialog(int id);

    public void startActivity(Intent intent);
}
