/*
 * Orders store records by their sortOrder field, decoding each byte array as a CardRecord with no
 * store. Records that fail to decode compare as equivalent.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordComparator;

final class EntryComparator implements RecordComparator {

	public int compare(byte[] rec1, byte[] rec2) {
		try {
			CardRecord e1 = new CardRecord(rec1, null);
			CardRecord e2 = new CardRecord(rec2, null);
			if (e1.sortOrder > e2.sortOrder) {
				return RecordComparator.FOLLOWS;
			} else if (e1.sortOrder < e2.sortOrder) {
				return RecordComparator.PRECEDES;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return RecordComparator.EQUIVALENT;
	}

}
