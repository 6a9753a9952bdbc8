/*
 * Holds a string pair that round-trips through a byte array as two modified-UTF-8 strings, key
 * first, and shows its value when printed.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class KeyValue {
	
	public String key, value;
	
	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
		// A null value is replaced with "" so that toBytes can write it.
		if (this.value == null) this.value = "";
	}
	
	/**
	 * Reads the key and then the value, the same order toBytes writes them.
	 */
	public KeyValue(ParamStore parent, byte[] entry) throws IOException {
		ByteArrayInputStream bais = new ByteArrayInputStream(entry);
		DataInputStream dis = new DataInputStream(bais);
		key = dis.readUTF();
		value = dis.readUTF();
	}
	
	public final String toString() {
		return value;
	}
	
	public final byte[] toBytes() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeUTF(key);
		dos.writeUTF(value);
		return baos.toByteArray();
	}
	
}
