/*
 * Positions a box of given width and height inside a containing rectangle, writing the result into
 * a caller-supplied RectF. The horizontal and vertical placements are chosen separately, either
 * from two LabelAlign values or from one packed int. An instance holds a session, a callback and a
 * UUID, and update passes an event to the session and then reports to the callback whether it
 * succeeded.
 */
package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;

import java.util.UUID;

public final class AlignmentHelper {
    private AxisMath session;
    ActionCallback listener;
    LicenseResultCallback handle;
    int slot;
    String title;
    String notes;
    private UUID uuid;

    AlignmentHelper() {
    }

    /**
     * Only objects built with this constructor can run update, because the no-argument constructor
     * leaves session and handle null.
     */
    AlignmentHelper(AxisMath session, ActionCallback listener, LicenseResultCallback handle, int slot, String str, String str2, UUID uuid) {
        this.session = session;
        this.listener = listener;
        this.handle = handle;
        this.slot = slot;
        this.title = str;
        this.notes = str2;
        this.uuid = uuid;
    }

    /**
     * Sets left/right from labelAlign and top/bottom from labelAlign2, keeping the given width f
     * and height f2 on every path. For example, with rectF spanning x 10..110, f = 40 and Center,
     * centerX is 60, so the result spans 40..80. A null alignment throws NullPointerException at
     * its switch, and a value outside the three cases leaves that axis of rectF2 as it was.
     */
    public static void alignRect(RectF rectF, float f, float f2, LabelAlign labelAlign, LabelAlign labelAlign2, RectF rectF2) {
        switch (labelAlign) {
            case Near:
                rectF2.left = rectF.left;
                rectF2.right = rectF2.left + f;
                break;
            case Center:
                float centerX = rectF.centerX();
                rectF2.left = centerX - (f / 2.0f);
                rectF2.right = (f / 2.0f) + centerX;
                break;
            case Far:
                rectF2.right = rectF.right;
                rectF2.left = rectF2.right - f;
                break;
        }
        switch (labelAlign2) {
            case Near:
                rectF2.top = rectF.top;
                rectF2.bottom = rectF2.top + f2;
                return;
            case Center:
                float centerY = rectF.centerY();
                rectF2.top = centerY - (f2 / 2.0f);
                rectF2.bottom = (f2 / 2.0f) + centerY;
                return;
            case Far:
                rectF2.bottom = rectF.bottom;
                rectF2.top = rectF2.bottom - f2;
                return;
            default:
                return;
        }
    }

    /**
     * Reads the horizontal choice from bits 0-3 of i and the vertical choice from bits 4-7, each
     * being 0 for near, 1 for center and 2 for far. For example, i = 0x21 centers horizontally and
     * pins the box to the bottom edge. Any other nibble value leaves that axis of rectF unchanged.
     */
    public static void alignRectByGravity(Rect rect, float f, float f2, int i, RectF rectF) {
        switch (i & 15) {
            case 0:
                rectF.left = rect.left;
                rectF.right = rectF.left + f;
                break;
            case 1:
                // Rect.centerX returns an int, so for an odd left+right sum the center is rounded
                // down before the float arithmetic.
                float centerX = rect.centerX();
                rectF.left = centerX - (f / 2.0f);
                rectF.right = (f / 2.0f) + centerX;
                break;
            case 2:
                rectF.right = rect.right;
                rectF.left = rectF.right - f;
                break;
        }
        switch ((i & 240) >> 4) {
            case 0:
                rectF.top = rect.top;
                rectF.bottom = rectF.top + f2;
                return;
            case 1:
                float centerY = rect.centerY();
                rectF.top = centerY - (f2 / 2.0f);
                rectF.bottom = (f2 / 2.0f) + centerY;
                return;
            case 2:
                rectF.bottom = rect.bottom;
                rectF.top = rectF.bottom - f2;
                return;
            default:
                return;
        }
    }

    /**
     * Passes the event to the session before asking isSuccessful, so the result reflects this
     * call. Success reports the stored uuid to the handle, and failure calls reportLoadDenied.
     */
    final void update(LicenseStatus licenseStatus, LayoutEvent layoutEvent) {
        this.session.process(licenseStatus, layoutEvent);
        if (this.session.isSuccessful()) {
            this.handle.onUuidChanged(this.uuid);
        } else {
            this.handle.reportLoadDenied();
        }
    }
}
