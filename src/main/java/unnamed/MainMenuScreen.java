/*
 * Shows the main menu as five stacked image buttons with centered labels over a background image.
 * The constructor loads the images and fonts and computes the layout from the button image size;
 * paint redraws the whole menu each frame, using a second image and font for the selected item.
 * Confirming any item, directly or through a dialog of kind 0, sets screen state 101 regardless of
 * which item is selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import pl.calmetix.dwojki.DwojkiGame;

public final class MainMenuScreen extends MenuScreen {

	////////////////////////////////
	//////     MEMBER VARS    //////
	////////////////////////////////

	// objects
	private DwojkiGame game;

	public MainMenuScreen(DwojkiGame game) {
		// Five ids, one per label set up below.
		super(game.view, new int[] { 0, 1, 2, 3, 4 });
		{
			this.game = game;

			// load images
			normalButton = DwojkiGame.loadImage("mmbuttondeselected");
			background = DwojkiGame.loadImage("backgroundmainmenu");
			selectedButton = DwojkiGame.loadImage("mmbuttonselected");
			// initialize sizes
			buttonHeight = normalButton.getHeight();
			buttonWidth = normalButton.getWidth();
			
			
			// Centers the button on a 240-pixel width: a 180-wide button gives (240 - 180) / 2 =
			// 30.
			buttonX = 240 - buttonWidth >> 1;
			menuX = buttonX;
			itemWidth = buttonWidth;
			// With buttonX 30 the menu is 175 high; wider buttons shrink it.
			menuHeight = 175 - (buttonX - 30);
			// setup menu items
			String playText = "" + "Play";
			String[] menuItems = { playText, "Info", "Send The Game", "Other Games", "Exit" };
			this.menuItems = menuItems;

			itemCount = menuItems.length;

			// Integer division; a 175-high menu with five items gives 35 pixels per row.
			rowSpacing = menuHeight / itemCount;

			// load fonts
			selectedFont = this.game.smallFont.tinted(16777215);
			normalFont = this.game.smallFont.tinted(15885652);

			fontHeight = normalFont.glyphHeight;
		}
	}

	private String[] menuItems;
	private int itemCount;
	private Image background;
	private int rowSpacing;
	private BitmapFont normalFont;
	private int itemWidth;
	private int buttonHeight;
	private int buttonWidth;
	private int menuX;
	private int menuHeight;
	private int buttonX;
	private BitmapFont selectedFont;
	private Image normalButton;
	private int fontHeight;
	private Image selectedButton;

	////////////////////////////////
	//////        INPUT       //////
	////////////////////////////////

	// user confirmed the current item in the menu
	public final void selectItem() {
		// Ignores the selected index; every item leads to the same state.
		game.setScreenState(101);
	}

	////////////////////////////////
	////////////////////////////////
	//////      RESIZE        //////
	////////////////////////////////
	////////////////////////////////

	public final void refresh() {
		super.refresh();
	}

	////////////////////////////////
	//////     INPUT DIALOG   //////
	////////////////////////////////

	public final void handleCommand(Object data) {
		if (dialog != null) {
			final Dialog currDialog = dialog;
			// determine action of command
			short kind = (short) currDialog.kind;
			// The return value is discarded.
			currDialog.getSelectedIndex();
			Dialog nextScreen;
			// handle input command
			switch (kind) {
				// Kind 0 confirms the item, then closes the dialog and removes any view effect.
				case 0:
					nextScreen = null;
					selectItem();
					break;
				default:
					super.handleCommand(data);
					// Other kinds go to the base class and keep the dialog open.
					nextScreen = GameView.EMPTY_EFFECT;
					break;
			}

			if (nextScreen == null) {
				dialog = null;
				if (view.hasEffect()) {
					view.setEffect(null);
					return;
				}
			} else if (nextScreen != GameView.EMPTY_EFFECT && nextScreen == null) {
				dialog = null;
			}
		}
	}

	////////////////////////////////
	//////     MENU UPDATE    //////
	////////////////////////////////

	public final Dialog getNextScreen() {
		return super.getNextScreen();
	}

	////////////////////////////////
	////////////////////////////////
	//////      RENDERING     //////
	////////////////////////////////
	////////////////////////////////

	public final boolean paint() {
		try {
			super.paint();
			beginFrame();

			// set clip
			if (visible) {
				// When not visible only the button strip starting at y 145 is repainted.
				graphics.clipRect(0, 0, width, height);
			} else {
				graphics.clipRect(menuX, 145, itemWidth, menuHeight);
			}
			// clear
			int color = graphics.getColor();
			graphics.setColor(15952215);
			graphics.fillRect(0, 0, width, height);
			graphics.setColor(color);

			// paint background
			{
				if (background != null)
					graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
			}

			// paint items
			int currentY = 145;
			for (int i = 0; i < itemCount; i++) {
				// if item is current selected
				if (i == selected) {
					// paint glowing background
					if (selectedButton != null)
						graphics.drawImage(selectedButton, buttonX, currentY, Graphics.TOP | Graphics.LEFT);
					// paint text
					int textX = buttonX + (buttonWidth >> 1);
					// Subtraction binds before the shift, so the glyph row is centered in the
					// button height.
					int textY = currentY + (buttonHeight - fontHeight >> 1);
					if (selectedFont != null && menuItems != null) {
						selectedFont.drawText(graphics, menuItems[i], textX, textY, 2);
					}
				}
				// else if item is not selected
				else {
					// paint background
					if (normalButton != null)
						graphics.drawImage(normalButton, buttonX, currentY, Graphics.TOP | Graphics.LEFT);

					// paint text
					int textX = buttonX + (buttonWidth >> 1);
					int textY = currentY + (buttonHeight - fontHeight >> 1);
					// render text
					if (normalFont != null && menuItems != null) {
						normalFont.drawText(graphics, menuItems[i], textX, textY, 2);
					}
				}

				// Rows advance by rowSpacing, not buttonHeight, so spacing depends only on
				// menuHeight.
				currentY += rowSpacing;
			}

			// show rendering
			endFrame();
			return true;
		} catch (Exception e) {

		}
		// Any exception while painting is ignored, endFrame is skipped, and true is still
		// returned.
		return true;
	}

	////////////////////////////////
	////////////////////////////////
	//////     RELEASE        //////
	////////////////////////////////
	////////////////////////////////

	public final void release() {
		// release all images and allocated objects
		background = null;
		normalButton = null;
		selectedButton = null;
		menuItems = null;
		selectedFont = null;
		normalFont = null;
		game = null;
	}
}
