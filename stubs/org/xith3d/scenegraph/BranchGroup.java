// Stand-in for the Xith3D class org.xith3d.scenegraph.BranchGroup, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

/** Root group of a scene branch (e.g. of a RenderPass). */
public class BranchGroup extends GroupNode {
    public BranchGroup() {}
}
