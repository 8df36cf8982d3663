// Stand-in for the Xith3D enum org.xith3d.render.config.FSAA, written for this project (nothing is drawn).
package org.xith3d.render.config;

/**
 * Full-screen anti-aliasing modes. toString() gives "OFF", "2x", "4x", "8x", "16x":
 * app.settings.ViewSettings saves that text and compares it when reading ViewSettings.xml.
 */
public enum FSAA {
    OFF("OFF", 0), ON_2X("2x", 2), ON_4X("4x", 4), ON_8X("8x", 8), ON_16X("16x", 16);

    private final String text;
    private final int samples;

    FSAA(String text, int samples) { this.text = text; this.samples = samples; }

    /** Number of samples per pixel (0 for OFF). */
    public int getSamples() { return samples; }

    @Override
    public String toString() { return text; }
}
