// Stand-in for the Xith3D class org.xith3d.scenegraph.TransformGroup, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

/** A group with its own live Transform3D. */
public class TransformGroup extends Group {
    private final Transform3D transform = new Transform3D();

    public TransformGroup() {}

    /** Identity transform translated to (x, y, z). */
    public TransformGroup(float x, float y, float z) {
        transform.setTranslation(x, y, z);
    }

    /** The live transform of this group (edits take effect directly). */
    public Transform3D getTransform() { return transform; }

    /** Copies the values of t into this group's transform (t itself is not kept). */
    public void setTransform(Transform3D t) { transform.set(t); }

    /** Commits edits made to the live transform; nothing to do in the stand-in. */
    public void updateTransform() {}

    /** Sets the translation part of the transform. */
    public void setPosition(float x, float y, float z) { transform.setTranslation(x, y, z); }
}
