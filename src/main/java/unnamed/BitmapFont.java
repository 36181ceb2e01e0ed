/*
 * Draws text from a one-row strip image of glyphs, cutting each glyph out with a clip. Glyph
 * widths come either from a packed string unpacked by charsToBytes or, when that is null, from a
 * fixed spacing. glyphX holds each glyph's left edge in the strip. glyphIndex maps a character
 * code to its slot, and both width measurement and drawText go through it, so both treat each
 * character the same way.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font with per-glyph widths. Supports ASCII (32-126) plus the Polish letters used by the game.
 */
public final class BitmapFont {
  private final Image image;
  private final int[] glyphWidths;
  private final int spacing;
  public final int glyphHeight;
  private int[] glyphX;
  private int clipX;
  private int clipY;
  private int clipWidth;
  private int clipHeight;

  /**
   * With no widths, the strip is read as fixed-width: image width / spacing slots, each spacing
   * wide. For example, a 672-pixel strip with spacing 6 gives 112 slots.
   */
  private BitmapFont(Image image, int[] widths, int spacing) {
    this.image = image;
    if (widths != null) {
      this.glyphWidths = widths;
    } else {
      this.glyphWidths = new int[image.getWidth() / spacing];
      for (int i = 0; i < this.glyphWidths.length; i++) {
        this.glyphWidths[i] = spacing;
      }
    }
    this.spacing = spacing;
    this.glyphHeight = image.getHeight();
    this.glyphX = new int[this.glyphWidths.length];
    this.glyphX[0] = 0;
    // glyphX is a running sum of widths: widths 3, 5, 4 give left edges 0, 3, 8.
    for (int i = 0; i < this.glyphWidths.length - 1; i++) {
      this.glyphX[i + 1] = this.glyphX[i] + this.glyphWidths[i];
    }
  }

  /** Unpack each char into two byte values; a last low byte of 0xFF marks an odd count and is dropped. */
  private static int[] charsToBytes(String encoded) {
    if (encoded == null) return null;
    int len = encoded.length();
    // For example, three chars whose last low byte is 0xFF give an array of 5 values rather than
    // 6.
    int[] out = new int[(len << 1) - (((encoded.charAt(len - 1) & 0xff) == 0xff ? 1 : 0))];
    for (int i = 0, j = 0; i < len; i++, j += 2) {
      char c = encoded.charAt(i);
      out[j] = (c >>> 8) & 0xff;
      // The bound skips the low byte of the last char when the length is odd.
      if (j < out.length - 1) {
        out[j + 1] = c & 0xff;
      }
    }
    return out;
  }

  public BitmapFont(Image image, String encodedWidths, int spacing) {
    this(image, charsToBytes(encodedWidths), spacing);
  }

  /**
   * Returns a new font over the image GameMidlet.tintImage makes from the color's HSV parts; the
   * width array and spacing are shared with this font.
   */
  public final BitmapFont tinted(int color) {
    int[] hsv = GameMidlet.argbToHsv(color);
    return new BitmapFont(GameMidlet.tintImage(image, hsv[0], hsv[1], hsv[2]), glyphWidths, spacing);
  }

  /**
   * A space (-1) advances by spacing, a known glyph by its own width, and an unknown char
   * (MIN_VALUE) by 0, so measuring matches what drawText skips.
   */
  public final int getCharWidth(int ch) {
    int idx = glyphIndex(ch);
    if (idx == -1) return spacing;
    if (idx >= 0 && idx < 112) {
      return glyphWidths[idx];
    }
    return 0;
  }

  /**
   * str must be non-null. drawText uses this sum to shift centered and right-aligned text.
   */
  public final int getStringWidth(String str) {
    int total = 0;
    int len = str.length();
    for (int i = 0; i < len; i++) {
      total += getCharWidth(str.charAt(i));
    }
    return total;
  }

  /** Map a char code to a glyph slot: -1 for a space, MIN_VALUE for an unknown char. */
  private static int glyphIndex(int ch) {
    int idx;
    // Codes below 127 are offset from '!' (33): space gives -1, '!' gives 0 and '~' gives 93;
    // control codes fall below -1 and are rejected.
    if (ch < 127) {
      idx = ch - 33;
      if (idx >= -1 && idx < 112) return idx;
      return Integer.MIN_VALUE;
    }
    // The extra codes fill slots 94 to 111, after the ASCII slots.
    switch (ch) {
      case 380: return 102;
      case 379: return 111;
      case 378: return 101;
      case 377: return 110;
      case 347: return 100;
      case 346: return 109;
      case 324: return 98;
      case 323: return 107;
      case 322: return 97;
      case 321: return 106;
      case 280: return 105;
      case 281: return 96;
      case 243: return 99;
      case 263: return 95;
      case 262: return 104;
      case 261: return 94;
      case 260: return 103;
      case 211: return 108;
    }
    return Integer.MIN_VALUE;
  }

  /** Draw `text` at (x, y) using clipRect+drawImage glyph loop. Alignment: 1=right, 2=center, otherwise left. */
  public final void drawText(Graphics g, String text, int x, int y, int align) {
    if (text == null || text.length() == 0) return;
    int len = text.length();
    // The caller's clip is saved because each glyph narrows it; it is restored after every glyph.
    clipX = g.getClipX();
    clipY = g.getClipY();
    clipWidth = g.getClipWidth();
    clipHeight = g.getClipHeight();
    // lead shifts the whole run left, by the full width for right alignment or half of it for
    // center. For example, a width of 50 centered at x=120 starts at 95.
    int lead = 0;
    if (align == 2) {
      lead = -(getStringWidth(text) >> 1);
    } else if (align == 1) {
      lead = -getStringWidth(text);
    }
    for (int i = 0; i < len; i++) {
      int idx = glyphIndex(text.charAt(i));
      // Unknown chars (MIN_VALUE) are skipped without advancing x.
      if (idx >= -1) {
        if (idx == -1) {
          x += spacing;
        } else {
          // Clips to the glyph's cell, then draws the whole strip shifted left by glyphX[idx], so
          // only that glyph lands inside the clip.
          g.clipRect(x + lead, y, glyphWidths[idx], glyphHeight);
          g.drawImage(image, (x + lead) - glyphX[idx], y, Graphics.TOP | Graphics.LEFT);
          x += glyphWidths[idx];
          g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
      }
    }
  }
}
