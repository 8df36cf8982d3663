/*
 * Converts between a controller device's raw axes and application-side values through per-profile
 * response curves. The constructor turns [min, max] ranges into center and half-span pairs, then
 * calls loadConfig, which copies three profiles of integer percentages and derives float gains,
 * shape tangents, dead zones and five-point curves. Each update picks a profile from the current
 * mode and handles steering, load, primary, secondary and torque. For each, it either reads the
 * device axis and shapes it into the output fields, or, when that axis's flag is set, takes the
 * value from Physics and writes the inverse-shaped value back to the device. Callers read the
 * results through getters; enable, disable and reset control suspension.
 */
package app.zaldetro;

import app.input.ControllerSet;
import app.demo.session.AppContext;
import app.physics.ModelSettingsUtil;
import app.balloon.Physics;

import org.openmali.FastMath;

public final class SteeringWheel {

    /**
     * Source and sink of raw axis values; while null, update() does nothing, whatever the flags
     * say.
     */
    private ControllerSet device;
    private float steerAngle;
    private float outputX;
    private float outputY;
    private float outputZ;
    private float outputW;
    private float outputV;
    private float phase;
    private float scale;
    /**
     * Each center/halfSpan pair maps a shaped value in [-1, 1] onto a range, e.g. [0, 10] gives
     * center 5 and half-span 5, so -1 becomes 0 and 1 becomes 10.
     */
    private float centerA;
    private float halfSpanA;
    private float centerB;
    private float halfSpanB;
    private float centerC;
    private float halfSpanC;
    private float centerD;
    private float halfSpanD;
    /**
     * Full scale of the torque axis: outputV spans ±range, and setSteerRange replaces it after
     * construction.
     */
    private float range;
    /**
     * Three profiles of integer percentages, indexed by rangeIndexA; loadConfig fills these and
     * derives the float arrays below from them.
     */
    private int[] leftLimits = new int[3];
    private int[] rightLimits = new int[3];
    private int[] centerOffsets = new int[3];
    private int[] offsetsV = new int[3];
    private int[] minLimits = new int[3];
    private int[] maxLimits = new int[3];
    private int[] rangeOffsets = new int[3];
    private int[] slotOffsets = new int[3];
    private int[] maxOffsets = new int[3];
    private int[][] positiveCurves = new int[3][5];
    private int[][] negativeCurves = new int[3][5];
    /**
     * Derived per-profile parameters for the primary (A), secondary (B) and torque (C) axes: scale
     * is the gain, tan the curve shape, norm the dead zone or offset.
     */
    private float[] scaleA = new float[3];
    private float[] scaleB = new float[3];
    private float[] scaleC = new float[3];
    private float[] tanA = new float[3];
    private float[] tanB = new float[3];
    private float[] tanC = new float[3];
    private float[] normA = new float[3];
    private float[] normB = new float[3];
    private float[] normC = new float[3];
    /**
     * Steering limit for position mode, fixed to the constructor's scale; setSteerRange does not
     * touch it.
     */
    private float baseRange;
    /**
     * Five-point curves as fractions (percent × 0.01), sampled at inputs -1, -0.5, 0, 0.5 and 1.
     */
    private float[][] positiveCurve = new float[3][5];
    private float[][] negativeCurve = new float[3][5];
    private boolean positionMode = false;
    private boolean torqueMode = false;
    private boolean directSteer = false;
    private boolean directRange = false;
    private boolean useDefaultSource = false;
    /**
     * Last mode read in update(); it selects the profile and forces load to 0 when it is 0.
     */
    private int mode;
    private int rangeIndexA = 0;
    private int rangeIndexB = 0;
    private float load;
    /**
     * Response types handed to applyResponse for torque (A), primary (B) and secondary (C); 0
     * leaves the value unchanged.
     */
    private int inputA = 0;
    private int inputB = 0;
    private int inputC = 0;
    private AppContext settings;
    /**
     * When true, update() returns early and the outputs keep their last values.
     */
    private boolean suspended;

