/*
 * Runs a scripted tutorial that merges equal tiles three times (2 with 2, 4 with 4, 8 with 8)
 * inside a square spanning three cells plus 15 pixels from the board origin. The step counter
 * drives it. drawTitle and the Done methods wait on timers through advance, which raises step and
 * picks the next message. drawStepRight, drawStepDown and drawStepLeft loop a hint brick until
 * animating is true. They then slide one tile onto the other, play a SlidingSprite and raise step
 * themselves. advance and those animations share firstFrame and stepStart. drawFinish, once step
 * reaches 8, resets the board for play and releases this panel's resources.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.dwojki.DwojkiGame;

/**
 * Renders the tutorial steps and plays guide animations.
 */
public final class TutorialPanel extends TimedObject {

  /**
   * When set, the next call to advance or to an animating draw takes now as stepStart; the flag is
   * then cleared.
   */
  private boolean firstFrame;
  private long timerStart;
  private int leftX;
  private int rightX;
  private int topY;
  private int bottomY;
  private int brickWidth;
  private int brickHeight;
  private BitmapFont textFont;
  private String message;
  private String title;
  private int titleWidth;
  private int messageWidth;
  private SlidingSprite effect;
  /**
   * The SlidingSprite of an animated step is created only while this is true, and the code right
   * after reads that sprite. The flag must therefore be true whenever animating starts. In this
   * class, only the constructor sets it true.
   */
  public boolean spawnPending;
  private boolean timerReset;
  private long stepStart;
  private float slideDistance;
  private Image brickImage;
  public boolean showBrick;
  public boolean animating;
  /**
   * Runs from 0 to 8. drawStepRight, drawStepDown and drawStepLeft raise it from 1, 3 and 5 when
   * their effect ends, and advance raises it on a timer. drawFinish hands over to the game once it
   * reaches 8.
   */
  public int step;
  public final GameBoard game;

  // The value kept by the base class is the screen width, used to center the text.
  public TutorialPanel(GameBoard game, int screenWidth) {
    super(screenWidth);
    this.game = game;
    this.step = 0;
    this.textFont = this.game.whiteTextSmall.tinted(14050131);
    this.title = "How to play:";
    this.titleWidth = this.textFont.getStringWidth(this.title);
    this.firstFrame = true;
    this.stepStart = 0;
    this.animating = false;
    this.slideDistance = 0.0f;
    this.spawnPending = true;
    this.effect = null;
    this.brickImage = DwojkiGame.loadImage("tutorialbrick");
    // The brick image holds three frames side by side. The three animated steps draw frames 0, 1
    // and 2, so an image 90 pixels wide gives 30-pixel frames.
    this.brickWidth = this.brickImage.getWidth() / 3;
    this.brickHeight = this.brickImage.getHeight();
    this.timerReset = true;
    this.timerStart = 0;
    this.showBrick = true;
    this.topY = this.game.boardX;
    // With cellSize 50, bottomY is boardX + 165. rightX follows the same rule from boardY, so both
    // spans equal three cells plus 15.
    this.bottomY = this.game.boardX + 15 + 3 * this.game.cellSize;
    this.leftX = this.game.boardY;
    this.rightX = this.game.boardY + 15 + 3 * this.game.cellSize;
  }

  private boolean isStep(int expected) {
    return this.step == expected;
  }

  /**
   * Times a fixed delay from the first call made after firstFrame was set. Called every frame, it
   * does nothing until the delay has passed. Then it moves to the next step, picks that step's
   * message, measures its width for centering, and sets firstFrame so the next wait starts afresh.
   */
  private void advance(long now, int delay) {
    if((this.firstFrame)) {
      this.stepStart = now;
      this.firstFrame = false;
    }

    // The comparison is in float. For example, with delay 1000 and stepStart 5000, the step
    // changes on the first frame at or after now 6000.
    if((((float)(now - this.stepStart))) >= ((float)delay)) {
      ++this.step;
      switch(this.step) {
        case 1: {
          this.message = "Move to the right quadrant .";
          break;
        }
        case 2: {
          this.message = "Well done!";
          break;
        }
        case 3: {
          this.message = "Move half down.";
          break;
        }
        case 4: {
          this.message = "Great!";
          break;
        }
        case 5: {
          this.message = "Now fully to the left.";
          break;
        }
        case 6: {
          this.message = "Great!";
          break;
        }
        case 7: {
          this.message = "Can not play anymore .Good luck !";
          break;
        }
        case 8: {
          this.message = "";
          break;
        }
        case 0: {
          this.message = "How to play:";
          break;
        }
      }

      this.messageWidth = this.textFont.getStringWidth(this.message);
      this.firstFrame = true;
    }
  }

