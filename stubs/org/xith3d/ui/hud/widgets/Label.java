// Stand-in for the Xith3D class org.xith3d.ui.hud.widgets.Label, written for this project (nothing is drawn).
package org.xith3d.ui.hud.widgets;

import org.xith3d.ui.hud.base.Widget;
import org.xith3d.ui.hud.utils.HUDFont;
import org.xith3d.ui.text2d.TextAlignment;

/** A text widget: text, font and alignment are stored (not rendered). */
public class Label extends Widget {
    private String text = "";
    private HUDFont font = HUDFont.getFont("Dialog", HUDFont.PLAIN, 12);
    private TextAlignment alignment = TextAlignment.CENTER_LEFT;

    public Label(boolean heavyWeight, float width, float height) { super(heavyWeight, width, height); }

    public Label(boolean heavyWeight, float width, float height, String text) {
        this(heavyWeight, width, height);
        this.text = text;
    }

    public void setText(String text) { this.text = text; }

    public String getText() { return text; }

    public void setFont(HUDFont font) { this.font = font; }

    public HUDFont getFont() { return font; }

    public void setAlignment(TextAlignment alignment) { this.alignment = alignment; }

    public TextAlignment getAlignment() { return alignment; }
}
