import app.menu.MainWindow;

/**
 * Entry point for HELI-X.
 */
public class HELIX {
    /**
     * Entry point method.
     */
    public static void main(String[] args) {
    	// Hands control straight to the main window; no arguments are read.
    	MainWindow.launch();
    }
}
