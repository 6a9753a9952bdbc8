/*
 * Reads menu items from a stream: a short type, then type-specific UTF strings, using
 * SelectCommand for types 4 and 6 and ListItem for 8 and 9. deduplicate keeps two static vectors
 * in parallel, keys and items, so that items with the same key share one instance, and with it one
 * Command, across every screen read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Command;

public class MenuItem {

	short type;
	String label;
	String detail;
	Command command;
	private static Vector items = new Vector();
	private static Vector keys = new Vector();

	static MenuItem read(DataInputStream is) throws IOException {
		MenuItem item;
		short type = is.readShort();

		// Type 2 reads label and detail; 4 reads label, smsText and displayText; 6 reads label and
		// displayText; 8 and 9 read label, title and storeId; any other type reads only the label.
		if (type == 2) {
			item = new MenuItem();
			item.label = is.readUTF();
			item.detail = is.readUTF();
		} else if (type == 4) {
			item = new SelectCommand();
			item.label = is.readUTF();
			((SelectCommand)item).smsText = is.readUTF();
			((SelectCommand)item).displayText = is.readUTF();
		} else if (type == 6) {
			item = new SelectCommand();
			item.label = is.readUTF();
			((SelectCommand)item).displayText = is.readUTF();
		} else if (type == 8 || type == 9) {
			item = new ListItem();
			item.label = is.readUTF();
			((ListItem)item).title = is.readUTF();
			((ListItem)item).storeId = is.readUTF();
		} else {
			item = new MenuItem();
			item.label = is.readUTF();
		}

		item.type = type;
		return item;
	}

	/**
	 * Returns an earlier item with the same label and type (and displayText for 6, storeId for 8
	 * and 9); other types are never shared.
	 */
	static MenuItem deduplicate(MenuItem item) {
		// Types 2 and 4, and any type not listed, keep a null key.
		String key = null;
		if (item.type == 1 
				|| item.type == 0
				|| item.type == 3
				|| item.type == 5 
				|| item.type == 7) {
			key = item.label + ":" + item.type;
		} else if (item.type == 6) {
			key = item.label + ":" + item.type + ":" + ((SelectCommand)item).displayText;
		} else if (item.type == 8 
				|| item.type == 9) {
			// For example label "A", type 8, storeId "x" gives "A:8::x".
			key = item.label + ":" + item.type + ":" + ":" 
					+ ((ListItem)item).storeId;
		}
		int pos = -1;
		if (key != null) {
			pos = keys.indexOf(key);
		}
		// A null key is never looked up but is still appended, which keeps keys and items at
		// matching positions.
		if (pos == -1) {
			keys.addElement(key);
			items.addElement(item);
			return item;
		} else {
			return (MenuItem) items.elementAt(pos);
		}
	}

}
