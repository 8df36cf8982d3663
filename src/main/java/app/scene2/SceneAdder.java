/*
 * A singleton that drains the world's pending-addition queues into the Xith3D scene. First, each
 * queued Environment's render pass is added to the render environment and its group is attached
 * under the root group. Then each queued HelicopterEvent's node is attached to its parent group,
 * and its physics body is handed to ContactManager and ObjectRegistry. setWorld must be called
 * before attachAll. The outer while loops re-read each queue's size and repeat until it is empty,
 * and per-item failures are printed or swallowed, so one bad item does not stop the drain.
 */
package app.scene2;

import app.demo.session.AppContext;
import app.physics.collision.Collidable;
import app.physics.collision.ComponentList;
import app.physics.collision.ContactManager;
import app.scene.EntityNode;
import app.scene.Environment;
import app.scene.HelicopterEvent;
import app.scene.SceneObject;
import game.blade.ObjectRegistry;

import java.util.Vector;

import org.xith3d.render.RenderPass;
import org.xith3d.scenegraph.BranchGroup;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.Node;

public final class SceneAdder {
    private Vector pendingNodes;
    private Vector pendingItems;
    private AppContext world;
    private static SceneAdder instance;

    public static SceneAdder getInstance() {
        if (instance == null) {
            instance = new SceneAdder();
        }
        return instance;
    }

    private SceneAdder() {
    }

    public final void setWorld(AppContext appContext) {
        this.world = appContext;
    }

    public final void attachAll() {
        this.pendingItems = this.world.getEnvironmentsToAdd();
        while (this.pendingItems.size() > 0) {
            int n = this.pendingItems.size();
            for (int i = 0; i < n; ++i) {
                // Always takes element 0 and then removes it, so n counts passes, not indices. The
                // render pass is added before the group is attached.
                Environment environment = (Environment) this.pendingItems.elementAt(0);
                RenderPass renderPass = environment.getRenderPass();
                if (renderPass != null) {
                    this.world.getRenderEnvironment().addRenderPass(renderPass);
                }
                this.pendingItems.remove(environment);
                Group group = environment.getGroup();
                // An Environment without a group contributes only its render pass.
                if (group == null) continue;
                SceneAdder.addNode(group, this.world.getRootGroup());
            }
        }
        this.pendingNodes = this.world.getNodesToAdd();
        while (this.pendingNodes.size() > 0) {
            int n = this.pendingNodes.size();
            for (int i = 0; i < n; ++i) {
                HelicopterEvent helicopterEvent = (HelicopterEvent) this.pendingNodes.elementAt(0);
                SceneAdder.addNode(helicopterEvent.getNode(), helicopterEvent.getParentGroup());
                // The event leaves the queue before the physics steps run, so a failure in them
                // cannot leave it queued to be attached again.
                this.pendingNodes.remove(helicopterEvent);
                try {
                    Collidable collidable;
                    // For a node that is not a SceneObject, this cast throws and the empty catch
                    // skips collision registration. Only bodies that are themselves Collidable,
                    // not static and not disabled are added.
                    SceneObject sceneObject = (SceneObject) helicopterEvent.getNode();
                    if (sceneObject != null && (collidable = (Collidable) sceneObject.getPhysicsBody()) != null && !sceneObject.getPhysicsBody().isStatic() && !sceneObject.getPhysicsBody().isDisabled()) {
                        ContactManager.getInstance().addCollidable(collidable);
                    }
                } catch (Exception exception) {
                }
                try {
                    EntityNode entityNode;
                    ComponentList componentList;
                    entityNode = (EntityNode) helicopterEvent.getNode();
                    // For an EntityNode whose dynamic, enabled body is a ComponentList, each part
                    // is registered as its own collidable. A body of another type fails the cast
                    // and is skipped.
                    if (entityNode != null && !entityNode.getPhysicsBody().isStatic() && !entityNode.getPhysicsBody().isDisabled() && (componentList = (ComponentList) entityNode.getPhysicsBody()) != null) {
                        int partCount = componentList.getPartCount();
                        for (int part = 0; part < partCount; ++part) {
                            ContactManager.getInstance().addCollidable(componentList.getPart(part));
                        }
                    }
                } catch (Exception exception) {
                }
                try {
                    SceneObject sceneObject = (SceneObject) helicopterEvent.getNode();
                    if (sceneObject != null) {
                        // Registration happens whether or not the body is static or disabled; only
                        // a non-SceneObject node skips it.
                        ObjectRegistry.getInstance().registerBody(sceneObject.getPhysicsBody());
                    }
                } catch (Exception exception) {
                }
            }
        }
    }

    /**
     * Any exception from addChild is reduced to one printed line, so the caller carries on with
     * the next item.
     */
    private static void addNode(Node node, BranchGroup branchGroup) {
        try {
            branchGroup.addChild(node);
        } catch (Exception exception) {
            System.out.println("Problems in addNode");
        }
    }
}
