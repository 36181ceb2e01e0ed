/*
 * A single canvas renders every screen into a fixed 240x320 back buffer and blits it to the
 * display, centered, and rotated when the view is landscape and too small. The constructor starts
 * a worker thread running run(). Other threads reach it through posted fields and a wait/notify
 * handshake: setScreenState posts requestedState and setEffect posts pendingEffect, and each
 * caller blocks until the loop applies the change and notifies. Key and command callbacks only
 * queue events on the midlet, and a held key yields repeat events after an initial delay. When
 * running goes false, because the canvas is hidden or a text box is shown, the loop pauses the
 * current screen and waits on the view's monitor until show or showNotify wakes it.
 */
package unnamed;

import com.nokia.mid.ui.DeviceControl;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The game's central canvas. Owns the back buffer, runs the main loop on a worker thread,
 * tracks the active screen, and renders modal dialogs on top of the current screen.
 */
public final class GameView extends GameCanvas implements Runnable, CommandListener {
  public final GameMidlet midlet;
  public final Display display;
  private int viewWidth;
  private int viewHeight;
  private int screenWidth;
  private int screenHeight;
  /**
   * Gates the inner render loop; hideNotify and showTextBox clear it.
   */
  private volatile boolean running;
  /**
   * While true, keyPressed drops key events and held-key repeating stops.
   */
  public volatile boolean paused;
  public Image buffer;
  /**
   * Transform passed to drawRegion: 0 draws the buffer as is, and 6 rotates it for a landscape
   * view smaller than the buffer.
   */
  public int orientation;
  private Graphics bufferGraphics;
  private int offsetX;
  private int offsetY;
  /**
   * Set by sizeChanged on the UI thread. The loop compares it to lastLandscape by reference, so
   * each new Boolean triggers a relayout.
   */
  private volatile Boolean landscape;
  private Boolean lastLandscape;
  /**
   * Render mode: 0 draws only the dot spinner into the buffer; 1 draws loading, the splash or the
   * active screen.
   */
  private int state;
  /**
   * -1 means no change is pending.
   */
  private volatile int requestedState;
  private final Object stateLock;
  public volatile GameScreen currentScreen;
  long nextFrameTime;
  public Command okCommand;
  public TextBox textBox;
  private static final String[] spinnerFrames = {"-", "\\", "|", "/"};
  private int frameDelay;
  private final int[] colors;
  private int colorIndex;
  private long nextColorTime;
  /**
   * Shading tile shared by all views, built once at the first dialog change.
   */
  private static int[] pattern;
  private static int patternSize;
  private Object renderLock;
  volatile Dialog currentEffect;
  public volatile Dialog pendingEffect;
  boolean needResume;
  public Image effectImage;
  public static final Dialog EMPTY_EFFECT = Dialog.create(null, 0, 0, 0, null, null, 0);
  private Object inputLock;
  /**
   * idleStart is when a key went down (0 when none is held), idleLimit the delay before the next
   * repeat, and keyCode the key to repeat.
   */
  private long idleStart;
  private long idleLimit;
  private int keyCode;

  /**
   * screenWidth and screenHeight are normalized to portrait (width <= height), while the view size
   * keeps the size as reported.
   */
  public GameView(GameMidlet midlet) {
    super(false);
    this.buffer = null;
    this.state = 1;
    this.requestedState = -1;
    this.stateLock = new Object();
    this.frameDelay = 30;
    this.colors = new int[]{0xffffff, 0xfdeae7, 0xfcd4cf, 0xfabfb7, 0xf8a99f, 0xf69487, 0xf57e6f, 0xf36957};
    this.renderLock = new Object();
    this.inputLock = new Object();
    this.idleStart = 0;
    this.setFullScreenMode(true);
    this.screenWidth = this.getWidth();
    this.screenHeight = this.getHeight();
    this.midlet = midlet;
    this.display = Display.getDisplay(this.midlet);
    this.setViewSize(this.screenWidth, this.screenHeight);
    if (this.screenWidth > this.screenHeight) {
      int swap = this.screenWidth;
      this.screenWidth = this.screenHeight;
      this.screenHeight = swap;
      this.landscape = new Boolean(true);
    } else {
      this.landscape = new Boolean(false);
    }
    this.buffer = Image.createImage(240, 320);
    this.bufferGraphics = this.buffer.getGraphics();
    this.bufferGraphics.setClip(0, 0, 240, 320);
    // Starts paused, so keys are ignored until show. running is still false, so the new thread
    // sets up the canvas and then waits.
    this.paused = true;
    new Thread(this).start();
  }

