// Stand-in for the Xith3D class org.xith3d.scenegraph.Appearance, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

import org.openmali.vecmath2.Colorf;

/** Rendering attributes of a shape: material, texture, transparency, colour. All may be null. */
public class Appearance {
    private Material material;
    private Texture texture;
    private TransparencyAttributes transparencyAttributes;
    private Colorf color;

    public Appearance() {}

    /** The material, or null if none was set. */
    public Material getMaterial() { return material; }

    /** The material; creates and keeps a new one first if none exists and createIfMissing is true. */
    public Material getMaterial(boolean createIfMissing) {
        if (material == null && createIfMissing) material = new Material();
        return material;
    }

    public void setMaterial(Material material) { this.material = material; }

    public Texture getTexture() { return texture; }

    public void setTexture(Texture texture) { this.texture = texture; }

    public TransparencyAttributes getTransparencyAttributes() { return transparencyAttributes; }

    /** Only one overload, so setTransparencyAttributes(null) is unambiguous. */
    public void setTransparencyAttributes(TransparencyAttributes ta) { this.transparencyAttributes = ta; }

    /** Stores a copy of the colour (null clears it). */
    public void setColor(Colorf c) { this.color = Material.copy(c); }

    /** The stored colour (null if none). */
    public Colorf getColor() { return color; }
}
