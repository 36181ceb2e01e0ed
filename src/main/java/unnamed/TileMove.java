/*
 * Slides a tile along the one axis on which its start and end points differ: pixelY if they differ
 * there, otherwise pixelX. The constructor records a unit sign for that axis (the other sign stays
 * 0). It also sets a duration of 80 per cell step of cellSize + cellGap. getY works on the pixelX
 * axis and getX on the pixelY axis. Each returns the target coordinate minus the eased remaining
 * distance. Once the duration has passed, the active getter marks the sprite dead and passes the
 * target and spriteType to the board's addPlacedTile.
 */
package unnamed;

/**
 * Animates a tile moving between two grid points along one axis and notifies the board when it lands.
 */
public final class TileMove extends TileSlideBase {

  private int duration;
  private final GameBoard board;
  private int dx;
  private int dy;
  private float distance;

  public TileMove(GameBoard board, long now, PixelPoint from, PixelPoint to, float opacity, int spriteType) {
    super(board, now, from, to, opacity, spriteType);
    this.board = board;
    if(from.pixelY != to.pixelY) {
      this.dx = 0;
      if(from.pixelY > to.pixelY) {
        this.dy = -1;
        this.duration = this.computeDuration(from.pixelY, to.pixelY);
      }
      else {
        this.dy = 1;
        this.duration = this.computeDuration(to.pixelY, from.pixelY);
      }

      return;
    }

    this.dy = 0;
    if(from.pixelX > to.pixelX) {
      this.dx = -1;
      this.duration = this.computeDuration(from.pixelX, to.pixelX);
      return;
    }

    this.dx = 1;
    this.duration = this.computeDuration(to.pixelX, from.pixelX);
  }

  private int computeDuration(float larger, float smaller) {
    this.distance = larger - smaller;
    // The duration is proportional to distance. For example, with cellSize 50, cellGap 10 and a
    // distance of 120, the tile moves 2 cell steps and the duration is 160.
    return GameBoard.round((larger - smaller) / (this.board.cellSize + this.board.cellGap) * 80.0f);
  }

  public final float getY(long now) {
    float remaining;
    if(this.dx != 0) {
      // The comparison is strict, so at exactly the duration the eased position is still returned;
      // the tile lands on a later call.
      if(now - super.startTime > this.duration) {
        super.alive = false;
        this.board.addPlacedTile(new PixelPoint(super.target.pixelX, super.target.pixelY), super.spriteType);
        return super.target.pixelX;
      }

      remaining = this.distance - this.easedDistance(now, this.distance, this.duration);
      // Subtracting the signed remaining distance from the target makes the tile approach the
      // target from its start side.
      return super.target.pixelX - this.dx * remaining;
    }

    // On the axis that does not move, the start coordinate is returned; it equals the target's
    // coordinate on that axis.
    return super.position.pixelX;
  }

  public final float getX(long now) {
    float remaining;
    if(this.dy != 0) {
      if(now - super.startTime > this.duration) {
        super.alive = false;
        this.board.addPlacedTile(new PixelPoint(super.target.pixelX, super.target.pixelY), super.spriteType);
        return super.target.pixelY;
      }

      remaining = this.distance - this.easedDistance(now, this.distance, this.duration);
      return super.target.pixelY - this.dy * remaining;
    }

    return super.position.pixelY;
  }
}
