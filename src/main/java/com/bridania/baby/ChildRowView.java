package com.bridania.baby;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DateUtils2;
import unnamed.DeleteClickListener;
import unnamed.EditClickListener;
import unnamed.EventRow;
import unnamed.RowActionListener;

/**
 * One child: colour mark, picture, name and age, with a previous and a next arrow that report to
 * childRowListener. The child row of the slider, the child spinners and the children list.
 */
public class ChildRowView extends LinearLayout
{
	public RowActionListener childRowListener;

	private View colorView;
	private ImageView picView;
	private TextView nameText;
	private TextView ageText;
	private View prevButton;
	private View nextButton;
	private View dragHandle;

	public ChildRowView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		colorView = findViewById(R.id.color);
		picView = (ImageView) findViewById(R.id.childPic);
		nameText = (TextView) findViewById(R.id.name);
		ageText = (TextView) findViewById(R.id.desc);
		prevButton = findViewById(R.id.prevChild);
		nextButton = findViewById(R.id.nextChild);
		dragHandle = findViewById(R.id.dragHandle);
		prevButton.setOnClickListener(new EditClickListener(this));
		nextButton.setOnClickListener(new DeleteClickListener(this));
	}

	/**
	 * A child row of getChildrenOrdered: type is the name, notes the picture, units the colour,
	 * pausedAt the birth date.
	 */
	public void bindChild(EventRow row, boolean showArrows, boolean unused, int picSizeDp, boolean showDetails,
			boolean showPicture, boolean unused2, int textColor, boolean showNotes, boolean showSummary)
	{
		nameText.setText(row.type);
		nameText.setTextColor(textColor);
		colorView.setBackgroundColor(row.units);
		prevButton.setVisibility(showArrows ? View.VISIBLE : View.GONE);
		nextButton.setVisibility(showArrows ? View.VISIBLE : View.GONE);
		// only the children list (ManageChildrenActivity) passes showNotes: its rows are dragged
		dragHandle.setVisibility(showNotes ? View.VISIBLE : View.GONE);
		if (showPicture)
		{
			int size = MyActivity.dpToPx(getResources(), picSizeDp);
			picView.getLayoutParams().width = size;
			picView.getLayoutParams().height = size;
			if (row.notes != null && row.notes.length() > 0)
			{
				picView.setImageURI(Uri.parse(row.notes));
			}
			else
			{
				picView.setImageResource(R.drawable.add_picture);
			}
		}
		picView.setVisibility(showPicture ? View.VISIBLE : View.GONE);
		if (showDetails && row.pausedAt > 0)
		{
			ageText.setText(getResources().getString(R.string.growth_age,
					DateUtils2.formatAgeInMonths(getResources(), row.pausedAt, System.currentTimeMillis(), false)));
			ageText.setVisibility(View.VISIBLE);
		}
		else
		{
			ageText.setVisibility(View.GONE);
		}
	}
}
