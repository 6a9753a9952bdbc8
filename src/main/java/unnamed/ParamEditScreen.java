/*
 * Builds a Form from a stream-described list of items and uses it either to edit saved settings
 * or, when kind is 3, to edit records in a record store behind a choice list. readHeader loads the
 * items and commands. buildForm turns them into LCDUI items, reuses items it has already created
 * and, on later calls, rebuilds only the choice lists that report isStale. commandAction validates
 * the inputs and saves them or writes or deletes the selected record, then dispatches on the
 * command type to alerts, an SMS form, favourites or navigation. itemStateChanged keeps the record
 * inputs in step with the selected line of the active list. The field references set during
 * buildForm and the addMode flag, which buildForm consumes, are shared by all these paths.
 */
package unnamed;

import bank.MBank;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Screen whose content is a Form and which listens to its own item changes. Each public entry
 * point (show, goBack, showAlert) calls buildForm before anything is displayed.
 */
public final class ParamEditScreen extends BaseScreen implements ItemStateListener {


    /**
     * Store fetched under "s_phones" by updateCommands when the SMS number setting is "000". Its
     * editor is then opened in place of this form.
     */
    private CardStore cardTarget;
    private Form form;
    /**
     * Value of MBank.params.helpString at the last full build. Type 2 items appear only while it
     * is true, so a change forces buildForm to rebuild the whole form.
     */
    private boolean helpShown;

    /**
     * Read from the stream after the items, and only when kind is 3.
     */
    String headerText;

    /**
     * Expands the command templates and looks up input values by template name; lookup uses it to
     * build records.
     */
    private FieldValueResolver resolver = new FieldValueResolver(this);

    /**
     * Set by readHeader when kind is 3 and some type 4 item has the template name "id" or "name".
     * It turns on syncing the record inputs with the list selection and turns off the automatic
     * entry into a list that has no records.
     */
    private boolean keyed = false;


    /**
     * The next four references are captured only while buildForm creates the kind-3 inputs,
     * matched by template name. resetInputs dereferences idField and priorityField without a null
     * check, so those two inputs must exist whenever resetInputs runs.
     */
    private TextField nameField = null;
    private TextField idField = null;
    private TextField id2Field = null;
    private TextField priorityField = null;
    private ChoiceGroup choiceField = null;
    private InputItem choiceItem = null;

    /**
     * Last type 7 item appended during a kind-3 build. Saving, deleting and syncing records all
     * act on this list.
     */
    ChoiceItem activeItem = null;

    /**
     * Priority text given to new entries: the priority input's hint, or "1" when that hint is
     * empty.
     */
    private String defaultPriority = "1";
    /**
     * FormItems in stream order. Full builds append them to the form in this same order.
     */
    Vector items = new Vector();


    /**
     * Set by other screens before this one is shown. buildForm then selects the active list's last
     * line, clears the inputs and resets the flag.
     */
    boolean addMode = false;
    /**
     * Screen returned to after a save or cancel in add mode while the list still has records.
     */
    BaseScreen backScreen = null;

    /**
     * Screen returned to in add mode once the active list holds only its extras and trailing line.
     */
    Navigable mainScreen = null;
    /**
     * False until the first full build finishes. After that it enables the fast path and makes a
     * full rebuild clear the form first.
     */
    private boolean formBuilt = false;


    ParamEditScreen(Navigable p) {
        super(p);
    }

    /**
     * Reads the base header and commands, then a short item count and that many items through
     * FormItem.read. For kind 3 it records the store of the last type 7 item and looks for key
     * templates, then reads two more strings. The reads must follow exactly the order in which the
     * stream was written.
     */
    final void readHeader(DataInputStream dis) throws IOException {
        super.readHeader(dis);
        super.readCommands(dis);

        // A negative count leaves the loop without iterations, so no items are added.
        int count = dis.readShort();
        CardStore store = null;

        for(int i = 0; i < count; i++) {
            FormItem mi = FormItem.read(dis);
            items.addElement(mi);

            if (kind == 3) {

                if (mi.type == 7) {
                    // When there are several type 7 items, the last one read supplies the store.
                    store = ((ChoiceItem) mi).store;

                } else if (mi.type == 4) {
                    ExtendedMenuItem tmi = (ExtendedMenuItem) mi;

                     if (tmi.templateName.equals("id")) {
                        keyed = true;
                     }
                     if (tmi.templateName.equals("name")) {
                        keyed = true;
                     }

                }

            }
        }

        // store can only be set when kind is 3, and that is the only case where this key is read,
        // so the empty default is never assigned to a store.
        String key = "";


        if (kind == 3) {
            headerText = dis.readUTF();
            key = dis.readUTF();
        }

        if (store != null) {
            if (keyed) {
                store.displayTemplate = key;
            }
            // The first keyed screen to reach a store without a screen claims it; later screens
            // leave it as it is.
            if (keyed && store.screen == null) {
                store.screen = this;
            }

        }
        // The help alert never times out. show displays it only while the helpAlert setting is on.
        if (help != null && !help.equals("")) {
            alert = new MessageAlert(label, help, AlertType.INFO);
            alert.timeout = Alert.FOREVER;
        }
    }


