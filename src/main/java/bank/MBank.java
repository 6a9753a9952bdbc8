package bank;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import unnamed.ListMenuScreen;
import unnamed.NullDisplayHandler;
import unnamed.ParamStore;
import unnamed.PinCodeScreen;
import unnamed.SmsListener;
import unnamed.SplashScreen;

/**
 * The MIDlet: opens the settings store, shows the splash, reads the screens from the scripts and
 * hands on to the PIN screen, whose good PIN opens the main menu.
 */
public final class MBank extends MIDlet {

	/**
	 * Set by the constructor; exit and openResource go through it, so they need the MIDlet to have
	 * been constructed.
	 */
	public static MBank instance = null;
	public static Display display = null;
	public static ParamStore params = null;
	public static SplashScreen waitScreen = null;

	public static String appTitle = "Мобильный банк";
	public static String confirmText = "Не удалось отправить смс. Повторить отправку?";
	public static String waitText = "Идет отправка смс, подождите...";
	public static String alertText = "Смс отправлена.";
	public static String errorTitle = "Ошибка";

	public static Command okCommand = new Command("Ok", Command.OK, 1);
	public static Command backCommand = new Command("Назад", Command.BACK, 1);
	public static Command sendCommand = new Command("Отправить", Command.OK, 0);
	public static Command infoCommand = new Command("Помощь", Command.HELP, 2);

	// the app port of incoming SMS, the one SmsReceiver strips as APPPORT=2201
	private static final String APP_PORT = "2201";

	private static ListMenuScreen mainMenu = null;
	private static SmsListener listener = null;
	private static Random rand = new Random();

	public MBank() {
		instance = this;
	}

	protected void startApp() {
		display = Display.getDisplay(this);
		try {
			// If the settings store cannot be opened, the MIDlet ends before any screen is shown.
			params = new ParamStore(this);
		} catch (RecordStoreException e) {
			e.printStackTrace();
			notifyDestroyed();
			return;
		}
		waitScreen = new SplashScreen(display);
		// The splash exists before the scripts are read. The main menu must be built before the
		// PIN screen that opens it on a good PIN.
		mainMenu = params.loadScripts(new NullDisplayHandler());
		waitScreen.setNext(new PinCodeScreen(mainMenu, new NullDisplayHandler()));
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}

	/**
	 * Called first in every command handler. Nothing in the program waits on user activity, so
	 * there is nothing to do here.
	 */
	public static void onUserAction() {
	}

	/** The PIN was accepted: incoming SMS are listened for from now on. */
	public static void onLoggedIn() {
		listener = new SmsListener(APP_PORT);
	}

	public static void showMainMenu() {
		mainMenu.show();
	}

	public static void exit() {
		// Stays null until a PIN is accepted, so exiting from the PIN screens skips it.
		if (listener != null) {
			listener.run();
		}
		// destroyApp does nothing, so notifyDestroyed is what ends the MIDlet.
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}

	/**
	 * Shows the alert, then next, after the screen changes already asked for: the emulator queues
	 * a plain setCurrent (its Menu asks for the screen under it again before the command runs),
	 * but shows an alert at once, so a change still queued would cover it.
	 */
	public static void showAlert(final Alert alert, final Displayable next) {
		display.callSerially(new Runnable() {
			public void run() {
				display.setCurrent(alert, next);
			}
		});
	}

	/** A resource of the MIDlet jar, or null when there is none. */
	public static DataInputStream openResource(String name) throws IOException {
		InputStream is = instance.getClass().getResourceAsStream(name);
		if (is == null) {
			return null;
		}
		return new DataInputStream(is);
	}

	/** A random number from 0 to n - 1. */
	public static int random(int n) {
		// n must be positive: Random.nextInt throws IllegalArgumentException for 0 or less.
		return rand.nextInt(n);
	}
}
