// Stand-in for the Xith3D class org.xith3d.scenegraph.Node, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

/** Base of all scene-graph nodes: a name and the parent group (kept up to date by GroupNode). */
public abstract class Node {
    private String name;
    private GroupNode parent;

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    /** The group this node is a child of, or null. */
    public GroupNode getParent() { return parent; }

    /** Only GroupNode.addChild/removeChild call this. */
    void setParentInternal(GroupNode parent) { this.parent = parent; }
}
