package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A rectangle of the 240x320 view that draws itself on the view's frames and takes the events the
 * midlet hands it. It keeps its own clock, which stops while the screen is paused.
 */
public abstract class GameScreen {

  /** The data of the redraw event the view queues. */
  public static final Object resumeToken = new Object();

  public final GameView view;
  public Graphics graphics;
  public int x;
  public int y;
  public int width;
  public int height;
  public int screenWidth = 240;
  public int screenHeight = 320;
  /** Paint the whole screen this frame. */
  public boolean visible;
  /** Set by the view when an overlay has left the screen. */
  public boolean overlayed;
  /** False while paused. */
  public boolean active = true;
  public boolean inputLocked;
  /** A new object asks for a full redraw. */
  public volatile Object redrawToken = new Object();
  /** The time of the frame being drawn, on the screen's clock. */
  public long now;

  private Object drawnToken;
  private long pausedAt;
  private long pausedTotal;
  private int savedTranslateX;
  private int savedTranslateY;
  private int[] savedClip = new int[4];

  public GameScreen(GameView view, int width, int height) {
    this(view, 0, 0, width, height);
  }

  public GameScreen(GameView view, int x, int y, int width, int height) {
    this.view = view;
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }

  /**
   * Draws one frame at the given play time.
   */
  public final void draw(long time, Graphics g) {
    graphics = g;
    now = scaleTime(time);
    Object token = redrawToken;
    // The token is read once. A change made during paint is seen on the next frame.
    if (token != drawnToken || overlayed) {
      drawnToken = token;
      overlayed = false;
      visible = true;
    }
    // visible stays true for as long as paint asks for whole frames.
    if (!paint()) {
      visible = false;
    }
  }

  /**
   * The frame hook; returns true while the screen needs whole frames.
   */
  public abstract boolean paint();

  /**
   * Translates to the screen's corner and clips to it, until endFrame.
   */
  public final void beginFrame() {
    savedTranslateX = graphics.getTranslateX();
    savedTranslateY = graphics.getTranslateY();
    savedClip[0] = graphics.getClipX();
    savedClip[1] = graphics.getClipY();
    savedClip[2] = graphics.getClipWidth();
    savedClip[3] = graphics.getClipHeight();
    graphics.translate(x, y);
    // clipRect intersects the caller's clip, so the screen never draws beyond it.
    graphics.clipRect(0, 0, width, height);
  }

  public final void endFrame() {
    // translate is relative, so the difference brings the origin back to the saved one.
    graphics.translate(savedTranslateX - graphics.getTranslateX(), savedTranslateY - graphics.getTranslateY());
    graphics.setClip(savedClip[0], savedClip[1], savedClip[2], savedClip[3]);
  }

  public final void resetClip() {
    // setClip replaces the clip relative to the current translation. Inside beginFrame it covers
    // the whole screen and drops the caller's clip.
    graphics.setClip(0, 0, width, height);
  }

  public boolean handleKey(int type, int keyCode) {
    return false;
  }

  /** The option of the shown dialog was chosen. */
  public void handleCommand(Object data) {
  }

  /** A command of the text box. */
  public void onCommand(Command command) {
  }

  /** The outcome of an order. */
  public void onDialogResult(boolean success) {
  }

  public final void pause() {
    // A repeated pause is ignored, so pausedAt keeps the first moment.
    if (active) {
      pausedAt = view.midlet.elapsedPlayMillis();
      active = false;
    }
  }

  public final void resume() {
    if (!active) {
      // Each pause adds its length to the total.
      pausedTotal += view.midlet.elapsedPlayMillis() - pausedAt;
      active = true;
    }
  }

  public final boolean isPaused() {
    return !active;
  }

  /**
   * Play time less the time spent paused.
   */
  public final long scaleTime(long time) {
    // Paused at 5000 for 2000 ms, a later time of 9000 reads 7000. While paused, time stays frozen
    // at pausedAt.
    return (active ? time : pausedAt) - pausedTotal;
  }

  public void release() {
    graphics = null;
  }
}
