/*
 * Runs a four-by-four sliding-tile game: moves slide and merge tiles along lines, each merge
 * doubles a tile, and the new value is added to the score. paint is the per-frame driver: the
 * first call builds the HUD objects, and later calls with a forward-moving clock re-scan the grid
 * for legal moves, run the action in pendingAction once per new redrawToken, refresh the busy and
 * animation flags, and check for goal tiles. Every call then draws the screen chosen by state.
 * processLine reshapes one line through slideTile, mergeTile, mergeTriple and placeTile, which
 * write the grid at once and queue Sprite or PlacedTile objects that drawBoard shows until the
 * animations end. beginMove and finishMove bracket each move: they count it, spawn a tile and
 * advance the bonus slider.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.dwojki.DwojkiGame;

/**
 * Subclasses supply the clock through currentTime. The layout fields are not set here: the first
 * paint passes viewWidth and pauseButtonPosition to the HUD objects, and drawBoard reads boardX,
 * boardY, cellSize and cellGap on every frame, so they must be filled in before painting starts.
 */
public abstract class GameBoard {

    /**
     * Receives vibrate calls for impossible moves, the continuePending flag, the dialogs for
     * states 3, 5 and 7, and a saveState call after each updated frame.
     */
    public final GameScreen2 gameScreen;

    /**
     * Tile images are picked by exact value in drawTile; any value without its own image,
     * including anything above 32768, falls back to tileDefault.
     */
    public Image tile2;
    public Image tile4;
    public Image tile8;
    public Image tile16;
    public Image tile32;
    public Image tile64;
    public Image tile128;
    public Image tile256;
    public Image tile512;
    public Image tile1024;
    public Image tile2048;
    public Image tile4096;
    public Image tile8192;
    public Image tile16384;
    public Image tile32768;
    public Image tileDefault;

    /**
     * Snake order for the bonus layout: entry i is written to grid[COLUMN_INDEX[i]][ROW_INDEX[i]],
     * so despite the names COLUMN_INDEX supplies the row. Entries 0..3 fill row 0 left to right,
     * 4..7 fill row 1 right to left, 8..11 fill row 2 left to right and 12..15 fill row 3 right to
     * left.
     */
    public static final int[] ROW_INDEX = {0, 1, 2, 3, 3, 2, 1, 0, 0, 1, 2, 3, 3, 2, 1, 0};
    public static final int[] COLUMN_INDEX = {0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3};

    public LegendBar scoreBar;
    /**
     * log2 of the largest tile, which log2 caps at 12: an empty grid gives 1 and a 4096 tile gives
     * 12. It becomes scoreBar.level, so it sets how many legend balls are lit.
     */
    public int currentValue;
    /**
     * Set once currentValue reaches 12, so the state-7 dialog is raised only once per game.
     * newGame clears it, and the constructor sets it when the restored value is already 12.
     */
    private boolean tile4096Reached;
    /**
     * Action that paint reads when redrawToken changes: 2 moves left, 4 right, 6 up, 8 down, 9
     * runs the bonus sort and 10 queues a TileSpawner from continueCell. It is not cleared after
     * use; the token check keeps it from repeating.
     */
    public int pendingAction;

    /**
     * While false, addScore leaves bestScore alone. The constructor uses it to choose between
     * seeding a fresh grid and restoring the saved one, and finishMove sets it on the first move
     * of a restored game.
     */
    public boolean recordBest;

    public ScoreHud scorePanel;
    private static Random random = new Random();

    public BitmapFont whiteText;
    public BitmapFont whiteTextSmall;
    public BitmapFont scoreFont;
    private int scoreTextWidth;
    private int scoreFontHeight;
    public boolean restored;
    public PixelPoint pauseButtonPosition;
    public Image pauseButton;
    public int pauseButtonWidth;
    public int pauseButtonHeight;
    public PositionedImage pauseButtonSprite;
    public boolean hintShown;
    public TutorialPanel introScreen;
    /**
     * Bonus slider: count grows in finishMove and drops in action 9, progress fills by scale on
     * each move, and shown is required before action 9 runs.
     */
    public BonusState progressBar;

    /**
     * When true, setState turns a request for state 3 into state 2, the state-2 target-tile check
     * is skipped, and the first frame shows the slider with the saved bonus count and progress.
     */
    public boolean resumed;

    public int tileWidth;

    public int boardSize;

    public boolean animating;
    private int startBonusCount;
    private int startBonusProgress;
    public BitmapFont whiteTextLarge;
    private PixelPoint offset;
    public String[] highScoreNames;
    public int[] highScores;
    public int viewWidth;
    public int viewHeight;
    public int boardX;
    public int boardY;
    public int cellSize;
    public int cellGap;
    /**
     * Screen mode drawn by paint: 1 is the tutorial panel and 2 the plain board; 3 to 7 draw the
     * board plus a follow-up (3 reward dialog, 4 bonus sorting, 5 high-score dialog, 6 best
     * results, 7 challenge dialog). Writes go through setState so its redirects apply.
     */
    public int state;
    public volatile Object tickLock;
    public Object scratchObject;
    /**
     * A fresh Object marks a new request. paint compares it by identity with lastRedrawToken and
     * handles pendingAction once per new token; it is volatile, so a write from any thread is
     * visible to the thread running paint.
     */
    public volatile Object redrawToken;
    public Object lastRedrawToken;
    /**
     * Time of the last processed frame from currentTime. A value of 0 means paint has not run yet
     * and triggers first-frame setup; sprites and HUD animations read it as the frame clock.
     */
    public long lastTimeMillis;
    private float lastTimeSeconds;
    /**
     * True while any sprite is alive and still visible. Direction actions, the bonus sort and the
     * target-tile check all wait until it clears.
     */
    private boolean busy;
    /**
     * True while any sprite is alive. drawBoard then draws placed tiles and sprites instead of the
     * grid, and the dialogs, the 4096 check and the no-move check wait for it to end.
     */
    private boolean moveAnimating;
    /**
     * Blocks the four direction actions. The first frame sets it from state, a found target tile
     * or a no-move board sets it, and newGame and the bonus sort clear it.
     */
    public boolean inputLocked;
    public boolean slidingLeft;
    public boolean slidingRight;
    public boolean slidingUp;
    public boolean slidingDown;
    public GameBackground background;
    /**
     * Sprite objects for moves, merges and spawners, each drawn from its start time while alive;
     * their alive and visible flags drive moveAnimating and busy.
     */
    public Vector moveAnimations;
    /**
     * PlacedTile entries for tiles drawn without motion during an animation; placeTile and
     * addPlacedTile drop an entry at the same pixel position before adding one.
     */
    public Vector slideAnimations;
    /**
     * Fixed animation anchors: action 10 passes continueCell (0,0) to its TileSpawner, and action
     * 9 starts its SpriteSpawner at sortingCell (3,3).
     */
    public GridCell continueCell;
    public GridCell sortingCell;
    public boolean bestMode;
    /**
     * Set by the per-frame scan when two equal non-zero neighbours lie along that direction and
     * could merge.
     */
    private boolean mergeLeft;
    private boolean mergeRight;
    private boolean mergeUp;
    private boolean mergeDown;
    /**
     * Set by the scan when a tile has an empty cell ahead of it in that direction. A direction
     * action runs only if its slide or merge flag is set; otherwise gameScreen.vibrate is called.
     */
    private boolean slideLeft;
    private boolean slideRight;
    private boolean slideUp;
    private boolean slideDown;
    /**
     * True when the scan finds no empty cell. spawnTile does nothing while it is set, which is why
     * finishMove clears it before spawning.
     */
    private boolean boardFull;
    /**
     * When set, spawnTile places the new tile as close as possible to the largest tile instead of
     * at random. finishMove turns it on and off, and resetStreak clears it.
     */
    private boolean assist;
    /**
     * bonusUsed stops action 10 from running twice, and bonusRunning stops a second bonus sort.
     * While either is set, paint skips retiring finished sprites; beginMove and newGame clear
     * both.
     */
    private boolean bonusUsed;
    private boolean bonusRunning;
    /**
     * Set by the scan when the board is full and no merge flag is set, meaning no move is
     * possible. In state 2, once animations end, it sets continuePending on the screen and locks
     * input.
     */
    public boolean gameWon;
    public int moveCount;
    /**
     * Counts moves after which the largest tile stayed in the same cell; only resetStreak clears
     * it.
     */
    public int movesSinceBest;
    /**
     * Cell of the largest tile. beginMove records it before the move and finishMove compares it
     * with the cell found after the move.
     */
    public GridCell lastPosition;
    public String playerName;
    public int scoreCount;
    public int bestScore;
    /**
     * Indexed grid[row][col]; 0 is an empty cell. Moves write it at once, and the animations only
     * show the change.
     */
    public int[][] grid;
    /**
     * Chooses saveHighScore's behaviour: true inserts the score into the table, false renames the
     * entry equal to it. It is cleared after an insert.
     */
    public boolean insertMode;
    /**
     * Tile value that, when it appears during play, triggers the reward in state 3. It is set to
     * 32 on a non-resumed first frame, and by newGame unless the slider is already shown.
     */
    public int targetValue;

