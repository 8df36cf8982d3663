// Stand-in for the Xith3D class org.xith3d.ui.hud.HUDCoordinatesConverter, written for this project (nothing is drawn).
package org.xith3d.ui.hud;

/** Converts sizes between the HUD's virtual coordinates and screen proportions. */
public class HUDCoordinatesConverter {
    private final HUD hud;

    HUDCoordinatesConverter(HUD hud) { this.hud = hud; }

    /**
     * The HUD height that looks as long on screen as the given HUD width:
     * width * (resX / resY) / (virtualWidth / virtualHeight). Equal to width when the virtual
     * size has the screen's aspect (e.g. HUD(resX, resY)).
     */
    public float getEqualHeight(float width) {
        float aspect = hud.getResolutionX() / hud.getResolutionY();
        float virtualAspect = hud.getVirtualWidth() / hud.getVirtualHeight();
        return width * aspect / virtualAspect;
    }

    /** Inverse of getEqualHeight. */
    public float getEqualWidth(float height) {
        float aspect = hud.getResolutionX() / hud.getResolutionY();
        float virtualAspect = hud.getVirtualWidth() / hud.getVirtualHeight();
        return height * virtualAspect / aspect;
    }
}
