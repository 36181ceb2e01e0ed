/*
 * Coordinates two TileMove children that head for one target and adds them to the board's
 * moveAnimations list. While either child is alive, getOpacity keeps this sprite invisible. When
 * both are dead, it adds a SlidingSprite at the target to moveAnimations, marks itself dead and
 * releases the children.
 */
package unnamed;

/**
 * Spawns an animation where two tiles slide into the same target.
 */
public final class TilePairMove extends Sprite {

  private PixelPoint target;
  private TileMove moveA;
  private TileMove moveB;
  private final GameBoard board;

  public TilePairMove(GameBoard board, long now, PixelPoint from, PixelPoint target, float opacity, int spriteType) {
    super(board, now, from, opacity, spriteType);
    this.board = board;
    this.target = target;
    // The TileMove's opacity parameter receives board.cellSize here.
    this.moveA = new TileMove(board, now, from, target, board.cellSize, spriteType);
    this.moveB = new TileMove(board, now, from, target, board.cellSize, spriteType);
    // Only one real move starts from the single source. The second move is created already dead,
    // so finishing depends on the first move alone. This constructor also places the target tile
    // immediately.
    this.moveB.alive = false;
    board.moveAnimations.addElement(this.moveA);
    board.addPlacedTile(target, spriteType);
  }

  public TilePairMove(GameBoard board, long now, PixelPoint target, PixelPoint fromA, PixelPoint fromB, float opacity, int spriteType) {
    super(board, now, target, opacity, spriteType);
    this.board = board;
    this.target = target;
    this.moveA = new TileMove(board, now, fromA, target, board.cellSize, spriteType);
    this.moveB = new TileMove(board, now, fromB, target, board.cellSize, spriteType);
    // Both moves are registered, so getOpacity waits for both to land.
    board.moveAnimations.addElement(this.moveA);
    board.moveAnimations.addElement(this.moveB);
  }

  public final float getOpacity(long now) {
    if((this.moveA.alive) || (this.moveB.alive)) {
      return 0.0f;
    }

    this.board.moveAnimations.addElement(new SlidingSprite(this.board, now, this.target, this.opacity, this.spriteType, true));
    this.alive = false;
    this.moveA = null;
    this.moveB = null;
    return 0.0f;
  }
}