    public SteeringWheel(float scale, float[] rangeA, float[] rangeC, float[] rangeB, float[] rangeD, float range,
            int[][] newPositive, int[][] newNegative, int[] newLeft,
            int[] newRight, int[] newCenterOffsets, int[] newOffsetsV, int[] newMin, int[] newMax, int[] newRangeOffsets, int[] newSlot, int[] newMaxOffsets, AppContext settings) {

        this.settings = settings;
        this.phase = 0.0f;
        this.scale = scale;
        // Each range array is read as [min, max]; note the parameter order rangeA, rangeC, rangeB,
        // rangeD when matching arrays to the center fields.
        this.centerA = 0.5f * (rangeA[0] + rangeA[1]);
        this.halfSpanA = 0.5f * (rangeA[1] - rangeA[0]);
        this.centerC = 0.5f * (rangeC[0] + rangeC[1]);
        this.halfSpanC = 0.5f * (rangeC[1] - rangeC[0]);
        this.centerB = 0.5f * (rangeB[0] + rangeB[1]);
        this.halfSpanB = 0.5f * (rangeB[1] - rangeB[0]);
        this.centerD = 0.5f * (rangeD[0] + rangeD[1]);
        this.halfSpanD = 0.5f * (rangeD[1] - rangeD[0]);
        this.range = range;

        // The derived arrays must be filled before any update, since update reads them by profile
        // index.
        loadConfig(newLeft, newRight, newCenterOffsets, newOffsetsV, newMin, newMax, newRangeOffsets, newSlot, newMaxOffsets, newPositive, newNegative);

        this.baseRange = this.scale;
        this.reset();
    }

    /**
     * Clears the steering and axis outputs and lifts suspension; load, mode and the profile
     * indices keep their last values.
     */
    public final void reset() {
        this.steerAngle = 0.0f;
        this.outputX = 0.0f;
        this.outputY = 0.0f;
        this.outputZ = 0.0f;
        this.outputW = 0.0f;
        this.outputV = 0.0f;
        this.suspended = false;
    }

    /**
     * Clamps input to [-1, 1], removes the dead zone and rescales the rest, so with deadZone 0.1
     * an input of 0.55 becomes 0.45 / 0.9 = 0.5; it then bends the result by shape and multiplies
     * by gain.
     */
    private static float shapeCurve(float input, float gain, float shape, float deadZone) {
        float normalized;
        if (input > 1.0) {
            input = 1.0f;
        }
        if (input < -1.0) {
            input = -1.0f;
        }
        if (input > 0.0f) {
            if (input > deadZone) {
                normalized = (input - deadZone) / (1.0f - deadZone);
            } else {
                normalized = 0.0f;
            }
        } else {
            if (input < -deadZone) {
                normalized = (input + deadZone) / (1.0f - deadZone);
            } else {
                normalized = 0.0f;
            }
        }
        float shaped;
        // For |shape| below 1 the curve keeps 0 at 0 and 1 at 1 and bends between them, e.g. shape
        // 1 takes 0.5 to about 0.086; sign is restored afterwards, so the curve is symmetric about
        // zero.
        if (Math.abs(shape) > 0.0f) {
            float absVal = Math.abs(normalized);
            shaped = 1.0f - absVal + 1.0f / shape * (1.0f - FastMath.sqrt(1.0f - shape * 2.0f * (absVal * 2.0f - 1.0f - shape / 2.0f)));
            if (normalized < 0.0f) {
                shaped = -shaped;
            }
        } else {
            shaped = normalized;
        }
        return shaped * gain;
    }

    /**
     * Gain is the index as a percentage and the shape is tan(π·value/400), so value 100 gives
     * shape 1; the dead zone is always 0 here.
     */
    public static float computeCurve(float input, int index, int value, int offset) {
        return shapeCurve(input, (float) index * 0.01f,
                FastMath.tan(3.1415927f * (float) value * 0.25f * 0.01f),
                0.0f);
    }

