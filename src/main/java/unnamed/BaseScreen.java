/*
 * Builds screens from a binary stream and keeps them findable by key. readScreen reads an int
 * kind, creates the matching subclass, lets readHeader fill six UTF strings, and adds every screen
 * to a static registry that findByKey searches. readCommands turns a counted list of menu items
 * into LCDUI commands, and addCommands attaches them to the screen from createScreen, except types
 * 2 and 3. updateCommands then adds or removes those two types to follow the helpAlertButton
 * setting. show and goBack refresh the commands before making the screen current.
 */
package unnamed;

import bank.MBank;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Screen;

public abstract class BaseScreen implements Navigable, CommandListener {
	
	public Navigable parent;
	/**
	 * Whether the type 2 and 3 commands are on the screen now; it starts false, so they are added
	 * only once helpAlertButton becomes true.
	 */
	private boolean commandsShown = false;
	short kind = 0;
	public String label;
	public String imagePath;
	public String body;
	public String title;
	public String key;
	public String help;
	SelectCommand selectAction = null;
	MessageAlert alert = null;
	Vector commands = new Vector();
	private static Vector registry = new Vector();
	
	abstract Screen createScreen();
	
	BaseScreen(Navigable backScr) {
		parent = backScr;
	}
	
	void readHeader(DataInputStream stream) throws IOException {
		try {
			label = stream.readUTF();
			// A label starting with "parameter:" is replaced by the stored parameter value, with
			// the label itself as the default.
			if (label.startsWith("parameter:")) {
				label = MBank.params.getParam(label, label);
			}
			imagePath = stream.readUTF();
			body = stream.readUTF();
			title = stream.readUTF();
			key = stream.readUTF();
			help = stream.readUTF();
		} catch (Throwable x) {
			throw rethrowUnchecked(x);
		}
	}

	final void readCommands(DataInputStream is) {
		try {
			int id;
			// The item count is read as a short, so the stream must hold exactly that many items
			// after it.
			int length = is.readShort();
			id = 0;
			for (int i = 0; i < length; i++) {
				MenuItem item = MenuItem.read(is);
				// deduplicate may return an earlier, shared item. Only a new item gets a Command
				// here, so a shared item keeps the Command made the first time it was read.
				MenuItem item2 = MenuItem.deduplicate(item);
				commands.addElement(item2);
				if (item2 == item) {
					int commandType;
					switch(item2.type) {
					case 0:
						commandType = Command.BACK;
						break;
					case 1:
					case 4:
					case 5:
					case 6:
					case 7:
					case 8:
					case 9:
						commandType = Command.OK;
						break;
					default:	// 2,3
						commandType = Command.ITEM;
					}
					// id is the command priority and grows only for new items. For example, the
					// third new item in this list gets priority 2.
					item2.command = new Command(item2.label,commandType,id++);
				}
			}
		} catch (Throwable x) {
			throw rethrowUnchecked(x);
		}
	}
	
	public final void addCommands() {
		Screen screen = createScreen();
		for (int i = 0; i < commands.size(); i++) {
			MenuItem item = (MenuItem) commands.elementAt(i);

			// Types 2 and 3 are left out here; updateCommands adds them when helpAlertButton is
			// set.
			if (item.type != 3 && item.type != 2) {
				screen.addCommand(item.command);
			}
			// MenuItem.read creates a SelectCommand for type 4, so this cast holds.
			if (item.type == 4) {
				selectAction = (SelectCommand)item;
			}
		}
		screen.setCommandListener(this);
	}
	
	public void updateCommands() {
		// Runs only when the setting differs from what is shown. Flipping commandsShown afterwards
		// keeps the two in step, so repeated calls do nothing until the setting changes.
		if (MBank.params.helpAlertButton != commandsShown) {
			Screen screen = createScreen();
			for (int i = 0; i < commands.size(); i++) {
				MenuItem item = (MenuItem) commands.elementAt(i);
				if (item.type == 3 || item.type == 2) {
					if (MBank.params.helpAlertButton) {
						screen.addCommand(item.command);
					} else {
						screen.removeCommand(item.command);
					}
				}
			}
			commandsShown = !commandsShown;
		}
	}

	public static BaseScreen findByKey(String key) {
		BaseScreen scr;
		// Linear search in registration order; the first screen with an equal key wins.
		for (int i = 0; i < registry.size(); i++) {
			scr = (BaseScreen)registry.elementAt(i);
			if (scr.key.equals(key)) {
				return scr;
			}
		}
		return null;
	}

	public static BaseScreen readScreen(DataInputStream stream, Navigable backScr) {
		BaseScreen scr = null;
		try {
			int kind = stream.readInt();
			// Kinds 1 and 3 build the same class and differ only in the kind field.
			switch(kind) {
			case 1:
			case 3:
				scr = new ParamEditScreen(backScr);
				scr.kind = (short)kind;
				scr.readHeader(stream);
				break;
			case 2:
				scr = new ListMenuScreen(backScr);
				scr.kind = (short)kind;
				scr.readHeader(stream);
				break;
			case 4:
				scr = new ListScreen(backScr);
				scr.kind = (short)kind;
				scr.readHeader(stream);
				break;
			}
			scr.kind = (short)kind;
			// Every screen read is added and none is ever removed, so findByKey reaches screens
			// from all earlier reads.
			registry.addElement(scr);
		} catch (Throwable x) {
			throw rethrowUnchecked(x);
		}
		return scr;
	}
	
	public abstract void commandAction(Command command, Displayable displayable);
	
	/**
	 * Re-points the back target before showing, so goBack in the shown screen returns to the new
	 * parent.
	 */
	public final void setParent(Navigable backScr) {
		parent = backScr;
		show();
	}
	
	/**
	 * Here showing and going back do the same thing: refresh the commands and make the screen
	 * current.
	 */
	public void show() {
		goBack();
	}
	
	public void goBack() {
		updateCommands();
		MBank.display.setCurrent(createScreen());
    }
	
	public void showAlert(Alert alert) {
		updateCommands();
		MBank.showAlert(alert, createScreen());
	}
	
	public final String getBody() {
		return body;
	}

	public final Displayable getDisplayable() {
		return createScreen();
	}

	// rethrows any throwable unchanged, checked ones included, without declaring them
	static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable x) throws T {
		// The cast to T is unchecked and erased, so the original throwable propagates as it is.
		// The RuntimeException return type lets callers write "throw rethrowUnchecked(x)" so that
		// the compiler sees the path end.
		throw (T) x;
	}
	
}
