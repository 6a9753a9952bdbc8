/*
 * Lists the screens named by the records of a CardStore. readHeader reads two more strings, a
 * footer text and the store key. buildList enumerates the store, looks up each record's value with
 * findByKey, and lists the matching screens with their labels and images. When none match, list
 * stays null and currentScreen returns a form showing the footer text. Commands act on the
 * selected index, which is an index into items. The rebuild happens only when dirty is set or the
 * store's modCount has changed.
 */
package unnamed;

import bank.MBank;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ListScreen extends ListMenuScreen {
	
	private String footerText;
	private String storeKey;
	private CardStore itemStore;
	private int lastVersion = 0;
	private boolean dirty = true;
	private Form emptyForm;

	final Screen currentScreen() {
		if (list == null) {
			// A new form is made on each call. commandAction tells it apart by identity with the
			// latest one.
			emptyForm = new Form(title);
			emptyForm.append(footerText);
			emptyForm.addCommand(MBank.backCommand);
			emptyForm.setCommandListener(this);
	        return emptyForm;
		} else {
	        return list;
		}
	}
	
	final void buildList() {
		if (list != null && !dirty && lastVersion == itemStore.modCount) {
			return;
		}
		list = new List(title, List.IMPLICIT);
		dirty = false;
		lastVersion = itemStore.modCount;
		// addCommands attaches the commands to whatever createScreen returns and sets this as its
		// listener.
		addCommands();
		int num;
		// Repeats the pass until modCount is unchanged across it, so a change made during
		// enumeration triggers another pass.
		do {
			num = itemStore.modCount;
			items.removeAllElements();
			try {
				RecordEnumeration renum = itemStore.enumerateEntries();
				itemStore.entries = new CardRecord[renum.numRecords()];
				int pos = 0;
				if (renum.numRecords() > 0) {
					while (renum.hasNextElement()) {
						byte[] data = null;
						try {
							data = renum.nextRecord();
							CardRecord entry = new CardRecord(data, itemStore);
							itemStore.entries[pos++] = entry;
							// A record whose value names no registered screen stays in entries but
							// not in items, so the two can have different indexes.
							BaseScreen scr = findByKey(entry.value);
							if (scr != null) {
								items.addElement(scr);
							}
						} catch (RecordStoreException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				renum.destroy();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			}
			lastVersion = itemStore.modCount;
		} while (num != itemStore.modCount);

		boolean ok = false;
		BaseScreen scr;
		Image img = null;
		String path = "";
		if (items.size() > 0) {
			for (int i = 0; i < items.size(); i++) {
				scr = (BaseScreen) items.elementAt(i);
				if (scr != null) {
					try {
						if (scr.imagePath != null) {
							// A screen with no imagePath, or whose image fails to load, is listed
							// without an image.
							if (!scr.imagePath.equals(path)) {
								img = Image.createImage(scr.imagePath);
							}
						} else {
							img = null;
						}
					} catch (IOException e) {
						img = null;
					}
					list.append(scr.label, img);
					ok = true;
				}
			}
		}
		// No matching screens leaves list null, making currentScreen return the empty form.
		if (!ok) {
			list = null;
		}
	}
	
	final void readHeader(DataInputStream stream) {
		try {
			super.readHeader(stream);
			footerText = stream.readUTF();
			storeKey = stream.readUTF();
			try {
				// If the store cannot be opened, itemStore stays null.
				itemStore = CardStore.getInstance(storeKey);
			} catch (RecordStoreException e) {
				System.err.println("assign");
				e.printStackTrace();
			}
		} catch (Throwable x) {
			throw rethrowUnchecked(x);
		}
	}
	
	ListScreen(Navigable backScr) {
		super(backScr);
	}

	public void commandAction(Command command, Displayable display) {
		MBank.onUserAction();
		// Any command from the empty form goes back to the parent.
		if (display != emptyForm) {
			int idx = list.getSelectedIndex();
			// Choosing a list entry opens that screen, with this list as its parent.
			if (command == List.SELECT_COMMAND) {
				((BaseScreen)items.elementAt(idx)).setParent(this);
				return;
			}
			for (int i = 0; i < commands.size(); i++) {
				MenuItem item = (MenuItem) commands.elementAt(i);
				if (item.command == command) {
					switch (item.type) {
					// Types 0 and 7 go back, 1 opens the selected screen, 2 shows the item's own
					// detail text, and 3 shows the selected screen's body. The alerts stay until
					// the user dismisses them.
					case 0:
					case 7:
						parent.goBack();
						break;
					case 1:
						((BaseScreen)items.elementAt(idx)).setParent(this);
						break;
					case 2:
						MessageAlert myAlert = new MessageAlert(
								item.command.getLabel(), item.detail,
								AlertType.INFO);
						myAlert.timeout = Alert.FOREVER;
						MBank.showAlert(myAlert.getAlert(), getDisplayable());
						break;
					case 3:
						BaseScreen scr = (BaseScreen)items.elementAt(idx);
						myAlert = new MessageAlert(item.command.getLabel(),
								scr.body, AlertType.INFO);
						myAlert.timeout = Alert.FOREVER;
						MBank.showAlert(myAlert.getAlert(), getDisplayable());
						break;
					case 6:
						// Deletes the record at the list index in enumeration order, counting only
						// the records that map to a screen, as the list does.
						int pos = idx;
						try {
							RecordEnumeration renum = itemStore.enumerateEntries();
							int k = 0;
							if (renum.numRecords() > 0) {
								while (renum.hasNextElement()) {
									int recId = -1;
									try {
										recId = renum.nextRecordId();
										if (findByKey(new CardRecord(itemStore.getStore().getRecord(recId), itemStore).value) != null
												&& k++ == pos) {
											itemStore.modCount++;
											itemStore.getStore().deleteRecord(recId);
											break;
										}
									} catch (RecordStoreException e) {
										e.printStackTrace();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
							renum.destroy();
						} catch (RecordStoreNotOpenException e) {
							e.printStackTrace();
						}
						// dirty forces buildList to rebuild, and goBack shows the refreshed list.
						dirty = true;
						goBack();
						break;
					}
				}
			}
		} else {
			parent.goBack();
		}
	}

}