  public final void drawTitle(Graphics g, long now) {
    this.advance(now, 1500);
    // Centers the title by halving both widths with shifts. A 240-pixel screen and a 100-pixel
    // title give x 70, drawn at y 25.
    this.textFont.drawText(g, this.title, GameBoard.round((this.screenWidth >> 1) - (this.titleWidth >> 1)), 25, 20);
  }

  /**
   * Step 1. Shows two 2-tiles and a looping hint brick until animating is true. It then slides one
   * tile from topY to bottomY over 250 and plays a merge effect at the lower cell. When the effect
   * ends, it moves to step 2 with "Well done!".
   */
  public final void drawStepRight(Graphics g, long now) {
    float tilePos;
    float elapsed;
    this.textFont.drawText(g, this.message, GameBoard.round(this.screenWidth / 2 - this.messageWidth / 2), 25, 20);
    if(this.showBrick) {
      // timerReset restarts the brick loop on the first frame and after each full cycle, taking
      // the slide length from the tile span.
      if(this.timerReset) {
        this.timerStart = now;
        this.slideDistance = this.bottomY - this.topY;
        this.timerReset = false;
      }

      int brickX;
      elapsed = now - this.timerStart;
      // The brick cycle lasts 1600. The brick rests at its start for 800, then eases across over
      // the next 800. For example, at elapsed 1200 the offset is slideDistance times
      // passThroughFloat(0.5).
      if(elapsed < 800.0f) {
        brickX = this.topY;
      }
      else if(elapsed < 1600.0f) {
        float offset = this.slideDistance * Easing.passThroughFloat((elapsed - 800.0f) / 800.0f);
        brickX = GameBoard.round(this.topY + offset);
      }
      else {
        // Past 1600 the brick is drawn back at its start, and the next frame begins a new cycle.
        this.timerReset = true;
        brickX = this.topY;
      }

      // Draws frame 0 of the brick strip, with brickX as the x coordinate and leftX as y.
      g.drawRegion(this.brickImage, 0 * this.brickWidth, 0, this.brickWidth, this.brickHeight, 0, brickX, this.leftX, Graphics.TOP | Graphics.LEFT);
    }

    if(this.animating) {
      // The tile slide times itself from stepStart, which advance also uses. firstFrame is still
      // set from when this step began, so the slide starts timing on the first animating frame.
      if((this.firstFrame)) {
        this.stepStart = now;
        this.slideDistance = this.bottomY - this.topY;
        this.firstFrame = false;
      }

      elapsed = now - this.stepStart;
      // For the first 250 the moving tile eases from topY to bottomY. Afterwards it stays at
      // bottomY while the merge effect plays.
      if(elapsed < 250.0f) {
        float offset = this.slideDistance * Easing.passThroughFloat(elapsed / 250.0f);
        tilePos = this.topY + offset;
      }
      else {
        if((this.spawnPending)) {
          this.effect = new SlidingSprite(this.game, now, new PixelPoint(this.leftX, this.bottomY), this.game.cellSize, 2, false);
          this.spawnPending = false;
        }

        // When the effect ends, the step closes: step becomes 2 and the brick loop is re-armed.
        // firstFrame is set so the next advance delay is timed from the following call.
        if(!this.effect.alive) {
          this.message = "Well done!";
          this.messageWidth = this.textFont.getStringWidth(this.message);
          ++this.step;
          this.firstFrame = true;
          this.animating = false;
          this.effect = null;
          this.showBrick = true;
          this.timerReset = true;
        }

        tilePos = ((float)this.bottomY);
      }

      // Until the effect exists, two 2-tiles are drawn, one of them sliding. On the frame the
      // effect ends, step is already 2 and effect is null, so a single 4-tile is drawn instead.
      if(this.effect == null) {
        if(this.isStep(1)) {
          this.game.drawTile(g, this.bottomY, this.leftX, 2);
          this.game.drawTile(g, GameBoard.round(tilePos), this.leftX, 2);
        }
        else {
          this.game.drawTile(g, this.bottomY, this.leftX, 4);
        }
      }
      else {
        this.effect.draw(g, now);
      }
    }
    else {
      // Idle layout: two 2-tiles at the start and end of the slide.
      this.game.drawTile(g, this.topY, this.leftX, 2);
      this.game.drawTile(g, this.bottomY, this.leftX, 2);
    }
  }

