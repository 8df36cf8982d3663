// Stand-in for the Xith3D class org.xith3d.scenegraph.TextureImage2D, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

/** One image level of a texture. Only its size is kept (no pixels). */
public class TextureImage2D {
    private final int width, height;
    private int clearCount;

    public TextureImage2D(int width, int height) {
        if (width < 0 || height < 0) throw new IllegalArgumentException("negative size");
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    /**
     * Clears the image to transparent. Called by the project as clear(false, null); both
     * arguments (a flag and an optional dirty-area object) are ignored. Only counts calls.
     */
    public void clear(boolean markDirty, Object dirtyArea) { clearCount++; }

    /** How often clear was called. */
    public int getClearCount() { return clearCount; }
}
