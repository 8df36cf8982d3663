/*
 * Builds the view each frame from the current target's rigid body and the active CameraSettings.
 * apply and the zoom keys set the base field of view. update derives the frame's eye, look point,
 * up vector and zoomed angle from it, and turn smooths the yaw and pitch kept between frames.
 * settings is null until setGame or apply runs, so one of them must come before zoom or update.
 */
package app.demo.session;

import app.physics.RigidBody;
import app.scene.SceneObject;
import app.settings.CameraSettings;
import app.world.WorldBuilder;

import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.View;

/**
 * The camera. Each frame of AppContext's loop the view looks from the pilot's place, the world's
 * origin (that the start positions are measured from) at the level's eye height, at
 * TargetSelector's target. CameraSettings, read at start and again when the zoom dialog's OK
 * applies them, rule it:
 * <ul>
 * <li>The field of view starts at the default view angle and the zoom keys step it by one degree;
 * it stays between the minimum and the maximum field of view.</li>
 * <li>Auto zoom (on the helicopter for the player, on objects for the other targets, each with its
 * own factor and reference distance) multiplies it by (reference distance / distance)^factor when
 * the target is farther than the reference distance, with inner zoom also when it is nearer.</li>
 * <li>The soft camera turns the view towards the target horizontally and vertically, each as
 * switched on: the target may move within the inner area (that share of the half field of view)
 * unfollowed, the angle beyond it is closed with the time constant, no faster than the maximum
 * angular velocity. Switched off, the view looks straight at the target.</li>
 * <li>First person view puts the eye on the target, the distance (cm) ahead of its centre, and looks
 * ahead at the set field of view: rigid mode 0 looks level along the heading, 1 also follows the
 * nick and 2 also the roll.</li>
 * </ul>
 */
public final class Camera {

    /** One step of the zoom keys: one degree. */
    private static final float ZOOM_STEP = (float) Math.toRadians(1);

    private static Camera instance = null;

    private final View view = new View();
    private AppContext game = null;
    /**
     * Readers copy this to a local once, so a whole frame or clamp works with a single settings
     * object.
     */
    private volatile CameraSettings settings = null;
    /** The field of view before auto zoom, in radians. */
    private volatile float fieldOfView;
    /** Where the view looks: heading (0 towards -Z, positive towards +X) and elevation, radians. */
    private float yaw = 0, pitch = 0;

    private Camera() {
    }

    public static Camera getInstance() {
        if (instance == null) {
            instance = new Camera();
        }
        return instance;
    }

    /** The game whose player gets the auto zoom on the helicopter; the settings are read. */
    final void setGame(final AppContext game) {
        this.game = game;
        apply(new CameraSettings());
    }

    /** The engine's view. */
    public final View getView() {
        return view;
    }

    /** Takes the settings; the field of view goes back to the default view angle. */
    final void apply(final CameraSettings newSettings) {
        settings = newSettings;
        setFieldOfView(newSettings.getDefaultViewAngle());
    }

    /** A zoom key: in narrows the field of view by one step, out widens it. */
    public final void zoom(final boolean in) {
        setFieldOfView(fieldOfView + (in ? -ZOOM_STEP : ZOOM_STEP));
    }

    private void setFieldOfView(final float angle) {
        fieldOfView = clamp(angle);
        view.setFieldOfView(fieldOfView);
    }

    private float clamp(final float angle) {
        final CameraSettings s = settings;
        // Degrees are converted to radians. The upper bound is applied first, so if the minimum
        // exceeds the maximum the minimum wins.
        return Math.max((float) Math.toRadians(s.getMinFieldOfViewDegree()), Math.min((float) Math.toRadians(s.getMaxFieldOfViewDegree()), angle));
    }

