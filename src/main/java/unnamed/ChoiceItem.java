/*
 * Shows the records of a CardStore as a ChoiceGroup, followed by the titles of the extra commands
 * and an optional empty-text line, and maps the selection back to a record. buildGroup fills
 * store.entries in the same order as the group lines, so an index below entries.length names a
 * record. The selected index is kept in the store: getSelectedEntry saves it and buildGroup
 * restores it. buildGroup also records the store's modCount, and isStale compares against it to
 * tell when a rebuild is needed.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ChoiceItem extends FormItem {

	CardStore store;
	String settingKey;
	String templateName;
	String storeId;
	String emptyText;
	Vector extras = new Vector();
	int choiceType = ChoiceGroup.EXCLUSIVE;

	ChoiceGroup group;
	private int lastVersion;

	public final String getSelectedValue() {
		if (getSelectedEntry() != null) {
			return getSelectedEntry().value;
		} else {
			return null;
		}
	}

	/**
	 * Before the group is built, the answer comes from the store's record count instead.
	 */
	final boolean isEmpty() {
		if (group != null) {
			// The group also holds the extras and the trailing line, if any, so more than
			// extraLines() items means records exist.
			if (group.size() > extraLines()) {
				return false;
			}
		} else {
			try {
				if (store.enumerateEntries().numRecords() != 0) {
					return false;
				}
			} catch (RecordStoreNotOpenException e) {
			}
		}
		return true;
	}

	/** The lines after the records: the extras, and the empty-text line unless it is "". */
	final int extraLines() {
		// emptyText must not be null, since equals is called on it.
		return extras.size() + (emptyText.equals("") ? 0 : 1);
	}

	final boolean isLastSelected() {
		if (group == null) {
			return false;
		}
		// True when the last line is selected: the empty-text line if it is shown, otherwise the
		// last extra or the last record.
		if (group.getSelectedIndex() == group.size() - 1) {
			return true;
		}
		return false;
	}

	final boolean isExtraSelected() {
		if (group == null) {
			return true;
		}
		// Example: 3 records, 2 extras and an empty text give size 6 and extraLines 3, so indexes
		// 3 to 5 count as extras.
		if (group.getSelectedIndex() >= group.size() - extraLines() 	// not CardEntry
				|| group.getSelectedIndex() < 0) {	// empty
			return true;
		}
		return false;
	}

	final CardRecord getSelectedEntry() {
		if (group == null) {
			return null;
		}
		int idx = group.getSelectedIndex();
		// Reading the selection also saves it into the store as a side effect.
		saveSelection();
		if (idx >= 0 && idx < store.entries.length) {
			return store.entries[idx];
		} else {
			return null;
		}
	}

	final boolean isStale() {
		if (lastVersion != store.modCount) {
			return true;
		}
		return false;
	}

	final ChoiceGroup buildGroup() {
		try {
			group = new ChoiceGroup(name, choiceType, new String[] {},
					null);
		}
		catch (Throwable e) {
			// If the requested choice type makes the constructor throw, the group falls back to
			// EXCLUSIVE.
			group = new ChoiceGroup(name, ChoiceGroup.EXCLUSIVE,
					new String[] {}, null);
		}
		item = group;
		try {
			RecordEnumeration renum = store.enumerateEntries();
			// The array is sized to the record count. A record that fails to read is skipped,
			// leaving null slots at the end of the array.
			store.entries = new CardRecord[renum.numRecords()];
			int pos = 0;
			if (renum.numRecords() > 0) {
				while (renum.hasNextElement()) {
					byte[] data = null;
					try {
						data = renum.nextRecord();
						CardRecord entry = new CardRecord(data, store);
						store.entries[pos++] = entry;
						group.append(entry.toString(), null);
					} catch (RecordStoreException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			if (extras.size() > 0) {
				for (int i = 0; i < extras.size(); i++) {
					group.append(((CommandEntry) extras.elementAt(i)).title, null);
				}
			}
			if (!emptyText.equals("")) {
				group.append(emptyText, null);
			}
		} catch (RecordStoreNotOpenException e) {
			e.printStackTrace();
		}
		try {
			restoreSelection();
		} catch (Exception e) {
			// ignore
		}
		// Recorded after the build, so isStale stays false until the store's modCount next
		// changes.
		lastVersion = store.modCount;
		return group;
	}

	final void restoreSelection() {
		try {
			// Steps the stored index down until it points at a record line; for example, index 5
			// with 3 records ends at 2. With no records it ends at -1, and the check below resets
			// it to 0.
			while (store.getItemIndex() >= group.size() - extraLines()) {
				store.setItemIndex(store.getItemIndex() - 1);
			}
		} catch (Exception e) {
			store.setItemIndex(0);
		}
		if (store.getItemIndex() < 0) {
			store.setItemIndex(0);
		}
		group.setSelectedIndex(store.getItemIndex(), true);
	}

	final void saveSelection() {
		store.setItemIndex(group.getSelectedIndex());
	}

	public final void enter(BaseScreen currScr, Navigable backScr) {
		store.openEditor(currScr, backScr);
	}

}
