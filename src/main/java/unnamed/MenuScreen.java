package unnamed;

/**
 * A vertical menu of items: Up and Down move the selection, Fire acts on the selected item.
 */
public abstract class MenuScreen extends GameScreen {

	/** Item ids that the menu handles itself. */
	private static final int OTHER_GAMES = 3;
	private static final int EXIT = 4;

	private final int[] itemIds;
	public int selected;
	public Dialog dialog;

	public MenuScreen(GameView view, int[] itemIds) {
		super(view, 240, 320);
		this.itemIds = itemIds;
	}

	public boolean handleKey(int type, int keyCode) {
		// Releases are ignored. Presses and repeats move the selection.
		if (type == 1) {
			return false;
		}
		switch (keyCode) {
			case -1:
				// Adding the length keeps the index non-negative, so Up from 0 wraps to the last
				// item.
				selected = (selected + itemIds.length - 1) % itemIds.length;
				refresh();
				break;
			case -2:
				selected = (selected + 1) % itemIds.length;
				refresh();
				break;
			case -5:
				// Fire acts only on a press, never on a repeat.
				if (type != 0) {
					break;
				}
				switch (itemIds[selected]) {
					case OTHER_GAMES:
						view.midlet.setScreenState(GameMidlet.CATALOG);
						break;
					case EXIT:
						// destroyApp runs first to stop the event thread before the midlet ends.
						view.midlet.destroyApp(true);
						view.midlet.notifyDestroyed();
						break;
					default:
						selectItem();
				}
				break;
		}
		return false;
	}

	/** Asks for a redraw. */
	public void refresh() {
		redrawToken = new Object();
	}

	public Dialog getNextScreen() {
		return dialog;
	}

	/** Closes the menu's dialog. */
	public void handleCommand(Object data) {
		dialog = null;
		view.setEffect(null);
	}

	public boolean paint() {
		return false;
	}

	public abstract void selectItem();
}
