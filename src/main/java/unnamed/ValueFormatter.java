/*
 * Turns axis values into label text: setFormat installs an optional format, refreshState caches
 * date mode, magnitude and time unit from the axis, and formatValue reads those cached values, so
 * refreshState must run after the axis scale changes. Every call reuses one Date and one argument
 * array.
 */
package unnamed;

import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.Date;

final class ValueFormatter
{
    private static final DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
    private static final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT);
    private static final NumberFormat numberFormat = NumberFormat.getInstance();
    private final  Date d = new Date();
    private final  Object args[] = new Object[1];
    
    private Format customFormat;
	private double magnitude;
	private boolean dateScale = false;
	private boolean subDayUnit = false;
    
    private DateFormat fmtDate = null;
    private NumberFormat fmtNumber = null;
    private MessageFormat fmtMessage = null;
    private final Axis chart;

    public ValueFormatter(Axis chart)
    {
        this.chart = chart;
    }

    public final void setFormat(Format format)
    {
        // All three typed slots are cleared first, so at most one is set; customFormat keeps any
        // format, even one no slot matches, and null clears everything.
        fmtDate = null;
        fmtNumber = null;
        fmtMessage = null;
        if (format instanceof DateFormat)
            fmtDate = (DateFormat)format;
        else if (format instanceof NumberFormat)
            fmtNumber = (NumberFormat)format;
        else if (format instanceof MessageFormat)
            fmtMessage = (MessageFormat)format;
        customFormat = format;
    }

    public final void refreshState()
    {
		dateScale = chart.getMode() == Axis.DATE_MODE;
		magnitude = chart.getScale().getMagnitude();
		// True when the scale unit's code exceeds that of Days, which picks the short time format
		// over the short date format.
		subDayUnit = chart.getScale().getUnit().code > TimeUnit.Days.code;
    }

    public final String formatValue(double value)
    {
    	String r;
    	if (dateScale)
    	{
        	// Values are taken as milliseconds, truncated by the cast; a DateFormat wins, then a
        	// MessageFormat given the Date as its one argument, then any other format, then the
        	// defaults.
        	d.setTime((long) value);
            if (fmtDate != null)
                r = fmtDate.format(d);
            else if (fmtMessage != null)
            {
                args[0] = d;
                r = fmtMessage.format(args);
            }
            else if (customFormat != null)
            	r = customFormat.format(d);
    		else if (subDayUnit)
        		r = timeFormat.format(d);
        	else
        		r = dateFormat.format(d);
    	}
    	else
    	{
            if (fmtNumber != null)
                r = fmtNumber.format(value);
            else if (fmtMessage != null)
            {
                args[0] = value;
                r = fmtMessage.format(args);
            }
            else if (customFormat != null)
            	r = customFormat.format(value);
    		else
    		{
    	        value = niceValue(value);
    			r = numberFormat.format(value);
    		}
    	}
        return r;
    }

	private double niceValue(double value)
	{
		double rounded = value;
		if (value != 0.0)
		{
			double m = magnitude;
			// Magnitude 0.05 gives ceil(log10) of -1, so the cap is 100 and 1.23456 becomes 1.23;
			// magnitude 250 gives 3, so the cap is 10000 and 1.2346.
			double powerCap = Math.pow(10, Math.abs(Math.ceil(Math.log10(Math.abs(m)))) + 1);
			rounded = (Math.round(value * powerCap) / powerCap);
		}
		return rounded;
	}
}
