package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import pl.calmetix.dwojki.DwojkiGame;

/** The tests play one game in the order of their names. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameplayTest {

  private static DwojkiGame game;
  private static GameView view;

  @BeforeClass
  public static void startAndPlay() {
    game = Emulator.start();
    view = game.view;
    Emulator.press(view, -5);
    Emulator.waitUntil(() -> view.currentScreen instanceof GameScreen2);
  }

  private static GameBoard board() {
    return ((GameScreen2) view.currentScreen).game;
  }

  @Test
  public void a_tutorialTakesRightDownLeftThenSetsTheBoardForPlay() {
    GameBoard board = board();
    assertEquals(1, board.state);
    TutorialPanel tutorial = board.introScreen;
    Emulator.waitUntil(() -> tutorial.step == 1);
    Emulator.press(view, -2); // not the key this step asks for
    assertEquals(1, tutorial.step);
    Emulator.press(view, -4);
    Emulator.waitUntil(() -> tutorial.step == 3);
    Emulator.press(view, -2);
    Emulator.waitUntil(() -> tutorial.step == 5);
    Emulator.press(view, -3);
    Emulator.waitUntil(() -> board.introScreen == null);

    assertEquals(2, board.state);
    assertFalse(board.inputLocked);
    assertEquals(16, board.grid[3][0]);
    assertEquals(2, Emulator.tiles(board.grid));
  }

  @Test
  public void b_moveMergesScoresAndSpawnsOneTile() {
    GameBoard board = board();
    board.grid = new int[][] {{2, 2, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
    int score = board.scoreCount;
    int moves = board.moveCount;

    Emulator.press(view, -3);
    Emulator.waitUntil(() -> board.moveCount == moves + 1);
    assertEquals(4, board.grid[0][0]);
    assertEquals(score + 4, board.scoreCount);
    assertEquals(2, Emulator.tiles(board.grid));
    Emulator.waitUntil(() -> String.valueOf(board.scoreCount).equals(board.scorePanel.scoreText));

    // nothing can slide or merge to the left: the move counts nothing
    board.grid = new int[][] {{4, 2, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
    Emulator.press(view, -3);
    Emulator.pause(200);
    assertEquals(moves + 1, board.moveCount);
    assertEquals(2, Emulator.tiles(board.grid));
  }

  @Test
  public void c_pauseMenuStartsANewGameAfterYes() {
    GameBoard board = board();
    board.grid = new int[][] {{2, 4, 8, 16}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
    board.moveCount = 7;
    board.scoreCount = 60;

    Emulator.press(view, -6);
    Emulator.waitUntil(view::hasEffect);
    Emulator.press(view, -4, -5); // From the new
    Emulator.waitUntil(() -> view.currentEffect != null && view.currentEffect.kind == 4);
    Emulator.press(view, -4, -5); // No: back to the pause menu
    Emulator.waitUntil(() -> view.currentEffect != null && view.currentEffect.kind == 0);
    assertEquals(7, board.moveCount);
    Emulator.press(view, -4, -5);
    Emulator.waitUntil(() -> view.currentEffect != null && view.currentEffect.kind == 4);
    Emulator.press(view, -5); // Yes
    Emulator.waitUntil(() -> !view.hasEffect());

    assertEquals(0, board.moveCount);
    assertEquals(0, board.scoreCount);
    assertEquals(2, board.state);
    int count = Emulator.tiles(board.grid);
    assertTrue(count >= 1 && count <= 4);
  }

  @Test
  public void d_a4096TileShowsGreatResultOncePerGame() {
    GameBoard board = board();
    board.grid = new int[][] {{2048, 2048, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {2, 0, 0, 0}};
    Emulator.press(view, -3);
    Emulator.waitUntil(() -> view.currentEffect != null && view.currentEffect.kind == 8);
    Emulator.press(view, -5); // Continue
    Emulator.waitUntil(() -> !view.hasEffect());
    assertEquals(2, board.state);

    int moves = board.moveCount;
    Emulator.press(view, -4);
    Emulator.waitUntil(() -> board.moveCount == moves + 1);
    Emulator.pause(500);
    assertFalse(view.hasEffect());
  }
}
