// Stand-in for aiCharts' LabelSymbol (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

import android.graphics.drawable.Drawable;
import android.text.TextPaint;

/**
 * A legend item shown as text on a background.
 */
public class LabelSymbol extends Symbol {
	private final String text;
	private final Drawable background;
	private final TextPaint textPaint;

	public LabelSymbol(String text, Drawable background, TextPaint textPaint) {
		this.text = text;
		this.background = background;
		this.textPaint = textPaint;
	}

	public String getText() {
		return text;
	}

	public Drawable getBackground() {
		return background;
	}

	public TextPaint getTextPaint() {
		return textPaint;
	}
}
