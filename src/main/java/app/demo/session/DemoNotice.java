/*
 * Fills a text pane with the demo notice, in English or in German, as styled paragraphs listing
 * what the demo restricts. Both public methods first register named styles on the pane's document
 * through addDemoStyles. They then append each line at the current end of the document, so any
 * text already in the pane stays in front. Style "b" is used for the headline and closing line,
 * and "c" for the body. A failure while inserting silently stops the remaining text.
 */
package app.demo.session;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public final class DemoNotice {

    /**
     * addStyle with a null parent creates a style that inherits nothing. getStyle then fetches it
     * by name so its attributes can be set.
     */
    private static void addDemoStyles(final StyledDocument doc) {
        doc.addStyle("a", null);
        Style style = doc.getStyle("a");
        // Style "a" is bold at 14 points.
        StyleConstants.setBold(style, true);
        StyleConstants.setFontSize(style, 14);
        doc.addStyle("c", null);
        style = doc.getStyle("c");
        // Style "c" is set explicitly to non-bold at 14 points; it is the body text of both
        // notices.
        StyleConstants.setBold(style, false);
        StyleConstants.setFontSize(style, 14);
        doc.addStyle("b", null);
        style = doc.getStyle("b");
        // Style "b" is bold red at 16 points and is used for the headline and the closing
        // greeting.
        StyleConstants.setBold(style, true);
        StyleConstants.setForeground(style, Color.red);
        StyleConstants.setFontSize(style, 16);
    }

    /**
     * Every insert passes doc.getLength() as the offset, so the offset is recomputed after each
     * previous insert has grown the document and the text is always appended.
     */
    public static void showEnglishNotice(final JTextPane textPane) {
        final StyledDocument doc = textPane.getStyledDocument();
        // The styles must exist before the inserts below, since each insert looks its style up by
        // name.
        addDemoStyles(doc);
        // insertString declares BadLocationException; catching Exception here stops at the first
        // failure and keeps whatever was already inserted.
        try {
            // The blank lines around the headline set it apart from the body text that follows.
            doc.insertString(doc.getLength(),
                    "\nWelcome to the demo version of HELI-X 4.2\n\n",
                    doc.getStyle("b"));
            doc.insertString(doc.getLength(),
                    "This version is identical to the full version of HELI-X with the following restrictions:\n",
                    doc.getStyle("c"));
            // Each item ends with a newline so it forms its own line; sub-items are indented by
            // four spaces.
            doc.insertString(doc.getLength(),
                    "- There are only two airports available:\n", doc.getStyle("c"));
            doc.insertString(doc.getLength(), "    - Dietersdorf (SkyBox1024)\n",
                    doc.getStyle("c"));
            doc.insertString(doc.getLength(), "    - Sporthalle (Scene3D)\n",
                    doc.getStyle("c"));
            doc.insertString(doc.getLength(), "- There is only one scene available.\n",
                    doc.getStyle("c"));
            doc.insertString(doc.getLength(),
                    "- There are only five helicopters of different types available:\n",
                    doc.getStyle("c"));
            doc.insertString(doc.getLength(),
                    "    - Logo 600 (3D-helicopter with flybarless stabilisation system)\n",
                    doc.getStyle("c"));
            doc.insertString(doc.getLength(),
                    "    - T-Rex 600-6S (3D-helicopter with paddles)\n",
                    doc.getStyle("c"));
            doc.insertString(doc.getLength(),
                    "    - EC-135 (scale helicopter without stabilisation system)\n",
                    doc.getStyle("c"));
            doc.insertString(doc.getLength(),
                    "    - EC-135 with V-Stabi (scale helicopter with stabilisation system)\n",
                    doc.getStyle("c"));
            doc.insertString(doc.getLength(),
                    "    - Quad Stealth (Quadrocopter with ACC-mode and Acro-mode)\n",
                    doc.getStyle("c"));
            doc.insertString(doc.getLength(),
                    "- Utilities can not be loaded.\n", doc.getStyle("c"));
            doc.insertString(doc.getLength(),
                    "- Some save functions do not work.\n", doc.getStyle("c"));
            doc.insertString(
                    doc.getLength(),
                    "- From time to time this window appears to remind you that this is only the demo version of HELI-X.\n\n",
                    doc.getStyle("c"));
            doc.insertString(
                    doc.getLength(),
                    "Take some time to test HELI-X. If you like it you can obtain the full version. Details can be found at the home page of HELI-X: http://www.rotorsim.example\n\n",
                    doc.getStyle("c"));
            // The closing line reuses the headline style.
            doc.insertString(doc.getLength(), "\nHave fun with HELI-X!\n\n",
                    doc.getStyle("b"));
        } catch (final Exception ex) {
        }
    }

    /**
     * Mirrors showEnglishNotice line for line with the same styles and order, so a change to one
     * notice usually needs the same change in the other.
     */
    public static void showGermanNotice(final JTextPane textPane) {
        final StyledDocument doc = textPane.getStyledDocument();
        // Styles are registered again on this pane's own document before any lookup.
        addDemoStyles(doc);
        try {
            doc.insertString(doc.getLength(),
                    "\nWillkommen zur Demo-Version von HELI-X 4.2\n\n",
                    doc.getStyle("b"));
            doc.insertString(
                    doc.getLength(),
                    "Diese Version ist identisch mit der Vollversion von HELI-X mit folgenden Einschränkungen:\n",
                    doc.getStyle("c"));
            doc.insertString(doc.getLength(),
                    "- Es können nur zwei Airports verwendet werden:\n", doc.getStyle("c"));
            doc.insertString(doc.getLength(), "    - Dietersdorf (SkyBox1024)\n",
                    doc.getStyle("c"));
            doc.insertString(doc.getLength(), "    - Sporthalle (Scene3D)\n",
                    doc.getStyle("c"));
            doc.insertString(doc.getLength(),
                    "- Es kann nur eine Szene verwendet werden.\n", doc.getStyle("c"));
            doc.insertString(doc.getLength(),
                    "- Es sind nur fünf Helikopter verfügbar:\n", doc.getStyle("c"));
            doc.insertString(
                    doc.getLength(),
                    "    - Logo 600 (3D-Helikopter mit Flybarless-Stabilisierungssystem)\n",
                    doc.getStyle("c"));
            doc.insertString(doc.getLength(),
                    "    - T-Rex 600-6S (3D-Helikopter mit Paddel)\n", doc.getStyle("c"));
            doc.insertString(doc.getLength(),
                    "    - EC-135 (Scale-Hubschrauber ohne Stabilisierungssystem)\n",
                    doc.getStyle("c"));
            doc.insertString(
                    doc.getLength(),
                    "    - EC-135 mit V-Stabi (Scale-Hubschrauber mit Stabilisierungssystem)\n",
                    doc.getStyle("c"));
            doc.insertString(doc.getLength(),
                    "    - Quad Stealth (Quadrocopter mit ACC-Mode und Acro-Mode)\n",
                    doc.getStyle("c"));
            doc.insertString(doc.getLength(),
                    "- Es können keine Utilities geladen werden.\n", doc.getStyle("c"));
            doc.insertString(doc.getLength(),
                    "- Einige Save-Funktionen funktionieren nicht.\n", doc.getStyle("c"));
            doc.insertString(
                    doc.getLength(),
                    "- Ab und zu erscheint dieser Bildschirm zur Erinnerung, dass es sich um eine Demoversion handelt.\n\n",
                    doc.getStyle("c"));
            doc.insertString(
                    doc.getLength(),
                    "Testen Sie HELI-X in Ruhe, und wenn Ihnen das Programm gefällt, können Sie die Vollversion erwerben. Details dazu gibt es auf der HELI-X-Hompage http://www.rotorsim.example\n\n",
                    doc.getStyle("c"));
            // The closing line uses the headline style, as in the English notice.
            doc.insertString(doc.getLength(), "\nViel Spass mit HELI-X!\n\n",
                    doc.getStyle("b"));
        } catch (final Exception ex) {
        }
    }

}
