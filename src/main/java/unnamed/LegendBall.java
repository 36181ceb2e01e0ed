/*
 * Holds one legend-bar entry. It keeps the shared background image passed in as ballImage, with
 * that image's size. It also keeps a frame image chosen by index from a vector of ball images, and
 * a "legendbarstar" image loaded separately for each entry. selected and cleared start false, and
 * other code reads and sets them.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import pl.calmetix.dwojki.DwojkiGame;

/**
 * Animated legend ball entry used for progress display.
 */
public final class LegendBall {

  public int index;
  public int width;
  public int height;
  public Image ballImage;
  public float posX;
  public float posY;
  public float size;
  public float halfHeight;
  public boolean visible;
  public Image frameImage;
  public int frameWidth;
  public int frameHeight;
  public float offsetX;
  public float offsetY;
  public Image starImage;
  public int starWidth;
  public int starHeight;
  public float dx;
  public float dy;
  public boolean cleared;
  public boolean selected;
  public long animStart;
  boolean pending;
  final GameBoard game;

  LegendBall(GameBoard game, int index, Vector frameImages, Image background) {
    super();
    this.game = game;
    this.index = index;
    this.selected = false;
    this.cleared = false;
    this.ballImage = background;
    this.width = this.ballImage.getWidth();
    this.height = this.ballImage.getHeight();
    this.visible = true;
    this.animStart = 0;
    this.size = 32.0f;
    // The shift halves the height and drops any fraction, so a height of 25 gives 12.
    this.halfHeight = this.height >> 1;
    // Indexes 0–2 take element 0, 3–5 element 1, 6–8 element 2, and any higher index element 3.
    // For example, index 7 takes element 2. The vector must therefore hold four images.
    if(index < 3) {
      this.frameImage = (Image)frameImages.elementAt(0);
    }
    else if(index < 6) {
      this.frameImage = (Image)frameImages.elementAt(1);
    }
    else if(index < 9) {
      this.frameImage = (Image)frameImages.elementAt(2);
    }
    else {
      this.frameImage = (Image)frameImages.elementAt(3);
    }

    this.frameWidth = this.frameImage.getWidth();
    this.frameHeight = this.frameImage.getHeight();
    this.starImage = DwojkiGame.loadImage("legendbarstar");
    this.starWidth = this.starImage.getWidth();
    this.starHeight = this.starImage.getHeight();
  }
}
