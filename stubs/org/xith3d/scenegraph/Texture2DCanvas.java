// Stand-in for the Xith3D class org.xith3d.scenegraph.Texture2DCanvas, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.TextureFormat;

/** A texture widgets draw into; handed to Widget.drawBackground. */
public class Texture2DCanvas extends Texture2D {
    public Texture2DCanvas(int width, int height) {
        super(TextureFormat.RGBA, width, height);
    }

    /** The canvas image (level 0). */
    public TextureImage2D getImage() { return getImage(0); }
}
