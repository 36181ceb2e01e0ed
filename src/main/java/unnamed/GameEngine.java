package unnamed;

/**
 * Game board whose clock is taken from the midlet owned by the screen.
 */
final class GameEngine extends GameBoard {

    private final GameScreen2 owner;

    GameEngine(GameScreen2 gameScreen2, GameScreen2 gameScreen, boolean finished, boolean started, int elapsedTime, int score, int[][] boardCells, boolean paused, int cursorX, int cursorY, boolean muted, int bonusCount, int totalTime, int level, String playerName, int[] highScores, String[] highScoreNames, boolean hintShown, int difficulty, boolean bonusActive, BitmapFont largeFont, BitmapFont smallFont, BitmapFont titleFont)
    {
        super(gameScreen, finished, started, elapsedTime, score, boardCells, paused, cursorX, cursorY, muted, bonusCount, totalTime, level, playerName, highScores, highScoreNames, hintShown, difficulty, bonusActive, largeFont, smallFont, titleFont);
        owner = gameScreen2;
    }
    /**
     * Scaled play time. It must not be called after the owner's release(), which clears midlet.
     */
    public final long currentTime()
    {
        return owner.scaleTime(owner.midlet.elapsedPlayMillis());
    }
}
