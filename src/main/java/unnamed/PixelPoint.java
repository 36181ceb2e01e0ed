/*
 * Holds a float pixel position, either given directly or computed from grid indexes as the board
 * offset plus the index times (cellSize + cellGap).
 */
package unnamed;

/**
 * Represents a pixel coordinate and can be converted from grid coordinates.
 */
public final class PixelPoint {

  public float pixelX;
  public float pixelY;

  public PixelPoint(float x, float y) {
    super();
    this.pixelX = x;
    this.pixelY = y;
  }

  public PixelPoint(GameBoard game, int column, int row) {
    super();
    // pixelX is built from boardY and the column, and pixelY from boardX and the row.
    this.pixelX = game.boardY + column * game.cellSize + column * game.cellGap;
    this.pixelY = game.boardX + row * game.cellSize + row * game.cellGap;
  }

  public PixelPoint(GameBoard game, GridCell cell) {
    super();
    // This form builds pixelX from the cell's row and pixelY from its col.
    this.pixelX = game.boardY + cell.row * game.cellSize + cell.row * game.cellGap;
    this.pixelY = game.boardX + cell.col * game.cellSize + cell.col * game.cellGap;
  }
}
