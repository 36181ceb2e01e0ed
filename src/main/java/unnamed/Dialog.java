/*
 * Builds and draws a centred modal panel: a framed, scrollable column of child screens above an
 * optional bar of labelled options with blinking arrows. create loads the shared frame, bar and
 * arrow images into static fields on first use, so it must run before any constructor, which reads
 * those sizes. renderToImage paints the frame over a copy of the view buffer, and paint draws the
 * moving parts on top each frame. handleKey only records a scroll step or a target option under
 * lock; paint advances those animations from now and returns true while any of them still needs
 * frames.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Dialog extends GameScreen
{
	// predefined option sets
	public static final String[] okOptions = {"Ok"};
	public static final String[] okAnotherTimeOptions = {"Ok", "Another Time"};
	public static final String[] yesNoOptions = {"Yes", "No"};
	
	// shared frame, option bar and arrow images
	private static Image[] frameImages;
	/**
	 * ARGB pixels of the option bar image, which holds three equal slices side by side (left cap,
	 * middle, right cap), so each row is sliceWidth * 3 long.
	 */
	private static int[] barPixels;
	private static int sliceWidth;
	private static int sliceHeight;
	private static Image pillImage;
	private static int pillWidth;
	private static int pillHeight;

	/**
	 * Gradient buffers for the scroll indicator, rebuilt on every create call.
	 */
	private static int[][] paletteColors;

	/**
	 * Width of the top-left frame piece; the text area and option bar are inset by this on each
	 * side.
	 */
	private static int borderSize;
	private static int doubleBorderSize;

	// dialog kind
	public final int kind;

	// text and options
	private final BitmapFont font;
	private final int fontHeight;

	// option list
	private final String[] labels;
	/**
	 * Pixel width of each label, measured once so paint can centre and blend bar widths without
	 * measuring text.
	 */
	private final int[] labelWidths;
	/**
	 * Height of the option band below the text area: one bar slice plus 8 pixels.
	 */
	private final int listHeight;
	private final int textY;
	private int arrowY;
	private int selected;
	/**
	 * Absolute time of the next arrow phase flip; 0 until paint first sees it.
	 */
	private long blinkTime;
	private boolean blinkPhase;

	// next option
	private volatile int pendingSelection = -1;
	/**
	 * Deadline of the 200 ms option transition; 0 while none has started, so only paint sets and
	 * clears it.
	 */
	private long selectAnimEnd = 0;

	// scroll support
	private final int contentHeight;
	private final boolean scrollable;
	/**
	 * Zero or negative, kept within viewHeight - contentHeight .. 0; children are drawn shifted up
	 * by it.
	 */
	private int scrollOffset;
	private final int viewHeight;
	/**
	 * End time of the current 200 ms scroll step; 0 when idle, which is also what lets a new
	 * scroll key start.
	 */
	private long scrollEnd = 0;
	private boolean scrollUp;
	/**
	 * Guards the scroll fields and the hand-off from pendingSelection to selected between the key
	 * thread and paint.
	 */
	private final Object lock = new Object();
	/**
	 * Must be set before a dialog with two or more labels is painted; entries are scaled by 15 /
	 * 1024, so an entry of 1024 moves an arrow 15 pixels.
	 */
	public static int[] pulseCurve;

	// child screens
	private final GameScreen[] items;

	// text area
	private final int clipWidth;
	private final int innerWidth;

	/**
	 * Precondition: create has loaded the static images, since borderSize, sliceHeight and
	 * pillHeight are read here.
	 */
	private Dialog(GameView view, int kind, int x, int y, int width, int height,
			int viewHeight, boolean scrollable, String[] labels, int selected, BitmapFont bannerFont,
			GameScreen[] items, int contentHeight)
	{
		super(view, x, y, width, height);
		this.kind = kind;
		this.viewHeight = viewHeight;
		innerWidth = width - (borderSize << 1);
		clipWidth = innerWidth;
		this.scrollable = scrollable;
		this.items = items;
		this.contentHeight = contentHeight;

		if (labels != null && labels.length > 0)
		{
			this.labels = labels;
			labelWidths = new int[labels.length];

			this.selected = selected;

			font = bannerFont;
			fontHeight = font.glyphHeight;
			// Minus binds tighter than the shift, so this is (sliceHeight - fontHeight) / 2; a 30
			// px slice and 20 px font give 5.
			textY = sliceHeight - fontHeight >> 1;
			listHeight = sliceHeight + 8;
			arrowY = listHeight - pillHeight >> 1;

			int l = labelWidths.length;

			for (int i = 0; i < l; i ++)
				labelWidths[i] = font.getStringWidth(labels[i]);

			// init blinking
			if (labels.length > 1)
				blinkTime = 0;
		}

		else
		{
			this.labels = null;
			labelWidths = null;

			this.font = null;
			fontHeight = 0;
			listHeight = 0;
			textY = 0;
		}
	}

	/**
	 * Returns 216 for -1 and any other value unchanged; create also uses it as the default width.
	 */
	private static int orDefaultHeight(int height)
	{
		if (height == -1)
			height = 216;

		return height;
	}

	/**
	 * Passing -1 for width or height picks 216 or 288. A null view only loads the shared images
	 * and returns an empty dialog.
	 */
	public static Dialog create(GameView view, int kind, int width, int height,
			GameScreen[] items, String[] labels, int selected)
	{
		// load frame images
		if (frameImages == null)
		{
			// The nine pieces are read later as 0 top-left through 8 bottom-right in row order.
			Image image = ContentSmsMidlet.loadImage("dc");
			frameImages = ContentSmsMidlet.splitNineSlice(image);

			borderSize = frameImages[0].getWidth();
			doubleBorderSize = borderSize << 1;
		}

		if (barPixels == null)
		{
			// load option bar image
			Image barImage = ContentSmsMidlet.loadImage("db");
			int barWidth = barImage.getWidth();
			sliceWidth = barWidth / 3;
			sliceHeight = barImage.getHeight();
			barPixels = new int[barWidth * sliceHeight];
			barImage.getRGB(barPixels, 0, barWidth, 0, 0, barWidth, sliceHeight);
		}

		if (pillImage == null)
		{
			pillImage = ContentSmsMidlet.loadImage("da");
			pillWidth = pillImage.getWidth();
			pillHeight = pillImage.getHeight();
		}

		// generate palette colors
		paletteColors = ContentSmsMidlet.createGradientBuffers(
				2, 0xffffffff, 0xffd66353, 0xffd66353);

		// predef empty dialog
		if (view == null)
			return new Dialog(null, kind, 0, 0, 0, 0, 0, false, null, 0, null, null, 0);

		width = orDefaultHeight(width);

		if (height == -1)
			height = 288;

		// Null entries add no height, but paint reads each entry's height, so every drawn item
		// must be non-null.
		int contentHeight = 0;

		if (items != null)
		{
			// sum up the heights of all items
			for (int i = 0; i < items.length; i ++)
				contentHeight += (items[i] == null) ? 0 : items[i].height;
		}

		BitmapFont font = view.midlet.outroBanner;

		// With height 288, borderSize 8 and a 30 px bar slice, viewHeight is 288 - 16 - 4 - 38 =
		// 230; without labels the bar term is 4.
		int viewHeight = height
				- (borderSize << 1) // frame size
				- 4 // padding
				- (labels != null ? sliceHeight + 8 : 4); // option bar

		// check if we need to scroll
		int scroll = viewHeight - contentHeight;

		// shrink the dialog if the content fits
		if (scroll > 0)
		{
			// Content of 100 px leaves scroll at 130, so the dialog becomes 158 tall with
			// viewHeight 100 and is centred at y = (320 - 158) / 2 = 81. Negative scroll keeps the
			// full size and turns on scrolling.
			height -= scroll;
			viewHeight -= scroll;
		}

		// create the centered dialog
		return new Dialog(view, kind, 240 - width >> 1,
				320 - height >> 1, width, height, viewHeight,
				scroll < 0, labels, selected, font, (items == null) ? new GameScreen[0] : items, contentHeight);
	}

	/**
	 * Wraps the text in one panel as wide as the default dialog minus the frame and 8 px of
	 * padding; null text gives no items, so the dialog shrinks to its option bar.
	 */
	private static Dialog createWithText(GameView view, int kind, String text, String[] labels, int selected)
	{
		BitmapFont font = view.midlet.introBanner;
		return create(view, kind, -1, -1,
				(text == null) ? null : new GameScreen[]{
						new ScrollableTextPanel(view, 0, 0, orDefaultHeight(-1) - (borderSize << 1) - 8, text, font)
				},
				labels, selected);
	}

	public static Dialog createMessage(GameView view, String message,
			String[] labels, int selected)
	{
		return createWithText(view, 4, message, labels, selected);
	}

	public static Dialog createWithKind(GameView view, int type, String text, String[] labels)
	{
		return createWithText(view, type, text, labels, 0);
	}

	public static Dialog createSimple(GameView view, String text)
	{
		return createWithText(view, 0, text, null, 0);
	}

	/**
	 * While a transition is running, reports its target rather than the option still shown.
	 */
	public final int getSelectedIndex()
	{
		return (pendingSelection != -1) ? pendingSelection : selected;
	}

	/**
	 * Left and right step the options, up and down start one scroll step, and select queues event
	 * 18. Every branch returns false, and key type 1 is ignored for all of them.
	 */
	public final boolean handleKey(int type, int code)
	{
		switch (code)
		{
			case -3:
				if (labels == null || type == 1)
					return false;

				// start a transition to the previous option
				redrawToken = new Object();
				synchronized (lock)
				{
					// Adding labels.length keeps the remainder non-negative: with 3 labels and
					// selected 0 this gives 2. It steps from the committed option, so presses
					// during a transition retarget rather than accumulate.
					pendingSelection = (labels.length + selected - 1) % labels.length;
				}
				break;

			case -4:
				if (labels == null || type == 1)
					return false;

				// start a transition to the next option
				redrawToken = new Object();
				synchronized (lock)
				{
					pendingSelection = (selected + 1) % labels.length;
				}
				break;

			case -2:
				if (type == 1)
					return false;

				synchronized (lock)
				{
					// No new step while the offset is already at its lowest (viewHeight 100 and
					// content 300 give -200) or a step is still running.
					if (scrollOffset <= viewHeight - contentHeight || scrollEnd != 0)
						return false;

					// start scrolling
					redrawToken = new Object();
					scrollUp = false;
					scrollEnd = orDefaultHeight(view.midlet.elapsedPlayMillis()) + 200;
				}

				break;

			case -1:
				if (type == 1)
					return false;

				synchronized (lock)
				{
					if (scrollOffset >= 0 || scrollEnd != 0)
						return false;

					// start scrolling
					redrawToken = new Object();
					scrollUp = true;
					scrollEnd = orDefaultHeight(view.midlet.elapsedPlayMillis()) + 200;
				}

				break;

			case -5:
				if (labels == null || type != 0)
					return false;

				// fire an event for clicking the menu
				view.midlet.queueEvent(18, null);
				break;

			default:
				return false;
		}

		return false;
	}

	@Override
	public final boolean paint()
	{
		// Returns true while a scroll step, an option transition or any child still needs frames.
		boolean dirty = false;

		// bind graphics
		beginFrame();

		// When not visible, only the arrow areas are restored and redrawn below; the background,
		// children and bar are left as they are.
		if (visible)
		{
			// paint effect image
			graphics.setClip(0, 0, width, height);
			graphics.drawImage(view.effectImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		}

		// translate to text box
		graphics.translate(borderSize, borderSize + 4);
		graphics.setClip(0, 0, clipWidth, viewHeight);

		int scrollOffset;

		// update scroll offset
		synchronized (lock)
		{
			// Each step moves 40 px over 200 ms; when it ends, the full 40 is committed to the
			// field and clamped.
			if (scrollEnd != 0)
			{
				dirty = true;

				// update or end scroll
				if (now > scrollEnd)
				{
					// end previous scroll
					scrollOffset = this.scrollOffset + (scrollUp ? 40 : -40);

					// clamp scroll offset in bound
					if (scrollOffset < viewHeight - contentHeight)
						scrollOffset = viewHeight - contentHeight;

					if (scrollOffset > 0)
						scrollOffset = 0;

					// stop scrolling
					scrollEnd = 0;
					this.scrollOffset = scrollOffset;
				}

				else
				{
					// scroll using animation time multiplier
					scrollOffset = this.scrollOffset + (scrollUp ? 40 : -40)
							* (int)(200 - scrollEnd + now) / 200;

					// clamp scroll offset to bounds
					if (scrollOffset < viewHeight - contentHeight)
					{
						scrollOffset = viewHeight - contentHeight;
						// Pinning the deadline to now makes the next frame commit the clamped
						// offset and end the step.
						scrollEnd = now;
					}

					// clamp scroll offset to bounds
					else if (scrollOffset > 0)
					{
						scrollOffset = 0;
						scrollEnd = now;
					}
				}
			}

			else
				scrollOffset = this.scrollOffset;
		}

		// draw children using current offset
		if (visible)
		{
			int y = scrollOffset;

			graphics.translate(4, 0);

			for (int i = 0, l = items.length; i < l; i ++)
			{
				GameScreen sprite = items[i];

				// Only items overlapping the view are painted, but y advances for every item so
				// later ones keep their place.
				if (y + sprite.height > 0 && y < viewHeight)
				{
					// paint item
					graphics.translate(0, y);

					sprite.visible = true;
					sprite.draw(now, graphics);

					// A child that leaves its visible flag set after drawing keeps the dialog
					// repainting.
					dirty |= sprite.visible;

					// restore transformation state
					graphics.translate(0, -y);
				}

				y += sprite.height;
			}

			graphics.translate(-4, 0);

			// draw scroll indicator
			if (scrollable)
			{
				// The indicator sits 5 px inside the right edge and is given the content height,
				// the view height and how far the view has scrolled.
				ContentSmsMidlet.drawTiledPanel(graphics,
						contentHeight,
						viewHeight,
						-scrollOffset, // offset
						clipWidth - 4 - 1,  // x
						0, // y
						32, // width
						2, // spacing
						paletteColors,
						2);
			}
		}

		graphics.translate(0, viewHeight);

		// draw choices in current mode
		if (labels != null)
		{
			graphics.setClip(0, 0, innerWidth, listHeight);

			int labelWidth;

			// blend next option
			if (visible && pendingSelection != -1)
			{
				dirty = true;

				// The first frame only arms the 200 ms deadline and still shows the old width.
				if (selectAnimEnd == 0)
				{
					// initiate animation
					selectAnimEnd = now + 200;
					labelWidth = labelWidths[selected];
				}

				else if (now <= selectAnimEnd)
				{
					// update animation
					int t = (int)(selectAnimEnd - now);
					// Widths 40 and 80 with t = 50 ms left give (40 * 50 + 80 * 150) / 200 = 70.
					labelWidth = (labelWidths[selected] * t + labelWidths[pendingSelection] * (200 - t)) / 200;
				}

				else
				{
					// end animation; the lock keeps a key's new target from being cleared
					synchronized (lock)
					{
						selected = pendingSelection;
						pendingSelection = -1;
					}
					selectAnimEnd = 0;
					labelWidth = labelWidths[selected];
				}
			}

			else
				labelWidth = labelWidths[selected];

			// The bar is the label plus 8 px on each side, centred: inner width 200 and label 40
			// give x = 72.
			int x = innerWidth - (labelWidth + 16) >> 1;

			// draw arrow animation
			if (labels.length > 1)
			{
				// Flips the phase every 500 ms, with as many flips as needed if frames were
				// missed.
				if (blinkTime == 0)
					blinkTime = now + 500;
				else if (blinkTime <= now)
				{
					do
					{
						blinkPhase = !blinkPhase;
						blinkTime += 500;
					}

					while (blinkTime <= now);
				}

				else
				{
					// If the deadline lies more than one period ahead, as after the clock goes
					// back, it is pulled back a period at a time.
					while (blinkTime > now + 500)
					{
						blinkPhase = !blinkPhase;
						blinkTime -= 500;
					}
				}

				// get pulse value
				int step = (pulseCurve.length - 1) * (int)(blinkTime - now) / 500;
				step = pulseCurve[(blinkPhase) ? (pulseCurve.length - 1 - step) : step] * 15 >> 10;

				if (!visible)
				{
					// restore the background behind the arrows
					int itemX = x - (pillWidth << 1) - 15;

					// left arrow area
					itemX = Math.max(-borderSize, itemX);

					graphics.drawRegion(view.effectImage,
							borderSize + itemX, borderSize + 4 + viewHeight + arrowY,
							pillWidth + 15, pillHeight,
							0, itemX, arrowY,
							Graphics.LEFT | Graphics.TOP);

					// right arrow area
					itemX = x + labelWidth + 16 + pillWidth;
					itemX = Math.min(width - (pillWidth + 15) - borderSize, itemX);

					graphics.drawRegion(view.effectImage,
							borderSize + itemX, borderSize + 4 + viewHeight + arrowY,
							pillWidth + 15, pillHeight,
							0, itemX, arrowY,
							Graphics.LEFT | Graphics.TOP);
				}

				// draw left arrow
				graphics.drawRegion(pillImage, 0, 0, pillWidth, pillHeight,
						0, x - (pillWidth << 1) - step, arrowY, Graphics.LEFT | Graphics.TOP);

				// draw mirrored right arrow
				graphics.drawRegion(pillImage, 0, 0, pillWidth, pillHeight, 2,
						x + labelWidth + 16 + pillWidth + step, arrowY, Graphics.LEFT | Graphics.TOP);
			}

			if (visible)
			{
				// draw left and right bar caps
				Sprite.drawPixels(graphics, barPixels, 0, sliceWidth * 3, x, 4,
						sliceWidth, sliceHeight, true);
				Sprite.drawPixels(graphics, barPixels, sliceWidth << 1, sliceWidth * 3, x + labelWidth + 16 - sliceWidth, 4,
						sliceWidth, sliceHeight, true);

				// Clipping to the middle span keeps the last middle slice from covering the right
				// cap.
				graphics.setClip(x + sliceWidth, 4, labelWidth + 16 - (sliceWidth << 1), listHeight);

				// draw middle slices
				for (int i = 0; i < labelWidth + 16 - (sliceWidth << 1); i += sliceWidth)
				{
					Sprite.drawPixels(graphics, barPixels, sliceWidth, sliceWidth * 3, x + sliceWidth + i, 4,
							sliceWidth, sliceHeight, true);
				}

				// draw options text
				graphics.setClip(x + 8, 4 + textY, labelWidth, fontHeight);
				font.drawText(graphics, labels[selected],
						innerWidth - labelWidths[selected] >> 1, 4 + textY, 0);
			}
		}

		// revert graphics transformations
		graphics.translate(-borderSize, -(borderSize + 4 + viewHeight));
		endFrame();

		return dirty;
	}



	/**
	 * Reuses lastImage when it is at least the dialog's size; otherwise allocates a new image.
	 */
	public static Image renderToImage(Dialog dialog, Image lastImage)
	{
		GameView view = dialog.view;

		int x = dialog.x;
		int y = dialog.y;
		int width = dialog.width;
		int height = dialog.height;

		// create image when required
		Image image;

		if (lastImage == null ||
				lastImage.getWidth() < width || lastImage.getHeight() < height)
			image = Image.createImage(width, height);
		else
			image = lastImage;

		// copy effect into dialog buffer
		Graphics graphics = image.getGraphics();

		graphics.setClip(0, 0, width, height);
		// Shifts the view buffer so the part under the dialog lands at the image origin.
		graphics.drawImage(view.buffer, -x, -y, Graphics.LEFT | Graphics.TOP);

		graphics = image.getGraphics();

		// frame edge positions and inner clip sizes
		int right = dialog.width - borderSize;
		int bottom = dialog.height - borderSize;
		int clipWidth = dialog.width - doubleBorderSize;
		int clipHeight = dialog.height - doubleBorderSize;

		// paint dialog frame
		graphics.drawImage(frameImages[0], 0, 0, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(frameImages[2], right, 0, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(frameImages[6], 0, dialog.height - borderSize, Graphics.LEFT | Graphics.TOP);
		graphics.drawImage(frameImages[8], right, dialog.height - borderSize, Graphics.LEFT | Graphics.TOP);

		// top and bottom
		graphics.setClip(borderSize, 0, clipWidth, borderSize);

		// Edge and centre pieces are laid every doubleBorderSize pixels, and the clip cuts the
		// last one short at the far corner.
		for (int i = borderSize; i < right; i += doubleBorderSize)
			graphics.drawImage(frameImages[1], i, 0, Graphics.LEFT | Graphics.TOP);

		graphics.setClip(borderSize, bottom, clipWidth, borderSize);

		for (int i = borderSize; i < right; i += doubleBorderSize)
			graphics.drawImage(frameImages[7], i, bottom, Graphics.LEFT | Graphics.TOP);

		// left and right
		graphics.setClip(0, borderSize, borderSize, clipHeight);

		for (int i = borderSize; i < bottom; i += doubleBorderSize)
			graphics.drawImage(frameImages[3], 0, i, Graphics.LEFT | Graphics.TOP);

		graphics.setClip(right, borderSize, borderSize, clipHeight);

		for (int i = borderSize; i < bottom; i += doubleBorderSize)
			graphics.drawImage(frameImages[5], right, i, Graphics.LEFT | Graphics.TOP);

		// fill interior
		graphics.setClip(borderSize, borderSize, clipWidth, clipHeight);

		for (int i = borderSize; i < right; i += doubleBorderSize)
		{
			for (int j = borderSize; j < bottom; j += doubleBorderSize)
				graphics.drawImage(frameImages[4], i, j, Graphics.LEFT | Graphics.TOP);
		}

		return image;
	}
}
