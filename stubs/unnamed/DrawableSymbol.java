// Stand-in for aiCharts' DrawableSymbol (a commercial library, renamed by the renamer), which is not served.
// The aiCharts slice in unnamed/ is driven by no job: this holds only what its files call.
package unnamed;

import android.graphics.drawable.Drawable;

/**
 * A legend item shown as a picture.
 */
public class DrawableSymbol extends Symbol {
	private final Drawable drawable;

	public DrawableSymbol(Drawable drawable) {
		this.drawable = drawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}
}