    /**
     * Creates the Form once, using the current title, and then clears title. Commands and the item
     * listener are attached only on that first call; every later call returns the same Form.
     */
    final Screen createScreen() {
        if (form == null) {
            form = new Form(title);
            title = null;
            super.addCommands();
            form.setItemStateListener(this);
        }
        return form;
    }


    /**
     * For kind 3, stores each type 7 item's current group selection index in its store. When the
     * item has a settings key, it also saves the selected value, but only if the active list
     * currently has a selected record.
     */
    private void saveChoices() {
    	if (kind == 3) {
            for(int i = 0; i < items.size(); i++) {
                FormItem mi = (FormItem) items.elementAt(i);
                if (mi.type == 7) {

                    ChoiceItem chi = (ChoiceItem) mi;

                    chi.store.setItemIndex(((ChoiceGroup) chi.item).getSelectedIndex());

                    if (chi.settingKey != null) {
                    
                    	if (activeItem.getSelectedEntry() != null)
                    	MBank.params.setParam(chi.settingKey, chi.getSelectedValue());
                    
                    }

                }
            }
        }
    }

    /**
     * Writes "000" under the settings key of each type 7 item. commandAction calls this after a
     * delete leaves the active list empty.
     */
    private void resetValues() {
        if (kind == 3) {
            for(int i = 0; i < items.size(); i++) {
                FormItem mi = (FormItem) items.elementAt(i);
                if (mi.type == 7) {

                    ChoiceItem chi = (ChoiceItem) mi;

                    if (chi.settingKey != null) {
                        MBank.params.setParam(chi.settingKey, "000");
                    }

                }
            }
        }
    }


