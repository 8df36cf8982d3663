// Stand-in for the Xith3D class org.xith3d.ui.hud.base.Widget, written for this project (nothing is drawn).
package org.xith3d.ui.hud.base;

import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.Texture2DCanvas;
import org.xith3d.ui.hud.utils.DrawUtils;
import org.xith3d.ui.hud.utils.TileMode;

/**
 * Base of all HUD widgets: location (left/top, in the parent's coordinates), size, visibility,
 * draggability, a forced redraw frequency and a background texture. Nothing is drawn; update()
 * counts redraws and calls the drawing hooks with a canvas of the widget's size.
 * The constructor and the setters call no overridable method; the HUD hands the user's mouse
 * input to dragTo(x, y) and scroll(delta), which call the hooks onDragged / onScrolled.
 */
public abstract class Widget {
    private final boolean heavyWeight;
    private float left, top, width, height;
    private boolean visible = true;
    private boolean draggable;
    private float forcedRedrawFrequency = -1f;
    private Texture2D backgroundTexture;
    private TileMode backgroundTileMode = TileMode.STRETCH;
    private WidgetContainer container;
    private Texture2DCanvas canvas;
    private int redrawCount;

    protected Widget(boolean heavyWeight, float width, float height) {
        if (width < 0 || height < 0) throw new IllegalArgumentException("negative widget size");
        this.heavyWeight = heavyWeight;
        this.width = width;
        this.height = height;
    }

    public boolean isHeavyWeight() { return heavyWeight; }

    public void setLocation(float left, float top) { this.left = left; this.top = top; }

    public float getLeft() { return left; }

    public float getTop() { return top; }

    public float getWidth() { return width; }

    public float getHeight() { return height; }

    /** Changes the size, then calls onResized(width, height). */
    public void setSize(float width, float height) {
        if (width < 0 || height < 0) throw new IllegalArgumentException("negative widget size");
        this.width = width;
        this.height = height;
        onResized(width, height);
    }

    public boolean isVisible() { return visible; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public boolean isDraggable() { return draggable; }

    public void setDraggable(boolean draggable) { this.draggable = draggable; }

    /** Redraws per second forced regardless of changes; -1 (default) = never. Stored only. */
    public void setForcedRedrawFrequency(float frequency) { this.forcedRedrawFrequency = frequency; }

    public float getForcedRedrawFrequency() { return forcedRedrawFrequency; }

    public void setBackgroundTexture(Texture2D texture, TileMode tileMode) {
        this.backgroundTexture = texture;
        this.backgroundTileMode = tileMode;
    }

    public Texture2D getBackgroundTexture() { return backgroundTexture; }

    public TileMode getBackgroundTileMode() { return backgroundTileMode; }

    /** The container this widget was added to, or null. */
    public WidgetContainer getContainer() { return container; }

    void setContainerInternal(WidgetContainer c) { this.container = c; }

    /**
     * Redraws: counts the redraw, then calls drawBackground and drawWidget with a canvas of the
     * widget's size (at least 1x1) and the area (0, 0, width, height).
     */
    public void update() {
        int w = Math.max(1, Math.round(width)), h = Math.max(1, Math.round(height));
        if (canvas == null || canvas.getWidth() != w || canvas.getHeight() != h)
            canvas = new Texture2DCanvas(w, h);
        redrawCount++;
        drawBackground(canvas, 0, 0, w, h);
        drawWidget(canvas, 0, 0, w, h);
    }

    /** How often update() has run. */
    public int getRedrawCount() { return redrawCount; }

    /** The canvas of the last update(), or null before the first. */
    public Texture2DCanvas getCanvas() { return canvas; }

    /**
     * The user dragged the widget to (x, y): if draggable, sets the location and
     * calls onDragged(x, y), returning true; otherwise does nothing and returns false.
     */
    public boolean dragTo(float x, float y) {
        if (!draggable) return false;
        setLocation(x, y);
        onDragged(x, y);
        return true;
    }

    /** A mouse-wheel turn over the widget: calls onScrolled(delta). */
    public void scroll(float delta) { onScrolled(delta); }

    /** Draws the background; by default the background texture (if any) over the area. */
    protected void drawBackground(Texture2DCanvas canvas, int offsetX, int offsetY, int width, int height) {
        if (backgroundTexture != null)
            DrawUtils.drawImage(null, backgroundTexture, backgroundTileMode == null ? TileMode.STRETCH : backgroundTileMode,
                    canvas, offsetX, offsetY, width, height);
    }

    /** Draws the widget's content after the background; nothing by default. */
    protected void drawWidget(Texture2DCanvas canvas, int offsetX, int offsetY, int width, int height) {}

    /** Hook after a drag moved the widget to (x, y). */
    protected void onDragged(float x, float y) {}

    /** Hook for a mouse-wheel turn. */
    protected void onScrolled(float delta) {}

    /** Hook after setSize. */
    protected void onResized(float width, float height) {}
}
