/*
 * Persistent key/value settings in a single record store, with four flags cached as public
 * booleans. getParam answers special bracketed keys on the spot. Other keys are looked up in the
 * store, then in the application properties, then in a bundled config resource, and finally fall
 * back to the given default. A value from the config resource or the default is saved, so later
 * calls find it in the store. setParam keeps the cached flags in step with the store and updates
 * an existing record in place.
 */
package unnamed;

import bank.MBank;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class ParamStore {

    public RecordStore store = null;
    private MIDlet midlet;
    public boolean helpString;
    public boolean helpAlert;
    public boolean helpAlertButton;
    public boolean isFavButton;

    public ParamStore(MIDlet midlet) throws RecordStoreException {
        this.midlet = midlet;
        // The store is created on first run, so the getParam calls below then save the defaults
        // they fall back to.
        this.store = RecordStore.openRecordStore("MOBILE_BANK_HALYK2_param_storage", true);
        this.helpAlertButton = getParam("HelpAlertButton", "false").equals("true");
        this.helpAlert = getParam("HelpAlert", "false").equals("true");
        this.helpString = getParam("HelpString", "true").equals("true");
        this.isFavButton = getParam("IsFavButton", "true").equals("true");
    }

    private static boolean isClassPresent(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public final String getParam(String param, String defaultValue) {
        // The key must not be empty, since its first character is read. Bracketed keys such as
        // "_random[10]" give an argument between the prefix and the last character: here
        // substring(8, 10) yields "10".
        if (param.charAt(0) == '_' && param.endsWith("]")) {
            if (param.startsWith("_getProperty[")) {
                // 13 is the length of the "_getProperty[" prefix, and a missing property reads as
                // "_unknown_".
                String value = System.getProperty(param.substring(13, param.length() - 1));
                if (value == null) {
                    value = "_unknown_";
                }
                return value;
            }
            if (param.startsWith("_getAppProperty[")) {
                // 16 is the length of the "_getAppProperty[" prefix.
                String value = this.midlet.getAppProperty(param.substring(16, param.length() - 1));
                if (value == null) {
                    value = "_unknown_";
                }
                return value;
            }
            if (param.startsWith("_checkClass[")) {
                return "" + isClassPresent(param.substring(12, param.length() - 1));
            }
            if (param.startsWith("_random[")) {
                return "" + MBank.random(Integer.parseInt(param.substring(8, param.length() - 1)));
            }
        }
        int pos;
        // A stored value wins over every other source.
        if ((pos = findRecordId(param)) != -1) {
            try {
                byte[] arrby = this.store.getRecord(pos);
                KeyValue paramRecord = new KeyValue(this, arrby);
                return paramRecord.value;
            } catch (RecordStoreException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String value;
        // Application properties are returned without being saved, so they are read again on each
        // call.
        if ((value = this.midlet.getAppProperty(param)) != null) {
            return value;
        } else {
            if ((value = readConfigValue(param)) == null) {
                // The default is stored, so later calls return it even when a different default is
                // passed.
                saveEntry(param, defaultValue);
                return defaultValue;
            } else {
                saveEntry(param, value);
                return value;
            }
        }
    }

    /**
     * The config resource holds an int count followed by that many key/value UTF pairs. The search
     * stops at the first matching key, and the value of each other pair is read and discarded to
     * stay aligned. It returns null when the resource or the key is missing, or when reading
     * fails.
     */
    private static String readConfigValue(String key) {
        String value;
        try {
            DataInputStream inputStream;
            if ((inputStream = MBank.openResource("/config.bin")) == null) {
                return null;
            }
            if (inputStream != null) {
                value = null;
                int numOfProps = inputStream.readInt();
                for (int i = 0; i < numOfProps && value == null; i++) {
                    if (inputStream.readUTF().equals(key)) {
                        value = inputStream.readUTF();
                    } else {
                        inputStream.readUTF();
                    }
                }
                inputStream.close();
            } else {
                return null;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            return null;
        }
        return value;
    }

    private void saveEntry(String key, String value) {
        byte[] buf = new byte[0];
        try {
            KeyValue param = new KeyValue(key, value);
            buf = param.toBytes();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            this.store.addRecord(buf, 0, buf.length);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    public final void setParam(String key, String value) {
        if (value == null) {
            value = "";
        }
        // The first-character checks narrow the key before the full comparisons that refresh the
        // cached flags.
        if (key.charAt(0) == 'H') {
            if (key.equals("HelpAlertButton")) {
                this.helpAlertButton = value.equals("true");
            }
            if (key.equals("HelpAlert")) {
                this.helpAlert = value.equals("true");
            }
            if (key.equals("HelpString")) {
                this.helpString = value.equals("true");
            }
        }
        if (key.charAt(0) == 'I' && key.equals("IsFavButton")) {
            this.isFavButton = value.equals("true");
        }
        KeyValue param;
        byte[] buf;
        try {
            param = new KeyValue(key, value);
            buf = param.toBytes();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        int i;
        try {
            // Updates the existing record in place when the key is already stored, otherwise adds
            // a new one, so each key keeps one record.
            if ((i = findRecordId(key)) == -1) {
                this.store.addRecord(buf, 0, buf.length);
            } else {
                this.store.setRecord(i, buf, 0, buf.length);
            }
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    private int findRecordId(String key) {
        try {
            RecordEnumeration re;
            // Only the first record matched by the key filter is used. The enumeration is
            // destroyed on both paths.
            if (!(re = this.store.enumerateRecords(new KeyRecordFilter(this, key), null, false)).hasNextElement()) {
                re.destroy();
                return -1;
            }
            int id = re.nextRecordId();
            re.destroy();
            return id;
        } catch (RecordStoreNotOpenException e) {
            e.printStackTrace();
            return -1;
        } catch (InvalidRecordIDException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public final ListMenuScreen loadScripts(Navigable navi) {
        try {
            DataInputStream is;
            // The script resource path is itself a parameter, defaulting to "/scripts.bin". It is
            // read as a screen and returned as the top-level list menu, or null if it is missing
            // or fails to load.
            if ((is = MBank.openResource(getParam("_scriptsStorage", "/scripts.bin"))) == null) {
                return null;
            }
            if (is != null) {
                return (ListMenuScreen) BaseScreen.readScreen(is, navi);
            }
            return null;
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return null;
    }
}
