package unnamed;

/**
 * The easing curve of the slide animations.
 */
public final class Easing {

  /**
   * Eases in and out: 0 at 0, 0.5 at 0.5 and 1 at 1.
   */
  public static float passThroughFloat(float progress) {
    // This is 3p² − 2p³. At 0.25 it gives 0.15625.
    return progress * progress * (3.0f - 2.0f * progress);
  }
}
