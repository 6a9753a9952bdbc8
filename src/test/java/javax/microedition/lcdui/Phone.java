package javax.microedition.lcdui;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;

import javax.microedition.midlet.MIDlet;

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

	/**
	 * Longest time, in milliseconds, that each await polls before failing.
	 */
	static final long WAIT = 8000;

	/** What the SMS stand-in prints (the messages sent) is kept as well as shown. */
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	/** What the SMS stand-in reads as typed lines (the messages received). */
	private static final Keyboard keyboard = new Keyboard();

	static {
		final PrintStream out = System.out;
		// Every byte goes to the real output and is also copied into printed. The copy is made
		// under printed's lock because the MIDlet's threads print while the test thread reads it.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				synchronized (printed) {
					printed.write(b);
				}
			}
		}, true));
		// Set once for the JVM and before any server connection opens, because the stdin reader
		// wraps System.in when it starts.
		System.setIn(keyboard);
	}

	/** A new phone: empty record stores; the jar starts and a key skips the splash. */
	public static void start() {
		startShowingSplash();
		key();
		await("пин-код");
	}

	/** A new phone, left on the splash. */
	public static void startShowingSplash() {
		// Removing the emulator's home folder drops all record stores, so the phone starts empty.
		delete(new File(System.getProperty("user.home"), ".microemulator"));
		restart();
	}

	/** Starts the jar again on the same phone: the record stores stay. */
	public static void restart() {
		run("target/mbank.jar");
	}

	/** A new phone with a copy of the jar whose /scripts.bin is the given one; a key skips the splash. */
	public static void startWith(byte[] scripts) throws IOException {
		// a new file each time: the class loader of an earlier start keeps its jar open
		String copy = "target/scripts-test-" + System.currentTimeMillis() + ".jar";
		JarInputStream in = new JarInputStream(new FileInputStream("target/mbank.jar"));
		JarOutputStream out = new JarOutputStream(new FileOutputStream(copy), in.getManifest());
		byte[] buf = new byte[4096];
		for (JarEntry e = in.getNextJarEntry(); e != null; e = in.getNextJarEntry()) {
			// Only the name is carried over, so the replaced scripts.bin is not held to the old
			// entry's size and checksum.
			out.putNextEntry(new JarEntry(e.getName()));
			if (e.getName().equals("scripts.bin")) {
				out.write(scripts);
			} else {
				// The read gives -1 at the end of each entry, which ends this copy loop.
				for (int n = in.read(buf); n > 0; n = in.read(buf)) {
					out.write(buf, 0, n);
				}
			}
		}
		in.close();
		out.close();
		delete(new File(System.getProperty("user.home"), ".microemulator"));
		run(copy);
		key();
		await("пин-код");
	}

	private static void run(String jar) {
		// the MIDlet still running ends as its Exit command ends it, so that its SMS port is free
		MIDlet running = MIDletBridge.getCurrentMIDlet();
		if (running != null && running.getClass().getName().equals("bank.MBank")) {
			try {
				// A null target means exit is called as a static method.
				running.getClass().getMethod("exit", new Class[0]).invoke(null, new Object[0]);
			} catch (Exception e) {
				throw new RuntimeException(e.toString());
			}
		}
		synchronized (printed) {
			// Cleared so that awaitSent only sees messages sent since this start.
			printed.reset();
		}
		Logger.removeAllAppenders();
		// the phone window (org.microemu.app.Main) sets this from its config; headless mode does not
		System.setProperty("microedition.profiles", "MIDP-2.0");
		Headless.main(new String[] { "--rms", "file", jar });
		long end = System.currentTimeMillis() + WAIT;
		// Returns only once the splash screen is current, so a following key() lands on it.
		while (current() == null || !current().getClass().getName().equals("unnamed.SplashScreen")) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the splash never showed:\n" + text() + current());
			}
			pause(20);
		}
	}

	private static void delete(File f) {
		File[] files = f.listFiles();
		// listFiles gives null for a plain file or a missing path. Contents are deleted first
		// because File.delete fails on a folder that is not empty.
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
				// An item without a label shows as "null: ", which is why tests expect that text.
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
			// Plain substring match over the whole screen text, so the part may span title and
			// items joined by '\n'.
			if (t.indexOf(part) >= 0) {
				return t;
			}
			pause(50);
		}
		throw new AssertionError("screen never showed '" + part + "'; it shows:\n" + t);
	}

	/** Types a line on the emulator's standard input: the SMS stand-in receives it as an SMS. */
	public static void receiveSms(String line) {
		keyboard.type(line + "\n");
	}

	/** Waits until the SMS stand-in has printed this (a sent SMS), and returns all it printed. */
	public static String awaitSent(String part) {
		long end = System.currentTimeMillis() + WAIT;
		String t = "";
		while (System.currentTimeMillis() < end) {
			synchronized (printed) {
				t = printed.toString();
			}
			if (t.indexOf(part) >= 0) {
				return t;
			}
			pause(50);
		}
		throw new AssertionError("never sent '" + part + "'; printed:\n" + t);
	}

	public static void pause(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Chooses the command with this label on the current screen as the emulator's Menu does: the
	 * screen under the menu is asked for again (a queued change), then the command runs.
	 */
	public static void press(String label) {
		Displayable d = current();
		Vector cmds = d.getCommands();
		for (int i = 0; i < cmds.size(); i++) {
			Command c = (Command) cmds.elementAt(i);
			if (c.getLabel().equals(label)) {
				access().setCurrent(d);
				access().commandAction(c, d);
				// Gives the MIDlet's event handling time to change the screen before the next step
				// reads it.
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
		// The alert's own dismiss command, as the emulator sends it when the alert is closed.
		access().commandAction(Alert.DISMISS_COMMAND, d);
		pause(150);
	}

	public static void key() {
		access().keyPressed(Canvas.KEY_NUM5);
		pause(150);
	}

	/** Moves the list's cursor to the line that shows this text. */
	public static void focus(String line) {
		List l = (List) current();
		for (int i = 0; i < l.size(); i++) {
			if (l.getString(i).equals(line)) {
				// select relies on this being the selection that SELECT_COMMAND acts on.
				l.setSelectedIndex(i, true);
				return;
			}
		}
		throw new AssertionError("no line '" + line + "' in:\n" + text(l));
	}

	/** Opens the list line that shows this text. */
	public static void select(String line) {
		focus(line);
		access().commandAction(List.SELECT_COMMAND, current());
		pause(150);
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
		// MIDP does not call the item listener for changes made in code, so the form is told
		// explicitly.
		tf.setString(value);
		((Form) current()).fireItemStateListener(tf);
	}

	/** Sets one line of the choice group with this label, as the phone's select key does. */
	public static void choose(String label, String line, boolean on) {
		ChoiceGroup cg = (ChoiceGroup) item(label);
		for (int i = 0; i < cg.size(); i++) {
			if (cg.getString(i).equals(line)) {
				// As in type: a change made in code is reported to the listener by hand.
				cg.setSelectedIndex(i, on);
				((Form) current()).fireItemStateListener(cg);
				pause(150);
				return;
			}
		}
		throw new AssertionError("no line '" + line + "' in " + label);
	}

	/** Standard input fed by the test, a line at a time. */
	static final class Keyboard extends InputStream {
		private final ByteArrayOutputStream typed = new ByteArrayOutputStream();
		private byte[] pending = new byte[0];
		private int pos = 0;

		synchronized void type(String s) {
			try {
				typed.write(s.getBytes("UTF-8"));
			} catch (IOException e) {
				throw new RuntimeException(e.toString());
			}
			notifyAll();
		}

		public synchronized int read() throws IOException {
			byte[] b = new byte[1];
			return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
		}

		public synchronized int read(byte[] b, int off, int len) throws IOException {
			// Once the buffer is used up, it takes everything typed so far. It waits only if
			// nothing was typed, and type() wakes it. It never reports end of input, so the reader
			// blocks until the next line.
			while (pos == pending.length) {
				pending = typed.toByteArray();
				typed.reset();
				pos = 0;
				if (pending.length == 0) {
					try {
						wait();
					} catch (InterruptedException e) {
						throw new IOException("interrupted");
					}
				}
			}
			// Returns at most what is pending, which may be fewer bytes than asked for.
			int n = Math.min(len, pending.length - pos);
			System.arraycopy(pending, pos, b, off, n);
			pos += n;
			return n;
		}
	}
}
