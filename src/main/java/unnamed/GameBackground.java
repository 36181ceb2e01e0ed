package unnamed;

import javax.microedition.lcdui.Image;

import pl.calmetix.dwojki.DwojkiGame;

/**
 * Loads the main gameplay background image.
 */
public final class GameBackground {

  public Image background;

  public GameBackground() {
    super();
    // The image is loaded in the constructor, not on first use.
    this.background = DwojkiGame.loadImage("backgroundgame");
  }
}
