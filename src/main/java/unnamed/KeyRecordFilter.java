/*
 * Selects the store records whose decoded key equals a given key. The constructor serialises a
 * KeyValue with that key and an empty value as a prefix. matches first rejects candidates by
 * comparing a few leading bytes with that prefix, and only then decodes the candidate fully and
 * compares keys.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordFilter;

final class KeyRecordFilter implements RecordFilter {

	private String key;
	private final ParamStore params;
	private byte[] prefix;

	public KeyRecordFilter(ParamStore paramStore, String aKey) {
		super();
		this.params = paramStore;
		key = aKey;
		try {
			prefix = new KeyValue(key, "").toBytes();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean matches(byte[] candidate) {
		// Byte 1 is always compared; bytes 2 and 3 are compared only when byte 1 of the prefix is
		// 3 or more.
		if (prefix[1] != candidate[1]
			|| prefix[1] >= 3 && (prefix[2] != candidate[2] || prefix[3] != candidate[3])) {
			return false;
		}
		try {
			KeyValue tkey = new KeyValue(params, candidate);
			return (tkey.key.equals(key));
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

}
