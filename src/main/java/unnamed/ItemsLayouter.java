package unnamed;

import android.graphics.Rect;

import java.util.List;

/**
 * Arranges items within the given area.
 */
interface ItemsLayouter 
{
    /**
     * Positions the given items inside area. The raw List leaves the element type to
     * implementations.
     */
    void layoutItems(List items, Rect area);
}
