/*
 * List adapter that shows activity-button choices, one row per ButtonInfo, each with a label and
 * an optional icon. The rows come from BabyTrackerDatabase.getActivityButtons for the two long
 * values given. They are loaded in the constructor and again each time loadRows is called.
 * getCount, getItem, getItemId and getView all read that one list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.baby.R;

import java.util.ArrayList;

public final class ButtonChoiceAdapter extends BaseAdapter {
    private Context context;
    private BabyTrackerDatabase helper;
    private LayoutInflater inflater;
    private ArrayList rows;

    public ButtonChoiceAdapter(final BabyTrackerDatabase helper, final Context context, final long n, final long n2) {
        this.inflater = LayoutInflater.from(context);
        this.helper = helper;
        this.context = context;
        this.loadRows(n, n2);
    }

    @Override
    public final int getCount() {
        return this.rows.size();
    }

    @Override
    public final Object getItem(final int n) {
        return this.rows.get(n);
    }

    @Override
    public final long getItemId(final int n) {
        // Row ids come from ButtonInfo.position, the type's row in other, not from n.
        return ((ButtonInfo) this.rows.get(n)).position;
    }

    @Override
    public final View getView(final int n, View inflate, final ViewGroup viewGroup) {
        final ButtonInfo buttonInfo = (ButtonInfo) this.rows.get(n);
        // A recycled convertView is reused as is; only a null one inflates a new
        // button_choice_row.
        if (inflate == null) {
            inflate = this.inflater.inflate(R.layout.button_choice_row, (ViewGroup) null);
        }
        ((TextView) inflate.findViewById(R.id.name)).setText(buttonInfo.label);
        final ImageView imageView = (ImageView) inflate.findViewById(R.id.icon);
        // Both branches set the image and clear the background, because a recycled view may still
        // show an earlier row's icon.
        if (buttonInfo.icon != null) {
            imageView.setImageDrawable(buttonInfo.icon);
            imageView.setVisibility(View.VISIBLE);
            imageView.setBackgroundDrawable(null);
        } else {
            imageView.setImageDrawable(null);
            // INVISIBLE rather than GONE keeps the icon's space, so labels in rows without an icon
            // line up with the others.
            imageView.setVisibility(View.INVISIBLE);
            imageView.setBackgroundDrawable(null);
        }
        return inflate;
    }

    /**
     * Replaces the whole list but does not call notifyDataSetChanged, so a caller that reloads
     * must refresh the list view itself.
     */
    public final void loadRows(final long n, final long n2) {
        this.rows = this.helper.getActivityButtons(this.context.getResources(), n, n2);
    }
}
