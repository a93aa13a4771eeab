package com.bridania.baby.util;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.baby.R;

import unnamed.FormatterBuffer;
import unnamed.LicenseResultCallback;
import unnamed.NumberPickerInputFilter;
import unnamed.NumberPickerKeyListener;
import unnamed.NumberPickerRepeater;

/**
 * Number picker with increment and decrement buttons, an editable text field and optional
 * displayed values. Values wrap around at the ends of the range.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener,
		View.OnLongClickListener
{
	// Default formatter format
	public static final FormatterBuffer defaultFormatter = new FormatterBuffer();
	/**
	 * When null, values are shown with String.valueOf. When set, values are zero-padded to two
	 * digits.
	 */
	private FormatterBuffer formatter;
	// Digits for TextView input handler
	private static final char[] DIGITS =
	{
			'0',
			'1',
			'2',
			'3',
			'4',
			'5',
			'6',
			'7',
			'8',
			'9'
	};
	// Animation widgets
	private final Animation slideOutToTop;
	private final Animation slideInFromBottom;
	private final Animation slideOutToBottom;
	private final Animation slideInFromTop;
	// The button fields
	private NumberPickerButton incrementButton;
	private NumberPickerButton decrementButton;
	private final EditText editText;
	// Input filters
	private final InputFilter digitFilter;
	private final InputFilter rangeFilter;
	private int minValue;
	private int maxValue;
	private int value;
	// Fast changing related
	private boolean incrementing;
	private boolean decrementing;
	// Time (milliseconds)
	private long repeatDelay = 500L;
	private int increment = 1;
	/**
	 * Posted by onLongClick. stopIncrementing and stopDecrementing clear the flags when the press
	 * ends.
	 */
	private final Runnable repeatRunnable = new NumberPickerRepeater(this);
	private final LayoutInflater inflater;
	private final Handler handler;
	private String[] displayedValues;

	public static int parseText(NumberPicker picker, String text)
	{
		return picker.parseValue(text);
	}

	/**
	 * Applies the same wrap-around as the buttons.
	 */
	public static void setCurrentWrapped(NumberPicker picker, int newValue)
	{
		picker.clampAndSet(newValue);
	}

	public static boolean isIncrementing(NumberPicker picker)
	{
		return picker.incrementing;
	}

	public static int getValue(NumberPicker picker)
	{
		return picker.value;
	}

	public static int getIncrement(NumberPicker picker)
	{
		return picker.increment;
	}

	public static long getRepeatDelay(NumberPicker picker)
	{
		return picker.repeatDelay;
	}

	public static Handler getRepeatHandler(NumberPicker picker)
	{
		return picker.handler;
	}

	public static char[] getDigits()
	{
		return DIGITS;
	}

	public static boolean isDecrementing(NumberPicker picker)
	{
		return picker.decrementing;
	}

	public static String[] getDisplayedValues(NumberPicker picker)
	{
		return picker.displayedValues;
	}

	public static InputFilter getRangeFilter(NumberPicker picker)
	{
		return picker.rangeFilter;
	}

	public static int getMaxValue(NumberPicker picker)
	{
		return picker.maxValue;
	}

	public void setOnChangeListener(LicenseResultCallback callback)
	{
		// Change listeners are not supported; the listener is ignored
	}

	/**
	 * Used to quickly format the TextView without allocating garbage
	 */
	public void setFormatter(final FormatterBuffer format)
	{
		formatter = format;

	}

	/**
	 * Set the range of numbers allowed for the number picker. The current value will be automatically
	 * set to the start.
	 * 
	 * @param start
	 *            the start of the range (inclusive)
	 * @param end
	 *            the end of the range (inclusive)
	 */
	public void setRange(final int start, final int end)
	{
		// Leaves any earlier displayedValues in place, so they must still cover the new range.
		minValue = start;
		maxValue = end;
		value = start;
		updateText();
	}

	/**
	 * Set the range of numbers allowed for the number picker. The current value will be automatically
	 * set to the start. Also provide a mapping for values used to display to the user.
	 * 
	 * @param start
	 *            the start of the range (inclusive)
	 * @param end
	 *            the end of the range (inclusive)
	 * @param displayedValues
	 *            the values displayed to the user.
	 */
	public void setRange(final int start, final int end, final String[] displayedValues)
	{
		// displayedValues[i] is shown for value start + i, so it needs at least end - start + 1
		// entries.
		this.displayedValues = displayedValues;
		minValue = start;
		maxValue = end;
		value = start;
		updateText();
	}

	/**
	 * Set (or replace filters) for maximum number of characters
	 * 
	 * @param numberOfChars
	 */
	public void setMaxChars(final int numberOfChars)
	{
		// Replaces every filter; digitFilter is re-added alongside the length limit.
		editText.setFilters(new InputFilter[]
		{
				digitFilter, new InputFilter.LengthFilter(numberOfChars)
		});
	}

	/**
	 * Set the current value for this widget.
	 * 
	 * @param current
	 */
	public void setCurrent(final int current)
	{
		// Stored as given without wrapping. With displayedValues set, a value outside the range
		// indexes past the array.
		value = current;
		updateText();
	}

	/**
	 * The speed (in milliseconds) at which the numbers will scroll
	 * 
	 * @param millisPerTick
	 */
	public void setSpeed(final long millisPerTick)
	{
		repeatDelay = millisPerTick;
	}

	public NumberPicker(final Context context)
	{
		this(context, null);
	}

	public NumberPicker(final Context context, final AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public NumberPicker(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.number_picker, this, true);
		handler = new Handler();
		digitFilter = new NumberPickerInputFilter(this);
		rangeFilter = new NumberPickerKeyListener(this);

		// Buttons are wired only if the layout supplies NumberPickerButton instances. setEnabled
		// uses both unconditionally.
		View increment = findViewById(R.id.increment);
		if (null != increment)
		{
			if (increment instanceof NumberPickerButton)
			{
				incrementButton = (NumberPickerButton) increment;
				incrementButton.setOnClickListener(this);
				incrementButton.setOnLongClickListener(this);
				incrementButton.setNumberPicker(this);
			}
		}

		View decrement = findViewById(R.id.decrement);
		if (null != decrement)
		{
			if (decrement instanceof NumberPickerButton)
			{
				decrementButton = (NumberPickerButton) decrement;
				decrementButton.setOnClickListener(this);
				decrementButton.setOnLongClickListener(this);
				decrementButton.setNumberPicker(this);
			}
		}

		editText = (EditText) findViewById(R.id.timepicker_input);
		editText.setOnFocusChangeListener(this);
		editText.setFilters(new InputFilter[]
		{
			digitFilter
		});
		slideOutToTop = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, -100);
		slideOutToTop.setDuration(200);

		slideInFromBottom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 100,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		slideInFromBottom.setDuration(200);

		slideOutToBottom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 100);
		slideOutToBottom.setDuration(200);

		slideInFromTop = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, -100,
				TranslateAnimation.RELATIVE_TO_SELF, 0);
		slideInFromTop.setDuration(200);
		// A picker inflated as disabled pushes that state to its buttons and text field.
		if (!isEnabled())
		{
			setEnabled(false);
		}
	}

	public void setIncrementBy(final int increment)
	{
		this.increment = increment;
	}

	@Override
	public void setEnabled(final boolean enabled)
	{
		super.setEnabled(enabled);
		incrementButton.setEnabled(enabled);
		decrementButton.setEnabled(enabled);
		editText.setEnabled(enabled);
	}

	@Override
	public void onClick(final View v)
	{

		// now perform the increment/decrement
		editText.clearFocus();
		// Focus is cleared first so onFocusChange commits typed text before the step.
		if (R.id.increment == v.getId())
		{
			clampAndSet(value + increment);
		}
		else if (R.id.decrement == v.getId())
		{
			clampAndSet(value - increment);
		}
	}

	/**
	 * Wraps values if they outside defined range
	 * 
	 * @param newValue
	 */
	private void clampAndSet(int newValue)
	{
		// Wraps rather than clamps, to the far end and not by the overshoot. In range 1–12, 12 + 1
		// gives 1, and 10 + 5 also gives 1.
		if (newValue > maxValue)
		{
			newValue = minValue;
		}
		else if (newValue < minValue)
		{
			newValue = maxValue;
		}
		value = newValue;
		updateText();
	}

	/**
	 * Uses {@link #formatter} if set
	 */
	private void updateText()
	{
		if (displayedValues == null)
		{
			EditText editText = this.editText;
			int value = this.value;
			String txt;
			if (formatter != null)
			{
				FormatterBuffer formatter = this.formatter;
				// Empties the shared builder first so the Formatter output holds only this value,
				// e.g. 7 becomes "07".
				formatter.formatArgs[0] = value;
				formatter.builder.delete(0, formatter.builder.length());
				formatter.formatter.format("%02d", formatter.formatArgs);
				txt = formatter.formatter.toString();
			}
			else
			{
				txt = String.valueOf(value);
			}
			editText.setText(txt);
		}
		else
		{
			// Display index is value - minValue.
			editText.setText(displayedValues[value - minValue]);
		}

	}

	private void setValueFromText(final CharSequence text)
	{
		final int parsedValue = parseValue(text.toString());
		// Out-of-range input is dropped silently; the text is always rewritten from value.
		if (parsedValue >= minValue && parsedValue <= maxValue)
		{
			value = parsedValue;
		}
		updateText();
	}

	@Override
	public void onFocusChange(final View v, final boolean hasFocus)
	{
		/* When focus is lost check that the text field has valid values. */
		if (!hasFocus && (v instanceof TextView))
		{
			String str = String.valueOf(((TextView) v).getText());
			// Empty text restores the current label rather than being parsed.
			if ("".equals(str))
			{
				// Restore correct label
				updateText();

			}
			else
			{
				setValueFromText(str);
			}
		}
	}

	@Override
	public boolean onLongClick(final View v)
	{

		/*
		 * The text view may still have focus so clear it's focus which will trigger the on focus
		 * changed and any typed values to be pulled.
		 */
		editText.clearFocus();

		if (R.id.increment == v.getId())
		{
			incrementing = true;
			// Returning true below keeps onClick from also firing for this press.
			handler.post(repeatRunnable);
		}
		else if (R.id.decrement == v.getId())
		{
			decrementing = true;
			handler.post(repeatRunnable);
		}
		return true;
	}

	public final void stopIncrementing()
	{
		incrementing = false;
	}

	public final void stopDecrementing()
	{
		decrementing = false;
	}

	/**
	 * Case-insensitive prefix match where the first entry wins, so "ju" picks June over July.
	 * Failing that, a raw integer is returned unchecked and unoffset; unparsable text gives
	 * minValue.
	 */
	private int parseValue(final String text)
	{
		if (displayedValues == null)
		{
			return Integer.parseInt(text);
		}
		else
		{
			String t = text;
			for (int i = 0; i < displayedValues.length; i++)
			{
				// Don't force the user to type in full values (eg January
				// versus
				// Jan)
				t = t.toLowerCase();
				if (displayedValues[i].toLowerCase().startsWith(t))
				{
					return minValue + i;
				}
			}
			// Couldn't do a 'substring' match try raw parsing
			try
			{
				return Integer.parseInt(t);
			}
			catch (NumberFormatException e)
			{
				return minValue;
			}
		}
	}

	public final void saveState(Bundle inState, int iter)
	{
		// Saved only while the field has focus, since that text may be partly typed. Keys carry
		// iter so several pickers can share one Bundle.
		if (editText.hasFocus())
		{
			inState.putString("picker" + iter, editText.getText().toString());
			inState.putInt("pickerS" + iter, editText.getSelectionStart());
			inState.putInt("pickerE" + iter, editText.getSelectionEnd());
		}
	}

	public final boolean restoreState(Bundle inState, int iter)
	{
		// Restore all EditTexts
		String val = inState.getString("picker" + iter);
		if (val != null && !val.equals(""))
		{
			setValueFromText(val);
			int selectionStart = inState.getInt("pickerS" + iter, -1);
			int selectionEnd = inState.getInt("pickerE" + iter, -1);
			if (selectionStart != -1)
			{
				// A missing end collapses the selection to a cursor at start.
				selectionEnd = selectionEnd == -1 ? selectionStart : selectionEnd;
				// Gracefully degrade behaviour if value has changed and
				// selection is no longer appropriate
				if (selectionEnd > val.length())
				{
					selectionEnd = val.length();
				}
				editText.setSelection(selectionStart, selectionEnd);
			}
			return true;
		}
		return false;
	}

	public final int getCurrent()
	{
		return value;
	}

	public final EditText getEditText()
	{
		return editText;
	}
}