    public GameBoard(GameScreen2 gameScreen, boolean restored, boolean recordBest, int scoreCount, int moveCount,
                     int[][] grid, boolean resumed, int bonusCount, int bonusProgress, boolean bestMode,
                     int gameState, int moveStreakCount, int bestScore, String playerName,
                     int[] highScores, String[] highScoreNames, boolean hintShown, int maxValue,
                     boolean inputUnlocked, BitmapFont fontPlain, BitmapFont fontMedium, BitmapFont fontLarge) {


        this.gameScreen = gameScreen;
        this.moveAnimations = new Vector();
        this.slideAnimations = new Vector();
        // A fresh array. The saved grid is copied into it only for a restored record game; in the
        // other modes the grid argument is not read.
        this.grid = new int[4][4];

        this.restored = restored;
        this.recordBest = recordBest;

        // Three start modes. Restored without recordBest seeds a fresh grid with two 2 tiles and
        // zeroed scores in state 2. Restored with recordBest copies the saved grid, scores and
        // state. Not restored leaves the grid empty and starts the tutorial in state 1.
        if (this.restored) {
            if (!this.recordBest) {
                this.seedGrid();
                this.currentValue = 1;
                this.bestScore = 0;
                this.scoreCount = 0;
                this.moveCount = 0;
                this.setState(2);
            } else {
                copyGrid(this.grid, grid);
                this.currentValue = maxValue;
                this.bestScore = bestScore;
                this.scoreCount = scoreCount;
                this.moveCount = moveCount;
                this.setState(gameState);
            }
        } else {
            this.currentValue = 1;
            this.setState(1);
        }

        // currentValue 12 covers 4096 and every larger tile because of log2's cap, so a restored
        // game that already had one will not raise the state-7 dialog again.
        if (this.currentValue == 12) {
            this.tile4096Reached = true;
        } else {
            this.tile4096Reached = false;
        }

        // The flag arrives inverted, and the first paint overwrites it anyway from state.
        this.inputLocked = !inputUnlocked;
        this.movesSinceBest = moveStreakCount;
        this.resumed = resumed;
        this.startBonusCount = bonusCount;
        this.startBonusProgress = bonusProgress;
        this.bestMode = bestMode;
        this.highScoreNames = new String[5];
        this.highScores = new int[5];

        // Five entries are read from each array, so both must hold at least five; the values are
        // copied into new arrays.
        for (int i = 0; i < 5; i++) {
            this.highScores[i] = highScores[i];
            this.highScoreNames[i] = highScoreNames[i];
        }

        this.hintShown = hintShown;
        this.playerName = playerName;
        this.continueCell = new GridCell(0, 0);
        this.sortingCell = new GridCell(3, 3);

        this.offset = new PixelPoint(0.0F, 0.0F);
        this.pauseButton = DwojkiGame.loadImage("gbuttonpause");
        this.tile2 = DwojkiGame.loadImage("00");
        this.tile4 = DwojkiGame.loadImage("01");
        this.tile8 = DwojkiGame.loadImage("02");
        this.tile16 = DwojkiGame.loadImage("10");
        this.tile32 = DwojkiGame.loadImage("11");
        this.tile64 = DwojkiGame.loadImage("12");
        this.tile128 = DwojkiGame.loadImage("20");
        this.tile256 = DwojkiGame.loadImage("21");
        this.tile512 = DwojkiGame.loadImage("22");
        this.tile1024 = DwojkiGame.loadImage("30");
        this.tile2048 = DwojkiGame.loadImage("31");
        this.tile4096 = DwojkiGame.loadImage("32");
        this.tile8192 = DwojkiGame.loadImage("40");
        this.tile16384 = DwojkiGame.loadImage("41");
        this.tile32768 = DwojkiGame.loadImage("42");
        this.tileDefault = DwojkiGame.loadImage("50");
        // tileWidth is measured from tileDefault only.
        this.tileWidth = this.tileDefault.getWidth();
        this.whiteText = fontMedium.tinted(16777215);
        this.whiteTextSmall = fontPlain.tinted(16777215);
        this.whiteTextLarge = fontLarge.tinted(16777215);
        this.scoreFont = fontPlain.tinted(14637640);
        // scoreFontHeight comes from the untinted plain font and is used in drawBoard to centre
        // the bonus count vertically.
        this.scoreFontHeight = fontPlain.glyphHeight;
        this.introScreen = null;
    }

    /**
     * Clock for every frame and every animation start. paint treats it as milliseconds, dividing
     * by 1000 for lastTimeSeconds, and only updates the game when the value moves forward.
     */
    public abstract long currentTime();

    /**
     * Restarts play in state 2 with an empty grid, zero score and moves, one to four random tiles
     * and no bonus run. It reads progressBar and scoreBar, which exist only after the first paint.
     */
    public final void newGame() {
        // targetValue is reset only while the slider is hidden; with the slider showing, the
        // current target is kept.
        if (!this.progressBar.shown) {
            this.targetValue = 32;
        }

        this.boardFull = false;
        this.gameWon = false;
        this.inputLocked = false;
        this.setState(2);
        this.scoreCount = 0;
        this.moveCount = 0;
        this.clearMoves();
        this.bonusRunning = false;
        this.gameScreen.continuePending = false;
        this.progressBar.progress = 0.0F;
        this.bonusUsed = false;
        this.resetStreak();
        this.clearGrid();

        // nextInt(4) + 1 gives 1 to 4 tiles. resetStreak has just cleared assist, so spawnTile
        // places each one in a random empty cell.
        int spawnCount = random.nextInt(4) + 1;

        for (int i = 0; i < spawnCount; i++) {
            this.spawnTile();
        }

        this.progressBar.updateNearlyFull();
        // currentValue follows the largest tile just spawned: a start that includes a 4 gives
        // level 2.
        this.lastPosition = this.findMaxCell();
        this.currentValue = log2(this.grid[this.lastPosition.row][this.lastPosition.col]);

        LegendBar bar = this.scoreBar;

        // First every ball returns to its unlit, unanimated state.
        for (int i = 0; i < bar.balls.size(); i++) {
            LegendBall ball = (LegendBall) bar.balls.elementAt(i);
            ball.visible = true;
            ball.animStart = 0L;
            ball.pending = false;
            ball.cleared = false;
            ball.selected = false;
        }

        this.tile4096Reached = false;
        this.scoreBar.level = this.currentValue;
        bar = this.scoreBar;

        // Then balls below the level are marked selected and cleared, so drawBoard shows them lit
        // at once without the drop animation. Balls lit later during play are not cleared, so they
        // animate.
        for (int i = 0; i < bar.balls.size(); i++) {
            LegendBall ball = (LegendBall) bar.balls.elementAt(i);
            if (i < bar.level) {
                ball.selected = true;
                ball.cleared = true;
            }
        }
    }

    /**
     * Queues action 9, the bonus sort, with a new token so the next updated frame in paint runs it
     * once.
     */
    public final void requestRedraw() {
        this.pendingAction = 9;
        this.redrawToken = new Object();
    }

    public final void clearMoves() {
        this.moveAnimations.removeAllElements();
        this.slideAnimations.removeAllElements();
    }

    /**
     * Registers a tile that keeps its cell during a move, so drawBoard can show it while the grid
     * is hidden. Any entry at the same pixel position is removed first.
     */
    private void placeTile(int fromRow, int fromCol, int number) {
        PixelPoint position = new PixelPoint(this, fromRow, fromCol);

        for (int i = 0; i < this.slideAnimations.size(); i++) {
            PlacedTile tile = (PlacedTile) this.slideAnimations.elementAt(i);
            if (position.pixelY == tile.position.pixelY && position.pixelX == tile.position.pixelX) {
                this.slideAnimations.removeElementAt(i);
            }
        }

        this.slideAnimations.addElement(new PlacedTile(this, position, number));
    }

    /**
     * Same as placeTile but takes a pixel position directly; paint uses it to turn retired sprites
     * into placed tiles.
     */
    public final void addPlacedTile(PixelPoint position, int number) {
        this.removePlacedTile(position);
        this.slideAnimations.addElement(new PlacedTile(this, position, number));
    }

    public final void removePlacedTile(PixelPoint position) {
        for (int i = 0; i < this.slideAnimations.size(); i++) {
            PlacedTile tile = (PlacedTile) this.slideAnimations.elementAt(i);
            if (position.pixelY == tile.position.pixelY && position.pixelX == tile.position.pixelX) {
                this.slideAnimations.removeElementAt(i);
            }
        }
    }

