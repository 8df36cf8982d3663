// Stand-in for the Xith3D class org.xith3d.scenegraph.Group, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

/** A plain group node. */
public class Group extends GroupNode {
    public Group() {}
}
