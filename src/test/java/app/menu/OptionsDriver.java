/*
 * Test helper that opens the main window's Options dialogs and operates modal windows from the
 * test thread. A menu action runs later on the event thread, where it blocks while its modal
 * dialog shows; the test thread polls the open windows until the dialog appears, works it through
 * edt and click, and waits on a latch that the action counts down when it returns. Reflection
 * reads private fields of the dialogs, and close ends the loop and restores the user files path.
 */
package app.menu;

import static org.junit.Assert.assertTrue;

import app.paths.ResourcePaths;

import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Test helper: a main window whose user files lie in a temp folder, its Options menu picked from
 * the EDT, and the modal dialogs it opens driven from the test thread.
 */
public final class OptionsDriver {

    public final MainWindow window;
    /**
     * Replaced on each open and counted down when that menu action returns; since the action
     * blocks while its modal dialog is open, zero means the dialog has closed.
     */
    private CountDownLatch done;

    /** Points the user files at dir and builds (does not show) the main window. */
    public OptionsDriver(File dir) {
        ResourcePaths.setUserFilesPath(dir.getPath());
        window = new MainWindow();
    }

    /** Picks Options item i (0 controller, 1 stick display, 2 sound, 3 shadows, 4 zoom, 5 wind,
     * 6 slow motion) and returns the dialog. */
    public <T extends Window> T open(int i, Class<T> type) throws Exception {
        // Menu 1 of the menu bar is Options; the item's first action listener is the one invoked.
        final MenuItem item = window.getMenuBar().getMenu(1).getItem(i);
        done = new CountDownLatch(1);
        // invokeLater rather than invokeAndWait, since the action blocks in its modal dialog; the
        // finally counts down even when the action throws.
        EventQueue.invokeLater(() -> {
            try {
                item.getActionListeners()[0].actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, ""));
            } finally {
                done.countDown();
            }
        });
        return await(type);
    }

    /** Waits until the menu action has returned (its dialog closed). */
    public void awaitClosed() throws Exception {
        // Fails when the action has not returned within 10 seconds.
        assertTrue("dialog still open", done.await(10, TimeUnit.SECONDS));
    }

    public static <T extends Window> T await(Class<T> type) throws Exception {
        // Polls up to 1000 times every 10 ms, about 10 seconds, before failing.
        for (int n = 0; n < 1000; n++) {
            for (Window w : Window.getWindows()) {
                // When JDialog itself is asked for, only dialogs whose first content component is
                // a JOptionPane count, so other showing dialogs are skipped.
                if (type.isInstance(w) && w.isShowing() && (type != JDialog.class || isMessage(w))) {
                    return type.cast(w);
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    private static boolean isMessage(Window w) {
        return ((JDialog) w).getContentPane().getComponentCount() > 0 && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane;
    }

    /** Waits for an ErrorDialog/InfoDialog, closes it and returns its message. */
    public static String closeMessage() throws Exception {
        final JDialog d = await(JDialog.class);
        return edt(() -> {
            // Dispose and read run together on the event thread; the empty-string concatenation
            // turns a null message into "null".
            d.dispose();
            return "" + ((JOptionPane) d.getContentPane().getComponent(0)).getMessage();
        });
    }

    public static <V> V edt(Callable<V> c) throws Exception {
        // The arrays carry the result and any exception out of the lambda; the exception is
        // rethrown on the calling thread after invokeAndWait returns.
        final Object[] out = new Object[1];
        final Exception[] err = new Exception[1];
        EventQueue.invokeAndWait(() -> {
            try {
                out[0] = c.call();
            } catch (Exception e) {
                err[0] = e;
            }
        });
        if (err[0] != null) {
            throw err[0];
        }
        @SuppressWarnings("unchecked") V v = (V) out[0];
        return v;
    }

    /** Clicks the button later on the EDT (the click may open a modal message). */
    public static void click(final AbstractButton b) {
        EventQueue.invokeLater(b::doClick);
    }

    /** Closes the window from its title bar, later on the EDT. */
    public static void closeFromTitleBar(final Window w) {
        EventQueue.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
    }

    /** A private field of o, by name (from its class or a superclass). */
    @SuppressWarnings("unchecked")
    public static <V> V field(Object o, String name) throws Exception {
        // Walks from the object's class up the superclasses; the first class declaring the name
        // wins, so a subclass field hides a same-named one above it.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (V) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Ends the loop, closes the window and puts the user files back to files/. */
    public void close() {
        // The loop is ended before the window is disposed.
        window.getContext().end();
        window.dispose();
        ResourcePaths.setUserFilesPath("files/");
    }
}
