/*
 * Plays one game on the board through its bonus rules, with each test starting from the state the
 * previous one left, so the name order fixed above is required. startAndPlay starts the emulator
 * once and brings the game to its board. The tests then set the grid directly, press keys on the
 * view and wait for dialogs by their kind before checking the board's state, score and stored
 * bonus count. Orders go out as SMS through the emulator's connection, which records each one in
 * its outbox and has a paid flag that the tests set before a paid order.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

import pl.calmetix.dwojki.DwojkiGame;

/** The tests play one game in the order of their names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BonusOrderTest {

  private static DwojkiGame game;
  private static GameView view;

  @BeforeClass
  public static void startAndPlay() {
    game = Emulator.start();
    view = game.view;
    Emulator.play(game);
  }

  @After
  public void unpaid() {
    // This runs after every test, so only a test that sets the flag itself sends a paid order.
    Connection.paid = false;
  }

  private static GameBoard board() {
    // The cast holds only while the board screen is the current screen.
    return ((GameScreen2) view.currentScreen).game;
  }

  private static void waitForDialog(int kind) {
    // Polls until the shown effect is a dialog of the given kind; any other dialog keeps it
    // waiting.
    Emulator.waitUntil(() -> view.currentEffect != null && view.currentEffect.kind == kind);
  }

  @Test
  public void a_reachingTheTargetGivesABonusAndContinueSortsTheBoard() {
    GameBoard board = board();
    // This test expects merging the two 16s to reach the target.
    board.grid = new int[][] {{16, 16, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
    Emulator.press(view, -3);
    waitForDialog(5);
    assertEquals(3, board.state);
    assertTrue(board.inputLocked);
    assertTrue(board.progressBar.shown);
    assertEquals(1, board.progressBar.count);

    int sum = 0;
    for (int[] row : board.grid) {
      for (int value : row) {
        sum += value;
      }
    }
    // Builds the expected sorted board: each set bit of the sum, highest first, becomes one tile
    // in the next cell of GameBoard's COLUMN_INDEX and ROW_INDEX order. For a sum of 34, bits 5
    // and 1 give a 32 in the first cell and a 2 in the second.
    int[][] sorted = new int[4][4];
    for (int bit = 31, i = 0; bit >= 0; bit--) {
      if ((sum >> bit & 1) != 0) {
        sorted[GameBoard.COLUMN_INDEX[i]][GameBoard.ROW_INDEX[i++]] = 1 << bit;
      }
    }
    int score = board.scoreCount;

    Emulator.press(view, -5);
    Emulator.waitUntil(() -> board.progressBar.count == 0);
    assertArrayEquals(sorted, board.grid);
    // The sorting adds the whole board sum to the score.
    assertEquals(score + sum, board.scoreCount);

    waitForDialog(6);
    Emulator.press(view, -4, -4, -4, -5); // Continue
    Emulator.waitUntil(() -> !view.hasEffect());
    // After Continue the board is back in play, in best mode, with input unlocked.
    assertEquals(2, board.state);
    assertTrue(board.bestMode);
    assertFalse(board.inputLocked);
  }

  @Test
  public void b_anUnpaidOrderIsAskedAgainAndChangesNothing() {
    GameBoard board = board();
    // The outbox is cleared so that the entries checked below are only this test's sends.
    Connection.outbox.removeAllElements();
    Emulator.press(view, -5); // fire with no bonus offers the packs
    waitForDialog(1);
    Emulator.press(view, -5); // pakiet 12
    waitForDialog(4);
    Emulator.press(view, -5); // Yes: send again
    // Sending the same order a second time makes the outbox size 2.
    Emulator.waitUntil(() -> Connection.outbox.size() == 2);
    waitForDialog(4);
    Emulator.press(view, -4, -5); // No
    Emulator.waitUntil(() -> !view.hasEffect());

    assertEquals("730566777|J2ME#GRA2048#SORT#12", Connection.outbox.elementAt(1));
    // The failed order stores no bonus.
    assertEquals(0, board.progressBar.count);
    assertEquals(2, board.state);
  }

  @Test
  public void c_aPaidOrderAddsThePack() {
    GameBoard board = board();
    Connection.paid = true;
    Emulator.press(view, -5);
    waitForDialog(1);
    Emulator.press(view, -4, -5); // pakiet 4
    // The chosen pack adds four bonuses to the stored count.
    Emulator.waitUntil(() -> board.progressBar.count == 4);
    Emulator.waitUntil(() -> !view.hasEffect());
    assertFalse(board.inputLocked);
  }

  @Test
  public void d_aPaidContinueGathersAFullBoardIntoTheTopLeftCell() {
    GameBoard board = board();
    GameScreen2 screen = (GameScreen2) view.currentScreen;
    board.grid = new int[][] {{2, 4, 2, 4}, {4, 2, 4, 2}, {2, 4, 2, 4}, {4, 2, 4, 2}};
    // Waits until the screen sets continuePending for the full board before the key press.
    Emulator.waitUntil(() -> screen.continuePending);
    Connection.paid = true;
    Emulator.press(view, -3);
    Emulator.waitUntil(() -> view.currentEffect != null && view.currentEffect.kind == 2);
    Emulator.press(view, -5); // Continue
    // The full board sums to 48 (eight 2s and eight 4s), which the gathering rounds up to 64 in
    // the top-left cell.
    Emulator.waitUntil(() -> board.grid[0][0] == 64);
    assertArrayEquals(new int[][] {{64, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}}, board.grid);
    Emulator.waitUntil(() -> !view.hasEffect());
    assertFalse(board.inputLocked);
    assertEquals(2, board.state);
  }

  @Test
  public void e_fireUsesAStoredBonusAndTheLastOneOffersThePacks() {
    GameBoard board = board();
    // bestMode is still set from the Continue in the first test.
    assertTrue(board.bestMode);
    // moves wait for the gathering's slides
    Emulator.waitUntil(() -> board.moveAnimations.stream().noneMatch(sprite -> ((Sprite) sprite).alive));
    Emulator.pause(100);
    int moves = board.moveCount;
    Emulator.press(view, -4); // a sorting runs once between moves
    Emulator.waitUntil(() -> board.moveCount == moves + 1);
    Emulator.pause(500);
    // With one stored bonus, the fire press below uses it up, and the dialog of kind 3 follows.
    board.progressBar.count = 1;
    Emulator.press(view, -5);
    Emulator.waitUntil(() -> board.progressBar.count == 0);
    waitForDialog(3);
    Emulator.press(view, -3, -5); // Do not order
    Emulator.waitUntil(() -> !view.hasEffect());
    assertFalse(board.inputLocked);
  }
}
