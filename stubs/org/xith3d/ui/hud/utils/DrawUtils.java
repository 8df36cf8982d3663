// Stand-in for the Xith3D class org.xith3d.ui.hud.utils.DrawUtils, written for this project (nothing is drawn).
package org.xith3d.ui.hud.utils;

import org.openmali.vecmath2.Colorf;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.Texture2DCanvas;

/** Drawing helpers for widgets. Only the arguments are checked; nothing is drawn. */
public final class DrawUtils {
    private DrawUtils() {}

    /**
     * Would draw the texture (tinted by color; null = untinted) into the area (x, y, w, h) of the
     * canvas. Throws NullPointerException for a null texture, tile mode or canvas and
     * IllegalArgumentException for a negative width or height.
     */
    public static void drawImage(Colorf color, Texture2D texture, TileMode tileMode, Texture2DCanvas canvas,
            int x, int y, int width, int height) {
        if (texture == null) throw new NullPointerException("texture");
        if (tileMode == null) throw new NullPointerException("tileMode");
        if (canvas == null) throw new NullPointerException("canvas");
        if (width < 0 || height < 0) throw new IllegalArgumentException("negative size " + width + "x" + height);
    }
}
