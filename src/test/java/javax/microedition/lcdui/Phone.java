package javax.microedition.lcdui;

import java.io.File;
import java.util.Vector;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.log.Logger;

/**
 * Test helper: starts the MIDlet jar in MicroEmulator's headless mode and works its screens as a
 * person would, through the emulator's display (soft commands, keys, item edits). It sits in the
 * lcdui package to reach the emulator's command and item-listener hooks.
 */
public final class Phone {

	static final long WAIT = 8000;

	/** A new phone: empty record stores; the jar starts and a key skips the splash. */
	public static void start() {
		startShowingSplash();
		key();
		await("пин-код");
	}

	/** A new phone, left on the splash. */
	public static void startShowingSplash() {
		delete(new File(System.getProperty("user.home"), ".microemulator"));
		restart();
	}

	/** Starts the jar again on the same phone: the record stores stay. */
	public static void restart() {
		Logger.removeAllAppenders();
		// the phone window (org.microemu.app.Main) sets this from its config; headless mode does not
		System.setProperty("microedition.profiles", "MIDP-2.0");
		Headless.main(new String[] { "--rms", "file", "target/mbank.jar" });
	}

	private static void delete(File f) {
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			delete(files[i]);
		}
		f.delete();
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet()).getDisplayAccess();
	}

	public static Displayable current() {
		return access().getCurrent();
	}

	public static boolean isRunning(String midletClass) {
		return MIDletBridge.getCurrentMIDlet().getClass().getName().equals(midletClass);
	}

	/** All text the current screen shows: title, items (labels and values), list lines. */
	public static String text() {
		return text(current());
	}

	static String text(Displayable d) {
		StringBuffer sb = new StringBuffer();
		if (d == null) {
			return "";
		}
		sb.append(d.getTitle()).append('\n');
		if (d instanceof Alert) {
			sb.append(((Alert) d).getString()).append('\n');
		} else if (d instanceof List) {
			List l = (List) d;
			for (int i = 0; i < l.size(); i++) {
				sb.append(l.getString(i)).append('\n');
			}
		} else if (d instanceof Form) {
			Form f = (Form) d;
			for (int i = 0; i < f.size(); i++) {
				Item it = f.get(i);
				sb.append(it.getLabel()).append(": ");
				if (it instanceof StringItem) {
					sb.append(((StringItem) it).getText());
				} else if (it instanceof TextField) {
					sb.append(((TextField) it).getString());
				} else if (it instanceof ChoiceGroup) {
					ChoiceGroup cg = (ChoiceGroup) it;
					for (int j = 0; j < cg.size(); j++) {
						sb.append(cg.isSelected(j) ? "[x] " : "[ ] ").append(cg.getString(j)).append("; ");
					}
				}
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	/** Waits until the current screen shows the given text, and returns that text. */
	public static String await(String part) {
		long end = System.currentTimeMillis() + WAIT;
		String t = "";
		while (System.currentTimeMillis() < end) {
			t = text();
			if (t.indexOf(part) >= 0) {
				return t;
			}
			pause(50);
		}
		throw new AssertionError("screen never showed '" + part + "'; it shows:\n" + t);
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** Presses the soft command with this label on the current screen. */
	public static void press(String label) {
		Displayable d = current();
		Vector cmds = d.getCommands();
		for (int i = 0; i < cmds.size(); i++) {
			Command c = (Command) cmds.elementAt(i);
			if (c.getLabel().equals(label)) {
				access().commandAction(c, d);
				pause(150);
				return;
			}
		}
		throw new AssertionError("no command '" + label + "' on:\n" + text(d));
	}

	public static boolean hasCommand(String label) {
		Vector cmds = current().getCommands();
		for (int i = 0; i < cmds.size(); i++) {
			if (((Command) cmds.elementAt(i)).getLabel().equals(label)) {
				return true;
			}
		}
		return false;
	}

	/** Closes the alert on screen. */
	public static void dismiss() {
		Displayable d = current();
		if (!(d instanceof Alert)) {
			throw new AssertionError("no alert on screen:\n" + text(d));
		}
		access().commandAction(Alert.DISMISS_COMMAND, d);
		pause(150);
	}

	public static void key() {
		access().keyPressed(Canvas.KEY_NUM5);
		pause(150);
	}

	/** Opens the list line that shows this text. */
	public static void select(String line) {
		List l = (List) current();
		for (int i = 0; i < l.size(); i++) {
			if (l.getString(i).equals(line)) {
				l.setSelectedIndex(i, true);
				access().commandAction(List.SELECT_COMMAND, l);
				pause(150);
				return;
			}
		}
		throw new AssertionError("no line '" + line + "' in:\n" + text(l));
	}

	static Item item(String label) {
		Form f = (Form) current();
		for (int i = 0; i < f.size(); i++) {
			if (label.equals(f.get(i).getLabel())) {
				return f.get(i);
			}
		}
		throw new AssertionError("no item '" + label + "' on:\n" + text(f));
	}

	/** Types a value into the text field with this label. */
	public static void type(String label, String value) {
		TextField tf = (TextField) item(label);
		tf.setString(value);
		((Form) current()).fireItemStateListener(tf);
	}

	/** Sets one line of the choice group with this label, as the phone's select key does. */
	public static void choose(String label, String line, boolean on) {
		ChoiceGroup cg = (ChoiceGroup) item(label);
		for (int i = 0; i < cg.size(); i++) {
			if (cg.getString(i).equals(line)) {
				cg.setSelectedIndex(i, on);
				((Form) current()).fireItemStateListener(cg);
				pause(150);
				return;
			}
		}
		throw new AssertionError("no line '" + line + "' in " + label);
	}
}
