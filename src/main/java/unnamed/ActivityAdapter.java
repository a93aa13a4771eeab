package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.baby.GrowthEntryActivity;
import com.bridania.baby.MyActivity;
import com.bridania.baby.R;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * The rows of one day list: each TimeEntry as its icon, its time and what happened, with the note
 * below. A timed entry listed at its end (subType 2) shows its length, a bottle or pumping its amount.
 */
public final class ActivityAdapter extends BaseAdapter {

    public ArrayList items;

    private Context context;
    private LayoutInflater inflater;
    private Resources resources;
    private String[] unitLabels;
    private DateFormat timeFormat;

    public ActivityAdapter(Context context, ArrayList items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(context);
        resources = context.getResources();
        unitLabels = resources.getStringArray(R.array.medUnitsLabels);
        timeFormat = MyActivity.timeFormatFor(context);
    }

    @Override
    public final int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return ((TimeEntry) items.get(position)).rowId;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        TimeEntry e = (TimeEntry) items.get(position);
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.activity_row, parent, false);
        }
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        if (e.icon != null) {
            icon.setImageDrawable(e.icon);
        } else {
            icon.setImageResource(iconFor(e.entryType));
        }
        ((TextView) view.findViewById(R.id.time)).setText(timeFormat.format(e.timestamp).toLowerCase());
        ((TextView) view.findViewById(R.id.text1)).setText(describe(e));
        TextView noteView = (TextView) view.findViewById(R.id.text2);
        if (e.note == null || e.note.length() == 0) {
            noteView.setVisibility(View.GONE);
        } else {
            noteView.setVisibility(View.VISIBLE);
            noteView.setText(e.note);
        }
        return view;
    }

    private static int iconFor(int entryType) {
        switch (entryType) {
        case 1:
            return R.drawable.nap_1;
        case 2:
            return R.drawable.diaper;
        case 3:
            return R.drawable.bottle;
        case 4:
            return R.drawable.nursing;
        case 6:
            return R.drawable.rx;
        case 7:
            return R.drawable.journal;
        case 8:
            return R.drawable.pump;
        case 9:
            return R.drawable.height;
        case 10:
            return R.drawable.weight;
        case 11:
            return R.drawable.head;
        default:
            return R.drawable.other;
        }
    }

    /**
     * What the row says, by entry type: 1 nap, 2 diaper, 3 bottle, 4 nursing, 5 other activity,
     * 6 medicine, 7 journal, 8 pumping, 9 height, 10 weight, 11 head.
     */
    private String describe(TimeEntry e) {
        Resources r = resources;
        boolean ended = e.subType == 2 && e.endTime != 0;
        String length = " (" + DateUtils2.formatHoursMinutes(e.endTime - e.startTime - (e.entryType == 4 ? e.pausedLength : 0)) + ")";
        switch (e.entryType) {
        case 1:
            return ended ? r.getString(R.string.woke_up) + length : r.getString(R.string.fell_asleep);
        case 2: {
            String text = "";
            if ((e.quantity & 2) == 2) {
                text = r.getString(R.string.pee);
            }
            if ((e.quantity & 1) == 1) {
                text = text.length() == 0 ? r.getString(R.string.poop)
                        : text + " " + r.getString(R.string.and) + " " + r.getString(R.string.poop);
            }
            return text.length() == 0 ? r.getString(R.string.top_diaper) : text;
        }
        case 3:
            return ended ? r.getString(R.string.finished_bottle) + amount(e.weight) : r.getString(R.string.started_bottle);
        case 4:
        case 8: {
            // amount holds the side: 1 left, 2 right
            String text = r.getString(ended ? R.string.finished : R.string.started) + " "
                    + r.getString(e.entryType == 4 ? R.string.nursing : R.string.pumping) + " "
                    + r.getString(e.amount == 1.0f ? R.string.left : R.string.right);
            return ended ? text + (e.entryType == 4 ? length : amount(e.weight)) : text;
        }
        case 5:
            if (!e.isDone) {
                return e.label;
            }
            return ended ? r.getString(R.string.finished) + " " + e.label + length
                    : r.getString(R.string.started) + " " + e.label;
        case 6:
            return e.label + " (" + MedListRow.formatAmount(e.weight, e.status, unitLabels) + ")";
        case 7:
            return r.getString(R.string.journal_entry);
        case 9:
            return GrowthEntryActivity.formatHeight(context, e.weight, e.status, R.string.height_text);
        case 10:
            return GrowthEntryActivity.formatWeight(context, e.weight, e.status, R.string.weight_text, R.string.weight_text_us);
        case 11:
            return GrowthEntryActivity.formatHead(context, e.weight, e.status, R.string.head_text);
        default:
            return e.label == null ? "" : e.label;
        }
    }

    /** A bottle or pumping amount, stored in ounces, as the export writes it: " (N ml)" or " (N oz)". */
    private String amount(float ounces) {
        if (((MyActivity) context).getAmountType() == UnitConverter.UNIT_METRIC) {
            return " (" + MyActivity.oneDecimalFormat.format(UnitConverter.ouncesToMlSnapped(ounces, false)) + " ml)";
        }
        return " (" + MyActivity.oneDecimalFormat.format(ounces) + " oz)";
    }
}
