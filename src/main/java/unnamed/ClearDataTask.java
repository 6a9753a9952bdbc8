/*
 * Wipes all saved settings and card entries on a background thread while a wait alert is shown.
 * When done, it hands control to the given navigation target. The constructor shows the alert and
 * starts the thread itself, so creating the object is enough to start the wipe.
 */
package unnamed;

import bank.MBank;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class ClearDataTask
        implements Runnable {

    private Navigable next;

    ClearDataTask(PinCodeScreen pinCodeScreen, Navigable navigable) {
        this.next = navigable;
        Alert alert;
        (alert = new Alert("Мобильный банк", "Подождите, выполняется удаление настроек.", null, AlertType.INFO)).setTimeout(3600000);
        MBank.display.setCurrent(alert);
        new Thread(this).start();
    }

    public final void run() {
        try {
            RecordStore rs = MBank.params.store;
            RecordEnumeration re = rs.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                int n = re.nextRecordId();
                rs.deleteRecord(n);
            }
            // Runs after the parameter records are cleared, and is skipped if that step throws.
            // The final goBack runs in either case.
            CardStore.deleteAll();
        } catch (RecordStoreException e1) {
            e1.printStackTrace();
        }
        this.next.goBack();
    }
}
