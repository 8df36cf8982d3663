// Stand-in for the Xith3D class org.xith3d.scenegraph.Texture, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

import org.jagatoo.opengl.enums.TextureFormat;

/** A texture: name, format and its image levels (sizes only). */
public abstract class Texture {
    /** BASE_LEVEL: one image; MULTI_LEVEL_MIPMAP: levels halving down to 1x1. */
    public enum MipmapMode { BASE_LEVEL, MULTI_LEVEL_MIPMAP }

    private final String name;
    private final TextureFormat format;
    private final MipmapMode mipmapMode;
    private final TextureImage2D[] images;

    protected Texture(String name, TextureFormat format, MipmapMode mode, int width, int height) {
        this.name = name;
        this.format = format;
        this.mipmapMode = mode == null ? MipmapMode.BASE_LEVEL : mode;
        int levels = 1;
        if (mipmapMode == MipmapMode.MULTI_LEVEL_MIPMAP)
            for (int w = width, h = height; w > 1 || h > 1; w = Math.max(1, w / 2), h = Math.max(1, h / 2))
                levels++;
        images = new TextureImage2D[levels];
        for (int i = 0, w = width, h = height; i < levels; i++, w = Math.max(1, w / 2), h = Math.max(1, h / 2))
            images[i] = new TextureImage2D(w, h);
    }

    /** Image of the given mipmap level (0 = full size). */
    public TextureImage2D getImage(int level) { return images[level]; }

    public int getImageLevels() { return images.length; }

    public int getWidth() { return images[0].getWidth(); }

    public int getHeight() { return images[0].getHeight(); }

    /** The name or path the texture was loaded from (may be null). */
    public String getName() { return name; }

    public TextureFormat getFormat() { return format; }

    public MipmapMode getMipmapMode() { return mipmapMode; }
}
