package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base animation element. It draws the tile of spriteType at its position, and subclasses override
 * the timing hooks.
 */
public class Sprite
{
	protected PixelPoint position;
	protected float opacity;
	public int spriteType;
	public boolean visible;
	public long startTime;
	public boolean alive;
	private final GameBoard game;

	public Sprite(GameBoard game, long startTime, PixelPoint location, float opacity, int spriteType)
	{
		this.game = game;
		this.startTime = startTime;
		position = location;
		this.spriteType = spriteType;
		alive = true;
		this.opacity = opacity;
		visible = true;
	}

	/**
	 * The horizontal coordinate is read from pixelY, and getY reads pixelX. Subclasses use the
	 * same swap.
	 */
	public float getX(long now)
	{
		return position.pixelY;
	}

	public float getY(long now)
	{
		return position.pixelX;
	}

	public float getOpacity(long now)
	{
		return opacity;
	}

	public void draw(Graphics graphics, long now)
	{
		float pixelX = getX(now);
		float pixelY = getY(now);
		// Zero opacity skips drawing. Subclasses that return 0 act only as controllers.
		if (getOpacity(now) != 0f)
		{
			game.drawTile(graphics, GameBoard.round(pixelX),
					GameBoard.round(pixelY), spriteType);
		}
	}

	/**
	 * Draws pixels onto the specified graphics context. The drawing is done
	 * with the translation reset; if the direct call fails, a fallback is
	 * used from then on that clips the image to the visible area and draws
	 * the last row separately.
	 *
	 * @param g the graphics context to which the pixels are drawn
	 * @param pixels the buffer containing the pixels
	 * @param offset the offset into the pixel buffer
	 * @param scanlength the width of the pixel buffer
	 * @param x the horizontal location, relative to the current translation
	 * @param y the vertical location, relative to the current translation
	 * @param width the width of the image that will be drawn
	 * @param height the height of the image that will be drawn
	 * @param processAlpha <code>false</code> indicates that the alpha values in
	 * the array may be ignored, <code>true</code> indicates that the alpha
	 * values are to be processed
	 */
	public static void drawPixels(Graphics g, int[] pixels, int offset,
			int scanlength, int x, int y, int width, int height,
			boolean processAlpha)
	{
		// check parameters
		if (width <= 0 || height <= 0)
		{
			// A null buffer throws even when there is nothing to draw, as drawRGB does.
			if (pixels == null) throw new NullPointerException();
			return; // nothing to do
		}
		// Checks the last pixel read. For example, offset 0, width 10, height 5 and scan length 30
		// need index 129 to be below pixels.length.
		if (offset < 0
				|| offset + (width - 1) + (height - 1) * scanlength >= pixels.length)
			throw new ArrayIndexOutOfBoundsException();

		// get current translation
		int tx = g.getTranslateX();
		int ty = g.getTranslateY();
		int xn = tx + x;
		int yn = ty + y;

		// reset translation (if necessary)
		if (tx != 0 || ty != 0) g.translate(-tx, -ty);

		try
		{
			// The flag is static and never reset, so after one failure every later call uses the
			// fallback.
			if (drawFallback)
			{
				// out of bounds
				if (xn + width <= 0 || yn + height <= 0) return;

				// backup current clip region
				int cx = g.getClipX();
				int cy = g.getClipY();
				int cw = g.getClipWidth();
				int ch = g.getClipHeight();
				// set clip region to image bounds
				g.setClip(xn, yn, width, height);
				// cut off the parts left of and above the origin
				if (xn < 0)
				{
					// Cropping the left edge skips that many pixels in each row. Cropping the top
					// skips whole scan lines.
					offset -= xn;
					width += xn;
					xn = 0;
				}
				if (yn < 0)
				{
					offset -= yn * scanlength;
					height += yn;
					yn = 0;
				}
				int last = offset + scanlength * (height - 1);
				try
				{
					if (height > 1) g.drawRGB(pixels, offset, scanlength, xn, yn,
							width, height - 1, processAlpha);
					g.drawRGB(pixels, last, pixels.length - last, xn,
							yn + height - 1, width, 1, processAlpha);
				}
				catch (Exception e)
				{
					// drawing errors are ignored
				}
				// restore clip region
				g.setClip(cx, cy, cw, ch);
			}
			else try
			{
				// draw pixels; MicroEmulator's drawRGB copies them without blending or
				// clipping, so they are drawn as an image
				int[] rgb = new int[width * height];
				for (int row = 0; row < height; row++)
					System.arraycopy(pixels, offset + row * scanlength, rgb, row * width, width);
				g.drawImage(Image.createRGBImage(rgb, width, height, processAlpha), xn, yn,
						Graphics.LEFT | Graphics.TOP);
			}
			catch (Exception e)
			{
				// switch to the fallback drawing
				drawFallback = true;
				// reapply transformation
				g.translate(tx, ty);
				// try again
				drawPixels(g, pixels, offset, scanlength, x, y, width, height,
						processAlpha);
				// revert transformation
				g.translate(-tx, -ty);
			}
		}
		// revert transformation (if necessary)
		finally
		{
			// Restores the caller's translation on every exit, including the early return.
			if (tx != 0 || ty != 0) g.translate(tx, ty);
		}
	}

	/**
	 * The flag is set before the retry in the catch block, so the recursive call takes the
	 * fallback path and cannot repeat the direct attempt.
	 */
	private static boolean drawFallback;
}
