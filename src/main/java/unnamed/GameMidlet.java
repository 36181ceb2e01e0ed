package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The game's midlet: it loads at start, switches screens, keeps the saved records and hands the
 * events of the view to the shown dialog or screen, one at a time on its own thread.
 */
public abstract class GameMidlet extends ContentSmsMidlet implements Runnable {

	/** The screen id of the catalog of other games. */
	public static final int CATALOG = 4;

	/** 1 while loading, 2 during the splash, else the id of the current screen. */
	public int screenState = 1;
	public int loadingStep;
	public Image splashImage;
	public int splashTileWidth;
	public int splashTileHeight;
	public int[] splashShade;
	public int splashFrame;
	/** Eases from 0 at index 0 to 1024 at the end. */
	public int[] easeCurve;

	private final Vector events = new Vector();
	private volatile boolean running;

	protected void startApp() {
		// startApp runs again after a pause. The view and threads are made only once.
		if (view != null)
			return;
		view = new GameView(this);
		view.show();
		// running must be true before the event thread starts, or its loop ends at once.
		running = true;
		new Thread(this).start();
		// Loading runs apart from startApp. loadingStep counts its three stages.
		new Thread() {
			public void run() {
				load();
			}
		}.start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		running = false;
		// This wakes the event thread waiting on an empty queue, so it sees running false and
		// ends.
		synchronized (events) {
			events.notifyAll();
		}
	}

	private void load() {
		introBanner = new BitmapFont(loadImage("introbanner"), null, 7);
		outroBanner = new BitmapFont(loadImage("outrobanner"), null, 8);
		loadingStep++;
		easeCurve = new int[33];
		for (int i = 0; i < easeCurve.length; i++) {
			// t runs from 0 to 1024 over 32 steps.
			int t = (i << 10) / (easeCurve.length - 1);
			// This is 3t² − 2t³ in 1/1024 units. For i = 16, t = 512: (512 * 512 >> 10) = 256, and
			// 256 * 2048 >> 10 = 512.
			easeCurve[i] = (t * t >> 10) * (3072 - 2 * t) >> 10;
		}
		// Dialogs share this same table.
		Dialog.pulseCurve = easeCurve;
		loadingStep++;
		try {
			String[] names = RecordStore.listRecordStores();
			// listRecordStores gives null when there are no stores.
			for (int i = 0; names != null && i < names.length; i++) {
				RecordStore store = RecordStore.openRecordStore(names[i], false);
				byte[] data = store.getRecord(1);
				store.closeRecordStore();
				// Byte 0 is the version that writeRecord wrote, and the rest is the state.
				deserializeState(names[i], data[0], new ByteArrayInputStream(data, 1, data.length - 1));
			}
		} catch (Exception e) {
			// no saved records
		}
		loadingStep++;
		finishLoading();
	}

	protected int prepareScreenSwitch(int request) {
		return request;
	}

	protected Object[] createScreenFor(int id) {
		return new Object[] {new GameCatalogScreen(view), new Integer(id)};
	}

	/**
	 * Makes the screen of the id current and releases the old one once the view has drawn its
	 * last frame with it.
	 */
	protected void updateState(int id) {
		// made[1] becomes screenState and need not equal id.
		Object[] made = createScreenFor(id);
		GameScreen old = view.currentScreen;
		view.currentScreen = (GameScreen) made[0];
		screenState = ((Integer) made[1]).intValue();
		view.setScreenState(1);
		// The old screen is released only after the new one is current.
		if (old != null)
			old.release();
	}

	protected abstract void finishLoading();

	/**
	 * Stores a version byte and the state serialized under tag in the record store of that name.
	 */
	public void writeRecord(String tag) throws Exception {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// Version byte 1 comes first and is also passed to serializeState.
		stream.write(1);
		serializeState(tag, 1, stream);
		byte[] data = stream.toByteArray();
		RecordStore store = RecordStore.openRecordStore(tag, true);
		try {
			// A new store's first added record gets id 1, so later writes overwrite that same
			// record.
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
		} finally {
			store.closeRecordStore();
		}
	}

	protected void serializeState(String tag, int version, ByteArrayOutputStream stream) {
	}

	protected void deserializeState(String tag, int version, ByteArrayInputStream stream) {
	}

	/** A length byte and the characters, two bytes each; null is written as empty. */
	public static void writeString(ByteArrayOutputStream stream, String text) {
		if (text == null)
			text = "";
		// The length takes one byte, so strings must be at most 255 characters to read back.
		stream.write(text.length());
		for (int i = 0; i < text.length(); i++)
			writeLong(stream, text.charAt(i), 2);
	}

	/** An empty string reads back as the literal "". */
	public static String readString(ByteArrayInputStream stream) {
		int length = stream.read();
		if (length == 0)
			return "";
		char[] chars = new char[length];
		for (int i = 0; i < length; i++)
			chars[i] = (char) readLong(stream, 2);
		return new String(chars);
	}

