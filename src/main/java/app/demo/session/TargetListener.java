package app.demo.session;

import app.scene.SceneObject;

/**
 * Told by {@link TargetSelector} whenever the camera target changes.
 */
public interface TargetListener {

    /**
     * @param target the new camera target, null when there is none
     */
    void onTargetChanged(SceneObject target);

}
