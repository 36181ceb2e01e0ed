/*
 * Game-specific midlet that adds two screens to the base screen switcher, saves and restores its
 * record under the "DWOJKIRS" tag, and finishes start-up after the splash. prepareScreenSwitch and
 * createScreenFor handle ids 3 and 101 and pass every other id to GameMidlet. For that tag at
 * version 1, serializeState and deserializeState must stay in step byte for byte. A header of two
 * flags, the player name and five score/name pairs comes first, and the in-progress game block
 * follows only when both finished and started are true. finishLoading blocks on the splash image's
 * monitor until the view's fade ends, then builds the fonts and moves to screen 3.
 */
package pl.calmetix.dwojki;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import unnamed.BitmapFont;
import unnamed.GameMidlet;
import unnamed.GameScreen2;
import unnamed.MainMenuScreen;

public class DwojkiGame extends GameMidlet {
  public boolean finished;
  public boolean started;
  public int currentValue;
  public int[][] boardCells = new int[4][4];
  public int bonusCount;
  public int bonusProgress;
  public boolean hintShown;
  public int moveCount;
  public int bestScore;
  public int scoreCount;
  public int movesSinceBest;
  public int gameState;
  public boolean inputUnlocked;
  public boolean resumed;
  public boolean bestMode;
  private static final int REQ_GAME2 = 101;
  public boolean pendingNewGame;
  public int[] highScores = new int[5];
  public String[] highScoreNames = new String[5];
  public String playerName;
  public BitmapFont smallFont;
  public BitmapFont titleFont;

  /**
   * For current states 3 and 101 the requested code is returned unchanged; any other current state
   * lets the base class decide.
   */
  protected final int prepareScreenSwitch(int requestCode) {
    switch (screenState) {
      case 3:
      case REQ_GAME2:
        break;
      default:
        return super.prepareScreenSwitch(requestCode);
    }
    return requestCode;
  }

  /**
   * Returns a pair of the new screen and its id boxed as an Integer; ids other than 3 and 101 fall
   * through to the base class.
   */
  protected final Object[] createScreenFor(int screenId) {
    switch (screenId) {
      case 3: // main menu
        return new Object[] { new MainMenuScreen(this), new Integer(screenId) };
      case REQ_GAME2:
        return new Object[] { new GameScreen2(this), new Integer(screenId) };
    }
    return super.createScreenFor(screenId);
  }

  /**
   * Appends after the base class's data. The write order here is the record layout, and
   * deserializeState reads in the same order, so any insertion, removal or reordering must be
   * mirrored there, or records written under version 1 would be misread.
   */
  protected final void serializeState(String tag, int version, ByteArrayOutputStream stream) {
    super.serializeState(tag, version, stream);
    if (tag.equals("DWOJKIRS") && version == 1) {
      stream.write(finished ? 1 : 0); // 0
      stream.write(started ? 1 : 0); // 1
      writeString(stream, playerName); // 2
      for (int i = 0; i < 5; i++) { // 3..
        writeLong(stream, highScores[i], 4);
        writeString(stream, highScoreNames[i]);
      }
      // The game block is present only for a game in progress; the reader checks the same two
      // flags, which it reads back first, to know whether it follows.
      if (finished && started) {
        stream.write(inputUnlocked ? 1 : 0);
        writeLong(stream, scoreCount, 4);
        writeLong(stream, bestScore, 4);
        writeLong(stream, moveCount, 4);
        writeLong(stream, movesSinceBest, 4);
        stream.write(resumed ? 1 : 0);
        // stream.write keeps only the low 8 bits and read() returns them unsigned, so bonusCount,
        // bonusProgress, gameState and currentValue round-trip intact only within 0..255.
        stream.write(bonusCount);
        stream.write(bonusProgress);
        stream.write(bestMode ? 1 : 0);
        stream.write(gameState);
        stream.write(hintShown ? 1 : 0);
        stream.write(currentValue);
        // Sixteen cells, row by row, each written with width 3 to match readLong(stream, 3) on
        // load.
        for (int i = 0; i < 4; i++) {
          for (int j = 0; j < 4; j++) {
            writeLong(stream, boardCells[i][j], 3);
          }
        }
      }
    }
  }

  /**
   * Reads fields in exactly the order serializeState writes them, after the base class has
   * consumed its own part.
   */
  protected final void deserializeState(String tag, int version, ByteArrayInputStream stream) {
    super.deserializeState(tag, version, stream);
    if (tag.equals("DWOJKIRS") && version == 1) {
      finished = stream.read() != 0; // 0
      started = stream.read() != 0; // 1
      playerName = readString(stream); // 2
      if (playerName == "") playerName = null;
      // A fresh score array replaces the current one before it is filled.
      highScores = new int[5];
      for (int i = 0; i < 5; i++) {
        highScores[i] = (int) readLong(stream, 4);
        highScoreNames[i] = readString(stream);
      }
      // The flags just read decide whether the game block follows, mirroring the writer.
      if (finished && started) {
        inputUnlocked = stream.read() != 0;
        scoreCount = (int) readLong(stream, 4);
        bestScore = (int) readLong(stream, 4);
        moveCount = (int) readLong(stream, 4);
        movesSinceBest = (int) readLong(stream, 4);
        resumed = stream.read() != 0;
        bonusCount = stream.read();
        bonusProgress = stream.read();
        bestMode = stream.read() != 0;
        gameState = stream.read();
        hintShown = stream.read() != 0;
        currentValue = stream.read();
        for (int i = 0; i < 4; i++) {
          for (int j = 0; j < 4; j++) {
            boardCells[i][j] = (int) readLong(stream, 3);
          }
        }
      }
    }
  }

  /**
   * The splash is cut into a 4x4 grid of tiles. For example, a 240x320 splash gives 60x80 tiles
   * and a 4800-entry shade buffer, which GameView fills and tiles over the image.
   */
  protected final void finishLoading() {
    splashImage = loadImage("splash");
    loadingStep++;
    splashTileWidth = splashImage.getWidth() >> 2;
    splashTileHeight = splashImage.getHeight() >> 2;
    splashShade = new int[splashTileWidth * splashTileHeight];
    // State 2 makes GameView draw the splash fade, which reads splashImage and splashShade, so it
    // is set only after both exist.
    screenState = 2;
    // the view notifies once the splash fade is over
    synchronized (splashImage) {
      try {
        // Blocks this loader thread until GameView calls notifyAll on the same image at splash
        // frame 50.
        splashImage.wait();
      } catch (InterruptedException e) {
      }
    }
    titleFont = new BitmapFont(loadImage(""), null, 6);
    smallFont = introBanner.tinted(0xffffff);
    outroBanner = introBanner.tinted(0xd66353);
    // Seeds the default score table only when neither flag is set, so a restored record keeps its
    // own scores.
    if (!finished && !started) {
      highScores[0] = 800; highScoreNames[0] = "Tomek";
      highScores[1] = 2000; highScoreNames[1] = "Zosia";
      highScores[2] = 8000; highScoreNames[2] = "Piotr";
      highScores[3] = 13000; highScoreNames[3] = "Jurek";
      highScores[4] = 25000; highScoreNames[4] = "Ewa";
    }
    // Requests screen 3, which createScreenFor maps to MainMenuScreen.
    updateState(3);
  }
}
