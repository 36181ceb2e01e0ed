package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import pl.calmetix.dwojki.DwojkiGame;

public class GameOverTest {

  @Test
  public void fullBoardEndsTheGameAndTheNamedScoreEntersTheTable() {
    DwojkiGame game = Emulator.start();
    GameView view = game.view;
    game.finished = true; // the tutorial was played before
    Emulator.press(view, -5);
    Emulator.waitUntil(() -> view.currentScreen instanceof GameScreen2
        && ((GameScreen2) view.currentScreen).game.state == 2);
    GameScreen2 screen = (GameScreen2) view.currentScreen;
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

    Emulator.waitUntil(() -> view.currentEffect != null && view.currentEffect.kind == 9);
    assertSame(view, view.display.getCurrent());
    assertEquals("Ola", game.playerName);
    assertArrayEquals(new int[] {2000, 3000, 8000, 13000, 25000}, board.highScores);
    assertArrayEquals(new String[] {"Zosia", "Ola", "Piotr", "Jurek", "Ewa"}, board.highScoreNames);

    Emulator.press(view, -5); // New
    Emulator.waitUntil(() -> !view.hasEffect());
    assertEquals(2, board.state);
    assertEquals(0, board.scoreCount);
  }
}
