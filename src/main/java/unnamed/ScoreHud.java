package unnamed;

/**
 * Stores score/move values and layout metrics for the HUD.
 */
public final class ScoreHud {

  public BitmapFont labelPaint;
  public BitmapFont valuePaint;
  public int scoreValue;
  public int movesValue;
  public String scoreLabel;
  public String scoreText;
  public int scoreLabelWidth;
  public String movesLabel;
  public String movesText;
  public int movesLabelWidth;
  public int maxMoves;
  public int marginX;
  public int width;
  /**
   * valueY and labelY are not set here and stay 0 until assigned.
   */
  public int valueY;
  public int labelY;

  public ScoreHud(GameBoard board, int screenWidth) {
    super();
    this.scoreLabel = "Score";
    this.movesLabel = "Moves";
    BitmapFont whiteFont = board.whiteText;
    BitmapFont fonts = board.fonts;
    this.valuePaint = whiteFont.tinted(16777215);
    this.labelPaint = fonts.tinted(16777215);
    int fontsHeight = fonts.glyphHeight;
    int whiteHeight = whiteFont.glyphHeight;
    this.scoreLabelWidth = whiteFont.getStringWidth(this.scoreLabel);
    this.movesLabelWidth = whiteFont.getStringWidth(this.movesLabel);
    // Copied once at construction; later changes to scoreCount do not update it.
    this.maxMoves = board.scoreCount;
    // Quarter-width margin and three-quarter width: screen 240 gives 60 and 180.
    this.marginX = screenWidth >> 2;
    this.width = this.marginX + (screenWidth >> 1);
  }
}
