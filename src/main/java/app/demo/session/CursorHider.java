/*
 * Polls the mouse position over the main window on its own thread and swaps in a custom 16x16
 * cursor built from a blank image once the pointer has stayed still long enough. It restores the
 * arrow or wait cursor as soon as the pointer moves or leaves the window. run drives the polling
 * loop, setCursorVisible applies the hide and show decisions, and setBusy lets other code switch
 * to the wait cursor; all three share the cursorVisible and busy flags. When the screen saver
 * option is on and a Robot could be built, a left click is also sent now and then while the
 * pointer stays idle.
 */
package app.demo.session;

import app.menu.MainWindow;
import app.settings.ViewSettings;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Image;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.image.MemoryImageSource;

public final class CursorHider extends Thread {

    /**
     * Left at Java's default of zero in every entry; the image built from it backs the hidden
     * cursor.
     */
    private int[] pixels;
    private Image blankImage;
    private Cursor hiddenCursor;
    private Cursor arrowCursor = new Cursor(Cursor.DEFAULT_CURSOR);
    private Cursor waitCursor = new Cursor(Cursor.WAIT_CURSOR);
    private boolean cursorVisible;
    private volatile boolean stopRequested;
    private boolean busy;
    private int pollMillis = 350;
    /**
     * Integer division gives 4000 / 350 = 11. Counting up from -1, the cursor hides on the 13th
     * unchanged sample in a row, about 4.5 s of stillness.
     */
    private int idleLimit = 4000 / pollMillis;
    /**
     * -1 means the pointer just moved or is outside the window; each unchanged sample adds one.
     */
    private int idleCount;
    /**
     * The two sample slots alternate: each poll writes to currentIndex and compares it with the
     * reference held at previousIndex.
     */
    private int currentIndex;
    private int previousIndex;
    private int[] mouseXSamples = new int[2];
    private int[] mouseYSamples = new int[2];
    /**
     * Stays null unless the screen saver option is on and construction succeeded; while it is
     * null, no clicks are sent.
     */
    private Robot robot = null;
    private MainWindow targetPanel;

    public CursorHider(final MainWindow targetPanel) {
        this.targetPanel = targetPanel;
        pixels = new int[16 * 16];
        blankImage = Toolkit.getDefaultToolkit().createImage(
                new MemoryImageSource(16, 16, pixels, 0, 16));
        hiddenCursor = Toolkit.getDefaultToolkit().createCustomCursor(blankImage,
                new Point(0, 0), "invisiblecursor");
        // Starting at -1 makes the first unchanged sample bring the count to 0.
        idleCount = -1;
        currentIndex = 0;
        previousIndex = 1;
        cursorVisible = true;
        busy = false;
        stopRequested = false;
        // new Robot() throws in headless environments or where the platform refuses input control.
        // The failure is only printed, and the click feature stays off.
        if (ViewSettings.getInstance().isDeactivateScreenSaver()) {
            try {
                robot = new Robot();
            } catch (final Exception ex) {
                System.out.println("Can't build robot");
            }
        }
    }

    /**
     * The run loop reads this volatile flag once per pass, so the stop takes effect after the
     * current sleep, up to 350 ms later.
     */
    public final void requestStop() {
        stopRequested = true;
    }

    @Override
    public final void run() {
        // With hiding turned off, the thread ends at once and never touches the cursor.
        if (!ViewSettings.getInstance().isHideMouse()) {
            return;
        }
        while (!stopRequested) {
            // Returns null while the pointer is outside the window and its children; the count is
            // then reset and the cursor shown again.
            Point mousePos = targetPanel.getMousePosition(true);
            if (mousePos == null) {
                idleCount = -1;
                if (!cursorVisible) {
                    setCursorVisible(true);
                }
            } else {
                mouseXSamples[currentIndex] = (int) mousePos.getX();
                mouseYSamples[currentIndex] = (int) mousePos.getY();
                if ((mouseXSamples[currentIndex] == mouseXSamples[previousIndex])
                        && mouseYSamples[currentIndex] == mouseYSamples[previousIndex]) {
                    idleCount++;
                    if (idleCount > idleLimit) {
                        setCursorVisible(false);
                        // After hiding, a click is sent whenever the count reaches a multiple of
                        // 100, that is about every 35 s of continued stillness.
                        if (idleCount % 100 == 0 && robot != null) {
                            robot.mousePress(InputEvent.BUTTON1_MASK);
                            robot.mouseRelease(InputEvent.BUTTON1_MASK);
                        }
                    }
                } else {
                    idleCount = -1;
                    // Swap slots so the new sample becomes the reference
                    int temp = previousIndex;
                    previousIndex = currentIndex;
                    currentIndex = temp;
                    setCursorVisible(true);
                }
            }
            // An interrupt is swallowed, so only requestStop ends the loop.
            try {
                Thread.sleep(pollMillis);
            } catch (final InterruptedException ex) {
            }
        }
    }

    private void setCursorVisible(final boolean visible) {
        // Hiding is requested on every idle poll, so this guard keeps setCursor from being called
        // again when nothing changes.
        if (cursorVisible != visible) {
            cursorVisible = visible;
            if (visible) {
                // While busy, a cursor that reappears shows as the wait cursor rather than the
                // arrow.
                if (busy) {
                    targetPanel.setCursor(waitCursor);
                } else {
                    targetPanel.setCursor(arrowCursor);
                }
            } else {
                targetPanel.setCursor(hiddenCursor);
            }
        }
    }

    /**
     * Entering busy forces the cursor visible, even if it was hidden, and sets the wait cursor on
     * the panel and on the optional component. Leaving busy restores the arrow only if the cursor
     * is visible, so a hidden cursor stays hidden.
     */
    public final void setBusy(final boolean busy, final Component component) {
        if (busy != this.busy) {
            this.busy = busy;
            if (busy) {
                cursorVisible = true;
                targetPanel.setCursor(waitCursor);
                if (component != null) {
                    component.setCursor(waitCursor);
                }
            } else {
                if (cursorVisible) {
                    targetPanel.setCursor(arrowCursor);
                }
            }
        }
    }

}
