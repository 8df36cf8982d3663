/*
 * Maps an integer step to a zoom factor; for example step 15 gives (15 - 9) / 10 = 0.6, and step 0
 * gives 0.
 */
package app.ui.shadow;

/**
 * The scale of the auto-zoom factor control: steps up to 10 are hundredths (5 gives 0.05, 10 gives
 * 0.1), the steps above are tenths (11 gives 0.2, 19 gives 1.0). ZoomCameraDialog fills the control
 * with the inverse.
 */
final class ZoomFactorScale
{
    private ZoomFactorScale()
    {
    }

    /** @param value the control's value, a Number */
    static float toFactor(Object value)
    {
        int v = ((Number) value).intValue();
        return v <= 10 ? v / 100F : (v - 9) / 10F;
    }
}
