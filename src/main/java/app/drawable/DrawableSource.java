package app.drawable;

import android.graphics.drawable.Drawable;

import app.model.DisplayItem;

/**
 * Returns drawables for specific item.
 */
public interface DrawableSource {
    /**
     * Kept apart from getDrawable so a source can be checked before being asked.
     */
    boolean supports(DisplayItem item);

    Drawable getDrawable(DisplayItem item);
}
