/*
 * Holds one axis label's text and value, sizes it with the axis paint, places its top-left corner
 * relative to an anchor point and draws it. measure must run before layout, which reads the
 * measured size, and layout before draw, which reads x and y. A static helper starts a LogUploader
 * thread on first use, or whenever forced, based on a stored flag.
 */
package unnamed;

import android.graphics.Canvas;
import android.text.TextUtils;

public final class ChartLabel
{
    public static void sendLogOnce(android.content.Context context, String prefsName, String urlParams, boolean force)
	{
        android.content.SharedPreferences sp = context.getSharedPreferences(prefsName, android.content.Context.MODE_PRIVATE);
        // A stored value other than 0 skips the upload unless force is set, and this method never
        // writes the flag itself.
        int alreadySent = sp.getInt("log", 0);
        if (alreadySent == 0 || force)
        {
            new Thread(new LogUploader(force, context, sp, urlParams)).start();
        }
    }

    protected int labelHeight;
    protected int labelWidth;
    private float x, y;

    public ChartLabel()
    {}

    public ChartLabel(String s, double d)
    {
        text = s;
        value = d;
    }

    protected final void measure(Axis axis)
    {
        // Empty or null text measures as zero, so layout leaves such a label at the anchor
        // whatever the alignment.
        if (TextUtils.isEmpty(text))
        {
            labelWidth  = 0;
            labelHeight = 0;
        } else {
            labelWidth = (int)axis.paint.measureText(text);
            labelHeight = (int)axis.paint.getTextSize();
        }
    }

    protected final void layout(float posX, float posY, LabelAlign hAlign, LabelAlign vAlign)
    {
        // Near ends the label at posX and Far starts it there: for width 40 and posX 100, x is 60,
        // 80 or 100, and integer halving makes width 41 center at 80.
        switch (hAlign)
        {
            case Near:
                x = posX - labelWidth;
                break;
            case Center:
                x = posX - labelWidth / 2;
                break;
            case Far:
                x = posX;
                break;
        }
        switch (vAlign)
        {
            case Near:
                y = posY - labelHeight;
                break;
            case Center:
                y = posY - labelHeight / 2;
                break;
            case Far:
                y = posY;
                break;
        }
    }

    protected final void draw(Axis axis, Canvas canvas)
    {
        // y is the top of the label; the ascent is negative, so this moves the baseline below it
        canvas.drawText(text, x, y - axis.paint.ascent(), axis.paint);
    }

    private String text;

    public double value;
}
