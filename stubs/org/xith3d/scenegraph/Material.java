// Stand-in for the Xith3D class org.xith3d.scenegraph.Material, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

import org.openmali.vecmath2.Colorf;

/**
 * Lighting colours of a surface. Setters store copies (callers reuse one Colorf every frame).
 * Defaults: ambient 0.2 grey, diffuse 0.8 grey, specular and emissive black.
 */
public class Material {
    private Colorf ambient = new Colorf(0.2f, 0.2f, 0.2f);
    private Colorf diffuse = new Colorf(0.8f, 0.8f, 0.8f);
    private Colorf specular = new Colorf(0f, 0f, 0f);
    private Colorf emissive = new Colorf(0f, 0f, 0f);

    public Material() {}

    public void setAmbientColor(Colorf c) { ambient = copy(c); }
    public void setDiffuseColor(Colorf c) { diffuse = copy(c); }
    public void setSpecularColor(Colorf c) { specular = copy(c); }
    public void setEmissiveColor(Colorf c) { emissive = copy(c); }

    public Colorf getAmbientColor() { return ambient; }
    public Colorf getDiffuseColor() { return diffuse; }
    public Colorf getSpecularColor() { return specular; }
    public Colorf getEmissiveColor() { return emissive; }

    static Colorf copy(Colorf c) {
        return c == null ? null : new Colorf(c.getRed(), c.getGreen(), c.getBlue());
    }
}
