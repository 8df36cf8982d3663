// Stand-in for the Xith3D class org.xith3d.scenegraph.GroupNode, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A node with an ordered list of children; maintains each child's parent. */
public abstract class GroupNode extends Node {
    private final List<Node> children = new ArrayList<Node>();

    /**
     * Appends a child. Like the real engine, a node may have only one parent:
     * adding a node that already has a parent throws IllegalStateException
     * (remove it first); adding an ancestor of this group throws IllegalArgumentException.
     */
    public void addChild(Node child) {
        if (child == null) throw new NullPointerException("child");
        if (child.getParent() != null)
            throw new IllegalStateException("node '" + child.getName() + "' already has a parent");
        for (Node n = this; n != null; n = n.getParent())
            if (n == child) throw new IllegalArgumentException("adding an ancestor would create a cycle");
        children.add(child);
        child.setParentInternal(this);
    }

    /** Removes the child if it is a child of this group; otherwise does nothing. */
    public void removeChild(Node child) {
        if (child != null && child.getParent() == this && children.remove(child))
            child.setParentInternal(null);
    }

    public void removeChild(int index) {
        children.remove(index).setParentInternal(null);
    }

    public void removeAllChildren() {
        for (Node c : children) c.setParentInternal(null);
        children.clear();
    }

    public int numChildren() { return children.size(); }

    public Node getChild(int index) { return children.get(index); }

    /** Read-only live view of the children. */
    public List<Node> getChildren() { return Collections.unmodifiableList(children); }
}
