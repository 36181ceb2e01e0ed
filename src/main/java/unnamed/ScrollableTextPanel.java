package unnamed;

import java.util.Vector;

/**
 * A block of text wrapped to a width, at spaces and at line breaks. It is as high as its lines;
 * the screen that holds it scrolls it.
 */
public final class ScrollableTextPanel extends GameScreen {

	/** As BitmapFont.drawText: 1 right, 2 centre, otherwise left of x. */
	public int alignment;

	private BitmapFont font;
	private String[] lines;
	private final int lineHeight;

	public ScrollableTextPanel(GameView view, int x, int y, int width, String text, BitmapFont font)
	{
		super(view, x, y, width, 0);
		this.font = font;
		// There are two pixels between lines.
		lineHeight = font.glyphHeight + 2;

		Vector wrapped = new Vector();
		String line = null;
		int start = 0;
		int length = text.length();

		// With <=, text ending in a space or line break still ends one last, empty word. Empty
		// text gives a single empty line.
		while (start <= length)
		{
			int space = text.indexOf(' ', start);
			int newLine = text.indexOf('\n', start);
			int end = space == -1 ? length : space;

			if (newLine != -1 && newLine < end)
				end = newLine;

			String word = text.substring(start, end);
			String joined = line == null ? word : line + " " + word;

			// A word wider than the width alone still takes its own line, unbroken.
			if (line != null && font.getStringWidth(joined) > width)
			{
				wrapped.addElement(line);
				joined = word;
			}

			line = joined;

			// A line break or the end of the text closes the line even if it has room.
			if (end == newLine || end == length)
			{
				wrapped.addElement(line);
				line = null;
			}

			start = end + 1;
		}

		lines = new String[wrapped.size()];
		wrapped.copyInto(lines);
		// The panel is exactly as high as its lines.
		height = lines.length * lineHeight;
	}

	public final boolean paint()
	{
		if (visible)
		{
			for (int i = 0; i < lines.length; i++)
				font.drawText(graphics, lines[i], x, y + i * lineHeight, alignment);
		}

		return false;
	}

	public final void release()
	{
		super.release();
		lines = null;
		font = null;
	}
}
