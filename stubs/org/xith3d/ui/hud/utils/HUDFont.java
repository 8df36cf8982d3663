// Stand-in for the Xith3D class org.xith3d.ui.hud.utils.HUDFont, written for this project (nothing is drawn).
package org.xith3d.ui.hud.utils;

import java.awt.Font;

/** A font description for HUD text: name, style and size. */
public class HUDFont {
    public enum FontStyle { PLAIN, BOLD, ITALIC }

    /** Shortcuts for the styles (the project calls getFont(name, HUDFont.PLAIN, size)). */
    public static final FontStyle PLAIN = FontStyle.PLAIN;
    public static final FontStyle BOLD = FontStyle.BOLD;
    public static final FontStyle ITALIC = FontStyle.ITALIC;

    private final String name;
    private final FontStyle style;
    private final int size;

    private HUDFont(String name, FontStyle style, int size) {
        this.name = name;
        this.style = style;
        this.size = size;
    }

    public static HUDFont getFont(String name, FontStyle style, int size) {
        if (style == null) throw new NullPointerException("style");
        if (size <= 0) throw new IllegalArgumentException("font size " + size);
        return new HUDFont(name, style, size);
    }

    public String getName() { return name; }

    public FontStyle getStyle() { return style; }

    public int getSize() { return size; }

    /** The matching AWT font (AWT substitutes a default family if the name is unknown). */
    public Font getAWTFont() {
        int s = style == FontStyle.BOLD ? Font.BOLD : style == FontStyle.ITALIC ? Font.ITALIC : Font.PLAIN;
        return new Font(name, s, size);
    }
}
