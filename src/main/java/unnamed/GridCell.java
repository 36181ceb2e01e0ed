package unnamed;

/**
 * A cell of the 4x4 board, by row and column.
 */
public final class GridCell {

  public int row;
  public int col;

  /**
   * Any values are kept. Staying on the board is up to the caller.
   */
  public GridCell(int row, int col) {
    super();
    this.row = row;
    this.col = col;
  }
}
