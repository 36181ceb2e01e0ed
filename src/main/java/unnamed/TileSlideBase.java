/*
 * Adds a target point to Sprite and an easing helper. The helper scales a distance by the eased
 * fraction of elapsed time over duration.
 */
package unnamed;

/**
 * Base for animated tile slides: tracks target position and easing.
 */
public class TileSlideBase extends Sprite {

  protected PixelPoint target;

  public TileSlideBase(GameBoard board, long now, PixelPoint from, PixelPoint to, float opacity, int spriteType) {
    super(board, now, from, opacity, spriteType);
    this.target = to;
  }

  protected final float easedDistance(long now, float distance, float duration) {
    // The division is done in float. For example, 40 elapsed out of 160 gives a progress of 0.25.
    float progress = (now - super.startTime) / duration;
    return distance * Easing.passThroughFloat(progress);
  }
}
