package app.hud;

import app.demo.session.AppContext;

import org.xith3d.ui.hud.utils.HUDFont;
import org.xith3d.ui.hud.widgets.Label;
import org.xith3d.ui.text2d.TextAlignment;

/**
 * Label to display the actual Rate of descent.
 * 
 */
public final class DescentRateLabel extends Label {
	
	/**
	 * Creates the label with a fixed size and font.
	 */
	public DescentRateLabel() {
		super(true, 700f, 40f);
		HUDFont font = HUDFont.getFont("DejaVu Sans Mono", HUDFont.PLAIN, 30);
		this.setAlignment(TextAlignment.CENTER_LEFT);
		this.setFont(font);
	}
	
	/**
	 * Creates a string from the received rate and sets it to the label.
	 * 
	 * @param rate the descent rate in m/s
	 * @param context to redraw the label text
	 */
	public final void showDescentRate(float rate, AppContext context) {
		// If we're going upwards the Rate of Descent might be negative, in this case
		// just show zero
		if (rate <= 0f) {
			rate = 0f;
		}
		// This just prints the rate with one digit after the comma
		String newText = "Rate of Descent: " + (Math.floor(10f * rate) / 10.0) + " m/s";
		
		// Floor truncates rather than rounds: 2.37 shows as 2.3, and 2.0 prints as 2.0.
		setText(newText);
		
		// The label is redrawn after every call, even if the text is unchanged.
		context.redrawWidget(this);
	}
	
}
