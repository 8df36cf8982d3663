/*
 * Holds an immutable pair of a node and its parent BranchGroup. It carries no action of its own:
 * the attach or detach meaning comes from whichever handler receives it.
 */
package app.scene;

import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Node;

/**
 * A request to attach a node to a parent group, or to detach it from there; SceneAdder and
 * SceneRemover carry it out on the next frame.
 */
public final class HelicopterEvent {

    private final Node node;

    private final BranchGroup parent;

    public HelicopterEvent(Node node, BranchGroup parent) {
        this.node = node;
        this.parent = parent;
    }

    public Node getNode() {
        return node;
    }

    public BranchGroup getParentGroup() {
        return parent;
    }
}
