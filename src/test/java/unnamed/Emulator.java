package unnamed;

import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import pl.calmetix.dwojki.DwojkiGame;

/**
 * Starts DwojkiGame in MicroEmulator's headless host, as the host starts it, and plays it through
 * its view.
 */
final class Emulator {

  private static Graphics graphics;

  private Emulator() {
  }

  /** Starts the MIDlet and waits for the main menu. */
  static DwojkiGame start() {
    Headless.main(new String[] {"--usesystemclassloader", DwojkiGame.class.getName()});
    return waitForMenu(null);
  }

  /** Starts the MIDlet again in the same host, with the same record stores. */
  static DwojkiGame restart(DwojkiGame old) {
    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    return waitForMenu(old);
  }

  private static DwojkiGame waitForMenu(DwojkiGame old) {
    waitUntil(() -> MIDletBridge.getCurrentMIDlet() != old
        && MIDletBridge.getCurrentMIDlet() instanceof DwojkiGame
        && ((DwojkiGame) MIDletBridge.getCurrentMIDlet()).screenState == 3);
    return (DwojkiGame) MIDletBridge.getCurrentMIDlet();
  }

  /** Plays from the main menu's Play, the tutorial played before, and waits for the board. */
  static GameScreen2 play(DwojkiGame game) {
    game.finished = true;
    press(game.view, -5);
    waitUntil(() -> game.view.currentScreen instanceof GameScreen2
        && ((GameScreen2) game.view.currentScreen).game.state == 2);
    return (GameScreen2) game.view.currentScreen;
  }

  /** Presses and releases a key on the view and gives the midlet time to handle it. */
  static void press(GameView view, int... keyCodes) {
    for (int keyCode : keyCodes) {
      view.keyPressed(keyCode);
      view.keyReleased(keyCode);
      pause(260); // a dialog takes 200 ms to move to the next option
    }
  }

  /**
   * The board of a game screen that is not shown, in play with the grid. Before the tutorial is
   * over (restored false) its moves spawn no tile.
   */
  static GameBoard board(DwojkiGame game, int[][] grid) {
    if (graphics == null) {
      graphics = Image.createImage(240, 320).getGraphics();
    }
    GameBoard board = new GameScreen2(game).game;
    board.paint(graphics);
    board.setState(2);
    board.inputLocked = false;
    board.grid = grid;
    frame(board);
    return board;
  }

  static void frame(GameBoard board) {
    pause(3);
    board.paint(graphics);
  }

  /** 2 left, 4 right, 6 up, 8 down. */
  static void move(GameBoard board, int action) {
    board.pendingAction = action;
    board.redrawToken = new Object();
    frame(board);
  }

  static int tiles(int[][] grid) {
    int count = 0;
    for (int[] row : grid) {
      for (int value : row) {
        count += value != 0 ? 1 : 0;
      }
    }
    return count;
  }

  static int[][] copy(int[][] grid) {
    int[][] copy = new int[4][];
    for (int i = 0; i < 4; i++) {
      copy[i] = grid[i].clone();
    }
    return copy;
  }

  static void pause(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      throw new RuntimeException(e);
    }
  }

  /** Polls the condition for up to ten seconds. */
  static void waitUntil(Callable<Boolean> condition) {
    long end = System.currentTimeMillis() + 10000;
    try {
      while (!condition.call()) {
        if (System.currentTimeMillis() > end) {
          fail("timed out waiting");
        }
        Thread.sleep(20);
      }
    } catch (RuntimeException | AssertionError e) {
      throw e;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }
}