    /** Places the view for one frame of the loop. @param micros the frame's simulated time */
    final void update(final long micros) {
        final CameraSettings s = settings;
        final SceneObject target = TargetSelector.getInstance().getTarget();
        final RigidBody body = target != null ? target.getPhysicsBody() : null;
        // With no target, or a target without a body, the view keeps what the last frame set.
        if (body == null) {
            return;
        }
        final Vector3f eye = new Vector3f(0, WorldBuilder.getBaseHeight() + WorldBuilder.getEyeHeight(), 0);
        final Vector3f look = new Vector3f(body.getPosition());
        final Vector3f up = new Vector3f(0, 1, 0);
        // Only the non-FPV branch applies auto zoom, so first person view always uses the base
        // field of view.
        float angle = fieldOfView;
        if (s.isFpvOn()) {
            // the nose points towards -Z
            body.rotateVector(look, new Vector3f(0, 0, -1));
            eye.set(look);
            // Scales the nose direction by the distance / 100; a distance of 50 gives a factor of
            // 0.5 before the body's position is added.
            eye.mul(s.getFpvDistance() / 100f);
            eye.add(body.getPosition());
            // Mode 0 drops the vertical part so the look stays level. Mode 1 keeps the nose's
            // pitch with world up. Mode 2 also rotates up with the body, adding roll.
            if (s.getFpvRigidMode() == 0) {
                look.setY(0);
            } else if (s.getFpvRigidMode() == 2) {
                body.rotateVector(up, new Vector3f(0, 1, 0));
            }
        } else {
            look.sub(eye);
            final float distance = look.length();
            final boolean player = target == game.getPlayerObject();
            final boolean zoomOn = player ? s.isAutoZoomOn() : s.isObjectAutoZoomOn();
            final boolean inner = player ? s.isAutoZoomInnerZoomOn() : s.isObjectAutoZoomInnerZoomOn();
            final float reference = player ? s.getAutoZoomReferenceDistance() : s.getObjectAutoZoomReferenceDistance();
            // With reference 100 and factor 1, a distance of 200 gives angle·0.5. A distance of 50
            // zooms only with inner zoom on, giving angle·2, which is then clamped.
            if (zoomOn && (distance > reference || inner)) {
                angle = clamp(angle * (float) Math.pow(reference / distance, player ? s.getAutoZoomFactor() : s.getObjectAutoZoomFactor()));
            }
            final float seconds = micros / 1e6f;
            // atan2(x, -z) matches the yaw convention: a target at (1, y, -1) from the eye gives
            // π/4. For both axes the inner area is a share of half the zoomed angle, and the
            // maximum step is the angular velocity times the frame's seconds.
            yaw = turn(yaw, (float) Math.atan2(look.getX(), -look.getZ()), s.isSoftCameraModeHorizontalOn(),
                    s.getInnerAreaFractionHorizontal() * angle / 2, s.getMaxAngularVelocityHorizontal() * seconds, seconds / s.getTimeConstantHorizontal());
            pitch = turn(pitch, (float) Math.asin(look.getY() / distance), s.isSoftCameraModeVerticalOn(),
                    s.getInnerAreaFractionVertical() * angle / 2, s.getMaxAngularVelocityVertical() * seconds, seconds / s.getTimeConstantVertical());
            // Rebuilds look from the smoothed yaw and pitch at the same distance, so the view
            // points where the soft camera says rather than straight at the target.
            look.set((float) (Math.sin(yaw) * Math.cos(pitch)) * distance, (float) Math.sin(pitch) * distance,
                    (float) (-Math.cos(yaw) * Math.cos(pitch)) * distance);
        }
        look.add(eye);
        view.lookAt(eye, look, up);
        // The zoomed angle goes to the view each frame, while fieldOfView keeps the base value, so
        // auto zoom never feeds back into the zoom keys.
        view.setFieldOfView(angle);
    }

    /**
     * One axis of the soft camera. Switched on, the angle turns by the part of the angle to the
     * goal that lies beyond the inner area, times 1 - e^(-frame time / time constant), and by at
     * most maxStep; switched off it is the goal.
     */
    private static float turn(final float angle, final float goal, final boolean soft, final float inner, final float maxStep,
            final float timeConstants) {
        if (!soft) {
            return goal;
        }
        // IEEEremainder wraps the error into [-π, π], so turning from 3.1 to -3.1 rad takes the
        // short way of about 0.08 rad.
        final float error = (float) Math.IEEEremainder(goal - angle, 2 * Math.PI);
        final float beyond = Math.signum(error) * Math.max(0, Math.abs(error) - inner);
        // Error 0.5, inner 0.1 and seconds/time constant 0.1 give 0.4·0.095 ≈ 0.038 rad, then
        // capped at maxStep.
        return angle + Math.max(-maxStep, Math.min(maxStep, beyond * (1 - (float) Math.exp(-timeConstants))));
    }
}
