/*
 * Runs the bonus gathering: its TileSpawner pulls every tile into the sorting cell, then this
 * sprite fans new tiles out from cell (3,3) and decides what follows. getOpacity serves as the
 * per-frame step and always returns 0, so the base draw paints nothing.
 */
package unnamed;

public final class SpriteSpawner extends Sprite
{
	private int[] amounts;
	private TileSpawner tile;
	private boolean firstFrame;
	private final GameBoard game;

	public SpriteSpawner(GameBoard game, long startTime,
			PixelPoint position, float opacity, int spriteType, int[] amounts)
	{
		super(game, startTime, position, opacity, spriteType);
		this.game = game;

		this.amounts = amounts;
		tile = new TileSpawner(game, startTime, position, opacity, spriteType,
				game.sortingCell);
		game.moveAnimations.addElement(tile);
		firstFrame = true;
	}

	public final float getOpacity(long now)
	{
		if (!tile.alive)
		{
			if (firstFrame)
			{
				for (int i = 0; i < amounts.length; i++)
				{
					int spriteType = amounts[i];
					PixelPoint end = new PixelPoint(game,
							GameBoard.COLUMN_INDEX[i],
							GameBoard.ROW_INDEX[i]);
					PixelPoint start = new PixelPoint(game, 3, 3);
					game.moveAnimations.addElement(
							new TileSlide(game, now, start, end, opacity,
									spriteType, true));
				}
				firstFrame = false;
			}
			else
			{
				boolean completeAnimation = true;
				// Assumes the slides added on the first frame are still the last amounts.length
				// entries of moveAnimations.
				int base = game.moveAnimations.size() - 1;
				for (int i = 0; i < amounts.length; i++)
				{
					Sprite comparison = (Sprite) game.moveAnimations.elementAt(
							base - i);
					if (comparison.alive)
						completeAnimation = false;
				}
				if (completeAnimation)
				{
					// Outside best mode, finishing moves to state 4 and shows bonus sorting; in
					// best mode, the order dialog appears only when no bonus is left.
					if (!game.bestMode)
					{
						game.setState(4);
						game.gameScreen.showBonusSorting();
					}
					else
					{
						if (!game.progressBar.hasBonus())
						{
							GameScreen2 screen = game.gameScreen;
							// Shown only in best mode once no bonus is left.
							screen.dialog = Dialog.createWithKind(screen.view, 3, "This is the last bonus!  Do you want to order more ?", new String[]{
									"pakiet 12", "pakiet 4", "pakiet 1", "Do not order"
							});
							screen.view.pendingEffect = screen.dialog;
						}
					}
					alive = false;
				}
			}
			return 0f;
		}
		else
			return 0f;
	}
}
