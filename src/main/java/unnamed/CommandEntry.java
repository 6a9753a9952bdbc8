package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Three UTF strings read in a fixed order: title, address, code.
 */
public final class CommandEntry
{
    String title;
    String address;
    String code;

    CommandEntry(DataInputStream dis) throws IOException
    {
        title = dis.readUTF();
        address = dis.readUTF();
        code = dis.readUTF();
    }
}
