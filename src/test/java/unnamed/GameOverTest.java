package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import pl.calmetix.dwojki.DwojkiGame;

public class GameOverTest {

  @Test
  public void fullBoardEndsTheGameAndTheNamedScoreEntersTheTable() {
    DwojkiGame game = Emulator.start();
    GameView view = game.view;
    GameScreen2 screen = Emulator.play(game);
    GameBoard board = screen.game;
    board.scoreCount = 3000;
    board.grid = new int[][] {{2, 4, 2, 4}, {4, 2, 4, 2}, {2, 4, 2, 4}, {4, 2, 4, 2}};
    Emulator.waitUntil(() -> screen.continuePending && board.inputLocked);

    Emulator.press(view, -3);
    Emulator.waitUntil(() -> view.currentEffect != null && view.currentEffect.kind == 2);
    Emulator.press(view, -4, -5); // End of the game
    Emulator.waitUntil(() -> view.textBox != null && view.display.getCurrent() == view.textBox);
    assertEquals(5, board.state);
    view.textBox.setString("Ola");
    view.commandAction(view.okCommand, view.textBox);

    Emulator.waitUntil(() -> view.display.getCurrent() == view
        && view.currentEffect != null && view.currentEffect.kind == 9);
    assertEquals("Ola", game.playerName);
    assertArrayEquals(new int[] {2000, 3000, 8000, 13000, 25000}, board.highScores);
    assertArrayEquals(new String[] {"Zosia", "Ola", "Piotr", "Jurek", "Ewa"}, board.highScoreNames);
    Emulator.waitUntil(() -> shows(view, 16762673)); // the new entry, highlighted


    Emulator.press(view, -5); // New
    Emulator.waitUntil(() -> !view.hasEffect());
    assertEquals(2, board.state);
    assertEquals(0, board.scoreCount);
  }

  /** Whether the view shows white glyph pixels tinted to the colour. */
  private static boolean shows(GameView view, int color) {
    int[] hsv = GameMidlet.argbToHsv(color);
    Image white = Image.createRGBImage(new int[] {0xffffffff}, 1, 1, true);
    int[] tinted = new int[1];
    GameMidlet.tintImage(white, hsv[0], hsv[1], hsv[2]).getRGB(tinted, 0, 1, 0, 0, 1, 1);
    int[] pixels = new int[240 * 320];
    view.buffer.getRGB(pixels, 0, 240, 0, 0, 240, 320);
    for (int pixel : pixels) {
      if (pixel == tinted[0]) {
        return true;
      }
    }
    return false;
  }
}
