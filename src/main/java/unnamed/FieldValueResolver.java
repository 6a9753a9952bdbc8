/*
 * Resolves a template placeholder name to a value by scanning the input items of the
 * ParamEditScreen it was built with. It falls back to the application parameter store when no item
 * claims the name. Text fields can be reformatted for sending, choice items yield their selection,
 * and card pickers can expose one part of the selected record through a suffix after a colon. The
 * forDisplay flag picks between a readable form and the raw value to be sent.
 */
package unnamed;

import bank.MBank;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

final class FieldValueResolver extends TemplateExpander {

	private final ParamEditScreen paramEditScreen;

	FieldValueResolver(ParamEditScreen paramEditScreen) {
		this.paramEditScreen = paramEditScreen;
	}

	/**
	 * Items are checked in screen order and the first matching item decides the result; for
	 * example "card:id1" looks for an item named "card" and, if it is a card picker, returns its
	 * selected record's value.
	 */
	public final String lookup(String name, boolean forDisplay, String defaultValue) {
		FormItem item;
		String extra = "";
		if (name.indexOf(":") != -1) {
			extra = name.substring(name.indexOf(":") + 1);
			name = name.substring(0, name.indexOf(":"));
		}
		for (int i = 0; i < paramEditScreen.items.size(); i++) {
			item = (FormItem) paramEditScreen.items.elementAt(i);
			if (item.type == 4) {
				ExtendedMenuItem field = (ExtendedMenuItem) item;
				TextField tf = (TextField) item.item;
				if (field.templateName.equals(name)) {
					String val = tf.getString();
					// Formatting applies only to the value being sent; the display form returns
					// the text as typed.
					if (!field.format.equals("") && !forDisplay) {
						if (field.format.equals("zerofillbefore")) {
							if (val.length() > 0) {
								name = val;
								// Left-pads to maxSize: with maxSize 6, "123" becomes "000123"; an
								// empty entry stays empty.
								int k = field.maxSize;
								k -= name.length();
								while (k > 0) {
									name = "0" + name;
									k--;
								}
								val = name;
							}							
						}
					
					
					if (field.format.equals("GazPromBankChangeDate")) {
						// Moves the first two characters to the end: "1224" becomes "122412" and
						// then "2412".
						val = val + val.substring(0, 2);
						val = val.substring(2);
					}
					// drop the decimal point, keeping two fraction digits
					if (field.format.equals("GazPromBankRemovePoint")) {
						// Examples: "12" and "12." give "1200", "12.5" gives "1250", "12.34" gives
						// "1234"; the result is then left-padded with zeros to maxSize minus one
						// characters.
						int k = val.indexOf('.');
						int m = val.length();
						if (k == -1) val = val + "00";
						else if (k == m - 1) val= val.substring(0, k) + "00";
						else if (k == m - 2) val = val.substring(0, k) + val.substring(k + 1) + "0";
						else val = val.substring(0, k) + val.substring(k + 1);
						while (val.length() < field.maxSize - 1) {
							val = "0" + val;
						}
					}
					}
					return val;
				}
			} else if (item.type == 5) {
				InputItem in = (InputItem) item;
				ChoiceGroup tf = (ChoiceGroup) item.item;
				// Each option of a multiple-choice group has its own name; the answer is whether
				// that option is selected.
				for (int j = 0; j < in.values.size(); j++) {
					OptionEntry opEntry = (OptionEntry) in.values.elementAt(j);
					if (opEntry.templateName.equals(name)) {
						if (tf.isSelected(j)) {
							return "true";
						} else
							return "false";
					}
				}
			} else if (item.type == 6) {
				InputItem in = (InputItem) item;
				ChoiceGroup tf = (ChoiceGroup) item.item;
				OptionEntry opEntry;
				int j = tf.getSelectedIndex();
				opEntry = (OptionEntry) in.values.elementAt(j);
				if (in.templateName.equals(name)) {
					if (forDisplay) {
						return opEntry.text;
					} else {
					return opEntry.value;
					}
				}
			} else if (item.type == 7) {
				ChoiceItem cope = (ChoiceItem) item;
				if (cope.templateName.equals(name)) {
					CardRecord selectedRecord = cope.getSelectedEntry();
					// With nothing selected the loop continues, and the name may end up resolved
					// from the parameter store.
					if (selectedRecord != null) {
						if (extra.equals("id0"))
							return selectedRecord.key;
						if (extra.equals("id1"))
							return selectedRecord.value;
						if (extra.equals("id2"))
							return selectedRecord.note;
						if (forDisplay)
							return selectedRecord.toString();
						return cope.getSelectedValue();
					}
				}
			}
		}
		return MBank.params.getParam(name, defaultValue);
	}

}
