package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import pl.calmetix.dwojki.DwojkiGame;

public class StartTest {

  @Test
  public void firstStartPassesLoadingAndSplashToTheMainMenuWithDefaultScores() {
    DwojkiGame game = Emulator.start();

    assertEquals(3, game.screenState);
    assertTrue(game.view.currentScreen instanceof MainMenuScreen);
    assertArrayEquals(new int[] {800, 2000, 8000, 13000, 25000}, game.highScores);
    assertArrayEquals(new String[] {"Tomek", "Zosia", "Piotr", "Jurek", "Ewa"}, game.highScoreNames);
  }
}