    /**
     * Inverse-style shaping for values sent to the device: divides by range, clamps to [-1, 1],
     * bends with the negated shape, then adds an offset instead of removing a dead zone.
     */
    private static float shapeWithOffset(float value, float range, float scale, float offset) {
        float normalized;

        normalized = value / range;
        if (normalized > 1.0) {
            normalized = 1.0f;
        }
        if (normalized < -1.0) {
            normalized = -1.0f;
        }
        float transformed;
        // Negating the shape bends the curve the other way: at 0.5, shape 1 gives about 0.086
        // while shape -1 gives about 0.914.
        float shape = -scale;
        if (Math.abs(shape) > 0.0f) {
            float absVal = Math.abs(normalized);
            transformed = 1.0f - absVal + 1.0f / shape * (1.0f - FastMath.sqrt(1.0f - shape * 2.0f * (absVal * 2.0f - 1.0f - shape / 2.0f)));
            if (normalized < 0.0f) {
                transformed = -transformed;
            }
        } else {
            transformed = normalized;
        }
        float result;
        // Pushes positive results away from zero by offset while keeping 1 at 1, e.g. offset 0.2
        // turns 0.5 into 0.5 × 0.8 + 0.2 = 0.6.
        if (transformed > 0.0f) {
            result = transformed * (1.0f - offset) + offset;
        } else {
            result = transformed * (1.0f - offset) - offset;
        }
        return result;
    }

    // Suspends update() until disable() or reset() is called
    public final void enable() {
        this.suspended = true;
    }

    /**
     * Clears the suspension set by enable(), so the next update runs again.
     */
    public final void disable() {
        this.suspended = false;
    }

