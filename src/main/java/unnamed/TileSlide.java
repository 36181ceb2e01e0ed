package unnamed;

/**
 * An animation sprite that slides a tile from a source position to a target.
 * Uses easing and, if requested, notifies the game board when the move finishes.
 */
public final class TileSlide extends TileSlideBase {

  private float distanceY;
  private float distanceX;
  private int duration;
  private int direction;
  private int directionX;
  private boolean yDone;
  private boolean xDone;
  private boolean notifyOnEnd;
  private final GameBoard board;

  public TileSlide(GameBoard board, long now, PixelPoint from, PixelPoint to, float opacity, int spriteType, boolean notifyOnEnd) {
    super(board, now, from, to, opacity, spriteType);
    this.board = board;
    this.notifyOnEnd = notifyOnEnd;

    // direction signs the pixelY axis when the Y values differ, else pixelX, and is 0 for identical
    // points; directionX signs the pixelX axis.
    if(from.pixelY == to.pixelY) {
      if(from.pixelX != to.pixelX) {
        this.direction = from.pixelX > to.pixelX ? -1 : 1;
      }
      else {
        this.direction = 0;
      }
    }
    else {
      this.direction = from.pixelY > to.pixelY ? -1 : 1;
    }
    this.directionX = from.pixelX > to.pixelX ? -1 : 1;

    // Multiplying by direction keeps the absolute value, except that direction 0 zeroes both
    // distances and so the duration.
    this.distanceY = Math.abs(this.direction * from.pixelY - this.direction * to.pixelY);
    this.distanceX = Math.abs(this.direction * from.pixelX - this.direction * to.pixelX);
    this.xDone = false;
    this.yDone = false;
    // 200 ms per cell pitch per axis, each term truncated separately: cellSize 40, cellGap 5 and
    // 90 px give 400 ms.
    this.duration = (int)(this.distanceY / (this.board.cellSize + this.board.cellGap) * 200.0f) + (int)(this.distanceX / (this.board.cellSize + this.board.cellGap) * 200.0f);
  }

  public final float getX(long now) {
    float remaining;
    if(now - super.startTime < this.duration) {
      remaining = this.distanceY - this.easedDistance(now, this.distanceY, this.duration);
      return super.target.pixelY - this.direction * remaining;
    }

    this.xDone = true;
    return super.target.pixelY;
  }

  public final float getY(long now) {
    float remaining;
    if(now - super.startTime < this.duration) {
      remaining = this.distanceX - this.easedDistance(now, this.distanceX, this.duration);
      return super.target.pixelX - this.directionX * remaining;
    }

    this.yDone = true;
    return super.target.pixelX;
  }

  /**
   * The sprite ends only once both getX and getY have been called past the duration.
   */
  public final float getOpacity(long now) {
    if(this.xDone && this.yDone) {
      super.alive = false;
      if(this.notifyOnEnd) {
        this.board.addPlacedTile(super.target, super.spriteType);
      }
    }

    return super.opacity;
  }
}
