// Stand-in for the Xith3D class org.xith3d.loaders.models.Model, written for this project (nothing is drawn).
package org.xith3d.loaders.models;

import java.util.ArrayList;
import java.util.List;

import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Shape3D;

/** A loaded model: a group whose children are its shapes (in load order). */
public class Model extends Group {
    private final List<Shape3D> shapes = new ArrayList<Shape3D>();

    public Model() {}

    /** Adds each shape as a child. */
    public Model(Shape3D[] shapes) {
        for (Shape3D s : shapes) addShape(s);
    }

    /** Adds the shape as a child and to the shape list. */
    public void addShape(Shape3D shape) {
        addChild(shape);
        shapes.add(shape);
    }

    /** The shapes, in the order added (a new array each call). */
    public Shape3D[] getShapes() { return shapes.toArray(new Shape3D[0]); }

    /**
     * A new Model with new Shape3D nodes (same names and visibility) that share this model's
     * Geometry and Appearance objects.
     */
    public Model getSharedInstance() {
        Model m = new Model();
        m.setName(getName());
        for (Shape3D s : shapes) {
            Shape3D c = new Shape3D(s.getGeometry(), s.getAppearance());
            c.setName(s.getName());
            c.setVisible(s.isVisible());
            m.addShape(c);
        }
        return m;
    }
}