    public final void update(boolean dutyMode) {
        // Without an application (headless runs) nothing is bypassed.
        boolean bypassOffset = settings != null && settings.isRawSteering();
        boolean bypassLoadOffset = settings != null && settings.isRawAxes();

        if (this.device != null) {
            // Suspension is checked only once a device is set, and it skips every axis, including
            // writes back to the device.
            if (this.suspended) {
                return;
            }
            // The mode comes either from Physics or from the model settings after they are applied
            // to this device.
            if (this.useDefaultSource) {
                this.mode = Physics.getInstance().getMode();
            } else {
                ModelSettingsUtil.apply(this.device);
                this.mode = ModelSettingsUtil.getMode();
            }
            // Mode 1 uses profile 2, mode 2 profile 0 and mode 4 profile 1; any other mode uses
            // profile 0 for rangeIndexA and 2 for rangeIndexB. All per-axis parameters below are
            // indexed by rangeIndexA.
            switch (this.mode) {
                case 1: {
                    this.rangeIndexA = 2;
                    this.rangeIndexB = 2;
                    break;
                }
                case 2: {
                    this.rangeIndexA = 0;
                    this.rangeIndexB = 0;
                    break;
                }
                case 4: {
                    this.rangeIndexA = 1;
                    this.rangeIndexB = 1;
                    break;
                }
                default: {
                    this.rangeIndexA = 0;
                    this.rangeIndexB = 2;
                }
            }
            // Position mode drives the wheel: the Physics steer value is clamped to ±baseRange,
            // normalized to [-1, 1] and passed through the inverse curve before being written to
            // the device.
            if (this.positionMode) {
                this.steerAngle = Physics.getInstance().getSteer();
                if (this.steerAngle > this.baseRange) {
                    this.steerAngle = this.baseRange;
                }
                if (this.steerAngle < -this.baseRange) {
                    this.steerAngle = -this.baseRange;
                }
                float normalized = this.steerAngle / this.baseRange;
                // dutyMode selects the negative curve for the inverse mapping instead of the
                // positive one.
                this.device.setSteering(bypassOffset ? normalized : (dutyMode ? SteeringWheel.inverseCurve(normalized, this.negativeCurve[this.rangeIndexA]) : SteeringWheel.inverseCurve(normalized, this.positiveCurve[this.rangeIndexA])));
            } else {
                // Otherwise the device steering goes through the positive curve and is scaled by
                // scale, so a curve output of 1 gives steerAngle equal to scale.
                float rawSteer = this.device.getSteering();
                float curved = bypassOffset ? rawSteer : SteeringWheel.interpolateCurve(rawSteer, this.positiveCurve[this.rangeIndexA]);
                this.steerAngle = 0.0f + curved * scale;
            }
            float rawLoad = this.device.getLoad();
            if (this.mode == 0) {
                this.load = 0.0f;
            } else {
                // 0.5 × (1 + x) maps [-1, 1] onto [0, 1], e.g. a raw value of 0 with bypass gives
                // a load of 0.5.
                this.load = bypassOffset ? 0.5f * (rawLoad + 1.0f) : 0.5f * (1.0f + SteeringWheel.interpolateCurve(rawLoad, this.negativeCurve[this.rangeIndexA]));
            }
            float primary;
            // In direct mode the Physics value is clamped to ±scaleA and shaped with offset for
            // the device; primary keeps the clamped value for the outputs below.
            if (this.directSteer) {
                primary = Physics.getInstance().getPrimaryAxis();
                if (primary > this.scaleA[this.rangeIndexA]) {
                    primary = this.scaleA[this.rangeIndexA];
                }
                if (primary < -this.scaleA[this.rangeIndexA]) {
                    primary = -this.scaleA[this.rangeIndexA];
                }
                this.device.setPrimaryAxis(bypassLoadOffset ? primary : SteeringWheel.shapeWithOffset(primary, this.scaleA[this.rangeIndexA], this.tanA[this.rangeIndexA], this.normA[this.rangeIndexA]));
            } else {
                float rawPrimary = this.device.getPrimaryAxis();
                // Device path: the response curve runs first, then shapeCurve applies gain scaleA,
                // shape tanA and dead zone normA.
                primary = SteeringWheel.applyResponse(inputB, rawPrimary);
                primary = bypassLoadOffset ? primary : SteeringWheel.shapeCurve(primary, this.scaleA[this.rangeIndexA], this.tanA[this.rangeIndexA], this.normA[this.rangeIndexA]);
            }
            // One primary value drives two outputs through two separate ranges.
            this.outputX = this.centerA + primary * this.halfSpanA;
            this.outputY = this.centerC + primary * this.halfSpanC;
            float angle;
            // The secondary axis follows the same pattern with the B parameters and feeds outputZ
            // and outputW.
            if (this.directRange) {
                angle = Physics.getInstance().getSecondaryAxis();
                if (angle > this.scaleB[this.rangeIndexA]) {
                    angle = this.scaleB[this.rangeIndexA];
                }
                if (angle < -this.scaleB[this.rangeIndexA]) {
                    angle = -this.scaleB[this.rangeIndexA];
                }
                this.device.setSecondaryAxis(bypassLoadOffset ? angle : SteeringWheel.shapeWithOffset(angle, this.scaleB[this.rangeIndexA], this.tanB[this.rangeIndexA], this.normB[this.rangeIndexA]));
            } else {
                float rawSecondary = this.device.getSecondaryAxis();
                angle = SteeringWheel.applyResponse(inputC, rawSecondary);
                angle = bypassLoadOffset ? angle : SteeringWheel.shapeCurve(angle, this.scaleB[this.rangeIndexA], this.tanB[this.rangeIndexA], this.normB[this.rangeIndexA]);
            }
            this.outputZ = this.centerB + angle * this.halfSpanB;
            this.outputW = this.centerD + angle * this.halfSpanD;
            // In torque mode the Physics torque is clamped to ±range and sent to the device
            // normalized by range, so outputV stays in application units.
            if (this.torqueMode) {
                this.outputV = Physics.getInstance().getTorqueAxis();
                if (this.outputV > this.range) {
                    this.outputV = this.range;
                }
                if (this.outputV < -this.range) {
                    this.outputV = -this.range;
                }
                this.device.setTorqueAxis(bypassLoadOffset ? this.outputV / this.range : SteeringWheel.shapeWithOffset(this.outputV / this.range, this.scaleC[this.rangeIndexA], this.tanC[this.rangeIndexA], this.normC[this.rangeIndexA]));
            } else {
                float rawTorque = this.device.getTorqueAxis();
                float torque = SteeringWheel.applyResponse(inputA, rawTorque);
                torque = bypassLoadOffset ? torque : SteeringWheel.shapeCurve(torque, this.scaleC[this.rangeIndexA], this.tanC[this.rangeIndexA], this.normC[this.rangeIndexA]);
                // The device path multiplies the shaped torque by range, e.g. 0.5 with range 30
                // gives 15.
                this.outputV = torque * this.range;
            }
        }
    }

