/*
 * Keeps one record store of masked card entries per card id and caches each instance in a static
 * list, so every caller shares the same open store. A store that does not exist yet is created and
 * seeded from a bundled resource. The remembered item index is read from the parameter store on
 * open and written back in close. Callers list entries in comparator order, look up an entry by
 * value, open the attached editor, or wipe every cached store.
 */
package unnamed;

import bank.MBank;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class CardStore {

    private RecordStore store;
    ParamEditScreen screen;
    /**
     * Only instances created through getInstance are listed here, and deleteAll works only on
     * these.
     */
    public static Vector instances = new Vector();
    private String cardId = "";
    private String storeName = "MOBILE_BANK_HALYK_card_storage";
    private int itemIndex = 0;
    String displayTemplate = "";
    int modCount = 0;
    CardRecord[] entries;

    /**
     * A linear search by card id returns the cached store, so each id is opened at most once. A
     * miss creates the store and caches it.
     */
    static CardStore getInstance(String cardId) throws RecordStoreException {
        for (int i = 0; i < instances.size(); i++) {
            if (((CardStore) instances.elementAt(i)).cardId.equals(cardId)) {
                return (CardStore) instances.elementAt(i);
            }
        }
        CardStore instance = new CardStore(cardId);
        instances.addElement(instance);
        return instance;
    }

    private CardStore(String cardId) throws RecordStoreException {
        this.cardId = cardId;
        // This replaces the field's initial name, so the record store, the index parameter and the
        // seed resource are all named after the card id.
        this.storeName = "MBH2_" + cardId;
        try {
            this.itemIndex = Integer.parseInt(MBank.params.getParam(this.storeName + ".itemIndex", "0"));
            this.modCount++;
            // Opening without create fails when the store is new. It is then created and the
            // exception is rethrown so that the outer catch seeds it.
            try {
                this.store = RecordStore.openRecordStore(this.storeName, false);
            } catch (RecordStoreException e) {
                this.store = RecordStore.openRecordStore(this.storeName, true);
                throw e;
            }
        } catch (RecordStoreException ee) {
            // new store: fill it from the bundled resource, if there is one
            DataInputStream inputStream = null;
            try {
                if ((inputStream = MBank.openResource("/" + this.storeName + ".bin")) == null) {
                    throw new IOException();
                }
                // The seed resource holds repeated pairs of an int length followed by that many
                // already-masked bytes. The loop stops once fewer than four bytes remain for the
                // next length. Each entry is unmasked here and masked again by addEntry.
                while (inputStream != null && inputStream.available() >= 4) {
                    byte[] buffer = new byte[inputStream.readInt()];
                    inputStream.read(buffer, 0, buffer.length);
                    CardRecord entry = new CardRecord(buffer, this);
                    addEntry(entry);
                }
                this.modCount++;
            } catch (IOException e) {
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                }
            }
        }
    }

    public final void close() throws RecordStoreException {
        // Saves the index under the store's name so the next constructor for this card id restores
        // it.
        MBank.params.setParam(this.storeName + ".itemIndex", "" + this.itemIndex);
        this.modCount++;
        this.store.closeRecordStore();
    }

    final RecordStore getStore() {
        return this.store;
    }

    final int addEntry(CardRecord entry) throws RecordStoreException, IOException {
        byte[] bytes = entry.toBytes();
        int id = this.store.addRecord(bytes, 0, bytes.length);
        this.modCount++;
        return id;
    }

    final RecordEnumeration enumerateEntries() throws RecordStoreNotOpenException {
        // The enumeration is sorted by EntryComparator and is not kept updated, so records added
        // later are not seen through it.
        return this.store.enumerateRecords(null, new EntryComparator(), false);
    }

    final void setItemIndex(int index) {
        this.itemIndex = index;
    }

    final int getItemIndex() {
        return this.itemIndex;
    }

    public final void openEditor(BaseScreen current, Navigable child) {
        if (this.screen != null) {
            ParamEditScreen editor = this.screen;
            editor.addMode = true;
            editor.backScreen = current;
            editor.mainScreen = child;
            editor.buildForm();
            // When the editor has no active item, a confirmation alert with no timeout is shown in
            // place of the editor form.
            if (editor.activeItem == null || editor.activeItem.isEmpty()) {
                MessageAlert alert = new MessageAlert(editor.title, editor.headerText, AlertType.CONFIRMATION);
                alert.timeout = Alert.FOREVER;
                editor.showAlert(alert.getAlert());
            } else {
                editor.show();
            }
            editor.addMode = true;
        }
    }

    /**
     * Returns the position, in comparator order, of the first entry whose value equals data; with
     * data null this is the first entry, 0. It returns -1 when there is no match or the store
     * cannot be read. Entries parsed along the way are cached in the store's entries array up to
     * the match.
     */
    static int findEntry(String cardId, String command, String data, String number) {
        CardStore c = null;
        try {
            c = getInstance(cardId);
        } catch (RecordStoreException e) {
            System.err.println("assign");
            e.printStackTrace();
            return -1;
        }

        RecordEnumeration iter;
        try {
            iter = c.enumerateEntries();
            c.entries = new CardRecord[iter.numRecords()];
            int i = 0;
            if (iter.numRecords() > 0) {
                while (iter.hasNextElement()) {
                    try {
                        byte[] rec = iter.nextRecord();
                        CardRecord e;
                        c.entries[i] = e = new CardRecord(rec, c);
                        if (data == null || e.value.equals(data)) {
                            iter.destroy();
                            return i;
                        }
                    } catch (RecordStoreException ex) {
                        ex.printStackTrace();
                        // A record that fails to load leaves i unchanged, so the next record takes
                        // its slot in entries.
                        continue;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                        continue;
                    }
                    i++;
                }
            }
            iter.destroy();
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
            return -1;
        }
        return -1;
    }

    /**
     * Deletes every record in every cached store. The stores themselves stay open.
     */
    static void deleteAll() throws RecordStoreException {
        for (int i = 0; i < instances.size(); i++) {
            CardStore x = (CardStore) instances.elementAt(i);
            RecordEnumeration re = x.store.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                int n = re.nextRecordId();
                x.store.deleteRecord(n);
            }
        }
    }
}
