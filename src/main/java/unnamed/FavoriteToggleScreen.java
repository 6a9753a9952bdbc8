/*
 * Confirmation form that adds the parent screen to, or removes it from, the card store named by
 * the ListItem's storeId. The constructor looks for an entry with the parent's key and picks the
 * form title to match. OK repeats the lookup, then either deletes the record at the found position
 * or appends a new CardRecord, raising modCount so that views built from the store rebuild. It
 * then returns to the parent.
 */
package unnamed;

import bank.MBank;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class FavoriteToggleScreen implements Navigable, CommandListener {

	private Form form;
	private BaseScreen parent;
	private ListItem state;
	private CardStore store;

	public Displayable getDisplayable() {
		return form;
	}

	public FavoriteToggleScreen(ListItem st, BaseScreen backScr) {
		parent = backScr;
		state = st;
		try {
			store = CardStore.getInstance(state.storeId);
		} catch (RecordStoreException e) {
			System.err.println("assign");
			e.printStackTrace();
		}
		// findEntry gives -1 when no entry has the parent's key.
		if (CardStore.findEntry(state.storeId, null, parent.key, null) == -1) {
			form = new Form("\u0414\u043e\u0431\u0430\u0432\u043b\u0435\u043d\u0438\u0435 \u0432 \"\u0418\u0437\u0431\u0440\u0430\u043d\u043d\u043e\u0435\"");
			form.append(state.title);
		} else {
			form = new Form("\u0423\u0434\u0430\u043b\u0435\u043d\u0438\u0435 \u0438\u0437 \"\u0418\u0437\u0431\u0440\u0430\u043d\u043d\u043e\u0433\u043e\"");
			form.append(state.title);
		}
		form.setCommandListener(this);
		form.addCommand(MBank.okCommand);
		form.addCommand(MBank.backCommand);
	}

	public void commandAction(Command command, Displayable displayable) {
		MBank.onUserAction();
		if (command == MBank.okCommand) {
			int pos;
			// Looked up again rather than kept from the constructor, since the store may have
			// changed while the form was shown.
			if ((pos = CardStore.findEntry(state.storeId, null, parent.key, null)) != -1) {
				deleteEntry(pos);
			} else {
				CardRecord entry = new CardRecord(parent.label, parent.key, 1, store);
				try {
					// modCount is raised before the add, so views rebuild even if the add then
					// fails.
					store.modCount++;
					store.addEntry(entry);
				} catch (RecordStoreException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			parent.goBack();
		} else if (command == MBank.backCommand) {
			parent.goBack();
		} else {
			// Any command other than OK and Back shows the parent instead of going back to it.
			parent.show();
		}
	}

	public void show() {
		MBank.display.setCurrent(form);
	}

	public void goBack() {
		show();
	}

	// removes the record at the given position of the store's enumeration
	private void deleteEntry(int pos) {
		try {
			RecordEnumeration renum = store.enumerateEntries();
			// k counts records in enumeration order. The record whose count equals pos is deleted,
			// and the loop then stops, so at most one record goes.
			int k = 0;
			if (renum.numRecords() > 0) {
				while (renum.hasNextElement()) {
					int recId = -1;
					try {
						recId = renum.nextRecordId();
						if (k++ == pos) {
							store.modCount++;
							store.getStore().deleteRecord(recId);
							break;
						}
					} catch (RecordStoreException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		}
	}
}
