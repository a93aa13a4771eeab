/*
 * Feeds a list of ButtonInfo entries to an adapter view. Each entry is shown as one boxed TextView
 * with its icon above its label. replaceItems refills the list from a source list starting at an
 * offset, and getView reuses recycled views.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridania.baby.R;

import java.util.ArrayList;

/**
 * Binds {@link ButtonInfo} items to boxed text views.
 */
public final class ActivityListAdapter extends ArrayAdapter<ButtonInfo>
{
    private LayoutInflater inflater;

    public ActivityListAdapter(Context context)
    {
        super(context, 0, new ArrayList<ButtonInfo>(10));
        inflater = LayoutInflater.from(context);
    }

    public final void replaceItems(ArrayList<ButtonInfo> items, int clearAt)
    {
        clear(); // notifies observers
        // Items before clearAt are skipped. For example, clearAt 2 with five items adds items 2, 3
        // and 4.
        for (int i = clearAt; i < items.size(); i++)
            add(items.get(i));
        notifyDataSetChanged();
    }

    @Override
    public final View getView(int pos, View convertView, ViewGroup parent)
    {
        ButtonInfo nextButton = getItem(pos);
        View retVal = convertView;
        if (retVal == null)
        {
        	retVal = inflater.inflate(R.layout.application_boxed, parent, false);
        }

        // The cast relies on the root of the application_boxed layout being a TextView.
        TextView nextTxt = (TextView) retVal;
        nextTxt.setCompoundDrawablesWithIntrinsicBounds(null, nextButton.icon, null, null);
        nextTxt.setText(nextButton.label);

        return retVal;
    }
}