	/** The lowest byteCount bytes of value, big-endian. */
	public static void writeLong(ByteArrayOutputStream stream, long value, int byteCount) {
		// For value 0x1234 and byteCount 2, this writes 0x12 then 0x34. Only the low byte of each
		// shift is kept.
		for (int shift = (byteCount - 1) * 8; shift >= 0; shift -= 8)
			stream.write((int) (value >> shift));
	}

	public static long readLong(ByteArrayInputStream stream, int byteCount) {
		long value = 0;
		for (int i = 0; i < byteCount; i++)
			value = value << 8 | stream.read();
		return value;
	}

	/** type 0 press, 1 release, 2 repeat. */
	public void queueKeyEvent(int type, int keyCode) {
		queueEvent(type, new Integer(keyCode));
	}

	/**
	 * 16: a command of the text box, {Command, Displayable}; 17: redraw; 18: the shown dialog's
	 * option was chosen.
	 */
	public void queueEvent(int type, Object data) {
		synchronized (events) {
			events.addElement(new Object[] {new Integer(type), data});
			events.notifyAll();
		}
	}

	public void run() {
		while (running) {
			Object[] event;
			synchronized (events) {
				// After a wake-up the loop rechecks running and the queue, so a spurious or
				// shutdown wake-up is harmless.
				if (events.isEmpty()) {
					try {
						events.wait();
					} catch (InterruptedException e) {
					}
					continue;
				}
				// Events are taken first in, first out.
				event = (Object[]) events.elementAt(0);
				events.removeElementAt(0);
			}
			// Dispatch runs outside the lock, so the view and handlers can queue events while one
			// is handled.
			try {
				dispatch(((Integer) event[0]).intValue(), event[1]);
			} catch (Exception e) {
				// one failed event does not stop the others
			}
		}
	}

	private void dispatch(int type, Object data) {
		// The screen and effect are read once, so every branch sees the same pair.
		GameScreen screen = view.currentScreen;
		Dialog effect = view.currentEffect;
		switch (type) {
			case 16:
				screen.onCommand((Command) ((Object[]) data)[0]);
				break;
			case 17:
				if (effect != null)
					effect.redrawToken = new Object();
				else if (screen != null)
					screen.redrawToken = new Object();
				break;
			case 18:
				// An option event goes to the order first and reaches the screen only when it is
				// not the order's dialog.
				if (!handleOrderOption())
					screen.handleCommand(data);
				break;
			default:
				int keyCode = ((Integer) data).intValue();
				// While a dialog is shown, keys go to it and never to the screen beneath.
				if (view.hasEffect())
					effect.handleKey(type, keyCode);
				else if (screen != null)
					screen.handleKey(type, keyCode);
		}
	}

	public static long currentTimeMs() {
		return System.currentTimeMillis();
	}

	/** Hue 0..359, saturation and value 0..255. */
	public static int[] argbToHsv(int color) {
		int r = color >> 16 & 0xff;
		int g = color >> 8 & 0xff;
		int b = color & 0xff;
		int max = Math.max(r, Math.max(g, b));
		int delta = max - Math.min(r, Math.min(g, b));
		int hue = 0;
		if (delta != 0) {
			// For r = 255, g = 0 and b = 128, hue is -30, which becomes 330 below.
			if (max == r)
				hue = 60 * (g - b) / delta;
			else if (max == g)
				hue = 120 + 60 * (b - r) / delta;
			else
				hue = 240 + 60 * (r - g) / delta;
		}
		// Black gets saturation 0, avoiding a division by zero.
		return new int[] {(hue + 360) % 360, max == 0 ? 0 : delta * 255 / max, max};
	}

	/**
	 * Recolours every pixel to the hue and saturation given, its value scaled by the pixel's own
	 * brightness; alpha is kept.
	 */
	public static Image tintImage(Image image, int h, int s, int v) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getRGB(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++) {
			int pixel = pixels[i];
			// v = 255 on a pixel of brightness 128 gives value 128.
			int value = v * argbToHsv(pixel)[2] / 255;
			int chroma = value * s / 255;
			int low = value - chroma;
			// For h = 30, chroma 100 and low 0, side = 100 * 30 / 60 = 50.
			int side = chroma * (60 - Math.abs(h % 120 - 60)) / 60 + low;
			int[] rgb;
			// h must be 0..359. The sextant 300..359 falls to default.
			switch (h / 60) {
				case 0: rgb = new int[] {value, side, low}; break;
				case 1: rgb = new int[] {side, value, low}; break;
				case 2: rgb = new int[] {low, value, side}; break;
				case 3: rgb = new int[] {low, side, value}; break;
				case 4: rgb = new int[] {side, low, value}; break;
				default: rgb = new int[] {value, low, side};
			}
			pixels[i] = pixel & 0xff000000 | rgb[0] << 16 | rgb[1] << 8 | rgb[2];
		}
		return Image.createRGBImage(pixels, width, height, true);
	}
}
