/*
 * Holds one card entry (key, value, optional note and sort order) and converts it to and from the
 * XOR-masked bytes kept in the record store. The owning store supplies the display template that
 * toString uses.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class CardRecord {

    public String key;
    public String value;
    public String note;
    public int sortOrder;
    private CardStore owner;

    public CardRecord(String key, String value, int order, CardStore owner) {
        this.key = key;
        this.value = value;
        this.sortOrder = order;
        this.owner = owner;
    }

    public CardRecord(String key, String value, String note, int order, CardStore owner) {
        this.key = key;
        this.value = value;
        this.note = note;
        this.sortOrder = order;
        this.owner = owner;
    }

    public CardRecord(byte[] rs, CardStore source) throws IOException {
        // stored records are masked with XOR 0x5a
        byte[] rec = new byte[rs.length];
        for (int i = 0; i < rs.length; i++) {
            rec[i] = (byte) (90 ^ rs[i]);
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(rec);
        DataInputStream dais = new DataInputStream(bais);
        this.key = dais.readUTF();
        this.value = dais.readUTF();
        this.sortOrder = dais.readInt();
        // After the key, the value and the int, more than two remaining bytes means a note
        // follows. An empty note is written as only its two-byte length, so it reads back as null.
        if (dais.available() > 2) {
            this.note = dais.readUTF();
        } else {
            this.note = null;
        }
        this.owner = source;
    }

    public final String toString() {
        String s = this.owner.displayTemplate;
        String t = key;
        // Templates longer than four characters are expanded with this record's variables. A
        // shorter template is used as a separator instead: template " - " with key "A", value "B"
        // and no note gives "A - B".
        if (this.owner.displayTemplate.length() > 4) {
            return new TemplateVariables(this).expand(this.owner.displayTemplate, false);
        }
        t = t + s + value;
        if (note != null) {
            t = t + s + note;
        }
        // Empty key, value and template would give an empty string, so a single space is returned
        // instead.
        if (t.equals("")) {
            t = " ";
        }
        return t;
    }

    public final byte[] toBytes() throws IOException {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // Missing fields are replaced in the record itself before writing, because writeUTF
            // cannot take null.
            if (key == null) {
                key = "Err1";
            }
            if (value == null) {
                value = "Err2";
            }
            dos.writeUTF(key);
            dos.writeUTF(value);
            dos.writeInt(sortOrder);
            if (note != null) {
                dos.writeUTF(note);
            }
            byte[] arrby = baos.toByteArray();
            for (int i = 0; i < arrby.length; i++) {
                arrby[i] = (byte) (90 ^ arrby[i]);
            }
            return arrby;
        } catch (IOException e) {
            throw new RuntimeException(e.toString());
        }
    }
}
