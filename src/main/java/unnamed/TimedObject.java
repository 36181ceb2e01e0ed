package unnamed;

/**
 * Base class holding an integer set at construction; {@link TutorialPanel} uses it as the screen width.
 */
public class TimedObject {

  protected int screenWidth;

  /**
   * Keeps the value as given, with no check or conversion.
   */
  public TimedObject(int screenWidth) {
    super();
    this.screenWidth = screenWidth;
  }
}
