/*
 * Keeps the texts, fonts and x positions for a two-column score and moves display.
 */
package unnamed;

/**
 * Stores score/move values and layout metrics for the HUD.
 */
public final class ScoreHud {

  public BitmapFont valueFont;
  public BitmapFont labelFont;
  public int scoreValue;
  public int scoreTextWidth;
  public String scoreLabel;
  public String scoreText;
  public int scoreLabelWidth;
  public String movesLabel;
  public String movesText;
  public int movesLabelWidth;
  public int shownScore;
  public int scoreX;
  public int movesX;
  /**
   * movesTextWidth and moves are not set here and stay 0 until assigned.
   */
  public int movesTextWidth;
  public int moves;

  public ScoreHud(GameBoard board, int screenWidth) {
    super();
    this.scoreLabel = "Score";
    this.movesLabel = "Moves";
    BitmapFont whiteFont = board.whiteText;
    BitmapFont largeFont = board.whiteTextLarge;
    // The label and value fonts are the results of tinted(...) on the board's normal and large
    // white fonts. Both label widths are measured with the untinted normal font.
    this.labelFont = whiteFont.tinted(16777215);
    this.valueFont = largeFont.tinted(16777215);
    this.scoreLabelWidth = whiteFont.getStringWidth(this.scoreLabel);
    this.movesLabelWidth = whiteFont.getStringWidth(this.movesLabel);
    this.shownScore = board.scoreCount;
    // The columns sit at a quarter and three quarters of the screen width. For a 240-pixel screen,
    // scoreX is 60 and movesX is 60 + 120 = 180.
    this.scoreX = screenWidth >> 2;
    this.movesX = this.scoreX + (screenWidth >> 1);
  }
}
