package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The midlet's content side: its images and fonts, the scroll indicator, and orders sent by SMS.
 */
public abstract class ContentSmsMidlet extends MIDlet {

	/** The order numbers are written as (N - keyOffset) / keyDivisor. */
	public static int keyOffset = 0;
	public static int keyDivisor = 1;

	public GameView view;
	public BitmapFont introBanner;
	public BitmapFont outroBanner;
	/** Ends the text of every order SMS. */
	public String partnerPrefix = "";

	private final long startMillis = System.currentTimeMillis();

	// the order being sent: wait text, number, SMS text and retry question
	private String[] order;
	private Dialog orderDialog;

	public static Image loadImageOrNull(String name) {
		try {
			return Image.createImage("/" + name + ".png");
		} catch (IOException e) {
			return null;
		}
	}

	public static Image loadImage(String name) {
		Image image = loadImageOrNull(name);
		if (image == null)
			throw new IllegalArgumentException("no image /" + name + ".png");
		return image;
	}

	/**
	 * Cuts a frame image four borders wide into nine parts, row by row: border-sized corners and
	 * edges and centre two borders long.
	 */
	public static Image[] splitNineSlice(Image image) {
		// Rows use the same starts and sizes as columns, so the image must be at least four
		// borders high as well. A 48-pixel frame gives border 12: parts start at 0, 12 and 36 and
		// are 12, 24 and 12 long.
		int border = image.getWidth() >> 2;
		int[] start = {0, border, 3 * border};
		int[] size = {border, border << 1, border};
		Image[] parts = new Image[9];
		for (int row = 0; row < 3; row++) {
			for (int col = 0; col < 3; col++) {
				// Index row * 3 + col: 0..2 is the top row and 4 is the centre.
				parts[row * 3 + col] = Image.createImage(image, start[col], start[row], size[col], size[row], 0);
			}
		}
		return parts;
	}

	/**
	 * Two scan lines of the scroll indicator, track and thumb, each running from the edge colour
	 * at its first pixel to its own colour at its last.
	 */
	public static int[][] createGradientBuffers(int width, int edgeColor, int trackColor, int thumbColor) {
		int[] colors = {trackColor, thumbColor};
		int[][] buffers = new int[2][width];
		for (int k = 0; k < 2; k++) {
			for (int i = 0; i < width; i++) {
				int color = 0;
				for (int shift = 0; shift < 32; shift += 8) {
					// The unsigned shift keeps the alpha byte from going negative, so each of the
					// four channels is interpolated on its own.
					int from = edgeColor >>> shift & 0xff;
					int to = colors[k] >>> shift & 0xff;
					// A one-pixel buffer would divide by zero, so it takes its own colour. For
					// width 5, from 0 and to 200, pixel 2 is 100.
					int part = width == 1 ? to : from + (to - from) * i / (width - 1);
					color |= part << shift;
				}
				buffers[k][i] = color;
			}
		}
		return buffers;
	}

	/**
	 * Draws the scroll indicator of a view of viewHeight over contentHeight scrolled by offset: the
	 * track on every trackStep-th line and the thumb, sized by the visible share but at least
	 * minThumb long.
	 */
	public static void drawTiledPanel(Graphics g, int contentHeight, int viewHeight, int offset, int x, int y,
			int minThumb, int width, int[][] buffers, int trackStep) {
		for (int line = 0; line < viewHeight; line += trackStep)
			Sprite.drawPixels(g, buffers[0], 0, width, x, y + line, width, 1, true);
		// For view 200 and content 800 the thumb is 50, unless minThumb is larger.
		int thumb = Math.max(minThumb, viewHeight * viewHeight / contentHeight);
		// This divides by contentHeight - viewHeight, so content no taller than the view throws
		// ArithmeticException. For view 200, content 800 and offset 300, top is 150 * 300 / 600 =
		// 75. At the full offset of 600 the thumb ends at 200.
		int top = (viewHeight - thumb) * offset / (contentHeight - viewHeight);
		for (int line = 0; line < thumb; line++)
			Sprite.drawPixels(g, buffers[1], 0, width, x, y + top + line, width, 1, true);
	}

	/** Nine digits, or +48 and nine digits. */
	public static boolean isPhoneNumber(String text) {
		// Only +48 is skipped. Any other prefix fails the count of nine.
		int start = text.startsWith("+48") ? 3 : 0;
		if (text.length() - start != 9)
			return false;
		for (int i = start; i < text.length(); i++) {
			if (!Character.isDigit(text.charAt(i)))
				return false;
		}
		return true;
	}

	public int elapsedPlayMillis() {
		// The int wraps after about 24.8 days of play.
		return (int) (System.currentTimeMillis() - startMillis);
	}

	public void setScreenState(int request) {
		updateState(prepareScreenSwitch(request));
	}

	protected abstract int prepareScreenSwitch(int request);

	protected abstract void updateState(int id);

	/** Asks for the phone number of a gift. */
	public void showTextBox() {
		view.showTextBox("Podaj numer telefonu", "", 12, TextField.PHONENUMBER, true, "OK", "Cancel");
	}

	/**
	 * Sends smsText to number while waitText is shown. A failed send asks retryQuestion: Yes sends
	 * again, No gives up. The outcome goes to the current screen's onDialogResult.
	 */
	public void showOrderDialog(String waitText, String number, String smsText, String retryQuestion) {
		// The order is kept in a field so that Yes can resend the same number and text.
		order = new String[] {waitText, number, smsText, retryQuestion};
		sendOrder();
	}

	private void sendOrder() {
		// The wait dialog is shown before the thread starts, so it is up while the send blocks.
		view.setEffect(Dialog.createSimple(view, order[0]));
		// The send runs on its own thread because it can block, and the caller must not wait for
		// it.
		new Thread() {
			public void run() {
				try {
					MessageConnection connection = (MessageConnection) Connector.open("sms://" + order[1]);
					try {
						TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
						message.setPayloadText(order[2]);
						connection.send(message);
					} finally {
						// The connection is closed whether the send returns or throws.
						connection.close();
					}
				} catch (Exception e) {
					// Any exception, from open or from send, asks the retry question. orderDialog
					// is set before the dialog is shown so that handleOrderOption recognises it.
					orderDialog = Dialog.createMessage(view, order[3], Dialog.yesNoOptions, 0);
					view.setEffect(orderDialog);
					return;
				}
				// This is reached only when send returned.
				finishOrder(true);
			}
		}.start();
	}

	/**
	 * Takes the option event of the order's own dialog; false when the shown dialog is another.
	 */
	boolean handleOrderOption() {
		Dialog dialog = orderDialog;
		// An option event belongs to the order only while the order's own dialog is still the one
		// shown.
		if (dialog == null || view.currentEffect != dialog)
			return false;
		// The field is cleared before resending, so a second option event from the same dialog is
		// not taken twice.
		orderDialog = null;
		if (dialog.getSelectedIndex() == 0)
			sendOrder();
		else
			finishOrder(false);
		return true;
	}

	private void finishOrder(boolean success) {
		// The effect is cleared before the screen hears the outcome, so a dialog set in
		// onDialogResult stays shown.
		view.setEffect(null);
		view.currentScreen.onDialogResult(success);
	}
}
