package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Three UTF strings read in a fixed order: title, smsText, displayText.
 */
public final class CommandEntry
{
    String title;
    String smsText;
    String displayText;

    CommandEntry(DataInputStream dis) throws IOException
    {
        title = dis.readUTF();
        smsText = dis.readUTF();
        displayText = dis.readUTF();
    }
}