  /**
   * At step 2, holds the merged 4-tile for 1000. Then advance moves to step 3 with the half-down
   * prompt.
   */
  public final void drawStepHalf(Graphics g, long now) {
    this.advance(now, 1000);
    this.textFont.drawText(g, this.message, GameBoard.round(this.screenWidth / 2 - this.messageWidth / 2), 25, 20);
    this.game.drawTile(g, this.bottomY, this.leftX, 4);
  }

  /**
   * Step 3 mirrors drawStepRight on the other coordinate. The brick (frame 1) and the tile run
   * from leftX to rightX at bottomY. The merge yields an 8-tile and moves to step 4 with "Great!".
   */
  public final void drawStepDown(Graphics g, long now) {
    float tilePos;
    float elapsed;
    this.textFont.drawText(g, this.message, GameBoard.round(this.screenWidth / 2 - this.messageWidth / 2), 25, 20);
    if(this.showBrick) {
      if(this.timerReset) {
        this.timerStart = now;
        this.slideDistance = this.rightX - this.leftX;
        this.timerReset = false;
      }

      int brickY;
      elapsed = now - this.timerStart;
      if(elapsed < 800.0f) {
        brickY = this.leftX;
      }
      else if(elapsed < 1600.0f) {
        float offset = this.slideDistance * Easing.passThroughFloat((elapsed - 800.0f) / 800.0f);
        brickY = GameBoard.round(this.leftX + offset);
      }
      else {
        this.timerReset = true;
        brickY = this.leftX;
      }

      g.drawRegion(this.brickImage, 1 * this.brickWidth, 0, this.brickWidth, this.brickHeight, 0, this.bottomY, brickY, Graphics.TOP | Graphics.LEFT);
    }

    if(this.animating) {
      if((this.firstFrame)) {
        this.stepStart = now;
        this.slideDistance = this.rightX - this.leftX;
        this.firstFrame = false;
      }

      elapsed = now - this.stepStart;
      if(elapsed < 250.0f) {
        float offset = this.slideDistance * Easing.passThroughFloat(elapsed / 250.0f);
        tilePos = this.leftX + offset;
      }
      else {
        if((this.spawnPending)) {
          this.effect = new SlidingSprite(this.game, now, new PixelPoint(this.rightX, this.bottomY), this.game.cellSize, 4, false);
          this.spawnPending = false;
        }

        if(!this.effect.alive) {
          this.message = "Great!";
          this.messageWidth = this.textFont.getStringWidth(this.message);
          ++this.step;
          this.firstFrame = true;
          this.animating = false;
          this.effect = null;
          this.showBrick = true;
          this.timerReset = true;
        }

        tilePos = ((float)this.rightX);
      }

      if(this.effect == null) {
        if(this.isStep(3)) {
          this.game.drawTile(g, this.bottomY, this.rightX, 4);
          this.game.drawTile(g, this.bottomY, GameBoard.round(tilePos), 4);
        }
        else {
          this.game.drawTile(g, this.bottomY, this.rightX, 8);
        }
      }
      else {
        // The effect is drawn with the board's lastTimeMillis rather than with now.
        this.effect.draw(g, this.game.lastTimeMillis);
      }
    }
    else {
      this.game.drawTile(g, this.bottomY, this.leftX, 4);
      this.game.drawTile(g, this.bottomY, this.rightX, 4);
    }
  }

  /**
   * At step 4, holds the 8-tile for 1000. Then advance moves to step 5 with the left-move prompt.
   */
  public final void drawStepDownDone(Graphics g, long now) {
    this.advance(now, 1000);
    this.textFont.drawText(g, this.message, GameBoard.round(this.screenWidth / 2 - this.messageWidth / 2), 25, 20);
    this.game.drawTile(g, this.bottomY, this.rightX, 8);
  }

