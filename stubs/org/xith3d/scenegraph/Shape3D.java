// Stand-in for the Xith3D class org.xith3d.scenegraph.Shape3D, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

/** A leaf holding geometry, appearance and a visibility flag. */
public class Shape3D extends Node {
    private Geometry geometry;
    private Appearance appearance;
    private boolean visible = true;

    public Shape3D() {}

    public Shape3D(Geometry geometry) { this.geometry = geometry; }

    public Shape3D(Geometry geometry, Appearance appearance) {
        this.geometry = geometry;
        this.appearance = appearance;
    }

    /** Public and overridable (app.model.LineShape narrows it). May be null. */
    public Geometry getGeometry() { return geometry; }

    public void setGeometry(Geometry geometry) { this.geometry = geometry; }

    /** May be null unless set. */
    public Appearance getAppearance() { return appearance; }

    public void setAppearance(Appearance appearance) { this.appearance = appearance; }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }
}
