/*
 * Binds a GameBoard to the GameScreen2 that built it, so the board's clock comes from that screen.
 * The constructor hands every saved-state value and the three fonts to GameBoard unchanged.
 * currentTime passes the midlet's elapsed play time through the owner's scaleTime on each call,
 * without caching it.
 */
package unnamed;

final class GameEngine extends GameBoard {

    /**
     * Screen whose midlet and scaleTime supply the time for currentTime.
     */
    private final GameScreen2 owner;

    GameEngine(GameScreen2 owner, GameScreen2 gameScreen, boolean finished, boolean started, int scoreCount, int moveCount, int[][] boardCells, boolean resumed, int bonusCount, int bonusProgress, boolean bestMode, int gameState, int movesSinceBest, int bestScore, String playerName, int[] highScores, String[] highScoreNames, boolean hintShown, int currentValue, boolean inputUnlocked, BitmapFont fontPlain, BitmapFont fontMedium, BitmapFont fontLarge)
    {
        super(gameScreen, finished, started, scoreCount, moveCount, boardCells, resumed, bonusCount, bonusProgress, bestMode, gameState, movesSinceBest, bestScore, playerName, highScores, highScoreNames, hintShown, currentValue, inputUnlocked, fontPlain, fontMedium, fontLarge);
        this.owner = owner;
    }
    public final long currentTime()
    {
        return owner.scaleTime(owner.midlet.elapsedPlayMillis());
    }
}