    // Counts the zero bits above bit 0 up to the highest set bit, capped at 12.
    public static int log2(int value) {
        // Worked values: 2 returns 1, 2048 returns 11 and 0 returns 1, because every even shifted
        // value is counted, including the final shift that reaches 0. For a power of two the
        // result is its exponent; 4096 and above all return 12.
        int count = 0;
        int bit = 1;
        boolean running = true;

        while (running) {
            if ((value >> bit) % 2 == 0) {
                count++;
            }

            if (value >> bit == 0) {
                running = false;
            } else {
                bit++;
            }
        }

        return count > 12 ? 12 : count;
    }

    /**
     * Chooses the image by exact value, using tileDefault for any value without a case, and draws
     * it with x, y as the top-left corner.
     */
    public final void drawTile(Graphics g, int x, int y, int value) {
        Image image;

        switch (value) {
            case 2:
                image = this.tile2;
                break;
            case 4:
                image = this.tile4;
                break;
            case 8:
                image = this.tile8;
                break;
            case 16:
                image = this.tile16;
                break;
            case 32:
                image = this.tile32;
                break;
            case 64:
                image = this.tile64;
                break;
            case 128:
                image = this.tile128;
                break;
            case 256:
                image = this.tile256;
                break;
            case 512:
                image = this.tile512;
                break;
            case 1024:
                image = this.tile1024;
                break;
            case 2048:
                image = this.tile2048;
                break;
            case 4096:
                image = this.tile4096;
                break;
            case 8192:
                image = this.tile8192;
                break;
            case 16384:
                image = this.tile16384;
                break;
            case 32768:
                image = this.tile32768;
                break;
            default:
                image = this.tileDefault;
        }

        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private void drawBackground(Graphics g) {
        g.drawImage(this.background.background, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    private void drawBoard(Graphics g) {
        this.drawBackground(g);
        // PixelPoint is drawn with pixelY as the horizontal and pixelX as the vertical coordinate,
        // here and for placed tiles.
        PositionedImage ps = this.pauseButtonSprite;
        g.drawImage(ps.image, round(ps.position.pixelY), round(ps.position.pixelX), Graphics.TOP | Graphics.LEFT);
        ScoreHud panel = this.scorePanel;
        // The live score and moves are pushed into the HUD each frame, and the shown score eases
        // toward them below.
        int scoreValue = this.scoreCount;
        int moves = this.moveCount;
        panel.scoreValue = scoreValue;
        panel.moves = moves;
        int shownScore = panel.shownScore;

        // The displayed score, shownScore, counts up toward scoreCount: by 2 while the gap is under
        // 16, otherwise by a tenth of the gap, truncated. A gap of 100 adds 10 per frame and a gap
        // of 10 adds 2. It snaps to the real score once caught up or if the score drops.
        if (shownScore < panel.scoreValue) {
            int diff = panel.scoreValue - shownScore;
            int step = diff < 16 ? 2 : round(diff / 10);
            panel.shownScore = shownScore + step;
        } else {
            panel.shownScore = panel.scoreValue;
        }

        // Both numbers and their labels are centred on scoreX and movesX by subtracting half the
        // measured width: a 30 px wide text at scoreX 60 starts at x 45.
        panel.scoreText = String.valueOf(panel.shownScore);
        panel.movesText = String.valueOf(panel.moves);
        panel.scoreTextWidth = panel.valueFont.getStringWidth(panel.scoreText);
        panel.movesTextWidth = panel.valueFont.getStringWidth(panel.movesText);
        panel.valueFont.drawText(g, panel.scoreText, round(panel.scoreX - (panel.scoreTextWidth >> 1)), 10, 20);
        panel.labelFont.drawText(g, "Score", round(panel.scoreX - (panel.scoreLabelWidth >> 1)), -1, 20);
        panel.valueFont.drawText(g, panel.movesText, round(panel.movesX - (panel.movesTextWidth >> 1)), 10, 20);
        panel.labelFont.drawText(g, "Moves", round(panel.movesX - (panel.movesLabelWidth >> 1)), -1, 20);

        // With no sprite alive the grid is drawn directly. A tile in row r, column c sits at
        // boardX + c*(cellSize+cellGap) across and boardY + r*(cellSize+cellGap) down; boardX 10,
        // cellSize 50, cellGap 4 and c = 2 give x 118.
        if (!this.moveAnimating) {
            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    int value;

                    if ((value = this.grid[row][col]) != 0) {
                        int y = this.boardY + row * this.cellSize + row * this.cellGap;
                        int x = this.boardX + col * this.cellSize + col * this.cellGap;
                        this.drawTile(g, x, y, value);
                    }
                }
            }
        } else {
            // During an animation the grid already holds the result, so placed tiles and sprites
            // are drawn instead. A sprite whose startTime is later than lastTimeMillis is not
            // drawn yet.
            int i;

            for (i = 0; i < this.slideAnimations.size(); i++) {
                PlacedTile tile = (PlacedTile) this.slideAnimations.elementAt(i);
                tile.game.drawTile(g, round(tile.position.pixelY), round(tile.position.pixelX), tile.value);
            }

            for (i = 0; i < this.moveAnimations.size(); i++) {
                Sprite sprite = (Sprite) this.moveAnimations.elementAt(i);
                if (this.lastTimeMillis - sprite.startTime >= 0L && sprite.alive) {
                    sprite.draw(g, this.lastTimeMillis);
                }
            }
        }

        // Balls below the level are lit. Each ball is laid out at posX = 2 + index*(width+4), so
        // index 3 with width 20 gives 74.
        LegendBar bar = this.scoreBar;
        bar.level = this.currentValue;

        for (int i = 0; i < bar.balls.size(); i++) {
            LegendBall ball = (LegendBall) bar.balls.elementAt(i);
            if (i < bar.level) {
                ball.selected = true;
            }

            ball.posX = 2 + ball.index * (ball.width + 4);
            ball.posY = ball.size;

            if (ball.selected) {
                // A cleared ball is drawn at rest: the whole ball image, its frame centred
                // horizontally and placed 2 px above the ball's bottom, and the star centred
                // inside the frame.
                if (ball.cleared) {
                    ball.posY = ball.size;
                    ball.offsetX = ball.posX + round((ball.width - ball.frameWidth) / 2);
                    ball.offsetY = ball.posY + (float) ball.height - ball.frameHeight - 2.0F;
                    ball.dx = ball.offsetX + round((ball.frameWidth - ball.starWidth) / 2);
                    ball.dy = ball.offsetY + round((ball.frameHeight - ball.starHeight) / 2);
                    g.drawImage(ball.ballImage, round(ball.posX), round(ball.posY), Graphics.TOP | Graphics.LEFT);
                    g.drawImage(ball.frameImage, round(ball.offsetX), round(ball.offsetY), Graphics.TOP | Graphics.LEFT);
                    g.drawImage(ball.starImage, round(ball.dx), round(ball.dy), Graphics.TOP | Graphics.LEFT);
                } else {
                    // A lit ball that is not cleared drops in. Its first frame records animStart,
                    // then for 1000 ms its offset follows the bounce-out easing curve, and
                    // afterwards it stays at half the ball height.
                    long now = ball.game.lastTimeMillis;

                    if (ball.visible) {
                        ball.animStart = now;
                        ball.visible = false;
                    }

                    float elapsed = now - ball.animStart;
                    float y;
                    if (elapsed < 1000.0F) {
                        float half = (float) ball.halfHeight;
                        float t = elapsed / 1000.0F;
                        float p;

                        // Four parabolas split at t = 4/11, 8/11 and 10/11, with p reaching 1 at
                        // each split and at the end, which gives three shrinking bounces. At 500
                        // ms, t = 0.5 falls in the second piece: 7.5625*(0.5 - 6/11)^2 + 0.75 =
                        // 0.765625.
                        if (t < 0.36363636363636365D) {
                            p = 7.5625F * t * t;
                        } else if (t < 0.7272727272727273D) {
                            // pending is raised once the curve enters its first rebound.
                            if (!ball.pending) {
                                ball.pending = true;
                            }

                            t -= 0.54545456F;
                            p = 7.5625F * t * t + 0.75F;
                        } else if (t < 0.9090909090909091D) {
                            t -= 0.8181818F;
                            p = 7.5625F * t * t + 0.9375F;
                        } else {
                            t -= 0.95454544F;
                            p = 7.5625F * t * t + 0.984375F;
                        }

                        y = (float) ball.size + half * p;
                    } else {
                        y = (float) ball.size + (float) (ball.height >> 1);
                    }

                    ball.posY = y;
                    ball.offsetX = ball.posX + round((ball.width - ball.frameWidth) / 2);
                    ball.offsetY = ball.posY + (ball.height >> 1) - ball.frameHeight - 2.0F;
                    ball.dx = ball.offsetX + round((ball.frameWidth - ball.starWidth) / 2);
                    ball.dy = ball.offsetY + round((ball.frameHeight - ball.starHeight) / 2);
                    // Only part of the ball image is shown: source rows start at height/2 minus
                    // the drop and span height/2 plus the drop, drawn at y = size. As the drop
                    // grows from 0 to height/2, the visible part grows from the lower half to the
                    // whole image.
                    g.drawRegion(ball.ballImage, 0, round(ball.height / 2 - (ball.posY - ball.size)),
                            ball.width, round(ball.height / 2 + (ball.posY - ball.size)),
                            0, round(ball.posX), round(ball.size), Graphics.TOP | Graphics.LEFT);
                    g.drawImage(ball.frameImage, round(ball.offsetX), round(ball.offsetY), Graphics.TOP | Graphics.LEFT);
                    g.drawImage(ball.starImage, round(ball.dx), round(ball.dy), Graphics.TOP | Graphics.LEFT);
                }
            } else {
                // An unlit ball shows only the lower half of its image and its frame, without the
                // star.
                g.drawRegion(ball.ballImage, 0, ball.height >> 1, ball.width, ball.height >> 1,
                        0, round(ball.posX), round(ball.size), Graphics.TOP | Graphics.LEFT);
                int x = round(ball.posX + round((ball.width - ball.frameWidth) / 2));
                int y = round(ball.posY + (ball.height >> 1) - ball.frameHeight - 2.0F);
                g.drawImage(ball.frameImage, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }

        // The slider has three looks. Hidden shows frame 0 only. Shown without a bonus draws frame
        // 0 with a fill taken from frame 1. Shown with a bonus blinks between frames 2 and 1 and
        // prints the bonus count.
        BonusState slider = this.progressBar;

        if (slider.shown) {
            if (slider.hasBonus()) {
                // When not nearlyFull, one blink cycle sets animating and the slider then rests on
                // frame 1. When nearlyFull, the else branch runs on every frame and the blink
                // repeats.
                if (!slider.nearlyFull && slider.animating) {
                    g.drawRegion(slider.sprite, slider.frameWidth, 0, slider.frameWidth,
                            slider.frameHeight, 0, slider.posX, slider.posY, Graphics.TOP | Graphics.LEFT);
                } else {
                    long now = slider.game.lastTimeMillis;

                    if (slider.ready) {
                        slider.animating = false;
                        slider.ready = false;
                        slider.lastTick = now;
                    }

                    // Frame 2 is drawn for the first 450 ms and frame 1 until 900 ms. Past 900 ms
                    // ready is set, so the next frame restarts the cycle from that moment, while
                    // this frame draws the previous frameStep once more.
                    float elapsed = now - slider.lastTick;

                    if (elapsed < 450.0F) {
                        slider.frameStep = 2;
                    } else if (elapsed < 900.0F) {
                        slider.frameStep = 1;
                    } else {
                        slider.animating = true;
                        slider.ready = true;
                    }

                    g.drawRegion(slider.sprite, slider.frameWidth * slider.frameStep, 0,
                            slider.frameWidth, slider.frameHeight, 0, slider.posX, slider.posY, Graphics.TOP | Graphics.LEFT);
                }

                // The count is centred in a 24 by 24 box at centerX, centerY; scoreTextWidth keeps
                // the last measured width.
                String countText = String.valueOf(slider.count);
                int textWidth = slider.game.scoreFont.getStringWidth(countText);
                slider.game.scoreTextWidth = textWidth;
                slider.game.scoreFont.drawText(g, countText,
                        round(slider.centerX + (24 - textWidth) / 2),
                        round(slider.centerY + (24 - slider.game.scoreFontHeight) / 2), 20);
            } else {
                // The fill grows upward from 5 px above the frame's bottom. With frameHeight 60
                // and progress 20, rows 35 to 54 of frame 1 are drawn over frame 0 at the same
                // offset.
                int top = (int) (slider.frameHeight - 5 - slider.progress);
                int fill = (int) slider.progress;
                Image sheet = slider.sprite;
                int frameSize = slider.frameWidth;
                g.drawRegion(sheet, 0, 0, slider.frameWidth, slider.frameHeight, 0,
                        slider.posX, slider.posY, Graphics.TOP | Graphics.LEFT);
                g.drawRegion(slider.sprite, slider.frameWidth, top, slider.frameWidth, fill,
                        0, slider.posX, round(slider.posY + top), Graphics.TOP | Graphics.LEFT);
            }

            return;
        }

        Image sheet = slider.sprite;
        int frameSize = slider.frameWidth;
        g.drawRegion(sheet, 0, 0, slider.frameWidth, slider.frameHeight, 0, slider.posX, slider.posY, Graphics.TOP | Graphics.LEFT);
    }

    public final void paint(Graphics g) {
        long now = this.currentTime();
        long delta;

        // lastTimeMillis 0 marks the first frame: HUD objects are built from the layout fields and
        // counters are prepared. No game update runs on this frame, but drawing still does.
        if (this.lastTimeMillis == 0L) {
            this.lastTimeMillis = now;
            this.lastTimeSeconds = (float) now / 1000.0F;
            this.background = new GameBackground();
            this.scoreBar = new LegendBar(this);
            this.scorePanel = new ScoreHud(this, this.viewWidth);
            this.progressBar = new BonusState(this);
            this.pauseButtonSprite = new PositionedImage(this, this.pauseButtonPosition, this.pauseButton);
            // Input starts open only in play state 2.
            if (this.state != 2) {
                this.inputLocked = true;
            } else {
                this.inputLocked = false;
            }

            // Without a restored game the tutorial panel is created, and all counters and bonus
            // state are zeroed.
            if (!this.restored) {
                this.introScreen = new TutorialPanel(this, this.viewWidth);
                this.moveCount = 0;
                this.scoreCount = 0;
                this.resetStreak();
                this.bonusUsed = false;
                this.bonusRunning = false;
                this.progressBar.shown = false;
                this.progressBar.count = 0;
                this.clearMoves();
            }

            // Balls up to the current level are lit and cleared, so a restored board shows its
            // progress without the drop animation.
            this.lastPosition = this.findMaxCell();
            this.currentValue = log2(this.grid[this.lastPosition.row][this.lastPosition.col]);
            this.scoreBar.level = this.currentValue;

            for (int i = 0; i < this.scoreBar.balls.size(); i++) {
                LegendBall ball = (LegendBall) this.scoreBar.balls.elementAt(i);
                if (i < this.scoreBar.level) {
                    ball.selected = true;
                    ball.cleared = true;
                }
            }

            // A resumed game, or one saved in state 3, shows the slider with the saved bonus count
            // and progress; only the non-resumed path resets targetValue to 32.
            if (this.resumed) {
                this.progressBar.shown = this.resumed;
                this.progressBar.count = this.startBonusCount;
                this.progressBar.progress = this.startBonusProgress;
            } else {
                if (this.isState(3)) {
                    this.progressBar.shown = true;
                    this.progressBar.count = this.startBonusCount;
                    this.progressBar.progress = this.startBonusProgress;
                }

                this.targetValue = 32;
            }

            this.busy = false;
            this.moveAnimating = false;
        } else if ((delta = now - this.lastTimeMillis) != 0L && delta >= 0L) {
            this.lastTimeMillis = now;
            float lastSeconds = this.lastTimeSeconds;
            this.lastTimeSeconds = (float) now / 1000.0F;

            // Each of these flags stays true until its condition is first met, which sets the
            // matching field once. Any flag still true after the scan clears its field, so the
            // fields always describe the current grid.
            boolean slideLeftFirst = true;
            boolean slideRightFirst = true;
            boolean slideUpFirst = true;
            boolean slideDownFirst = true;
            boolean mergeLeftFirst = true;
            boolean mergeRightFirst = true;
            boolean mergeUpFirst = true;
            boolean mergeDownFirst = true;
            boolean spaceFirst = true;

            for (int row = 0; row < 4; row++) {
                for (int col = 0; col < 4; col++) {
                    if (this.grid[row][col] == 0) {
                        // For an empty cell, any non-zero cell further along the line means a tile
                        // can slide into it (k starts at the empty cell itself, which adds
                        // nothing). The right and down checks walk the mirrored indices 3 - col
                        // and 3 - row.
                        for (int k = col; k < 4; k++) {
                            if (this.grid[row][k] != 0 && slideLeftFirst) {
                                this.slideLeft = true;
                                slideLeftFirst = false;
                            }
                        }
                    }

                    if (this.grid[row][3 - col] == 0) {
                        for (int k = col; k < 4; k++) {
                            if (this.grid[row][3 - k] != 0 && slideRightFirst) {
                                this.slideRight = true;
                                slideRightFirst = false;
                            }
                        }
                    }

                    if (this.grid[row][col] == 0) {
                        for (int k = row; k < 4; k++) {
                            if (this.grid[k][col] != 0 && slideUpFirst) {
                                this.slideUp = true;
                                slideUpFirst = false;
                            }
                        }
                    }

                    if (this.grid[3 - row][3 - col] == 0) {
                        for (int k = row; k < 4; k++) {
                            if (this.grid[3 - k][3 - col] != 0 && slideDownFirst) {
                                this.slideDown = true;
                                slideDownFirst = false;
                            }
                        }
                    }

                    if (this.grid[row][col] == 0 && spaceFirst) {
                        this.boardFull = false;
                        spaceFirst = false;
                    }

                    // Each cell is compared with its next neighbour. Left and right test the same
                    // pairs mirrored, as do up and down, so mergeLeft always equals mergeRight and
                    // mergeUp always equals mergeDown.
                    if (col < 3) {
                        if (this.grid[row][col] != 0 && this.grid[row][col] == this.grid[row][col + 1] && mergeLeftFirst) {
                            this.mergeLeft = true;
                            mergeLeftFirst = false;
                        }

                        if (this.grid[row][3 - col] != 0 && this.grid[row][3 - col] == this.grid[row][3 - col - 1] && mergeRightFirst) {
                            this.mergeRight = true;
                            mergeRightFirst = false;
                        }
                    }

                    if (row < 3) {
                        if (this.grid[row][col] != 0 && this.grid[row][col] == this.grid[row + 1][col] && mergeUpFirst) {
                            this.mergeUp = true;
                            mergeUpFirst = false;
                        }

                        if (this.grid[3 - row][3 - col] != 0 && this.grid[3 - row][3 - col] == this.grid[3 - row - 1][3 - col] && mergeDownFirst) {
                            this.mergeDown = true;
                            mergeDownFirst = false;
                        }
                    }
                }
            }

            if (slideLeftFirst) {
                this.slideLeft = false;
            }
            if (slideRightFirst) {
                this.slideRight = false;
            }
            if (slideUpFirst) {
                this.slideUp = false;
            }
            if (slideDownFirst) {
                this.slideDown = false;
            }
            if (mergeLeftFirst) {
                this.mergeLeft = false;
            }
            if (mergeRightFirst) {
                this.mergeRight = false;
            }
            if (mergeUpFirst) {
                this.mergeUp = false;
            }
            if (mergeDownFirst) {
                this.mergeDown = false;
            }
            if (spaceFirst) {
                this.boardFull = true;
            }

            // A full board with no merge means no move is possible; gameWon is true only then.
            if (this.boardFull && !this.mergeLeft && !this.mergeRight && !this.mergeUp && !this.mergeDown) {
                this.gameWon = true;
            } else {
                this.gameWon = false;
            }

            // Actions run once per new token, compared by identity; pendingAction itself is left
            // unchanged.
            if (this.redrawToken != this.lastRedrawToken) {
                this.lastRedrawToken = this.redrawToken;
                int count;

                // Unless a bonus is in progress, each sprite with visible cleared is retired: it
                // is marked not alive and replaced by a placed tile of its spriteType at its
                // position.
                if (!this.bonusUsed && !this.bonusRunning) {
                    for (count = 0; count < this.moveAnimations.size(); count++) {
                        Sprite sprite = (Sprite) this.moveAnimations.elementAt(count);
                        if (!sprite.visible) {
                            sprite.alive = false;
                            this.addPlacedTile(sprite.position, sprite.spriteType);
                        }
                    }
                }

                // Each direction waits for animations and the input lock. A direction with neither
                // a slide nor a merge only vibrates and leaves the grid alone; otherwise all four
                // lines are processed between beginMove and finishMove.
                switch (this.pendingAction) {
                    case 2:
                        if (!this.busy && !this.inputLocked) {
                            if (!this.slideLeft && !this.mergeLeft) {
                                this.gameScreen.vibrate();
                            } else {
                                this.beginMove();

                                for (count = 0; count < 4; count++) {
                                    // processLine(row, 0, 1, 0) walks a row from column 0 toward
                                    // column 3, so tiles gather at column 0 (left). The other
                                    // cases start at column 3, row 0 or row 3 with the matching
                                    // unit.
                                    this.processLine(count, 0, 1, 0);
                                }

                                this.finishMove();
                            }
                        }
                        break;
                    case 4:
                        if (!this.busy && !this.inputLocked) {
                            if (!this.slideRight && !this.mergeRight) {
                                this.gameScreen.vibrate();
                            } else {
                                this.beginMove();

                                for (count = 0; count < 4; count++) {
                                    this.processLine(count, 3, -1, 0);
                                }

                                this.finishMove();
                            }
                        }
                        break;
                    case 6:
                        if (!this.busy && !this.inputLocked) {
                            if (!this.slideUp && !this.mergeUp) {
                                this.gameScreen.vibrate();
                            } else {
                                this.beginMove();

                                for (count = 0; count < 4; count++) {
                                    this.processLine(0, count, 0, 1);
                                }

                                this.finishMove();
                            }
                        }
                        break;
                    case 8:
                        if (!this.busy && !this.inputLocked) {
                            if (!this.slideDown && !this.mergeDown) {
                                this.gameScreen.vibrate();
                            } else {
                                this.beginMove();

                                for (count = 0; count < 4; count++) {
                                    this.processLine(3, count, 0, -1);
                                }

                                this.finishMove();
                            }
                        }
                        break;
                    // Bonus sort: the board total is rewritten as its binary digits, largest
                    // first, laid out in snake order from the top-left. Tiles 8, 4, 4 and 2 sum to
                    // 18 = 16 + 2, so the grid becomes 16 at (0,0) and 2 at (0,1).
                    case 9:
                        if (!this.busy && !this.bonusRunning && this.progressBar.shown) {
                            this.bonusRunning = true;
                            int tileSum = this.sumTiles();
                            int remaining = this.sumTiles();
                            // The first pass counts set bits to size the array. The second pass
                            // fills it from the last slot with the smallest power, so index 0 ends
                            // up holding the largest.
                            int bits = 0;
                            int bit = 0;
                            boolean running = true;

                            while (running) {
                                if ((remaining >> bit) % 2 != 0) {
                                    bits++;
                                }

                                if (remaining >> bit == 0) {
                                    running = false;
                                } else {
                                    bit++;
                                }
                            }

                            int slot = bits;
                            int[] distribution = new int[bits];
                            int sumRemaining = tileSum;
                            bit = 0;
                            running = true;

                            while (running) {
                                if ((sumRemaining >> bit) % 2 != 0) {
                                    distribution[slot - 1] = (int) power(2.0, bit);
                                    slot--;
                                }

                                if (sumRemaining >> bit == 0) {
                                    running = false;
                                } else {
                                    bit++;
                                }
                            }

                            // The whole board total is added to the score, and one stored bonus is
                            // used up when the slider has one.
                            this.addScore(tileSum);
                            long spawnTime = this.currentTime();
                            BonusState slider = this.progressBar;

                            if (slider.hasBonus()) {
                                slider.count--;
                            }

                            // One SpriteSpawner starting at sortingCell animates the new layout,
                            // while the grid itself is rewritten at once.
                            PixelPoint cursor = new PixelPoint(this, this.sortingCell);
                            this.moveAnimations.addElement(new SpriteSpawner(this, spawnTime, cursor,
                                    this.cellSize, tileSum, distribution));
                            this.clearGrid();

                            for (int i = 0; i < distribution.length; i++) {
                                this.grid[COLUMN_INDEX[i]][ROW_INDEX[i]] = distribution[i];
                            }

                            this.lastPosition = this.findMaxCell();
                            this.currentValue = log2(this.grid[this.lastPosition.row][this.lastPosition.col]);
                            this.progressBar.updateNearlyFull();
                            // Sorting unlocks input even if a target tile or a no-move board had
                            // locked it.
                            this.inputLocked = false;
                        }
                        break;
                    // Runs once until beginMove or newGame clears bonusUsed. It empties the slider
                    // fill and queues a TileSpawner from continueCell, without changing any grid
                    // cell here.
                    case 10:
                        if (!this.bonusUsed) {
                            long spawnTime = this.currentTime();
                            this.bonusUsed = true;
                            this.bonusRunning = true;
                            this.progressBar.progress = 0.0F;
                            PixelPoint cursor = new PixelPoint(this, 0, 0);
                            this.moveAnimations.addElement(new TileSpawner(this, spawnTime, cursor, this.cellSize, 0, this.continueCell));
                            this.progressBar.updateNearlyFull();
                        }
                }
            }

            // anyActive and anyBusy stay true until an alive sprite, or an alive and visible one,
            // is found. The loop stops once both are found, and any still-true value clears
            // moveAnimating or busy.
            boolean anyBusy = true;
            boolean anyActive = true;

            for (int count = 0; count < this.moveAnimations.size(); count++) {
                Sprite sprite = (Sprite) this.moveAnimations.elementAt(count);
                if (sprite.alive) {
                    if (anyActive) {
                        anyActive = false;
                        this.moveAnimating = true;
                    }

                    if (sprite.visible && anyBusy) {
                        anyBusy = false;
                        this.busy = true;
                    }
                }

                if (!anyActive && !anyBusy) {
                    break;
                }
            }

            if (anyBusy) {
                this.busy = false;
            }

            if (anyActive) {
                this.moveAnimating = false;
            }

            // The target-tile check needs an active screen, no busy sprite and a non-resumed game.
            if (this.isState(2)) {
                if (this.gameScreen.active && !this.busy && !this.resumed) {
                    int target = this.targetValue;
                    boolean found = false;

                    search:
                    for (int row = 0; row < 4; row++) {
                        for (int col = 0; col < 4; col++) {
                            if (this.grid[row][col] == target) {
                                found = true;
                                break search;
                            }
                        }
                    }

                    // Finding the target locks input, shows the slider, grants one bonus if the
                    // slider was hidden, and moves to state 3.
                    if (found) {
                        this.inputLocked = true;
                        this.progressBar.shown = true;

                        if (this.progressBar.hidden) {
                            this.progressBar.hidden = false;
                            this.progressBar.addBonus(1);
                        }

                        this.setState(3);
                    }
                }

                // Both checks sit in the same state-2 block, so if a 4096 tile shows up in the
                // same frame that found the target, setState(7) replaces the state 3 just set.
                if (!this.moveAnimating) {
                    if (this.gameScreen.active && this.currentValue == 12 && !this.tile4096Reached) {
                        this.tile4096Reached = true;
                        this.setState(7);
                    }

                    if (this.gameWon) {
                        this.gameScreen.continuePending = true;
                        this.inputLocked = true;
                    }
                }
            }

            // The screen is asked to save after every updated frame, whether or not anything
            // changed.
            this.gameScreen.saveState();
        }

        TutorialPanel tut;
        GameScreen2 screen;

        // Drawing runs on every call, including the first frame and frames whose clock did not
        // advance.
        switch (this.state) {
            case 1:
                tut = this.introScreen;
                now = this.lastTimeMillis;
                tut.game.drawBackground(g);
                int previousColor = g.getColor();
                // 16777215 is 0xFFFFFF, white: the bands above and below the board are painted
                // white, and the previous colour is restored before the tutorial step is drawn.
                g.setColor(16777215);
                g.fillRect(0, 0, tut.game.viewWidth, tut.game.boardY);
                g.fillRect(0, tut.game.boardY + tut.game.boardSize, tut.game.viewWidth, tut.game.viewHeight - (tut.game.boardY + tut.game.boardSize));
                g.setColor(previousColor);
                // Steps outside 0 to 7 draw only the background and the white bands.
                switch (tut.step) {
                    case 0:
                        tut.drawTitle(g, now);
                        break;
                    case 1:
                        tut.drawStepRight(g, now);
                        break;
                    case 2:
                        tut.drawStepHalf(g, now);
                        break;
                    case 3:
                        tut.drawStepDown(g, now);
                        break;
                    case 4:
                        tut.drawStepDownDone(g, now);
                        break;
                    case 5:
                        tut.drawStepLeft(g, now);
                        break;
                    case 6:
                        tut.drawStepLeftDone(g, now);
                        break;
                    case 7:
                        tut.drawFinish(g, now);
                }
                break;
            case 2:
                this.drawBoard(g);
                break;
            case 3:
                this.drawBoard(g);
                // The reward dialog is built and posted as pendingEffect on any frame where the
                // screen is active and no sprite is alive, so it appears only after the move
                // animation ends.
                if (this.gameScreen.active && !this.moveAnimating) {
                    screen = this.gameScreen;
                    MessageScreen msg = new MessageScreen(screen.view, screen.width, screen.height,
                            "As a reward for a great result , you get a bonus!",
                            screen.midlet.titleFont, "CONGRATULATIONS");
                    screen.dialog = Dialog.create(screen.view, 5, msg.preferredWidth, -1,
                            new GameScreen[]{msg}, new String[]{"Continue"}, 0);
                    screen.view.pendingEffect = screen.dialog;
                }
                break;
            case 4:
                this.drawBoard(g);
                if (this.gameScreen.active && !this.moveAnimating) {
                    this.gameScreen.showBonusSorting();
                }
                break;
            case 5:
                this.drawBoard(g);
                if (this.gameScreen.active && !this.moveAnimating) {
                    screen = this.gameScreen;
                    // The game's state is copied to the midlet before the high-score dialog is
                    // built.
                    screen.midlet.gameState = screen.game.state;
                    HighScoreScreen highScore = new HighScoreScreen(screen.view, screen.width, screen.height,
                            screen.game, "GAME", true);
                    screen.dialog = Dialog.create(screen.view, 9, highScore.preferredWidth, -1,
                            new GameScreen[]{highScore}, new String[]{"New", "Change name"}, 0);
                    screen.view.pendingEffect = screen.dialog;
                }
                break;
            case 6:
                this.drawBoard(g);
                if (this.gameScreen.active && !this.moveAnimating) {
                    this.gameScreen.showBestResults(true);
                }
                break;
            case 7:
                this.drawBoard(g);
                if (this.gameScreen.active && !this.moveAnimating) {
                    screen = this.gameScreen;
                    MessageScreen msg = new MessageScreen(screen.view, screen.width, screen.height,
                            "Completed the challenge belt. Can you manage to get more ?",
                            screen.midlet.titleFont, "GREAT RESULT");
                    screen.dialog = Dialog.create(screen.view, 8, msg.preferredWidth, -1,
                            new GameScreen[]{msg}, new String[]{"Continue"}, 0);
                    screen.view.pendingEffect = screen.dialog;
                }
        }
    }

    /**
     * Moves the tile at (toRow, toCol) into (fromRow, fromCol) and empties (toRow, toCol), so
     * despite the names the first pair is the destination. The TileMove is given the value before
     * the grid changes.
     */
    private void slideTile(int fromRow, int fromCol, int toRow, int toCol, long startTime) {
        PixelPoint from = new PixelPoint(this, fromRow, fromCol);
        PixelPoint to = new PixelPoint(this, toRow, toCol);
        this.moveAnimations.addElement(new TileMove(this, startTime, to, from, this.cellSize, this.grid[toRow][toCol]));
        this.grid[fromRow][fromCol] = this.grid[toRow][toCol];
        this.clearCell(toRow, toCol);
    }

    /**
     * Writes double the value at (toRow, toCol) into (fromRow, fromCol) and empties the source.
     * Only the source is read, so callers must have checked that both cells are equal. Two 8s give
     * 16 at the destination and add 16 to the score.
     */
    private void mergeTile(int fromRow, int fromCol, int toRow, int toCol, long startTime) {
        PixelPoint from = new PixelPoint(this, fromRow, fromCol);
        PixelPoint to = new PixelPoint(this, toRow, toCol);
        this.moveAnimations.addElement(new TilePairMove(this, startTime, to, from, this.cellSize, this.grid[toRow][toCol]));
        this.grid[fromRow][fromCol] = doubleValue(this.grid[toRow][toCol]);
        this.addScore(this.grid[fromRow][fromCol]);
        this.clearCell(toRow, toCol);
    }

    private void mergeTriple(int fromRow1, int fromCol1, int fromRow2, int fromCol2, int toRow, int toCol, long startTime) {
        PixelPoint from = new PixelPoint(this, fromRow1, fromCol1);
        PixelPoint to = new PixelPoint(this, fromRow2, fromCol2);
        PixelPoint merge = new PixelPoint(this, toRow, toCol);
        this.moveAnimations.addElement(new TilePairMove(this, startTime, from, to, merge, this.cellSize, this.grid[fromRow2][fromCol2]));
        this.grid[fromRow1][fromCol1] = doubleValue(this.grid[fromRow2][fromCol2]);
        this.addScore(this.grid[fromRow1][fromCol1]);
        this.clearCell(fromRow2, fromCol2);
        this.clearCell(toRow, toCol);
    }

    /**
     * For a restored game, counts the move, ends any bonus run and records where the largest tile
     * sits before the move. In every case the previous move's animations are dropped.
     */
    private void beginMove() {
        if (this.restored) {
            this.moveCount++;
            this.bonusUsed = false;
            this.bonusRunning = false;
            this.lastPosition = this.findMaxCell();
        }

        this.clearMoves();
    }

    /**
     * Runs after the four lines: spawns a tile, updates the streak used by assist, advances the
     * slider and recomputes currentValue. Only restored games do any of this.
     */
    private void finishMove() {
        if (this.restored) {
            if (!this.recordBest) {
                this.recordBest = true;
            }

            // boardFull comes from the pre-move scan; clearing it lets spawnTile use a cell the
            // move has just freed.
            this.boardFull = false;
            this.spawnTile();
            GridCell cell = this.findMaxCell();

            // assist turns on once the largest tile has kept its cell for at least 100 moves and
            // for at least 90% of all moves: moveCount 150 with movesSinceBest 135 qualifies,
            // since 135 >= 135. A move that shifts the largest tile turns assist off but keeps the
            // count.
            if (this.lastPosition.row == cell.row && this.lastPosition.col == cell.col) {
                this.movesSinceBest++;
                if (this.movesSinceBest >= this.moveCount * 0.9F && this.movesSinceBest >= 100) {
                    this.assist = true;
                }
            } else {
                this.assist = false;
            }

            this.lastPosition.col = cell.col;
            this.lastPosition.row = cell.row;

            // Each move without a stored bonus adds scale to progress. When progress reaches
            // frameHeight - 10 a bonus is added and progress restarts from 0; while a bonus is
            // stored, the fill stays at 0.
            if (this.progressBar.shown) {
                if (this.progressBar.hasBonus()) {
                    this.progressBar.progress = 0.0F;
                } else {
                    BonusState slider;

                    if ((slider = this.progressBar).progress >= (float) (slider.frameHeight - 10)) {
                        if (!slider.hasBonus()) {
                            slider.count++;
                        }

                        slider.progress = 0.0F;
                    } else {
                        slider.progress += slider.scale;
                    }
                }
            }

            this.currentValue = log2(this.grid[this.lastPosition.row][this.lastPosition.col]);
            this.progressBar.updateNearlyFull();
        }
    }

    // Slides and merges one line of four cells toward (startRow, startCol).
    private void processLine(int startRow, int startCol, int colOffsetUnit, int rowOffsetUnit) {
        // All sprites of one line share this time, so they start together.
        long now = this.currentTime();
        // The cells are a (start), then b, c and d at one, two and three steps along the unit, and
        // tiles move toward a. A tile made by a merge does not merge again in the same move:
        // 2,2,4,4 becomes 4,8,0,0 and 2,2,4,8 becomes 4,4,8,0.
        int colOffset1 = startCol + 1 * colOffsetUnit;
        int colOffset2 = startCol + 2 * colOffsetUnit;
        int colOffset3 = startCol + 3 * colOffsetUnit;
        int rowOffset1 = startRow + 1 * rowOffsetUnit;
        int rowOffset2 = startRow + 2 * rowOffsetUnit;
        int rowOffset3 = startRow + 3 * rowOffsetUnit;

        if (this.grid[startRow][startCol] != 0) {
            // a equals b: they merge at a, then c and d close the gap and merge with each other if
            // they are equal.
            if (this.grid[startRow][startCol] == this.grid[rowOffset1][colOffset1]) {
                this.mergeTile(startRow, startCol, rowOffset1, colOffset1, now);

                if (this.grid[rowOffset2][colOffset2] == this.grid[rowOffset3][colOffset3]) {
                    if (this.grid[rowOffset2][colOffset2] != 0) {
                        this.mergeTriple(rowOffset1, colOffset1, rowOffset2, colOffset2, rowOffset3, colOffset3, now);
                    }
                } else {
                    // c is empty and d is not, since c == d was ruled out, so d slides two cells
                    // to b.
                    if (this.grid[rowOffset2][colOffset2] == 0) {
                        this.slideTile(rowOffset1, colOffset1, rowOffset3, colOffset3, now);
                        return;
                    }

                    this.slideTile(rowOffset1, colOffset1, rowOffset2, colOffset2, now);
                    if (this.grid[rowOffset3][colOffset3] != 0) {
                        this.slideTile(rowOffset2, colOffset2, rowOffset3, colOffset3, now);
                    }
                }
            } else if (this.grid[rowOffset1][colOffset1] == 0) {
                if (this.grid[rowOffset2][colOffset2] == 0) {
                    if (this.grid[rowOffset3][colOffset3] == 0) {
                        this.placeTile(startRow, startCol, this.grid[startRow][startCol]);
                        return;
                    }

                    if (this.grid[startRow][startCol] == this.grid[rowOffset3][colOffset3]) {
                        this.mergeTile(startRow, startCol, rowOffset3, colOffset3, now);
                    } else {
                        this.placeTile(startRow, startCol, this.grid[startRow][startCol]);
                        this.slideTile(rowOffset1, colOffset1, rowOffset3, colOffset3, now);
                    }
                } else if (this.grid[startRow][startCol] != this.grid[rowOffset2][colOffset2]) {
                    if (this.grid[rowOffset2][colOffset2] == this.grid[rowOffset3][colOffset3]) {
                        this.placeTile(startRow, startCol, this.grid[startRow][startCol]);
                        this.mergeTriple(rowOffset1, colOffset1, rowOffset2, colOffset2, rowOffset3, colOffset3, now);
                    } else if (this.grid[rowOffset3][colOffset3] == 0) {
                        this.placeTile(startRow, startCol, this.grid[startRow][startCol]);
                        this.slideTile(rowOffset1, colOffset1, rowOffset2, colOffset2, now);
                    } else {
                        this.placeTile(startRow, startCol, this.grid[startRow][startCol]);
                        this.slideTile(rowOffset1, colOffset1, rowOffset2, colOffset2, now);
                        this.slideTile(rowOffset2, colOffset2, rowOffset3, colOffset3, now);
                    }
                } else {
                    this.mergeTile(startRow, startCol, rowOffset2, colOffset2, now);
                    if (this.grid[rowOffset3][colOffset3] != 0) {
                        this.slideTile(rowOffset1, colOffset1, rowOffset3, colOffset3, now);
                    }
                }
            } else if (this.grid[rowOffset1][colOffset1] == this.grid[rowOffset2][colOffset2]) {
                this.placeTile(startRow, startCol, this.grid[startRow][startCol]);
                this.mergeTile(rowOffset1, colOffset1, rowOffset2, colOffset2, now);
                if (this.grid[rowOffset3][colOffset3] != 0) {
                    this.slideTile(rowOffset2, colOffset2, rowOffset3, colOffset3, now);
                }
            } else if (this.grid[rowOffset2][colOffset2] != 0) {
                if (this.grid[rowOffset2][colOffset2] == this.grid[rowOffset3][colOffset3]) {
                    this.placeTile(startRow, startCol, this.grid[startRow][startCol]);
                    this.placeTile(rowOffset1, colOffset1, this.grid[rowOffset1][colOffset1]);
                    this.mergeTile(rowOffset2, colOffset2, rowOffset3, colOffset3, now);
                } else if (this.grid[rowOffset3][colOffset3] == 0) {
                    this.placeTile(startRow, startCol, this.grid[startRow][startCol]);
                    this.placeTile(rowOffset1, colOffset1, this.grid[rowOffset1][colOffset1]);
                    this.placeTile(rowOffset2, colOffset2, this.grid[rowOffset2][colOffset2]);
                } else {
                    this.placeTile(startRow, startCol, this.grid[startRow][startCol]);
                    this.placeTile(rowOffset1, colOffset1, this.grid[rowOffset1][colOffset1]);
                    this.placeTile(rowOffset2, colOffset2, this.grid[rowOffset2][colOffset2]);
                    this.placeTile(rowOffset3, colOffset3, this.grid[rowOffset3][colOffset3]);
                }
            } else if (this.grid[rowOffset1][colOffset1] == this.grid[rowOffset3][colOffset3]) {
                this.placeTile(startRow, startCol, this.grid[startRow][startCol]);
                this.mergeTile(rowOffset1, colOffset1, rowOffset3, colOffset3, now);
            } else {
                this.placeTile(startRow, startCol, this.grid[startRow][startCol]);
                this.placeTile(rowOffset1, colOffset1, this.grid[rowOffset1][colOffset1]);
                if (this.grid[rowOffset3][colOffset3] != 0) {
                    this.slideTile(rowOffset2, colOffset2, rowOffset3, colOffset3, now);
                }
            }
        } else if (this.grid[rowOffset1][colOffset1] == 0) {
            if (this.grid[rowOffset2][colOffset2] != 0) {
                if (this.grid[rowOffset3][colOffset3] == 0) {
                    this.slideTile(startRow, startCol, rowOffset2, colOffset2, now);
                } else if (this.grid[rowOffset2][colOffset2] == this.grid[rowOffset3][colOffset3]) {
                    this.mergeTriple(startRow, startCol, rowOffset2, colOffset2, rowOffset3, colOffset3, now);
                } else if (this.grid[rowOffset3][colOffset3] == 0) {
                    this.slideTile(startRow, startCol, rowOffset2, colOffset2, now);
                } else {
                    this.slideTile(startRow, startCol, rowOffset2, colOffset2, now);
                    this.slideTile(rowOffset1, colOffset1, rowOffset3, colOffset3, now);
                }
            } else if (this.grid[rowOffset3][colOffset3] != 0) {
                this.slideTile(startRow, startCol, rowOffset3, colOffset3, now);
            }
        } else if (this.grid[rowOffset1][colOffset1] == this.grid[rowOffset2][colOffset2]) {
            this.mergeTriple(startRow, startCol, rowOffset1, colOffset1, rowOffset2, colOffset2, now);
            if (this.grid[rowOffset3][colOffset3] != 0) {
                this.slideTile(rowOffset1, colOffset1, rowOffset3, colOffset3, now);
            }
        } else if (this.grid[rowOffset2][colOffset2] == 0) {
            if (this.grid[rowOffset3][colOffset3] == 0) {
                this.slideTile(startRow, startCol, rowOffset1, colOffset1, now);
            } else if (this.grid[rowOffset1][colOffset1] == this.grid[rowOffset3][colOffset3]) {
                this.mergeTriple(startRow, startCol, rowOffset1, colOffset1, rowOffset3, colOffset3, now);
            } else {
                this.slideTile(startRow, startCol, rowOffset1, colOffset1, now);
                this.slideTile(rowOffset1, colOffset1, rowOffset3, colOffset3, now);
            }
        } else if (this.grid[rowOffset2][colOffset2] == this.grid[rowOffset3][colOffset3]) {
            this.slideTile(startRow, startCol, rowOffset1, colOffset1, now);
            this.mergeTriple(rowOffset1, colOffset1, rowOffset2, colOffset2, rowOffset3, colOffset3, now);
        } else if (this.grid[rowOffset3][colOffset3] == 0) {
            this.slideTile(startRow, startCol, rowOffset1, colOffset1, now);
            this.slideTile(rowOffset1, colOffset1, rowOffset2, colOffset2, now);
        } else {
            this.slideTile(startRow, startCol, rowOffset1, colOffset1, now);
            this.slideTile(rowOffset1, colOffset1, rowOffset2, colOffset2, now);
            this.slideTile(rowOffset2, colOffset2, rowOffset3, colOffset3, now);
        }
    }

    /**
     * Multiplies base into 1.0 once per whole step below exponent, so power(2, 4) is 16. An
     * exponent of 0 or less gives 1, and a fractional one rounds up: 2.5 runs the loop three
     * times.
     */
    public static double power(double base, double exponent) {
        double result = 1.0D;

        for (int i = 0; i < exponent; i++) {
            result *= base;
        }

        return result;
    }

    /**
     * Row-major scan with a strict comparison, so among equal largest tiles the first one (lowest
     * row, then lowest column) wins. An empty grid gives (0,0), and each call returns a new
     * GridCell.
     */
    public final GridCell findMaxCell() {
        int row = 0;
        int col = 0;
        int maxValue = 0;

        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                if (this.grid[r][c] != 0 && this.grid[r][c] > maxValue) {
                    maxValue = this.grid[r][c];
                    row = r;
                    col = c;
                }
            }
        }

        return new GridCell(row, col);
    }

    private void resetStreak() {
        this.movesSinceBest = 0;
        this.assist = false;
    }

    /**
     * bestScore follows the score upward only while recordBest is set; it never decreases here.
     */
    public final void addScore(int amount) {
        this.scoreCount += amount;

        if (this.scoreCount > this.bestScore && this.recordBest) {
            this.bestScore = this.scoreCount;
        }
    }

    /**
     * Assumes the table is ascending, with index 4 the highest. In insert mode, the first entry
     * from the top that the score reaches is replaced after the entries below shift down one slot
     * and entry 0 drops out: 10,20,30,40,50 with score 35 gives 20,30,35,40,50. Otherwise only the
     * name of the highest entry equal to the score changes, and a score below every entry changes
     * nothing.
     */
    public final void saveHighScore() {
        for (int i = 4; i >= 0; i--) {
            if (!this.insertMode) {
                if (this.scoreCount == this.highScores[i]) {
                    this.highScores[i] = this.scoreCount;
                    this.highScoreNames[i] = this.playerName;
                    return;
                }
            } else if (this.scoreCount >= this.highScores[i]) {
                for (int j = 0; j < i; j++) {
                    this.highScores[j] = this.highScores[j + 1];
                    this.highScoreNames[j] = this.highScoreNames[j + 1];
                }

                this.highScores[i] = this.scoreCount;
                this.highScoreNames[i] = this.playerName;
                this.insertMode = false;
                return;
            }
        }
    }

    public static int doubleValue(int value) {
        return value << 1;
    }

    /**
     * Copies element by element, so later moves do not touch the caller's array.
     */
    private static void copyGrid(int[][] destination, int[][] source) {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                destination[row][col] = source[row][col];
            }
        }
    }

    private void clearCell(int row, int col) {
        this.grid[row][col] = 0;
    }

    private void clearGrid() {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                this.clearCell(row, col);
            }
        }
    }

    /**
     * Each of two passes places one 2 on a random empty cell. The inner loop redraws secondTarget
     * until it equals firstTarget, so both checks hit the same cell; the first pass picks among 16
     * empty cells and the second among 15, giving two tiles of 2.
     */
    private void seedGrid() {
        this.clearGrid();

        for (int i = 0; i < 2; i++) {
            int emptyCount = 0;

            for (int r = 0; r < 4; r++) {
                for (int c = 0; c < 4; c++) {
                    if (this.grid[r][c] == 0) {
                        emptyCount++;
                    }
                }
            }

            int firstTarget = random.nextInt(emptyCount) + 1;
            int secondTarget;

            for (secondTarget = random.nextInt(emptyCount) + 1; secondTarget != firstTarget;
                 secondTarget = random.nextInt(emptyCount) + 1) {
            }

            // emptyIndex counts empty cells from 1 in row-major order to reach the chosen one.
            int emptyIndex = 1;

            for (int r = 0; r < 4; r++) {
                for (int c = 0; c < 4; c++) {
                    if (this.grid[r][c] == 0) {
                        if (emptyIndex == firstTarget) {
                            this.grid[r][c] = 2;
                        }

                        if (emptyIndex == secondTarget) {
                            this.grid[r][c] = 2;
                        }

                        emptyIndex++;
                    }
                }
            }
        }
    }

    /**
     * nextInt(4) == 1 holds for one draw in four, so about a quarter of new tiles are 4.
     */
    private static int randomTileValue() {
        if (random.nextInt(4) == 1) {
            return 4;
        }

        return 2;
    }

    /**
     * Does nothing while boardFull is set. random.nextInt needs a positive bound, so the random
     * path needs at least one empty cell.
     */
    public final void spawnTile() {
        if (!this.boardFull) {
            if (!this.assist) {
                int emptyCount = 0;

                for (int r = 0; r < 4; r++) {
                    for (int c = 0; c < 4; c++) {
                        if (this.grid[r][c] == 0) {
                            emptyCount++;
                        }
                    }
                }

                // target is 1-based and ++emptyIndex counts empty cells in row-major order, so
                // with 3 empty cells and target 2 the second empty cell gets the tile.
                int target = random.nextInt(emptyCount) + 1;
                int emptyIndex = 0;

                search:
                for (int r = 0; r < 4; r++) {
                    for (int c = 0; c < 4; c++) {
                        if (this.grid[r][c] == 0 && ++emptyIndex == target) {
                            this.grid[r][c] = randomTileValue();
                            break search;
                        }
                    }
                }

            } else {
                // Place the new tile on the empty cell nearest to the largest tile.
                GridCell hint = this.findMaxCell();
                int bestRow = 0;
                int bestCol = 0;
                // The starting minimum is the corner-to-corner distance sqrt(18), about 4.24, the
                // largest possible, so any empty cell qualifies. With <= the last of equally near
                // cells wins: with the largest tile at (0,0), cell (1,0) beats (0,1).
                double minDistance = distance(0, 0, 3, 3);

                for (int r = 0; r < 4; r++) {
                    for (int c = 0; c < 4; c++) {
                        double distance;

                        if (this.grid[r][c] == 0 && (distance = distance(r, c, hint.row, hint.col)) <= minDistance) {
                            minDistance = distance;
                            bestRow = r;
                            bestCol = c;
                        }
                    }
                }

                // If no cell was empty, (0,0) stays chosen and is occupied, so nothing is placed.
                if (this.grid[bestRow][bestCol] == 0) {
                    this.grid[bestRow][bestCol] = randomTileValue();
                }

            }
        }
    }

    /**
     * Euclidean distance in cells: (0,0) to (3,3) is sqrt(9 + 9).
     */
    private static double distance(int row1, int col1, int row2, int col2) {
        return Math.sqrt(power(row2 - row1, 2.0D) + power(col2 - col1, 2.0D));
    }

    /**
     * Used by the bonus sort both for the score it adds and for the new layout.
     */
    private int sumTiles() {
        int total = 0;

        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                if (this.grid[row][col] != 0) {
                    total += this.grid[row][col];
                }
            }
        }

        return total;
    }

    /**
     * Two requests are redirected to play state 2: the reward state 3 in a resumed game and bonus
     * sorting state 4 in bestMode. Every other value is stored as given.
     */
    public final void setState(int value) {
        if (value == 3 && this.resumed) {
            this.state = 2;
        } else if (value == 4 && this.bestMode) {
            this.state = 2;
        } else {
            this.state = value;
        }
    }

    private boolean isState(int value) {
        return this.state == value;
    }

    /**
     * Rounds half up for positive values (2.5 gives 3, 2.4 gives 2). For negative values the
     * difference is never positive, so they are truncated toward zero (-2.7 gives -2).
     */
    public static int round(float value) {
        return value - (float) ((int) value) >= 0.5F ? (int) value + 1 : (int) value;
    }

}