    /**
     * Every array must hold at least three entries and each curve at least three rows of five, or
     * indexing fails.
     */
    public final void loadConfig(int[] newLeft, int[] newRight, int[] newCenterOffsets, int[] newOffsetsV, int[] newMin, int[] newMax, int[] newRangeOffsets, int[] newSlot, int[] newMaxOffsets, int[][] newPositiveCurves, int[][] newNegativeCurves) {
        for (int i = 0; i < 3; ++i) {
            this.leftLimits[i] = newLeft[i];
            this.rightLimits[i] = newRight[i];
            this.centerOffsets[i] = newCenterOffsets[i];
            this.offsetsV[i] = newOffsetsV[i];
            this.minLimits[i] = newMin[i];
            this.maxLimits[i] = newMax[i];
            this.rangeOffsets[i] = newRangeOffsets[i];
            this.slotOffsets[i] = newSlot[i];
            this.maxOffsets[i] = newMaxOffsets[i];
            int j = 0;
            while (j < 5) {
                this.positiveCurves[i][j] = newPositiveCurves[i][j];
                this.negativeCurves[i][j] = newNegativeCurves[i][j];
                ++j;
            }
        }
        // Derived values are recomputed only here, so edits made through the array getters take
        // effect only after loadConfig runs again.
        for (int i = 0; i < 3; ++i) {
            this.scaleA[i] = (float) this.rightLimits[i] / 100.0f;
            this.scaleB[i] = (float) this.minLimits[i] / 100.0f;
            this.scaleC[i] = (float) this.slotOffsets[i] / 100.0f;
            this.normA[i] = (float) this.centerOffsets[i] / 100.0f;
            this.normB[i] = (float) this.maxLimits[i] / 100.0f;
            this.normC[i] = (float) this.maxOffsets[i] / 100.0f;
            // A percentage v becomes the angle π·v/400, so 100 gives tan(π/4) = 1 and 50 gives
            // about 0.414.
            float angle = 3.1415927f * (float) this.leftLimits[i] * 0.25f * 0.01f;
            this.tanA[i] = FastMath.tan(angle);
            angle = 3.1415927f * (float) this.offsetsV[i] * 0.25f * 0.01f;
            this.tanB[i] = FastMath.tan(angle);
            angle = 3.1415927f * (float) this.rangeOffsets[i] * 0.25f * 0.01f;
            this.tanC[i] = FastMath.tan(angle);
            for (int j = 0; j < 5; ++j) {
                this.positiveCurve[i][j] = (float) this.positiveCurves[i][j] * 0.01f;
                this.negativeCurve[i][j] = (float) this.negativeCurves[i][j] * 0.01f;
            }
        }
    }

    public final float getSteerAngle() {
        return this.steerAngle;
    }

    public final float getOutputX() {
        return this.outputX;
    }

    public final float getOutputY() {
        return this.outputY;
    }

    public final float getOutputZ() {
        return this.outputZ;
    }

    public final float getOutputW() {
        return this.outputW;
    }

    public final float getOutputV() {
        return this.outputV;
    }

    public final void setDevice(ControllerSet state) {
        this.device = state;
    }

    /**
     * These getters return the internal arrays themselves, not copies.
     */
    public final int[][] getPositiveCurves() {
        return this.positiveCurves;
    }

    public final int[][] getNegativeCurves() {
        return this.negativeCurves;
    }

    public final int[] getLeftLimits() {
        return this.leftLimits;
    }

    public final int[] getRightLimits() {
        return this.rightLimits;
    }

    public final int[] getCenterOffsets() {
        return this.centerOffsets;
    }

    public final int[] getOffsetsV() {
        return this.offsetsV;
    }

    public final int[] getMinLimits() {
        return this.minLimits;
    }

    public final int[] getMaxLimits() {
        return this.maxLimits;
    }

    public final int[] getRangeOffsets() {
        return this.rangeOffsets;
    }

    public final int[] getSlotOffsets() {
        return this.slotOffsets;
    }

    public final int[] getMaxOffsets() {
        return this.maxOffsets;
    }

    public final ControllerSet getDevice() {
        return this.device;
    }

    public final void setPositionMode(boolean mode) {
        this.positionMode = mode;
    }

    public final void setTorqueMode(boolean mode) {
        this.torqueMode = mode;
    }

    public final void setDirectSteer(boolean mode) {
        this.directSteer = mode;
    }

    public final void setDirectRange(boolean mode) {
        this.directRange = mode;
    }

    public final void setUseDefaultSource(boolean mode) {
        this.useDefaultSource = mode;
    }

    public final int getMode() {
        return this.mode;
    }

    public final float getLoad() {
        return this.load;
    }

