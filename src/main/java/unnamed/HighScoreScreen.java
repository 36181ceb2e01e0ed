/*
 * Lays out and draws a five-row high-score table under a centered title and, in name-entry mode, a
 * prompt and text box between the title and the list. The constructor measures the widest rank,
 * name and score strings once to fix the column positions and the panel size, and paint only reads
 * those cached values plus the shared GameBoard arrays. Rows are drawn from array index 4 down to
 * 0, so index 4 appears as rank 1. In name-entry mode the first row whose score equals scoreCount
 * is drawn in a tinted font, and a score below index 0's is drawn as an extra row beneath the
 * list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.dwojki.DwojkiGame;

public final class HighScoreScreen extends GameScreen {

	////////////////////////////////
	//////     MEMBER VARS    //////
	////////////////////////////////

	private GameBoard scores;
	/**
	 * Chooses the taller layout with prompt, text box, highlighted row and the extra row below the
	 * list.
	 */
	private boolean nameEntry;
	/**
	 * One third of the horizontal padding; spaces the rank, name and score columns.
	 */
	private int columnGap;
	private BitmapFont highlightFont;
	private int titleHeight;
	private String title;
	/**
	 * Panel width plus twice the width of the "dc" image.
	 */
	public int preferredWidth;

	/**
	 * Loaded only in name-entry mode; otherwise it stays null and the text box size stays 0.
	 */
	private Image textBoxImage;

	////////////////////////////////
	//////      CONSTRUCT     //////
	////////////////////////////////

	public HighScoreScreen(GameView view, int x, int y, GameBoard scores, String title, boolean nameEntry) {
		super(view, x, y);
		this.scores = scores;
		this.title = title;

		this.nameEntry = nameEntry;

		// Tinted copy of the small font, used only for the player's own row.
		highlightFont = scores.whiteTextSmall.tinted(16762673);
		if (nameEntry) {
			textBoxImage = DwojkiGame.loadImage("gbuttontextbox");
			textBoxWidth = textBoxImage.getWidth();
			textBoxHeight = textBoxImage.getHeight();
		}

		// find longest name, score and rank
		int greatestNameWidth = 0;
		int greatestScoreWidth = 0;
		int greatestRankWidth = 0;
		// Reads exactly five entries, so highScoreNames and highScores need at least five
		// elements.
		for (int i = 0; i < 5; i++) {
			int rankWidth = scores.whiteTextSmall.getStringWidth(Integer.toString(i + 1));
			greatestRankWidth = rankWidth > greatestRankWidth ? rankWidth : greatestRankWidth;
			int nameWidth = scores.whiteTextSmall.getStringWidth(scores.highScoreNames[i]);
			greatestNameWidth = nameWidth > greatestNameWidth ? nameWidth : greatestNameWidth;
			int scoreWidth = scores.whiteTextSmall.getStringWidth(Integer.toString(scores.highScores[i]));
			greatestScoreWidth = scoreWidth > greatestScoreWidth ? scoreWidth : greatestScoreWidth;
		}

		{
			// calculate width
			int paddingX = (int) ((greatestRankWidth + greatestNameWidth + greatestScoreWidth) * 0.5f);
			columnGap = paddingX / 3;
			width = greatestRankWidth + greatestNameWidth + greatestScoreWidth + paddingX;
			// if still too small use title
			int titleWidth = (int) (scores.whiteTextLarge.getStringWidth(title) * 1.5f);
			width = width < titleWidth ? titleWidth : width;
			// make sure of space for image
			width = width < textBoxWidth ? textBoxWidth : width;
			titleHeight = (int) (scores.whiteTextLarge.glyphHeight * 1.5f);
			// calculate height
			height = (int) (titleHeight + (nameEntry ? 6 : 5) * scores.whiteTextSmall.glyphHeight * 1.2f);
			entryHeight = (int) (textBoxHeight + scores.whiteTextSmall.glyphHeight * 1.5f);
			height += nameEntry ? entryHeight : 0;

			rankX = this.x;
			// Name column starts after the widest rank plus half a gap; with x 0, rank 6 and gap
			// 11 that is 11, and the score column is 11 + 40 + 11 + 5 = 67.
			nameX = rankX + greatestRankWidth + (columnGap >> 1);
			scoreX = nameX + greatestNameWidth + columnGap + (columnGap >> 1);
			// The list starts under the title, and under the prompt and text box block in
			// name-entry mode.
			listY = titleHeight + (nameEntry ? entryHeight : 0);
			Image img = DwojkiGame.loadImage("dc");
			preferredWidth = (width + (img.getWidth() << 1));
			if (nameEntry) {
				// Subtraction binds tighter than the shift, so this is (width - textBoxWidth) / 2,
				// centering the box.
				textBoxX = width - textBoxWidth >> 1;
				// One text row below the title, leaving that row for the prompt.
				textBoxY = (int) (titleHeight + scores.whiteTextSmall.glyphHeight * 1.2f);
			}
		}
	}

	/**
	 * Text box height plus one and a half text rows.
	 */
	private int entryHeight;
	private int rankX;

	////////////////////////////////
	//////       PAINT        //////
	////////////////////////////////

	private int listY;
	private int textBoxX;
	private int textBoxY;
	private int textBoxWidth;
	private int textBoxHeight;
	private int nameX;
	private int scoreX;

	public final boolean paint() {
		if (this.visible) {
			// draw title
			scores.whiteTextLarge.drawText(graphics, title, width - scores.whiteTextLarge.getStringWidth(title) >> 1, 0, Graphics.TOP | Graphics.LEFT);

			// draw entry if relevant
			if (nameEntry) {
				scores.whiteTextSmall.drawText(graphics, "Enter your name :", width - scores.whiteTextSmall.getStringWidth("Enter your name :") >> 1, titleHeight, Graphics.TOP
						| Graphics.LEFT);
				graphics.drawImage(textBoxImage, textBoxX, textBoxY, Graphics.TOP | Graphics.LEFT);
				// Centers the typed name inside the box both horizontally and vertically.
				if (scores.playerName != null && scores.playerName != "")
					scores.whiteTextSmall.drawText(graphics, scores.playerName, textBoxX + (textBoxWidth - scores.whiteTextSmall.getStringWidth(scores.playerName) >> 1), textBoxY + (textBoxHeight
							- scores.whiteTextSmall.glyphHeight >> 1), Graphics.TOP | Graphics.LEFT);
			}

			// draw scores
			boolean checkNewEntry = true;
			for (int i = 0; i < 5; i++) {
				if (nameEntry) {
					// Display row i shows array entry 4 - i, so rank 1 is the last array element.
					int revIndex = 4 - i;
					int score = scores.highScores[revIndex];
					// The player's row is found by score value alone, scanning from rank 1
					// downward.
					if (checkNewEntry && scores.scoreCount == score) {
						checkNewEntry = false;
						// draw the new entry highlighted
						highlightFont.drawText(graphics, Integer.toString(i + 1) + ".", rankX, (int) (listY + i * scores.whiteTextSmall.glyphHeight * 1.2f), Graphics.TOP | Graphics.LEFT);
						highlightFont.drawText(graphics, scores.highScoreNames[revIndex], nameX, (int) (listY + i * scores.whiteTextSmall.glyphHeight * 1.2f), Graphics.TOP | Graphics.LEFT);
						highlightFont.drawText(graphics, Integer.toString(scores.highScores[revIndex]), scoreX, (int) (listY + i * scores.whiteTextSmall.glyphHeight * 1.2f), Graphics.TOP | Graphics.LEFT);
					} else {
						scores.whiteTextSmall.drawText(graphics, Integer.toString(i + 1) + ".", rankX, (int) (listY + i * scores.whiteTextSmall.glyphHeight * 1.2f), Graphics.TOP | Graphics.LEFT);
						scores.whiteTextSmall.drawText(graphics, scores.highScoreNames[revIndex], nameX, (int) (listY + i * scores.whiteTextSmall.glyphHeight * 1.2f), Graphics.TOP | Graphics.LEFT);
						scores.whiteTextSmall.drawText(graphics, Integer.toString(scores.highScores[revIndex]), scoreX, (int) (listY + i * scores.whiteTextSmall.glyphHeight * 1.2f), Graphics.TOP | Graphics.LEFT);
					}
				} else {
					// Without name entry every row uses the plain font and nothing is highlighted.
					scores.whiteTextSmall.drawText(graphics, Integer.toString(i + 1) + ".", rankX, (int) (listY + i * scores.whiteTextSmall.glyphHeight * 1.2f), Graphics.TOP | Graphics.LEFT);
					scores.whiteTextSmall.drawText(graphics, scores.highScoreNames[4 - i], nameX, (int) (listY + i * scores.whiteTextSmall.glyphHeight * 1.2f), Graphics.TOP | Graphics.LEFT);
					scores.whiteTextSmall.drawText(graphics, Integer.toString(scores.highScores[4 - i]), scoreX, (int) (listY + i * scores.whiteTextSmall.glyphHeight * 1.2f), Graphics.TOP | Graphics.LEFT);
				}
			}

			// score didn't make the list: show the player's entry below it
			if (nameEntry && scores.highScores[0] > scores.scoreCount) {
				// Row 5, the sixth text row reserved in the height; it gets no rank number. For
				// example highScores[0] 100 and scoreCount 80 puts 80 here.
				int y = (int) (listY + 5 * scores.whiteTextSmall.glyphHeight * 1.2f);
				highlightFont.drawText(graphics, scores.playerName, nameX, y, Graphics.TOP | Graphics.LEFT);
				highlightFont.drawText(graphics, String.valueOf(scores.scoreCount), scoreX, y, Graphics.TOP | Graphics.LEFT);
			}

		}
		// Reports true whether or not anything was drawn.
		return true;
	}

	////////////////////////////////
	//////        RELEASE     //////
	////////////////////////////////

	public final void release() {
		// Drops this screen's own references after the base class releases its state.
		super.release();
		title = null;
		textBoxImage = null;
		highlightFont = null;
	}
}
