// Stand-in for the Xith3D class org.xith3d.scenegraph.Texture2D, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.TextureFormat;

/** A two-dimensional texture. */
public class Texture2D extends Texture {
    public Texture2D(TextureFormat format, int width, int height) {
        this(null, format, MipmapMode.BASE_LEVEL, width, height);
    }

    public Texture2D(String name, TextureFormat format, MipmapMode mode, int width, int height) {
        super(name, format, mode, width, height);
    }
}
