// Stand-in for the Xith3D class org.xith3d.render.RenderPass, written for this project (nothing is drawn).
package org.xith3d.render;

import org.xith3d.scenegraph.BranchGroup;

/** A separately rendered scene branch; here just a holder of its BranchGroup. */
public class RenderPass {
    private final BranchGroup branchGroup;

    public RenderPass() { this(new BranchGroup()); }

    public RenderPass(BranchGroup branchGroup) {
        if (branchGroup == null) throw new NullPointerException("branchGroup");
        this.branchGroup = branchGroup;
    }

    public BranchGroup getBranchGroup() { return branchGroup; }
}
