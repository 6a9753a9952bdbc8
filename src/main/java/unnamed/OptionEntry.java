package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class OptionEntry
{
    String label;
    String settingKey;
    String value;
    String templateName;
    String text;

    /**
     * Reads label and value. Type 5 adds settingKey and templateName, and type 6 adds text.
     */
    OptionEntry(DataInputStream dis, int type) throws IOException
    {
        label = dis.readUTF();
        value = dis.readUTF();

        if (type == 5)
        {
            settingKey = dis.readUTF();
            templateName = dis.readUTF();
        }
        else if (type == 6)
        {
            text = dis.readUTF();
        }

        // The help string is read only to advance the stream and is not kept.
        dis.readUTF();
    }
};
