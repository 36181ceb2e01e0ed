/*
 * Loads the four legendbarball images and the legendbarbck background, then builds twelve
 * LegendBall entries that share them. level is copied once from the board's currentValue when the
 * bar is built.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import pl.calmetix.dwojki.DwojkiGame;

/**
 * Creates and manages the legend ball strip and its images.
 */
public final class LegendBar {

  public Vector balls;
  private Vector spareImages;
  public Vector ballImages;
  public Image background;
  public int level;

  LegendBar(GameBoard board) {
    super();
    this.balls = new Vector(12);
    this.ballImages = new Vector(4);
    this.spareImages = new Vector(4);
    this.level = board.currentValue;
    this.ballImages.addElement(DwojkiGame.loadImage("legendbarball0"));
    this.ballImages.addElement(DwojkiGame.loadImage("legendbarball1"));
    this.ballImages.addElement(DwojkiGame.loadImage("legendbarball2"));
    this.ballImages.addElement(DwojkiGame.loadImage("legendbarball3"));
    this.background = DwojkiGame.loadImage("legendbarbck");
    int index;
    // With indexes 0–11, each run of three consecutive balls shares one of the four ball images.
    for(index = 0; index < 12; ++index) {
      this.balls.addElement(new LegendBall(board, index, this.ballImages, this.background));
    }
  }
}
