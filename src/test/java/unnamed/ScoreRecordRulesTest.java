package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class ScoreRecordRulesTest {

  @Test
  public void highScoresInsertInOrderThenRenameAndIgnoreALowScore() {
    GameBoard board = Emulator.board(Emulator.start(), new int[4][4]);
    board.highScores = new int[] {10, 20, 30, 40, 50};
    board.highScoreNames = new String[] {"a", "b", "c", "d", "e"};
    board.scoreCount = 35;
    board.playerName = "x";
    board.insertMode = true;
    board.saveHighScore();
    assertArrayEquals(new int[] {20, 30, 35, 40, 50}, board.highScores);
    assertArrayEquals(new String[] {"b", "c", "x", "d", "e"}, board.highScoreNames);

    board.playerName = "y";
    board.saveHighScore(); // insert mode is over: renames the entry
    assertArrayEquals(new int[] {20, 30, 35, 40, 50}, board.highScores);
    assertEquals("y", board.highScoreNames[2]);

    board.scoreCount = 5;
    board.insertMode = true;
    board.saveHighScore();
    assertArrayEquals(new int[] {20, 30, 35, 40, 50}, board.highScores);
  }

  @Test
  public void recordsKeepStringsAndByteCounts() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    GameMidlet.writeString(out, null);
    GameMidlet.writeString(out, "");
    GameMidlet.writeString(out, "Żaneta");
    GameMidlet.writeLong(out, 0x123456, 3);
    GameMidlet.writeLong(out, 25000, 4);
    assertEquals(1 + 1 + 13 + 3 + 4, out.size());

    ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
    assertSame("", GameMidlet.readString(in));
    assertSame("", GameMidlet.readString(in));
    assertEquals("Żaneta", GameMidlet.readString(in));
    assertEquals(0x123456, GameMidlet.readLong(in, 3));
    assertEquals(25000, GameMidlet.readLong(in, 4));
  }
}
