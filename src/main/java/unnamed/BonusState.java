/*
 * Holds the state of a bonus sprite whose "bonussortsprite" image is split into three equal-width
 * frames, along with a bonus counter and flags for a drawing routine. hasBonus and addBonus read
 * and change the count. updateNearlyFull counts the zero cells in the board's 4x4 grid. hidden
 * starts as the negation of the board's resumed flag.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import pl.calmetix.dwojki.DwojkiGame;

/**
 * Holds bonus sprite metadata and visibility/animation flags.
 */
public final class BonusState {

  private int spriteWidth;
  private int spriteHeight;
  private int frames;
  public int frameStep;
  public int posX;
  public int posY;
  public int frameWidth;
  public int frameHeight;
  public float centerX;
  public float centerY;
  public float progress;
  public float scale;
  public boolean hidden;
  public boolean animating;
  public boolean ready;
  public int count;
  public boolean nearlyFull;
  public boolean shown;
  public long lastTick;
  public Image sprite;
  final GameBoard game;

  public BonusState(GameBoard board) {
    super();
    this.game = board;
    this.sprite = DwojkiGame.loadImage("bonussortsprite");
    this.spriteWidth = this.sprite.getWidth();
    this.spriteHeight = this.sprite.getHeight();
    this.frames = 3;
    // Integer division drops any remainder, so a 100-pixel-wide sprite gives 33-pixel frames.
    this.frameWidth = this.spriteWidth / this.frames;
    this.frameHeight = this.spriteHeight;
    this.frameStep = 1;
    this.posX = 95;
    this.posY = 265;
    this.count = 0;
    this.centerX = 128.0f;
    this.centerY = 288.0f;
    this.shown = false;
    this.progress = 0.0f;
    // For example, a 160-pixel-high sprite gives (160 - 10) / 150 = 1.0.
    this.scale = (this.spriteHeight - 10) / 150.0f;
    this.nearlyFull = false;
    this.ready = true;
    this.animating = true;
    this.hidden = !board.resumed;
  }

  public final boolean hasBonus() {
    return this.count > 0;
  }

  public final void addBonus(int amount) {
    this.count += amount;
  }

  public final void updateNearlyFull() {
    int emptyCells = 0;
    for(int row = 0; row < 4; ++row) {
      for(int column = 0; column < 4; ++column) {
        if(this.game.grid[row][column] == 0) {
          ++emptyCells;
        }
      }
    }

    // The grid counts as nearly full once three or fewer cells hold 0. With 13 occupied cells, 3
    // are empty, so the flag is set.
    this.nearlyFull = emptyCells <= 3;
  }
}
