package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import pl.calmetix.dwojki.DwojkiGame;

public class SaveRestoreTest {

  @Test
  public void playContinuesTheSavedGameAfterARestart() {
    DwojkiGame game = Emulator.start();
    GameView view = game.view;
    game.playerName = "Ola";
    game.highScores[0] = 900;
    GameBoard board = Emulator.play(game).game;
    board.grid = new int[][] {{2, 2, 0, 0}, {0, 8, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
    Emulator.press(view, -3);
    Emulator.waitUntil(() -> board.moveCount == 1);
    Emulator.pause(300);
    int[][] grid = Emulator.copy(board.grid);

    Emulator.press(view, -6, -4, -4, -5); // pause menu: Main Menu
    Emulator.waitUntil(() -> view.currentScreen instanceof MainMenuScreen && !view.hasEffect());
    Emulator.press(view, -1, -5); // Exit
    Emulator.waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);

    DwojkiGame again = Emulator.restart(game);
    assertEquals("Ola", again.playerName);
    assertEquals(900, again.highScores[0]);
    Emulator.press(again.view, -5);
    Emulator.waitUntil(() -> again.view.currentScreen instanceof GameScreen2);
    GameBoard restored = ((GameScreen2) again.view.currentScreen).game;
    assertArrayEquals(grid, restored.grid);
    assertEquals(1, restored.moveCount);
    assertEquals(4, restored.scoreCount);
    assertEquals(2, restored.state);
  }
}
