/*
 * Picks black or white text for a colour from its weighted RGB brightness, ignoring alpha.
 */
package com.wellaren.helper;

import android.graphics.Color;

public final class ColorUtils {
    private ColorUtils() {
    }

    /** WHITE on a dark background colour, BLACK on a light one, by its perceived brightness. */
    public static int getContrastColor(int color) {
        int brightness = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000;
        // For example, 0xFFFF0000 gives 299·255/1000 = 76, so the result is WHITE.
        return brightness < 128 ? Color.WHITE : Color.BLACK;
    }
}