    /**
     * Piecewise-linear interpolation between five points at -1, -0.5, 0, 0.5 and 1. For points
     * [-1, -0.4, 0, 0.4, 1], input 0.25 gives 0 + 0.25 × 2 × 0.4 = 0.2; inputs outside [-1, 1]
     * extrapolate along the end segments.
     */
    private static float interpolateCurve(float input, float[] curve) {
        float result = 0.0f;
        if (input >= 0.5) {
            result = curve[3] + (input - 0.5f) * 2.0f * (curve[4] - curve[3]);
        } else if (input >= 0.0f) {
            result = curve[2] + input * 2.0f * (curve[3] - curve[2]);
        } else if (input >= -0.5) {
            result = curve[1] + (input + 0.5f) * 2.0f * (curve[2] - curve[1]);
        } else {
            result = curve[0] + (input + 1.0f) * 2.0f * (curve[1] - curve[0]);
        }
        return result;
    }

    /**
     * Finds the half-open segment holding value and maps it back to the input axis; with the
     * points above, 0.2 gives 0.5 × 0.2 / 0.4 = 0.25, undoing interpolateCurve. Segments are found
     * only when the points rise, and a value in no segment, including curve[4] itself, returns 1.
     */
    private static float inverseCurve(float value, float[] curve) {
        float result = 1.0f;
        if (value >= curve[3] && value < curve[4]) {
            result = 0.5f + 0.5f * (value - curve[3]) / (curve[4] - curve[3]);
        } else if (value >= curve[2] && value < curve[3]) {
            result = 0.5f * (value - curve[2]) / (curve[3] - curve[2]);
        } else if (value >= curve[1] && value < curve[2]) {
            result = -0.5f + 0.5f * (value - curve[1]) / (curve[2] - curve[1]);
        } else if (value >= curve[0] && value < curve[1]) {
            result = -1.0f + 0.5f * (value - curve[0]) / (curve[1] - curve[0]);
        }
        return result;
    }

    public final int getRangeIndexA() {
        return this.rangeIndexA;
    }

    public final int getRangeIndexB() {
        return this.rangeIndexB;
    }

    /**
     * Reproduces update()'s steering path, without bypass, for any profile index.
     */
    public final float getCurveValue(float input, int index) {
        return 0.0f + SteeringWheel.interpolateCurve(input, this.positiveCurve[index]) * this.scale;
    }

    /**
     * Reproduces update()'s load path, without bypass, for any profile index, giving a value in
     * [0, 1] for curve outputs in [-1, 1].
     */
    public final float getNormalizedCurve(float value, int index) {
        return 0.5f * (1.0f + SteeringWheel.interpolateCurve(value, this.negativeCurve[index]));
    }

    /**
     * Type 0 returns the value unclamped; every other type first clamps it to [-1, 1].
     */
    private static float applyResponse(int curveType, float value) {
        if (curveType == 0) {
            return value;
        }
        if (value > 1.0f) {
            value = 1.0f;
        } else if (value < -1.0f) {
            value = -1.0f;
        }
        float result = value;
        // Both series add only odd terms, so each maps 0 to 0 and gives f(-x) = -f(x).
        switch (curveType) {
            case 2: {
                result = -14.720355f * value + 16.367338f * FastMath.sin(value * 1.5707964f) - 4.282169f * FastMath.sin(value * 3.1415927f) + 0.64608425f * FastMath.sin(value * 3.0f * 1.5707964f);
                break;
            }
            case 3:
            // falls through to the curve of type 4
            case 4: {
                result = 8.731643f * value - 8.381564f * FastMath.sin(value * 1.5707964f) + 2.479452f * FastMath.sin(value * 3.1415927f) - 0.55969125f * FastMath.sin(value * 3.0f * 1.5707964f);
                break;
            }
            // Unknown types return the clamped value unchanged.
            default:
                break;
        }
        return result;
    }

    public final void setInputA(int input) {
        this.inputA = input;
    }

    /**
     * One value sets the response type for both the primary and the secondary axis; torque has its
     * own setter.
     */
    public final void setInputB(int input) {
        this.inputC = input;
        this.inputB = input;
    }

    /**
     * Changes only the torque full scale; the position-mode steering limit stays at the
     * constructor's scale.
     */
    public final void setSteerRange(float range) {
        this.range = range;
    }
}
