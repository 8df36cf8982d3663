// Stand-in for the Xith3D class org.xith3d.scenegraph.primitives.SkyBox, written for this project (nothing is drawn).
package org.xith3d.scenegraph.primitives;

import org.xith3d.render.RenderPass;
import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture;
import org.xith3d.scenegraph.TriangleArray;

/**
 * A background pass with six inward-facing faces of a unit cube (front = -z, right = +x,
 * back = +z, left = -x, top = +y, bottom = -y). Its BranchGroup holds exactly six Shape3D
 * children in that order, named "front".."bottom", each with its own Appearance carrying the
 * face texture.
 */
public class SkyBox extends RenderPass {
    public static final String[] FACE_NAMES = { "front", "right", "back", "left", "top", "bottom" };

    // Four corners per face (counter-clockwise seen from inside the box).
    private static final float[][] CORNERS = {
        { -1, -1, -1,   1, -1, -1,   1, 1, -1,   -1, 1, -1 },  // front  (z = -1)
        {  1, -1, -1,   1, -1,  1,   1, 1,  1,    1, 1, -1 },  // right  (x = +1)
        {  1, -1,  1,  -1, -1,  1,  -1, 1,  1,    1, 1,  1 },  // back   (z = +1)
        { -1, -1,  1,  -1, -1, -1,  -1, 1, -1,   -1, 1,  1 },  // left   (x = -1)
        { -1,  1, -1,   1,  1, -1,   1, 1,  1,   -1, 1,  1 },  // top    (y = +1)
        { -1, -1,  1,   1, -1,  1,   1, -1, -1,  -1, -1, -1 }, // bottom (y = -1)
    };

    /** @param textures front, right, back, left, top, bottom (entries may be null) */
    public SkyBox(Texture[] textures) {
        if (textures == null || textures.length != 6)
            throw new IllegalArgumentException("a sky box needs 6 textures");
        for (int f = 0; f < 6; f++) {
            float[] q = CORNERS[f];
            float[] tri = new float[18];
            int[] order = { 0, 1, 2, 0, 2, 3 };
            for (int i = 0; i < 6; i++)
                System.arraycopy(q, order[i] * 3, tri, i * 3, 3);
            Appearance app = new Appearance();
            app.setTexture(textures[f]);
            Shape3D face = new Shape3D(new TriangleArray(tri), app);
            face.setName(FACE_NAMES[f]);
            getBranchGroup().addChild(face);
        }
    }
}
