package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class OptionEntry
{
    String key;
    String extraKey;
    String value;
    String extraValue;
    String option;

    /**
     * Reads key and value. Type 5 adds extraKey and extraValue, and type 6 adds option.
     */
    OptionEntry(DataInputStream dis, int type) throws IOException
    {
        key = dis.readUTF();
        value = dis.readUTF();

        if (type == 5)
        {
            extraKey = dis.readUTF();
            extraValue = dis.readUTF();
        }
        else if (type == 6)
        {
            option = dis.readUTF();
        }

        // The help string is read only to advance the stream and is not kept.
        String item_help = dis.readUTF();
    }
};
