package unnamed;

/**
 * Merges every non-zero cell into newTile. It clears the grid, starts a slide for each cell, and
 * writes the merged value immediately. The animation only catches up afterwards.
 */
public final class TileSpawner extends Sprite
{
	private boolean isNewTile;
	private final GameBoard game;

	public TileSpawner(GameBoard game, long startTime, PixelPoint position,
			float opacity, int spriteType, GridCell newTile)
	{
		super(game, startTime, position, opacity, spriteType);
		this.game = game;

		this.isNewTile = true;

		// Merging into the cell held by sortingCell, the bonus sorting's gathering, keeps the plain sum,
		// adds no score (the sorting adds its own) and marks the slides as not new.
		if (newTile.col == game.sortingCell.col && newTile.row == game.sortingCell.row)
			isNewTile = false;

		PixelPoint end = new PixelPoint(game, newTile);
		for (int i = 0; i < 4; i++)
		{
			for (int j = 0; j < 4; j++)
			{
				if (game.grid[i][j] != 0)
				{
					spriteType += game.grid[i][j];
					PixelPoint start = new PixelPoint(game, i, j);
					game.moveAnimations.addElement(
							new TileSlide(game, startTime, start, end,
									opacity, game.grid[i][j], isNewTile));
					game.grid[i][j] = 0;
				}
			}
		}
		game.slideAnimations.removeAllElements();

		if (isNewTile)
		{
			// round the sum up to the next power of two
			boolean found = true;
			int powerCount = 0;
			while (found)
			{
				// The comparison uses >=, so an exact power also doubles. For example, a sum of 6
				// gives 8, and a sum of 8 gives 16.
				if (spriteType >= GameBoard.power(2.0, powerCount))
					powerCount++;
				else
					found = false;
			}
			spriteType = (int) GameBoard.power(2.0, powerCount);
			// Beating the target sets the next target to twice the new value, unless a bonus is
			// stored.
			if (spriteType > game.targetValue && !game.progressBar.hasBonus())
			{
				game.targetValue = spriteType << 1;
			}
			game.addScore(spriteType);
		}

		game.grid[newTile.row][newTile.col] = spriteType;
		game.lastPosition = game.findMaxCell();
		game.currentValue = GameBoard.log2(
				game.grid[game.lastPosition.row][game.lastPosition.col]);
	}

	public final float getOpacity(long now)
	{
		boolean animationComplete = true;
		// The last one entry (new tile) or two entries (otherwise) of moveAnimations are not
		// waited on.
		for (int i = 0; i < game.moveAnimations.size() -
				(isNewTile ? 1 : 2); i++)
		{
			Sprite component = (Sprite) game.moveAnimations.elementAt(i);
			if (component.alive)
				animationComplete = false;
		}
		if (animationComplete)
		{
			alive = false;
		}
		return 0f;
	}
}
