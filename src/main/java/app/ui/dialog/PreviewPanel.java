/*
 * Shows a preview image scaled to fill the panel, loading a default picture from the miscellaneous
 * resource folder whenever no other image is available, and keeps the panel's shape at 220:180.
 */
package app.ui.dialog;

import java.awt.Dimension;
import java.awt.Graphics;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

import app.paths.ResourcePaths;

// Preview of a given airport
final class PreviewPanel extends JPanel {
	private ImageIcon previewImage;
	private String imagePath;

	/**
	 * The default path is fixed here and never changes later, so loadPreview always returns to the
	 * same file.
	 */
	public PreviewPanel(boolean isCurvePreview) {
		if (isCurvePreview) {
			imagePath = ResourcePaths.getMiscellaneousPath()
					+ "curvepreview.jpg";
		} else {
			imagePath = ResourcePaths.getMiscellaneousPath() + "preview.jpg";
		}
		loadPreview();
	}

	/**
	 * If the file is missing and is not the default, the default is loaded instead; if the default
	 * itself is missing, previewImage keeps its old value.
	 */
	public final void loadImage(String imagePath) {
		if (imagePath != null) {
			File f = new File(imagePath);
			if (f.exists()) {
				previewImage = new ImageIcon(imagePath);
			} else if (!imagePath.equals(this.imagePath)) {
				// Fall back to the default preview, unless that one is missing too
				loadPreview();
			}
		} else {
			loadPreview();
		}
		repaint();
	}

	@Override
	public final void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (previewImage == null) {
			loadPreview();
		} else {
			g.drawImage(previewImage.getImage(), 0, 0, getWidth(), getHeight(),
					null);
		}
		Dimension size = getSize();
		// Clamps size to 220:180. For example, 220×300 gives 300 > 180, so the height becomes 180;
		// the width check then finds 220 > 220 false.
		if (size.height > size.width * 180f / 220f) {
			size.height = Math.round(size.width * 180f / 220f);
		}
		if (size.width > size.height * 220f / 180f) {
			size.width = Math.round(size.height * 220f / 180f);
		}
		setSize(size);
	}

	private void loadPreview() {
		loadImage(imagePath);
	}
}
