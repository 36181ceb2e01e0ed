/*
 * Pairs an image with a pixel position, storing both references as given.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Stores an image along with its position.
 */
public final class PositionedImage {

  public PixelPoint position;
  public Image image;

  public PositionedImage(GameBoard game, PixelPoint position, Image image) {
    super();
    this.position = position;
    this.image = image;
    BitmapFont font = game.whiteText;
    int glyphHeight = game.whiteText.glyphHeight;
    game.whiteText.tinted(0);
  }
}