  /**
   * Step 5. The brick (frame 2) and the tile travel from bottomY back to topY along rightX. The
   * merge yields a 16-tile.
   */
  public final void drawStepLeft(Graphics g, long now) {
    float tilePos;
    float elapsed;
    this.textFont.drawText(g, this.message, GameBoard.round(this.screenWidth / 2 - this.messageWidth / 2), 25, 20);
    if(this.showBrick) {
      if(this.timerReset) {
        this.timerStart = now;
        this.slideDistance = this.bottomY - this.topY;
        this.timerReset = false;
      }

      int brickX;
      elapsed = now - this.timerStart;
      if(elapsed < 800.0f) {
        brickX = this.bottomY;
      }
      else if(elapsed < 1600.0f) {
        float offset = this.slideDistance * Easing.passThroughFloat((elapsed - 800.0f) / 800.0f);
        brickX = GameBoard.round(this.bottomY - offset);
      }
      else {
        this.timerReset = true;
        brickX = this.topY;
      }

      g.drawRegion(this.brickImage, 2 * this.brickWidth, 0, this.brickWidth, this.brickHeight, 0, brickX, this.rightX, Graphics.TOP | Graphics.LEFT);
    }

    if(this.animating) {
      if((this.firstFrame)) {
        this.stepStart = now;
        this.slideDistance = this.bottomY - this.topY;
        this.firstFrame = false;
      }

      elapsed = now - this.stepStart;
      if(elapsed < 250.0f) {
        float offset = this.slideDistance * Easing.passThroughFloat(elapsed / 250.0f);
        tilePos = this.bottomY - offset;
      }
      else {
        if((this.spawnPending)) {
          this.effect = new SlidingSprite(this.game, now, new PixelPoint(this.rightX, this.topY), this.game.cellSize, 8, false);
          this.spawnPending = false;
        }

        // When the effect ends, step becomes 6 with "Great!", and firstFrame is set for the
        // following timed step.
        if(!this.effect.alive) {
          this.message = "Great!";
          this.messageWidth = this.textFont.getStringWidth(this.message);
          ++this.step;
          this.firstFrame = true;
          this.animating = false;
          this.effect = null;
        }

        tilePos = ((float)this.topY);
      }

      if(this.effect == null) {
        if(this.isStep(5)) {
          this.game.drawTile(g, this.topY, this.rightX, 8);
          this.game.drawTile(g, GameBoard.round(tilePos), this.rightX, 8);
        }
        else {
          this.game.drawTile(g, this.topY, this.rightX, 16);
        }
      }
      else {
        this.effect.draw(g, now);
      }
    }
    else {
      this.game.drawTile(g, this.bottomY, this.rightX, 8);
      this.game.drawTile(g, this.topY, this.rightX, 8);
    }
  }

  /**
   * At step 6, holds the 16-tile for 1000. Then advance moves to step 7 with the closing message.
   */
  public final void drawStepLeftDone(Graphics g, long now) {
    this.advance(now, 1000);
    this.textFont.drawText(g, this.message, GameBoard.round(this.screenWidth / 2 - this.messageWidth / 2), 25, 20);
    this.game.drawTile(g, this.topY, this.rightX, 16);
  }

  /**
   * At step 7, shows the closing message over the 16-tile for 1500. On the frame advance reaches
   * step 8, this method hands over to the game instead of drawing.
   */
  public final void drawFinish(Graphics g, long now) {
    TutorialPanel tutorial;
    this.advance(now, 1500);
    if(this.isStep(8)) {
      // Prepares the board for play: moves cleared, input unlocked, counters zeroed and the level
      // set to 4.
      this.game.clearMoves();
      this.game.inputLocked = false;
      this.game.moveCount = 0;
      this.game.scoreCount = 0;
      this.game.restored = true;
      this.game.currentValue = 4;
      this.game.scoreBar.level = this.game.currentValue;
      // With level 4, balls 0 to 3 are marked selected and cleared; the rest keep their flags.
      for(int index = 0; index < this.game.scoreBar.balls.size(); ++index) {
        LegendBall ball = (LegendBall)this.game.scoreBar.balls.elementAt(index);
        if(index < this.game.scoreBar.level) {
          ball.selected = true;
          ball.cleared = true;
        }
      }

      this.game.setState(2);
      // After setState(2), the 4x4 grid gets a 16 at row 3, column 0 before one tile is spawned.
      this.game.grid[3][0] = 16;
      this.game.spawnTile();
      // Drops the effect, font, strings and brick image held by the game's introScreen, then
      // clears the game's reference to it.
      tutorial = this.game.introScreen;
      tutorial.effect = null;
      tutorial.textFont = null;
      tutorial.title = null;
      tutorial.message = null;
      tutorial.brickImage = null;
      this.game.introScreen = null;
      this.game.recordBest = true;
    }
    else {
      this.textFont.drawText(g, this.message, GameBoard.round(this.screenWidth / 2 - this.messageWidth / 2), 25, 20);
      this.game.drawTile(g, this.topY, this.rightX, 16);
    }
  }
}
