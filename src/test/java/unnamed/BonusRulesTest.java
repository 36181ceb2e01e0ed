/*
 * Checks the bonus rules on boards built directly by the emulator, without key presses. It covers
 * gathering the board into one tile, a gathered tile's slide path, the nearly-full flag, and the
 * progress bar filling into stored bonuses.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import pl.calmetix.dwojki.DwojkiGame;

public class BonusRulesTest {

  private static DwojkiGame game;

  @BeforeClass
  public static void start() {
    game = Emulator.start();
  }

  private static int[][] gatherAtTopLeft(GameBoard board) {
    // The grid is read straight after construction, so the gathering these tests check is done by
    // the constructor call itself.
    new TileSpawner(board, board.currentTime(), new PixelPoint(board, 0, 0), 48, 0, new GridCell(0, 0));
    return board.grid;
  }

  @Test
  public void gatheringRoundsTheSumUpToAPowerOfTwoAndRaisesTheTarget() {
    GameBoard board = Emulator.board(game, new int[][] {{0, 2, 0, 0}, {0, 0, 4, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}});
    int score = board.scoreCount;
    // 2 + 4 = 6 rounds up to 8 in the top-left cell and adds 8 to the score.
    assertArrayEquals(new int[][] {{8, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}}, gatherAtTopLeft(board));
    assertEquals(score + 8, board.scoreCount);
    assertEquals(32, board.targetValue);

    board.grid = new int[][] {{32, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
    assertEquals(64, gatherAtTopLeft(board)[0][0]); // an exact power doubles too
    assertEquals(128, board.targetValue);

    board.progressBar.addBonus(1);
    board.grid[0][0] = 128;
    assertEquals(256, gatherAtTopLeft(board)[0][0]);
    assertEquals(128, board.targetValue); // not raised while a bonus is stored
  }

  @Test
  public void aGatheredTileSlidesBetweenItsCellAndTheTargetOnBothAxes() {
    GameBoard board = Emulator.board(game, new int[4][4]);
    PixelPoint from = new PixelPoint(board, 3, 0);
    PixelPoint to = new PixelPoint(board, 0, 3);
    TileSlide slide = new TileSlide(board, 0, from, to, 48, 2, false);
    float x = slide.getX(300);
    float y = slide.getY(300);
    // At time 300 the slide lies strictly between its ends. x is compared with the points' pixelY
    // and y with their pixelX, and y falls from the start to the end.
    assertTrue(x > from.pixelY && x < to.pixelY);
    assertTrue(y < from.pixelX && y > to.pixelX);
  }

  @Test
  public void nearlyFullFromThreeEmptyCells() {
    GameBoard board = Emulator.board(game, new int[][] {{2, 4, 2, 4}, {4, 2, 4, 2}, {2, 4, 2, 4}, {4, 0, 0, 0}});
    // Three empty cells count as nearly full; emptying a fourth, at grid[2][0], clears the flag.
    board.progressBar.updateNearlyFull();
    assertTrue(board.progressBar.nearlyFull);
    board.grid[2][0] = 0;
    board.progressBar.updateNearlyFull();
    assertFalse(board.progressBar.nearlyFull);
  }

  @Test
  public void progressFillsByScalePerMoveIntoAStoredBonus() {
    GameBoard board = Emulator.board(game, new int[][] {{2, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}});
    board.restored = true;
    BonusState bar = board.progressBar;
    bar.shown = true;

    // A move with the bar shown fills progress by exactly scale and stores no bonus yet.
    Emulator.move(board, 4);
    assertEquals(bar.scale, bar.progress, 0.0001f);
    assertEquals(0, bar.count);

    Emulator.pause(600); // the slide ends and the next frame sees it
    Emulator.frame(board);
    Emulator.frame(board);
    // At ten short of the frame height, the next move fills the bar, storing one bonus and
    // resetting progress to 0.
    bar.progress = bar.frameHeight - 10;
    Emulator.move(board, 8);
    assertEquals(1, bar.count);
    assertEquals(0, bar.progress, 0);
  }
}
