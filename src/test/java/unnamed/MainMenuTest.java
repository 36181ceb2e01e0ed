package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import pl.calmetix.dwojki.DwojkiGame;

public class MainMenuTest {

  @Test
  public void menuMovesWrapsAndOpensGameCatalogAndExit() {
    DwojkiGame game = Emulator.start();
    GameView view = game.view;
    MainMenuScreen menu = (MainMenuScreen) view.currentScreen;

    Emulator.press(view, -1);
    assertEquals(4, menu.selected);
    Emulator.press(view, -2);
    assertEquals(0, menu.selected);

    Emulator.press(view, -2, -2, -2, -5);
    Emulator.waitUntil(() -> view.currentScreen instanceof GameCatalogScreen);
    assertEquals(GameMidlet.CATALOG, game.screenState);
    Emulator.press(view, -7);
    Emulator.waitUntil(() -> view.currentScreen instanceof MainMenuScreen);
    assertEquals(3, game.screenState);

    GameScreen2 play = Emulator.play(game);
    assertEquals(101, game.screenState);
    play.game.grid = new int[][] {{2, 2, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}};
    Emulator.press(view, -3);
    Emulator.waitUntil(() -> play.game.moveCount == 1);
    Emulator.pause(300);
    int[][] board = Emulator.copy(play.game.grid);

    backToMainMenu(view);
    assertEquals(3, game.screenState);
    assertNull(play.game);

    Emulator.press(view, -5);
    Emulator.waitUntil(() -> view.currentScreen instanceof GameScreen2);
    GameScreen2 again = (GameScreen2) view.currentScreen;
    assertEquals(1, again.game.moveCount);
    assertArrayEquals(board, again.game.grid);

    backToMainMenu(view);
    Emulator.press(view, -1, -5);
    Emulator.waitUntil(() -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
  }

  /** The pause menu's third item. */
  private static void backToMainMenu(GameView view) {
    Emulator.press(view, -6);
    Emulator.waitUntil(view::hasEffect);
    Emulator.press(view, -4, -4, -5);
    Emulator.waitUntil(() -> view.currentScreen instanceof MainMenuScreen && !view.hasEffect());
  }
}
