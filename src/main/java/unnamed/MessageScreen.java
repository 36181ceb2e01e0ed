/*
 * Shows a centered one-line heading above a ScrollableTextPanel that holds the label text. The
 * constructor sizes the heading from the font, builds the panel under it, then takes the final
 * width and height from the panel; paint draws the heading and then the panel each frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.dwojki.DwojkiGame;

public final class MessageScreen extends GameScreen {

	////////////////////////////////
	//////     MEMBER VARS    //////
	////////////////////////////////
	private BitmapFont font;
	private String text;
	private ScrollableTextPanel panel;
	public int preferredWidth;

	////////////////////////////////
	////////////////////////////////
	//////     CONSTRUCT      //////
	////////////////////////////////
	////////////////////////////////

	public MessageScreen(GameView view, int x, int y, String label, BitmapFont font, String text) {
		super(view, x, y);
		inputLocked = false;
		// setup label and text
		int layoutHeight = 0;
		if (font != null) {
			this.font = font;
			this.text = text;
			// room for the label line
			int labelHeight = (int) (this.font.glyphHeight * 1.5f);
			layoutHeight = labelHeight;
			// width from the label
			width = (int) (font.getStringWidth(text) * 1.5f);
		}
		// text panel below the label
		panel = new ScrollableTextPanel(this.view, width >> 1, layoutHeight, width, label, this.view.midlet.introBanner);
		panel.alignment = 2;
		// Total height is the panel plus the heading area.
		height = panel.height + layoutHeight;
		width = panel.width;
		// calculate size
		Image dc = DwojkiGame.loadImage("dc");
		// Panel width plus twice the width of the "dc" image.
		preferredWidth = (width + (dc.getWidth() << 1));
	}

	////////////////////////////////
	////////////////////////////////
	//////       PAINT        //////
	////////////////////////////////
	////////////////////////////////

	public final boolean paint() {
		if (visible) {
			// draw label
			if (font != null)
				font.drawText(graphics, text, width - font.getStringWidth(text) >> 1, 0, Graphics.TOP | Graphics.LEFT);

			// The panel is made visible on every paint before it is drawn.
			panel.visible = true;
			panel.draw(view.midlet.elapsedPlayMillis(), graphics);
		}
		return true;
	}

	////////////////////////////////
	//////        RELEASE     //////
	////////////////////////////////

	public final void release() {
		super.release();
		// The panel is released before its reference is dropped.
		panel.release();
		panel = null;
		font = null;
		text = null;
	}
}