  /**
   * A view at least 240x320, or any portrait view, gets no rotation; a smaller landscape view is
   * rotated. The offsets center the buffer: a 360x640 view gives 60,160, and a rotated 320x240
   * view gives 0,0.
   */
  private void prepareClip(Graphics g) {
    if (240 <= this.viewWidth && 320 <= this.viewHeight) {
      this.orientation = 0;
    } else {
      if (this.viewWidth <= this.viewHeight) {
        this.orientation = 0;
      } else {
        this.orientation = 6;
      }
    }
    this.offsetX = this.viewWidth - 240 >> 1;
    this.offsetY = this.viewHeight - 320 >> 1;
    if (this.orientation != 0) {
      this.offsetX = this.viewWidth - 320 >> 1;
      this.offsetY = this.viewHeight - 240 >> 1;
    }
    // Clears any translation and paints the whole canvas as border before narrowing the clip to
    // the buffer area.
    g.translate(-g.getTranslateX(), -g.getTranslateY());
    g.setClip(0, 0, this.viewWidth, this.viewHeight);
    g.setColor(0xf36957);
    g.fillRect(0, 0, this.viewWidth, this.viewHeight);
    if (this.orientation != 0) {
      g.setClip(this.offsetX, this.offsetY, 320, 240);
    } else {
      g.setClip(this.offsetX, this.offsetY, 240, 320);
    }
  }

  private final void setViewSize(int w, int h) {
    this.viewWidth = w;
    this.viewHeight = h;
  }

  /**
   * Only the startup size or its swap counts; any other size is ignored. The loop thread applies
   * the change.
   */
  public final void sizeChanged(int newW, int newH) {
    boolean swapped = newW == this.screenHeight && newH == this.screenWidth;
    if ((newW == this.screenWidth && newH == this.screenHeight) || swapped) {
      this.landscape = new Boolean(swapped);
    }
  }

  /**
   * Blocks the caller until the loop thread applies the state and notifies stateLock, so it must
   * not be called from the loop thread itself.
   */
  final void setScreenState(int newState) {
    synchronized (this.stateLock) {
      this.requestedState = newState;
      try {
        this.stateLock.wait();
      } catch (InterruptedException ie) {
      }
    }
  }

  /**
   * Wakes the loop thread before posting, because setScreenState returns only after a loop pass
   * handles it. The state is posted twice; each application queues a resume event.
   */
  public final void show() {
    this.display.setCurrent(this);
    this.setFullScreenMode(true);
    this.paused = false;
    this.running = true;
    synchronized (this) {
      this.notifyAll();
    }
    this.setScreenState(this.state);
    this.setScreenState(this.state);
  }

  /**
   * Puts a text box in place of the canvas and stops the loop. okCommand keeps the OK command
   * object, and both commands come back through commandAction.
   */
  public final void showTextBox(String title, String hint, int maxChars, int inputMode, boolean hasCancel, String okLabel, String cancelLabel) {
    this.textBox = new TextBox(title, hint, maxChars, inputMode);
    this.textBox.addCommand(this.okCommand = new Command(okLabel, Command.OK, 0));
    if (hasCancel) {
      this.textBox.addCommand(new Command(cancelLabel, Command.CANCEL, 1));
    }
    this.textBox.setCommandListener(this);
    this.display.setCurrent(this.textBox);
    this.paused = true;
    this.running = false;
  }

  /**
   * Runs on the UI thread and only queues event 16 with the command and its source.
   */
  public final void commandAction(Command cmd, Displayable disp) {
    Object[] event = new Object[]{cmd, disp};
    this.midlet.queueEvent(16, event);
  }

  /**
   * Restarts the loop only if it was stopped, clearing any held-key repeat first.
   */
  public final void showNotify() {
    if (!this.running) {
      this.running = true;
      synchronized (this.inputLock) {
        this.idleStart = 0;
      }
      synchronized (this) {
        this.notifyAll();
      }
    }
  }

