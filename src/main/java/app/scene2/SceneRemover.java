/*
 * A singleton counterpart that drains the world's pending-removal queues. Each queued Environment
 * loses its render pass, and its group is detached from the root group. Each queued
 * HelicopterEvent node is then detached from its parent group. For SceneObject nodes, effects are
 * stopped and the object is unregistered before detaching, and the physics body is released from
 * ContactManager afterwards. setWorld must be called before detachAll, and System.gc() is
 * requested after each pass over a queue.
 */
package app.scene2;

import app.demo.session.AppContext;
import app.physics.collision.Collidable;
import app.physics.collision.ContactManager;
import app.scene.Environment;
import app.scene.HelicopterEvent;
import app.scene.SceneObject;
import game.blade.Effect;
import game.blade.ObjectRegistry;

import java.util.Vector;

import org.xith3d.render.RenderPass;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Node;

public final class SceneRemover {
    private Vector pendingNodes;
    private AppContext world;
    private Vector items;
    private static SceneRemover instance;

    private SceneRemover() {
    }

    public final void setWorld(AppContext appContext) {
        this.world = appContext;
    }

    public static SceneRemover getInstance() {
        if (instance == null) {
            instance = new SceneRemover();
        }
        return instance;
    }

    public final void detachAll() {
        this.items = this.world.getEnvironmentsToRemove();
        while (this.items.size() > 0) {
            int n = this.items.size();
            for (int i = 0; i < n; ++i) {
                // Takes items from the head, as the adder does, and removes each render pass
                // before its group is detached.
                Environment environment = (Environment) this.items.elementAt(0);
                RenderPass renderPass = environment.getRenderPass();
                if (renderPass != null) {
                    this.world.getRenderEnvironment().removeRenderPass(renderPass);
                }
                this.items.remove(environment);
                Group group = environment.getGroup();
                if (group == null) continue;
                SceneRemover.removeNode(group, this.world.getRootGroup());
            }
            // Requested once per outer pass, after that pass's n items are handled, not once per
            // item.
            System.gc();
        }
        this.pendingNodes = this.world.getNodesToRemove();
        while (this.pendingNodes.size() > 0) {
            int n = this.pendingNodes.size();
            for (int i = 0; i < n; ++i) {
                int effectCount;
                HelicopterEvent helicopterEvent = (HelicopterEvent) this.pendingNodes.elementAt(0);
                Node node = helicopterEvent.getNode();
                // Only SceneObject nodes carry effects and physics to release; other nodes are
                // just detached and dequeued.
                if (node instanceof SceneObject) {
                    SceneObject sceneObject = (SceneObject) node;
                    Vector effects = sceneObject.getEffects();
                    effectCount = effects.size();
                    // A failing effect is printed, and the remaining effects are still stopped.
                    for (int e = 0; e < effectCount; ++e) {
                        try {
                            ((Effect) effects.get(e)).stop();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                    // For each object the order is: stop effects, unregister, detach, dequeue,
                    // then release physics.
                    ObjectRegistry.getInstance().unregisterObject(sceneObject);
                    SceneRemover.removeNode(helicopterEvent.getNode(), helicopterEvent.getParentGroup());
                    this.pendingNodes.remove(helicopterEvent);
                    try {
                        SceneObject removedObject = (SceneObject) helicopterEvent.getNode();
                        if (removedObject != null) {
                            Collidable collidable = null;
                            try {
                                // A body that is not Collidable throws ClassCastException here,
                                // which leaves collidable null, so only releaseBody is called for
                                // it.
                                collidable = (Collidable) removedObject.getPhysicsBody();
                            } catch (ClassCastException classCastException) {
                            }
                            if (collidable != null) {
                                ContactManager.getInstance().removeCollidable(collidable);
                            }
                            // releaseBody runs for every non-null SceneObject, whether or not its
                            // body was Collidable.
                            ContactManager.getInstance().releaseBody(removedObject.getPhysicsBody());
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                } else {
                    SceneRemover.removeNode(helicopterEvent.getNode(), helicopterEvent.getParentGroup());
                    this.pendingNodes.remove(helicopterEvent);
                }
            }
            System.gc();
        }
    }

    /**
     * Unlike addNode, this drops failures without printing anything.
     */
    private static void removeNode(Node node, BranchGroup branchGroup) {
        try {
            branchGroup.removeChild(node);
        } catch (Exception exception) {
        }
    }
}
