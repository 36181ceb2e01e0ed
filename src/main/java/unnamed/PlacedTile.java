package unnamed;

/**
 * Stores a tile value at a pixel position used by the game board.
 */
public final class PlacedTile {

  public PixelPoint position;
  public int value;
  final GameBoard game;

  public PlacedTile(GameBoard game, PixelPoint position, int value) {
    super();
    this.game = game;
    // Stored by reference; changing the point later moves this tile.
    this.position = position;
    this.value = value;
  }
}