    /**
     * Validation runs first. An error prepares an alert that only command types 1, 4, 5 and 7
     * show. With kind 1 and no error, every input is saved before any command is handled. The loop
     * then finds the command object that fired: continue ends handling without navigation, while
     * break falls through to saving choices and going back.
     */
    public final void commandAction(Command c, Displayable d) {
        int value;

        String name;
        String final_s;

    	MBank.onUserAction();

        // Besides checking, this may rewrite field text (strip a leading minus, cut extra
        // decimals, add a plus sign), so the values saved below are the rewritten ones.
        String error = validateFields();
        MessageAlert alert = null;

        if (error != null && !error.equals("")) {
            alert = new MessageAlert(MBank.errorTitle, error, AlertType.ERROR);
            alert.timeout = Alert.FOREVER;
        } else {

            // For kind 1, each input is saved under its settings key, and items
            // without one are skipped.
            if (kind == 1) {
                for(int i = 0; i < items.size(); i++) {
                   FormItem mi = (FormItem) items.elementAt(i);
                    // Types 1 and 2 are text-only items and hold no input.
                    if (mi.type == 1 ||
                            mi.type == 2) {
                        continue;
                    }
                    if (mi.type == 4) {
                        TextField tf = (TextField) mi.item;
                        ExtendedMenuItem tmi = (ExtendedMenuItem) mi;

                        if (tmi.settingKey.equals("")) {
                            continue;
                        }

                        MBank.params.setParam(tmi.settingKey, tf.getString());
                    } else if (mi.type == 3) {
                    } else if (mi.type == 5) {
                        InputItem ii = (InputItem) mi;
                        ChoiceGroup cg = (ChoiceGroup) mi.item;
                        for(int j = 0; j < ii.values.size(); j++) {
                            OptionEntry en = (OptionEntry) ii.values.elementAt(j);
                            if (en.settingKey.equals("")) {
                                continue;
                            }

                            // Each checkbox is saved as "true" or "false", the same strings
                            // buildForm compares against when it restores the group.
                            final_s = cg.isSelected(j) ? "true" : "false";
                            MBank.params.setParam(en.settingKey, final_s);                        
                        }
                    } else if (mi.type == 6) {

                        InputItem ii = (InputItem) mi;
                        ChoiceGroup cg = (ChoiceGroup) mi.item;

                        // The index must name an option. buildForm selects one when it creates the
                        // group, but a group with no selection would give -1, and elementAt
                        // rejects that.
                        int x = cg.getSelectedIndex();
                        OptionEntry en = (OptionEntry) ii.values.elementAt(x);
                        if (ii.settingKey != null) {
                            MBank.params.setParam(ii.settingKey, en.value);
                        }
                    } else if (mi.type == 7) {

                        ChoiceItem chi = (ChoiceItem) mi;
                                                
                        chi.store.setItemIndex(((ChoiceGroup) chi.item).getSelectedIndex());
                        if (chi.settingKey != null) {
                            MBank.params.setParam(chi.settingKey, chi.getSelectedValue());
                        }
                    }
                }
            }
        }

        for(int i = 0; i < commands.size(); i++) {
            MenuItem mi = (MenuItem) commands.elementAt(i);

            // Commands are matched by object identity with the Command that was activated.
            if (mi.command != c) {
                continue;
            }

            switch (mi.type) {
                case 0:
                    break;

                case 1:
                case 5:
					// A validation error shows its alert and stops, so nothing is saved and no
					// navigation happens.
					if (alert != null) {
                   		MBank.showAlert(alert.getAlert(), getDisplayable());
                        return;
                    }

                    // In kind 3 a record is built from the current inputs and written at the
                    // list's selected position.
                    if (kind == 3) {
                        CardRecord record;

                        // Without an id2 field the record is built with the shorter constructor;
                        // validateFields has checked that priority parses as an integer.
                        if (id2Field == null) {
                            record = new CardRecord(lookup("name"), lookup("id"),
                                    Integer.parseInt(lookup("priority")), activeItem.store);

                        } else {
                            record = new CardRecord(lookup("name"), lookup("id"), lookup("id2"),
                                    Integer.parseInt(lookup("priority")), activeItem.store);                        

                        }

                        // The label lets a failure to serialize the record leave the whole save
                        // block. The selection is still saved and the form rebuilt afterwards.
                        saveRecord:
                        if (activeItem.isLastSelected()) {
                            try {


                                // modCount is raised on every change made to the store from this
                                // screen.
                                activeItem.store.modCount++;
                                activeItem.store.addEntry(record);

                            } catch (RecordStoreException ex) {
                                ex.printStackTrace();
                            } catch (IOException ex) {
                                ex.printStackTrace();
                            }


                        } else if (!activeItem.isExtraSelected())  {
                            try {
                                // The list position is mapped to a record by counting ids in
                                // enumeration order. With selected 2, the third id returned is
                                // overwritten, so the list order must match this enumeration.
                                RecordEnumeration records = activeItem.store.enumerateEntries();

                                int recordCount = 0;

                                int selected = activeItem.group.getSelectedIndex();                            
                                byte[]data;

                                try {
                                    data = record.toBytes();
                                } catch (IOException ex) {
                                    ex.printStackTrace();
                                    break saveRecord;
                                }

                                if (records.numRecords() > 0) {
                                   while (records.hasNextElement()) {
                                       try {
                                          int recordID = records.nextRecordId();
                                          // Post-increment: the current count is compared first,
                                          // then advanced. With selected 0, the first id matches.
                                          if (recordCount++ == selected) {

                                            activeItem.store.modCount++;                                              
                                            activeItem.store.getStore().setRecord(recordID, data, 0, data.length);
                                            break;
                                          }
                                       } catch (RecordStoreException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }

                            } catch (RecordStoreNotOpenException ex) {
                                ex.printStackTrace();
                            }
                        }

                        // The list's selection is stored after the write, before the form is
                        // rebuilt.
                        activeItem.saveSelection();

                        // addMode is cleared during the rebuild so buildForm does not jump to the
                        // last line and clear the inputs. It is then set again before returning to
                        // backScreen.
                        if (addMode) {
                            addMode = false;
                            buildForm();
                            addMode = true;
                            saveChoices();
                            backScreen.goBack();
                        } else {
                            buildForm();
                            saveChoices();
                            // Outside add mode the user stays on this form with focus on its first
                            // item.
                            Item itm = form.get(0);
                            MBank.display.setCurrentItem(itm);
                        }
                    }
                    continue;

                case 2: {
                    // Shows the command's detail text in an info alert that waits for dismissal.
                    MessageAlert alertTmp = new MessageAlert(mi.command.getLabel(), mi.detail, AlertType.INFO);

                    alertTmp.timeout = Alert.FOREVER;
                    MBank.showAlert(alertTmp.getAlert(), getDisplayable());

                } continue;


                case 4:
                {

                    if (alert != null) {
                        MBank.showAlert(alert.getAlert(), getDisplayable());
                        return;
                    }

                    SelectCommand sc = (SelectCommand) mi;

                    // The display text is expanded with true and the SMS text with false. Both
                    // default to the command's templates.
                    final_s = resolver.expand(sc.displayText, true);

                    name = resolver.expand(sc.smsText, false);

                    for(int j = 0; j < items.size(); j++) {
                        FormItem mi2 = (FormItem) items.elementAt(j);
                        if (mi2.type == 7) {
                            ChoiceItem chi = (ChoiceItem) mi2;

                            value = chi.group.getSelectedIndex();

                            // diff is the number of stored entries; group lines at or above it
                            // belong to the extras.
                            int diff = chi.store.entries.length;

                            // Selection indices at or above the number of stored entries address
                            // the extra entries appended after them; for example with 3 entries,
                            // index 4 maps to extras element 1, and its texts override
                            // the command's defaults.
                            if (value >= diff && value < chi.group.size()) {
                                CommandEntry e = (CommandEntry) chi.extras.elementAt(value - diff);

                                final_s = resolver.expand(e.displayText, true);

                                name = resolver.expand(e.smsText, false);
                            }

                        }

                    }

                    // Opens an SMS form filled with the expanded texts, with this screen and
                    // parent passed for navigation.
                    SmsFormScreen sms = new SmsFormScreen(title, getBody(), final_s, name, this, parent);
                    sms.dismissed = true;
                    sms.showWithAlert(null);

                } continue;



                case 6: {
                    if (kind == 3) {
                        // Deletes the record at the list's selected position from the store.
                        deleteSelectedRecord();
                    }

                    // buildForm clears addMode, so it is set again to keep add mode for the next
                    // action.
                    if (addMode) {
                        buildForm();
                        addMode = true;
                    } else {
                        buildForm();
                    }

                    // When the delete leaves no records, every saved choice value is reset to
                    // "000".
                    if (activeItem.isEmpty()) {
                        resetValues();
                    }

                } continue;


                case 7: {
                    // Like case 0, this command ends in navigation, but only once validation has
                    // passed.
                    if (alert != null) {
                        MBank.showAlert(alert.getAlert(), getDisplayable());
                        return;
                    }
                } break;


                case 8:
                case 9: {
                    ListItem li = (ListItem) mi;

                    // Favourite add and remove commands both open a FavoriteToggleScreen for the
                    // command's ListItem.
                    FavoriteToggleScreen fld = new FavoriteToggleScreen(li, this);
                    fld.show();

                } continue;

                default:
                    continue;
            }

            // Only the break cases (0 and 7) reach this point. In kind 3 they save the list
            // choices before navigating.
            if (kind == 3) {

                if (activeItem.getSelectedEntry() != null)

                saveChoices();
            }


            if (addMode) {

                // When only the extras and the trailing line remain, there is no list left to go
                // back to, so navigation returns to the main screen.
                if (activeItem.group.size() <= activeItem.extraLines())
                {
                    mainScreen.goBack();
                } else
                backScreen.goBack();

            } else {
                // Outside add mode, navigation returns to the parent.
                parent.goBack();
            }
        }
    }

    /**
     * Returns the first error message for a type 4 input, or null when all of them pass. Any
     * IllegalArgumentException, including NumberFormatException from parseInt, is turned into the
     * item's errorText when that text is set, and otherwise into the exception message. Some
     * checks also rewrite the field text in place.
     */
    private String validateFields() {
        for(int i = 0; i < items.size(); i++) {
            FormItem mi = (FormItem) items.elementAt(i);

            if (mi.type == 4) {
                InputTextField tf = (InputTextField) mi.item;
                ExtendedMenuItem tmi = (ExtendedMenuItem) mi;
                String final_s;

                try {
                    if (tf.phone) {
                         // A phone field may hold only the digits 0 to 9; empty text passes this
                         // check.
                         final_s = tf.getString();

                             for(int j = 0; j < final_s.length(); j++) {
                                if ((final_s.charAt(j) > '9') || (final_s.charAt(j) < '0')) {
                                   throw new NumberFormatException("число введено неверно.");
                                 }
                        }
                    }

                    if (tf.amount) {
                        String str = "";

                        // The accepted maximum has maxSize minus 3 integer digits, leaving room
                        // for the dot and two decimals; with a maxSize of 8 the text limit is
                        // "99999.99".
                        for(int p = 0; p < tmi.maxSize - 3; p++) {
                            str = str + "9";
                        }

                        str = str + ".99";

                        String str2 = "Ошибка, сумма должна быть в пределах от 0.01 до " + str;

                        final_s = tf.getString();

                        // Only a leading minus is stripped. A minus anywhere else makes parseInt
                        // throw, which is reported as an error.
                        int x = final_s.indexOf('-');
                        if (x == 0) {
                            // minus sign unsupported
                            final_s = final_s.substring(1);
                            tf.setString(final_s);

                        }

                        // The amount is split into value, the integer part, and key, the decimal
                        // digits.
                        int dot = final_s.indexOf('.');

                        int value = 0;
                        int key = 0;

                        // Without a dot the whole text is parsed; empty text throws and is
                        // reported through the catch below.
                        if (dot == -1) {
                            value = Integer.parseInt(final_s);

                        } else {

                            // More than two decimals are cut off: "12.345" becomes "12.34" in the
                            // field.
                            if (final_s.length() - dot > 3) {
                               final_s = final_s.substring(0, dot + 3);
                               tf.setString(final_s);

                            }

                            // A leading dot is padded: ".5" becomes "0.5", dot is found again at
                            // 1, and value stays 0.
                            if (dot != 0) {
                                value = Integer.parseInt(final_s.substring(0, dot));
                            } else {
                               final_s = "0" + final_s;
                                dot = final_s.indexOf('.');
                                tf.setString(final_s);
                            }

                            // The decimals are parsed as a plain integer, so both "0.5" and "0.05"
                            // give key 5. key only has to be at most 99 and, together with value,
                            // not zero.
                            if (dot + 1 < final_s.length()) {
                                key = Integer.parseInt(final_s.substring(dot + 1));
                            } else {
                                // A trailing dot is dropped from the field: "12." becomes "12" and
                                // key stays 0.
                                tf.setString(final_s.substring(0, dot));

                            }

                        }

                        if (key > 99) {
                            throw new NumberFormatException(str2);
                        }

                        int maxValue = 1;

                        // Same bound as a number: with a maxSize of 8 this gives 10^5 - 1 = 99999 for
                        // the integer part.
                        for(int p = 0; p < tmi.maxSize - 3; p++) {
                            maxValue *= 10;
                        }

                        maxValue--;
                        if (value > maxValue) {
                            throw new NumberFormatException(str2);
                        }

                        // A zero amount such as "0.00" is rejected, except for the one format
                        // string named here.
                        if (value <= 0 && key <= 0 && !tmi.format.equals("GazPromBankRemovePoint")) {
                            throw new NumberFormatException(str2);
                        }

                    }

                    // Adds '+' in front when it is missing and trims the result to maxSize: "123"
                    // with a maxSize of 3 becomes "+12".
                    if (tmi.format.equals("AddPlusSignBegin")) {
                         final_s = tf.getString();
                        if (final_s.length() > 0) {
                            if (final_s.charAt(0) != '+') {
                                final_s = '+' + final_s;
                                if (final_s.length() > tmi.maxSize) {
                                   final_s = final_s.substring(0, tmi.maxSize);
                                }
                                tf.setString(final_s);                                
                            }
                        }
                    }



                } catch (IllegalArgumentException ex) {
                    if (!tmi.errorText.equals("")) {
                        return tmi.errorText;
                    }
                    return ex.getMessage();
                }

                // The minimum length is checked on the text as it stands after any rewrite above.
                final_s = tf.getString();
                if (final_s.length() < tmi.minLength) {
                    if (tmi.errorText.equals("")) {
                        return "Ошибка, значение мало: " +
                               tmi.name + "'" + tf.getString() + "'," +
                                " должно быть не менее " + tmi.minLength +
                                " символов";
                    }
                    return tmi.errorText;
                }
                // a record's priority is saved as a number
                if (tf == priorityField) {
                    // priorityField is set only in kind-3 builds, so in other kinds this check
                    // never matches.
                    try {
                        Integer.parseInt(final_s);
                    } catch (NumberFormatException ex) {
                        return tmi.errorText.equals("") ? "число введено неверно." : tmi.errorText;
                    }
                }
            }

        }
        return null;
    }

    /**
     * Returns the value of the input with the given template name, through the resolver.
     */
    private String lookup(String name) {
        return resolver.lookup(name, true, null);
    }


    /**
     * Deletes the record at the list's selected position, found by counting ids in enumeration
     * order as in the overwrite. A selection that is -1 or past the record count deletes nothing.
     * Store errors are printed and otherwise ignored.
     */
    private void deleteSelectedRecord() {
        try {
            RecordEnumeration records = activeItem.store.enumerateEntries();

            int recordCount = 0;

            int selected = activeItem.group.getSelectedIndex();

            if (records.numRecords() > 0) {
               while (records.hasNextElement()) {
                   try {
                      int recid = records.nextRecordId();
                      if (recordCount++ == selected) {

                        activeItem.store.modCount++;
                        activeItem.store.getStore().deleteRecord(recid);
                        break;
                      }

                   } catch (RecordStoreException e) {
                        e.printStackTrace();
                    }
                }

            }

        } catch (RecordStoreNotOpenException ex) {
            ex.printStackTrace();
        }
    }

    public final void show() {

        // The help alert is shown first only when help text exists and the helpAlert setting is
        // on. showAlert builds the form before it shows the alert.
        if (alert != null && MBank.params.helpAlert) {
            showAlert(alert.getAlert());
        } else{
            goBack();
        }
    }


   /**
    * Returns false when it has handed control to a choice list's own screen, so the caller must
    * not show this form; otherwise it returns true. A full build clears the form and appends every
    * item again, reusing any Item created before.
    */
   final boolean buildForm() {
        // Fast path: the form exists and the HelpString setting is unchanged, so only choice
        // groups whose store changed are rebuilt in place.
        if (formBuilt && helpShown == MBank.params.helpString) {
            for(int i = 0; i < items.size(); i++) {
                FormItem mi = (FormItem) items.elementAt(i);
                if (mi.type == 7) {
                    ChoiceItem ii = (ChoiceItem) mi;
                    if (ii.isStale()) {


                        // The form is searched for this list's group. The matching slot gets a
                        // newly built group. For every other slot, the list's selection is
                        // restored and, in kind 3, the inputs are refilled from the record.
                        for(int j = 0; j < form.size(); j++) {
                            if (form.get(j) == ii.item) {
                                ii.item = ii.buildGroup();
                                form.set(j, ii.item);
                            } else {
                                ii.restoreSelection();
                                if (kind == 3) {
                                    fillFieldsFromRecord();

                                }
                            }
                        }
                    }
                }
            }
        } else {
            createScreen();
            // Recorded before the items are appended, so type 2 items follow the current setting.
            this.helpShown = MBank.params.helpString;

            if (formBuilt) {
                try {
                    // If deleteAll throws, items are removed by index from the end, one index for
                    // each entry in items.
                    this.form.deleteAll();
                } catch (Exception ex) {
                    for(int j = items.size() - 1; j >= 0; j--) {
                         this.form.delete(j);
                    }
                }
            }

            for(int i = 0; i < items.size(); i++) {

                FormItem mi = (FormItem) items.elementAt(i);

                // these items are shown as plain text
                if (mi.type == 1 ||
                       (mi.type == 2 && helpShown)) {

                    // Text items are created once as strings, and the resulting Item is kept so
                    // later builds append the same object.
                    if (mi.item == null) {
                        form.append(mi.name);
                        mi.item = form.get(form.size() - 1);
                    } else {
                        form.append(mi.item);
                    }
                    continue;
                }

                if (mi.type == 4) {
                    ExtendedMenuItem tmi = (ExtendedMenuItem) mi;

                    if (mi.item == null) {

                       // A saved setting, when present, replaces the hint as the field's starting
                       // text.
                       if (!tmi.settingKey.equals("")) tmi.hint = MBank.params.getParam(tmi.settingKey, tmi.hint);


                       try {
                            tmi.item = InputTextField.create(tmi.name, tmi.hint, tmi.maxSize, tmi.constraints);

                       } catch (Exception ex) {

                            // Creation with the given constraints failed; retry with masked
                            // constraints, first turning DECIMAL into NUMERIC.
                            if ((tmi.constraints & TextField.CONSTRAINT_MASK) == TextField.DECIMAL) {
                               // DECIMAL is replaced by plain NUMERIC, which also drops its
                               // modifier flags. Other constraints keep their base type and the
                               // PASSWORD flag and lose any other modifiers, so EMAILADDR with
                               // INITIAL_CAPS_WORD becomes EMAILADDR.
                               tmi.constraints = TextField.NUMERIC;
                            }

                            tmi.item = InputTextField.create(tmi.name, tmi.hint, tmi.maxSize, tmi.constraints & (TextField.CONSTRAINT_MASK | TextField.PASSWORD));

                       }

                       if (!tmi.inputMode.equals("")) {
                            try {
                                TextField ttf = (TextField) tmi.item;
                                // Devices that reject the input mode keep their default mode.
                                ttf.setInitialInputMode(tmi.inputMode);
                            } catch (Throwable ex) {
                                // unsupported
                            }
                            
                        }

                        // References are captured only when the input is first created; on
                        // rebuilds the existing Items are reused.
                        if (kind == 3) {
                            if (tmi.templateName.equals("priority")) {

                                priorityField = (TextField) mi.item;

                                defaultPriority = tmi.hint;

                                if (defaultPriority.equals("")) {
                                    defaultPriority = "1";
                                }
                            } else if
                             (tmi.templateName.equals("card") ||
                              tmi.templateName.equals("name") ||
                              tmi.templateName.equals("item")) {

                                 nameField = (TextField) mi.item;
                                 // From here on, code that checks templateName sees "name" for all
                                 // three spellings.
                                 tmi.templateName = "name";
                            } else if
                             (tmi.templateName.equals("id")) {

                                 idField = (TextField) mi.item;

                            } else if
                             (tmi.templateName.equals("id2")) {

                                 id2Field = (TextField) mi.item;
                             }
                        }

                    }
                    form.append(mi.item);
                } else if (mi.type == 3) {
                    if (mi.item == null) {
                        Image image = null;

                        try {
                            // mi.name is the resource path of the image.
                            image = Image.createImage(mi.name);
                        } catch (IOException ex) {
                        }

                        // When the image fails to load nothing is appended, and the item stays
                        // null.
                        if (image != null) {
                            form.append(image);
                            mi.item = form.get(form.size() - 1);
                        }
                    } else {
                        form.append(mi.item);
                    }
                } else if (mi.type == 5) {
                    if (mi.item == null) {
                           InputItem ii = (InputItem) mi;
                           // One checkbox per option. Each is checked when its saved setting, or
                           // its default when it has no key, equals "true".
                           ChoiceGroup cg  = new ChoiceGroup(ii.name, Choice.MULTIPLE);

                            mi.item = cg;

                            for(int j = 0; j < ii.values.size(); j++) {
                                OptionEntry en = (OptionEntry) ii.values.elementAt(j);
                                cg.append(en.label, null);

                                String s1;

                                if (en.settingKey.equals("")) {
                                    s1 = en.value;
                                } else {
                                	s1 = MBank.params.getParam(en.settingKey, en.value);                                    
                                }

                                cg.setSelectedIndex(j, s1.equals("true"));
                                
                            }
                    }

                    form.append(mi.item);
                } else if (mi.type == 6) {
                    if (mi.item == null) {
                        InputItem ii = (InputItem) mi;

                        ChoiceGroup cg;
                        try {
                            // choiceType comes from the stream. If the platform rejects it, an
                            // exclusive group is used instead.
                            cg = new ChoiceGroup(ii.name, ii.choiceType);
                        } catch (Exception ex) {
                            cg = new ChoiceGroup(ii.name, Choice.EXCLUSIVE);
                        }

                        mi.item = cg;

                        int chosen = 0;

                        // defaultIndex is the index of the default option; it must be within
                        // values or elementAt throws.
                        OptionEntry en = (OptionEntry) ii.values.elementAt(ii.defaultIndex);
                        String selectedValue = en.value;
                        if (!ii.settingKey.equals("")) {
                            selectedValue = MBank.params.getParam(ii.settingKey, en.value);
                        }

                        for(int j = 0; j < ii.values.size(); j++) {
                            en = (OptionEntry) ii.values.elementAt(j);
                            cg.append(en.label, null);

                            // The last option whose value equals the saved value is selected; with
                            // no match, option 0 is selected.
                            if (selectedValue.equals(en.value)) {
                                chosen = j;
                            }
                        }

                        try {
                            cg.setSelectedIndex(chosen, true);
                        } catch (Exception ex) {
                        }

                        if (kind == 3) {
                            // Kept so fillFieldsFromRecord can select the option whose label
                            // matches a record's key.
                            choiceField = (ChoiceGroup) mi.item;
                            choiceItem = ii;
                        }
                    }

                    form.append(mi.item);
                } else if (mi.type == 7) {
                    ChoiceItem ii = (ChoiceItem) mi;

                    // A cached group is rebuilt when it reports isStale, so the list shows the
                    // store's current entries.
                    if (mi.item == null || ii.isStale()) {
                        mi.item = ii.buildGroup();
                    }

                    form.append(mi.item);

                    if (kind == 3) {
                            // With several type 7 items, the last one appended becomes the active
                            // list.
                            activeItem = ii;
                           
                    }

                }
            }


            formBuilt = true;
            // Fills the inputs to match the list's selection now that every field exists.
            syncFields();

        }
        // A choice list holding no records, only its extras and trailing line, jumps straight
        // into it, and the caller is told not to show this form.
        if (kind != 3 || !keyed) {
            for(int i = 0; i < items.size(); i++) {
                FormItem mi = (FormItem) items.elementAt(i);

                if (mi.type == 7) {
                    ChoiceItem ii = (ChoiceItem) mi;

                    // Group size equal to extraLines means no record lines. The first line is
                    // selected and the list's own screen is entered.
                    if (ii.group.size() == ii.extraLines()) {

                        ii.group.setSelectedIndex(0, true);
                        ii.enter(this, parent);

                        return false;
                    }
                }
            }
        }

        ChoiceGroup cg;
        // In add mode the active list must exist. Its last line is selected and the inputs are
        // cleared, ready for a new entry.
        if (addMode && (cg = (ChoiceGroup) activeItem.item) != null) {
        	addMode = false;
            cg.setSelectedIndex(cg.size() - 1, true);
            resetInputs();

            return true;
        }

        addMode = false;

        return true;
    }

    /**
     * After a build that keeps this screen, an empty form with a select action goes straight to
     * the SMS form; otherwise updateCommands sets what is displayed.
     */
    public final void goBack() {
        if (buildForm()) {
            if (form.size() == 0 && selectAction != null) {

                showAlertDialog(null);
            } else {
                updateCommands();
            }
        }
    }

    /**
     * Same routing as goBack, but the alert is passed on and shown in front of whichever screen is
     * displayed.
     */
    public final void showAlert(Alert alert) {
        if (buildForm()) {
            if (form.size() == 0 && selectAction != null) {

                showAlertDialog(alert);
                return;
            }

            super.showAlert(alert);
        }
    }

    /**
     * Opens an SMS form from the select action's expanded texts, with parent passed for both of
     * its screen arguments, so returning from it goes past this form.
     */
    private void showAlertDialog(Alert alert) {
        SmsFormScreen sms = new SmsFormScreen(title, getBody(), resolver.expand(selectAction.displayText, true),
                resolver.expand(selectAction.smsText, false), parent, parent);

        sms.showWithAlert(alert);

    }

    /**
     * Clears the inputs for a new entry and puts back the default priority.
     */
    private void resetInputs() {
        if (nameField != null) {
            nameField.setString("");
        }
        idField.setString("");
        if (id2Field != null) {
           id2Field.setString("");
        }
        priorityField.setString(defaultPriority);
    }

    /**
     * Only keyed kind-3 forms sync. The last line clears the inputs, a record line fills them, and
     * an extras line leaves them as they are.
     */
    private void syncFields() {
        if (keyed && kind == 3) {

            if (activeItem.isLastSelected()) {
                resetInputs();

            } else if (!activeItem.isExtraSelected()) {
                fillFieldsFromRecord();

            }
        }
    }

    /**
     * Copies the selected record into the inputs. Any exception is swallowed, so a failure partway
     * leaves the earlier fields already set.
     */
    private void fillFieldsFromRecord() {
        try {
            if (keyed && !activeItem.isLastSelected() && !activeItem.isExtraSelected()) {

                CardRecord  record;
                if ((record = activeItem.getSelectedEntry()) != null) {

                    if (choiceField != null) {
                  
                        int set = 0;
                        String s = record.key;

                        // The last option whose label matches the record key wins; with no match the
                        // first option is selected.
                        for(int j = 0; j < choiceItem.values.size(); j++) {
                            OptionEntry en2 = (OptionEntry) choiceItem.values.elementAt(j);
                            if (s.equals(en2.label)) {
                                set = j;
                            }
                         }

                        try {
                           choiceField.setSelectedIndex(set, true);
                        } catch (Exception ex) {
                        }
                    }

                    if (nameField != null) {
                        nameField.setString(record.key);
                    }
                    idField.setString(record.value);
                    if (id2Field != null) {
                        // A record without a note shows "0" in the id2 field.
                        if (record.note != null)
                            id2Field.setString(record.note);
                        else
                            id2Field.setString("0");
                    }
                    // sortOrder is shown as text, which the priority check parses back to an
                    // integer when the record is saved.
                    priorityField.setString((record.sortOrder) + "");
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Reacts to list selection changes. In kind 3 only the active list counts: keyed forms sync
     * their inputs, while non-keyed forms enter the list when its last line is chosen. In other
     * kinds, choosing the last line of any type 7 list enters that list with its first line
     * selected.
     */
    public final void itemStateChanged(Item item) {
    	MBank.onUserAction();

        if (kind == 3) {
            // The else below pairs with "if (keyed)", so both branches run only when the active
            // list itself changed.
            if (activeItem != null && item == activeItem.item)
            if (keyed) {

                syncFields();
            } else {

                if (activeItem.isLastSelected()) {
                    activeItem.group.setSelectedIndex(0, true);
                    activeItem.enter(this, parent);
                }

            }

        } else for(int i = 0; i < items.size(); i++) {
            FormItem mi = (FormItem) items.elementAt(i);
            if (mi.item == item && mi.type == 7)
            {
                ChoiceItem ii = (ChoiceItem) mi;
                if (ii.isLastSelected()) {
                    ii.group.setSelectedIndex(0, true);
                    ii.enter(this, parent);
                }
            }
        }
    }

    /**
     * After the base update, it picks the last command of type 8, 9 and 4, sets which favourite
     * command is visible, and then decides what to display. An SMS number setting of "000" opens
     * the "s_phones" store editor instead of this form.
     */
    public final void updateCommands() {

        super.updateCommands();

        SelectCommand selectItem = null;

        ListItem removeFavourite = null;
        ListItem addFavourite = null;
        for(int i = 0; i < commands.size(); i++) {
            MenuItem mi = (MenuItem) commands.elementAt(i);
            if (mi.type == 8) {
                addFavourite = (ListItem) mi;
            }

            if (mi.type == 9) {
                removeFavourite = (ListItem) mi;
            }


            if (mi.type == 4) {
                selectItem = (SelectCommand) mi;
            }

        }

        int r;

        // Adding to the favourites is offered only while this screen is not in their store, and
        // removing only once it is; both are hidden when the setting is off.
        if (addFavourite != null && removeFavourite != null) {
            // findEntry gives -1 when this screen's key is not in the favourites store.
            r = CardStore.findEntry(addFavourite.storeId, null, key, null);
            Screen form = createScreen();

            if (MBank.params.isFavButton) {
                if (r == -1) {
                    form.addCommand(addFavourite.command);
                    form.removeCommand(removeFavourite.command);
                } else {
                    form.removeCommand(addFavourite.command);
                    form.addCommand(removeFavourite.command);
                }

            } else {
                form.removeCommand(addFavourite.command);
                form.removeCommand(removeFavourite.command);
            }
        }

        if (selectItem != null) {
            // "8080" is used when no SMS number has been saved.
            String isdn = MBank.params.getParam("_smsISDN", "8080");
            
            if (isdn.equals("000")) {
                try {
                    cardTarget = CardStore.getInstance("s_phones");
                } catch (RecordStoreException ex) {
                    System.err.println("assign");
                    ex.printStackTrace();
                }


                // When the store opened, its editor is shown and this form is not made current.
                if (cardTarget != null) {
                    cardTarget.openEditor(this, parent);
                    return;
                }

                // If the store could not be opened, this form is shown instead.
                MBank.display.setCurrent(createScreen());

                return;
            }

            MBank.display.setCurrent(createScreen());
        } else {
            MBank.display.setCurrent(createScreen());
        }

    }

}
