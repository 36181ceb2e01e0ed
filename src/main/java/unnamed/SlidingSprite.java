/*
 * Plays a horizontal frame strip for one tile value, then puts the resulting tile back on the
 * board. The constructor takes the tile off the board at the target cell and picks a strip, its
 * frame count and its duration from the value. draw works out the frame from the time since
 * startTime, and once the duration has passed it adds the tile through addPlacedTile and marks the
 * sprite dead.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.dwojki.DwojkiGame;

/**
 * Plays a frame strip at a fixed place for durationMs, then hands spriteType (doubled when
 * cycleFrames is set) to the board through addPlacedTile.
 */
public final class SlidingSprite extends Sprite
{
	private PixelPoint target;
	private boolean cycleFrames;
	private int durationMs;
	private Image spriteImage;
	private int frameCount;
	private float frameDuration;
	private int cellHeight;
	private int frameWidth;
	private int frameHeight;
	private int stepWidth;
	private int offsetX;
	private final GameBoard game;

	public SlidingSprite(GameBoard game, long firstAppearance,
			PixelPoint target, float opacity, int spriteType, boolean cycleFrames)
	{
		super(game, firstAppearance, target, opacity, spriteType);
		this.game = game;

		this.cycleFrames = cycleFrames;

		// A fresh point holding the same coordinates, so the cell given back later does not follow
		// later changes to the caller's point.
		this.target = new PixelPoint(target.pixelX, target.pixelY);
		durationMs = 150;
		offsetX = 0;
		super.visible = false;
		// Takes the board tile off while the strip plays, so the tile is not drawn twice.
		game.removePlacedTile(this.target);

		int index = 0;

		switch (spriteType)
		{
		case 2:
			index = 1;
			spriteImage = DwojkiGame.loadImage("sprite00");
			break;
		case 4:
			index = 2;
			spriteImage = DwojkiGame.loadImage("sprite10");
			break;
		case 8:
			index = 3;
			spriteImage = DwojkiGame.loadImage("sprite20");
			break;
		case 16:
			index = 4;
			spriteImage = DwojkiGame.loadImage("sprite01");
			break;
		case 32:
			index = 5;
			spriteImage = DwojkiGame.loadImage("sprite11");
			break;
		case 64:
			index = 6;
			spriteImage = DwojkiGame.loadImage("sprite21");
			break;
		case 128:
			index = 7;
			spriteImage = DwojkiGame.loadImage("sprite02");
			break;
		case 256:
			index = 8;
			spriteImage = DwojkiGame.loadImage("sprite12");
			break;
		case 512:
			index = 9;
			spriteImage = DwojkiGame.loadImage("sprite22");
			break;
		case 1024:
			index = 10;
			spriteImage = DwojkiGame.loadImage("sprite03");
			break;
		case 2048:
			index = 11;
			spriteImage = DwojkiGame.loadImage("sprite13");
			break;
		case 4096:
			index = 12;
			spriteImage = DwojkiGame.loadImage("sprite23");
			break;
		case 8192:
			index = 13;
			spriteImage = DwojkiGame.loadImage("sprite04");
			break;
		case 16384:
			index = 14;
			spriteImage = DwojkiGame.loadImage("sprite14");
			break;
		case 32768:
			index = 15;
			spriteImage = DwojkiGame.loadImage("sprite24");
			break;
		}

		// A value not in the list shows the default tile with zero duration, so the first draw
		// places the tile at once.
		if (index == 0)
		{
			offsetX = 0;
			durationMs = 0;
			spriteImage = this.game.tileDefault;
			frameCount = 1;
		}
		else if (index % 3 == 0)
		{
			// Values at every third index (8, 64, 512, 4096, 32768) use a 9-frame strip over
			// round(150 * 1.5) = 225 ms.
			frameCount = 9;
			durationMs = GameBoard.round(durationMs * 1.5f);
		}
		else
		{
			frameCount = 5;
		}
		// Integer division before widening: 150 / 5 gives 30 ms per frame, and 225 / 9 gives 25.
		frameDuration = (durationMs / frameCount);
		frameWidth = spriteImage.getWidth();
		frameHeight = spriteImage.getHeight();
		// Frames sit side by side, so each one is the image width divided by the frame count.
		stepWidth = (frameWidth / frameCount);
		cellHeight = frameHeight;
	}

	public final void draw(Graphics g, long now)
	{
		long timeSinceStart = now - startTime;

		// Past the duration the tile is handed back, doubled when cycleFrames is set, and this
		// last frame still draws.
		if (timeSinceStart >= durationMs)
		{
			spriteType = cycleFrames ?
					GameBoard.doubleValue(spriteType) : spriteType;
			game.addPlacedTile(target, spriteType);
			alive = false;
		}
		else
		{
			for (int i = 0; i < frameCount; i++)
			{
				// Picks the first frame whose end lies after the elapsed time: 70 ms into a 30
				// ms-per-frame strip selects frame 2.
				if (timeSinceStart < (frameDuration * (i + 1)))
				{
					offsetX = i * stepWidth;
					break;
				}
			}
		}
		// Uses pixelY as the screen x and pixelX as y, the same swap Sprite.getX and getY make.
		g.drawRegion(spriteImage, offsetX, 0, stepWidth,
				cellHeight, 0, GameBoard.round(position.pixelY),
				GameBoard.round(position.pixelX), Graphics.LEFT | Graphics.TOP);
	}
}