  /**
   * Stops the loop and cancels key repeat; the loop thread then pauses the screen.
   */
  public final void hideNotify() {
    this.running = false;
    synchronized (this.inputLock) {
      if (this.idleStart > 0) {
        this.idleStart = 0;
      }
    }
  }

  public final void run() {
    long lastTick = GameMidlet.currentTimeMs();
    try {
      while (true) {
        Graphics canvasG = this.getGraphics();
        this.prepareClip(canvasG);
        while (this.running) {
          long now = GameMidlet.currentTimeMs();
          int delay = this.frameDelay;
          // Caps the frame rate: if less than frameDelay (30 ms) has passed since the last frame,
          // it sleeps for the rest, so 12 ms elapsed sleeps 18 ms. A negative gap skips the sleep.
          if (0 <= now - lastTick && now - lastTick < delay) {
            try {
              Thread.sleep((delay - now) + lastTick);
            } catch (InterruptedException e) {
              // ignore
            }
            now = GameMidlet.currentTimeMs();
            lastTick = now;
            // Rechecks after sleeping, so a hide during the sleep ends the inner loop before
            // anything is drawn.
            if (!this.running) {
              continue;
            }
          } else {
            lastTick = now;
          }
          long animTime = this.midlet.elapsedPlayMillis();
          GameScreen screen = this.currentScreen;
          switch (this.state) {
            case 0: {
              // Eight dots around (120,299) are drawn into the buffer without clearing it.
              // colorIndex steps every 150 ms, rotating the eight colors around the dots.
              if (animTime >= this.nextFrameTime) {
                if (animTime >= this.nextColorTime) {
                  this.nextColorTime = animTime + 150;
                  this.colorIndex++;
                  if (this.colorIndex >= 8) this.colorIndex %= 8;
                }
                Graphics pg = this.bufferGraphics;
                pg.translate(120, 299);
                pg.setColor(this.colors[(this.colorIndex + 1) % 8]);
                pg.fillRoundRect(0, -10, 7, 7, 7, 7);
                pg.setColor(this.colors[(this.colorIndex + 2) % 8]);
                pg.fillRoundRect(7, -7, 7, 7, 7, 7);
                pg.setColor(this.colors[(this.colorIndex + 3) % 8]);
                pg.fillRoundRect(10, 0, 7, 7, 7, 7);
                pg.setColor(this.colors[(this.colorIndex + 4) % 8]);
                pg.fillRoundRect(7, 7, 7, 7, 7, 7);
                pg.setColor(this.colors[(this.colorIndex + 5) % 8]);
                pg.fillRoundRect(0, 10, 7, 7, 7, 7);
                pg.setColor(this.colors[(this.colorIndex + 6) % 8]);
                pg.fillRoundRect(-7, 7, 7, 7, 7, 7);
                pg.setColor(this.colors[(this.colorIndex + 7) % 8]);
                pg.fillRoundRect(-10, 0, 7, 7, 7, 7);
                pg.setColor(this.colors[(this.colorIndex + 8) % 8]);
                pg.fillRoundRect(-7, -7, 7, 7, 7, 7);
                pg.translate(-120, -299);
              }
              break;
            }
            case 1: {
              switch (this.midlet.screenState) {
                // Loading text plus a spinner character picked by loadingStep modulo 4.
                case 1: {
                  Graphics pg = this.bufferGraphics;
                  pg.setColor(0xf36957);
                  pg.fillRect(0, 0, 240, 320);
                  pg.setColor(0xffffff);
                  pg.drawString("Wait , upload", 120, 140, Graphics.BASELINE | Graphics.HCENTER);
                  pg.drawString(spinnerFrames[this.midlet.loadingStep % spinnerFrames.length], 120, 160, Graphics.BASELINE | Graphics.HCENTER);
                  break;
                }
                case 2: {
                  // splash fade in and out
                  GameMidlet md = this.midlet;
                  Graphics pg = this.bufferGraphics;
                  // Frames 0 and 50 clear the buffer to black.
                  if (md.splashFrame == 0 || md.splashFrame == 50) {
                    pg.setColor(0);
                    pg.fillRect(0, 0, 240, 320);
                  }
                  md.splashFrame++;
                  // At frame 50 the thread waiting in finishLoading is released and nothing more
                  // is drawn this frame.
                  if (md.splashFrame >= 50) {
                    synchronized (md.splashImage) {
                      md.splashImage.notifyAll();
                      break;
                    }
                  }
                  // Alpha follows easeCurve mirrored around frame 25: frame 25 reads the first
                  // entry and frames 0 and 50 the last. The entry is scaled by 255/1024 and
                  // shifted into the alpha byte.
                  int alpha = md.easeCurve[(Math.abs(md.splashFrame - 25) * (md.easeCurve.length - 1)) / 25] * 255 / 1024;
                  alpha <<= 24;
                  // The shade buffer is refilled only when alpha changes.
                  if (alpha != md.splashShade[0]) {
                    for (int i = 0; i < md.splashShade.length; i++) {
                      md.splashShade[i] = alpha;
                    }
                  }
                  pg.drawImage(md.splashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                  // Tiles the shade buffer over the 240x320 area, one splash tile at a time.
                  int px = 0;
                  while (px < 240) {
                    for (int py = 0; py < 320; py += md.splashTileHeight) {
                      Sprite.drawPixels(pg, md.splashShade, 0, md.splashTileWidth, px, py, md.splashTileWidth, md.splashTileHeight, true);
                    }
                    px += md.splashTileWidth;
                  }
                  break;
                }
                default: {
                  // A dialog, if one is shown, is drawn in place of the screen.
                  if (this.currentEffect != null) {
                    this.currentEffect.draw(animTime, this.bufferGraphics);
                  } else {
                    if (screen != null) {
                      screen.draw(animTime, this.bufferGraphics);
                    }
                  }
                }
              }
              break;
            }
            default:
          }
          // Blits the buffer with the chosen rotation at the centering offsets, then flushes it.
          canvasG.drawRegion(this.buffer, 0, 0, 240, 320, this.orientation, this.offsetX, this.offsetY, Graphics.TOP | Graphics.LEFT);
          this.flushGraphics();
          try {
            // Turns the backlight on each frame; catching Throwable lets devices without this
            // Nokia API carry on.
            DeviceControl.setLights(0, 100);
          } catch (Throwable t) {
            // ignore
          }
          // Held-key repeat is checked without the lock first, then again under it. The first
          // repeat comes after 750 ms and later ones every 90 ms, each queued as key event type 2.
          // Repeating stops if the view is paused or hidden.
          if (this.idleStart > 0 && now - this.idleStart >= this.idleLimit) {
            synchronized (this.inputLock) {
              if (this.idleStart > 0 && now - this.idleStart >= this.idleLimit) {
                if (this.paused || !this.isShown()) {
                  this.idleStart = 0;
                } else {
                  this.midlet.queueKeyEvent(2, this.keyCode);
                  this.idleStart = now;
                  this.idleLimit = 90;
                }
              }
            }
          }
          // Applies a state posted by setScreenState and wakes its caller; any state other than 0
          // also queues a resume event (17).
          if (this.requestedState != -1) {
            synchronized (this.stateLock) {
              if (this.requestedState != -1) {
                this.state = this.requestedState;
                this.requestedState = -1;
                if (this.state != 0) {
                  this.midlet.queueEvent(17, GameScreen.resumeToken);
                }
                this.stateLock.notifyAll();
              }
            }
          }
          // Applies a dialog posted by setEffect. On first showing, a running screen is paused and
          // needResume records it; switching dialogs redraws the screen beneath; removing the
          // dialog resumes the screen if needResume is set.
          if (this.currentEffect != this.pendingEffect) {
            synchronized (this.renderLock) {
              if (this.currentEffect != this.pendingEffect) {
                if (screen != null) {
                  if (this.pendingEffect == null) {
                    screen.overlayed = true;
                    if (this.needResume) {
                      screen.resume();
                    }
                  } else {
                    if (this.currentEffect != null) {
                      screen.overlayed = true;
                      screen.draw(this.midlet.elapsedPlayMillis(), this.bufferGraphics);
                    } else {
                      this.needResume = !screen.isPaused();
                      if (this.needResume) {
                        screen.pause();
                      }
                    }
                  }
                }
                Graphics pg = this.bufferGraphics;
                // The tile side is 12.5% of the shorter buffer side, raised to a multiple of 3:
                // 125*240/1000 = 30, which already divides by 3. Every third diagonal pixel is
                // opaque black, and the multiple of 3 keeps the diagonals continuous across tile
                // edges.
                if (pattern == null) {
                  patternSize = (125 * Math.min(240, 320)) / 1000;
                  while (patternSize % 3 != 0) patternSize++;
                  pattern = new int[patternSize * patternSize];
                  int idx = 0;
                  for (int y = 0; y < patternSize; y++) {
                    for (int x = 0; x < patternSize; x++) {
                      pattern[idx++] = ((x + y) % 3 == 0) ? 0xff000000 : 0;
                    }
                  }
                }
                int pSize = patternSize;
                int px = 0;
                while (px < 240) {
                  for (int py = 0; py < 320; py += pSize) {
                    Sprite.drawPixels(pg, pattern, 0, pSize, px, py, pSize, pSize, true);
                  }
                  px += pSize;
                }
                // A shown dialog is rendered to effectImage, with the previous image passed to
                // renderToImage. On removal the image is dropped and a collection is requested.
                if (this.pendingEffect != null) {
                  this.effectImage = Dialog.renderToImage(this.pendingEffect, this.effectImage);
                } else {
                  this.effectImage = null;
                  System.gc();
                }
                // Publishes the new dialog, queues a resume event if one is shown, and wakes
                // setEffect's caller.
                this.currentEffect = this.pendingEffect;
                if (this.currentEffect != null) {
                  this.midlet.queueEvent(17, GameScreen.resumeToken);
                }
                this.renderLock.notifyAll();
              }
            }
          }
          Boolean newLandscape = this.landscape;
          // lastLandscape starts null, so the first pass always lays out. In landscape the
          // portrait sizes are swapped before prepareClip recomputes rotation and offsets.
          if (this.lastLandscape != newLandscape) {
            this.lastLandscape = newLandscape;
            if (newLandscape.booleanValue()) {
              this.setViewSize(this.screenHeight, this.screenWidth);
            } else {
              this.setViewSize(this.screenWidth, this.screenHeight);
            }
            this.prepareClip(canvasG);
          }
          Thread.yield();
        }
        // running == false: pause current screen and wait
        GameScreen screen = this.currentScreen;
        boolean wasPaused;
        if (screen != null) {
          boolean paused = screen.isPaused();
          wasPaused = paused;
          if (!paused) {
            screen.pause();
            wasPaused = false;
          }
        } else {
          wasPaused = false;
        }
        synchronized (this) {
          try {
            while (!this.running) this.wait();
          } catch (InterruptedException e) {
            // ignore
          }
        }
        GameScreen currentNow = this.currentScreen;
        // Resumes only a screen this code paused that is still current.
        if (!wasPaused && screen != null && screen == currentNow) {
          screen.resume();
        }
        // outer loop: redraw and loop again
      }
    } catch (Exception ex) {
      // Any exception from rendering returns from run and ends the worker thread.
      return;
    }
  }

  /**
   * Posts a dialog, or null to remove the current one, and blocks until the loop thread switches
   * to it; like setScreenState, it must not run on the loop thread.
   */
  public final void setEffect(Dialog effect) {
    synchronized (this.renderLock) {
      this.pendingEffect = effect;
      try {
        this.renderLock.wait();
      } catch (InterruptedException e) {
        // ignore
      }
    }
  }

  public final boolean hasEffect() {
    return this.currentEffect != null;
  }

  /**
   * Ignored while paused or hidden. Only a press with no key already held starts the repeat timer,
   * with a 750 ms first delay.
   */
  public final void keyPressed(int keyCode) {
    if (this.paused || !this.isShown()) return;
    synchronized (this.inputLock) {
      if (this.idleStart == 0) {
        this.idleStart = GameMidlet.currentTimeMs();
        this.idleLimit = 750;
        this.keyCode = keyCode;
      }
    }
    this.midlet.queueKeyEvent(0, keyCode);
  }

  /**
   * Any release stops repeating, even of another key; the release event is queued only while
   * active.
   */
  public final void keyReleased(int keyCode) {
    synchronized (this.inputLock) {
      if (this.idleStart > 0) {
        this.idleStart = 0;
      }
    }
    if (!this.paused && this.isShown()) {
      this.midlet.queueKeyEvent(1, keyCode);
    }
  }

  /**
   * Cancels held-key repeat without queueing an event.
   */
  public final void resetIdle() {
    synchronized (this.inputLock) {
      if (this.idleStart > 0) {
        this.idleStart = 0;
      }
    }
  }
}
