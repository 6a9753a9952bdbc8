/*
 * Decodes one form element from a binary stream, where a leading short type tag decides which
 * fields follow and which class holds them. Types 1 to 3 carry only a name, type 4 describes a
 * text field, types 5 and 6 carry a count-prefixed option list, and type 7 is a choice backed by a
 * card store plus command entries. An unrecognised tag yields null, and any read failure leaves as
 * an unchecked throwable.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Item;

public class FormItem
{
    public short type;

    public String name;

    public Item item = null;

    /**
     * The stream must sit at a type tag, and on return it sits just past this item's fields, so
     * callers can read items back to back; fields carry no tags, so the read order must match the
     * writer exactly.
     */
    static FormItem read(DataInputStream dis)
    {
        short type = 0;
        FormItem item = null;

        try
        {
            type = dis.readShort();

            switch (type)
            {
                case 4:
                {
                    item = new ExtendedMenuItem();

                    ((ExtendedMenuItem)item).name = dis.readUTF();
                    ((ExtendedMenuItem)item).hint = dis.readUTF();
                    ((ExtendedMenuItem)item).constraints = dis.readInt();
                    ((ExtendedMenuItem)item).maxSize = dis.readInt();
                    ((ExtendedMenuItem)item).minLength = dis.readInt();
                    ((ExtendedMenuItem)item).errorText = dis.readUTF();
                    ((ExtendedMenuItem)item).settingKey = dis.readUTF();
                    ((ExtendedMenuItem)item).templateName = dis.readUTF();
                    ((ExtendedMenuItem)item).inputMode = dis.readUTF();
                    ((ExtendedMenuItem)item).format = dis.readUTF();
                }
                break;

                // Type 5 has only a name and then the option count; each OptionEntry is given the
                // type so that it also reads its settingKey and templateName.
                case 5:
                {
                    item = new InputItem();

                    ((InputItem)item).name = dis.readUTF();
                    short total = dis.readShort();
                    for (int i = 0; i < total; i++)
                        ((InputItem)item).values.addElement(new OptionEntry(dis, type));
                }
                break;

                // Type 6 reads its own setting fields before the count, and its options read an
                // extra text field instead.
                case 6:
                {
                    item = new InputItem();

                    ((InputItem)item).name = dis.readUTF();
                    ((InputItem)item).settingKey = dis.readUTF();
                    ((InputItem)item).templateName = dis.readUTF();
                    ((InputItem)item).defaultIndex = dis.readShort();
                    ((InputItem)item).choiceType = dis.readShort();

                    short total = dis.readShort();
                    for (int i = 0; i < total; i++)
                        ((InputItem)item).values.addElement(new OptionEntry(dis, type));
                }
                break;

                case 7:
                {
                    item = new ChoiceItem();

                    ((ChoiceItem)item).name = dis.readUTF();
                    ((ChoiceItem)item).settingKey = dis.readUTF();
                    ((ChoiceItem)item).templateName = dis.readUTF();
                    ((ChoiceItem)item).storeId = dis.readUTF();

                    ((ChoiceItem)item).emptyText = dis.readUTF();

                    // One UTF string is read and dropped so the following choiceType lines up with
                    // the stream.
                    dis.readUTF();

                    ((ChoiceItem)item).choiceType = dis.readShort();

                    // A zero or negative count reads no entries.
                    short total = dis.readShort();

                    for (int i = 0; i < total; i++)
                        ((ChoiceItem)item).extras.addElement(new CommandEntry(dis));

                    // A record store failure only prints a trace; the item is still returned, with
                    // store left unset.
                    try
                        { ((ChoiceItem)item).store = CardStore.getInstance(((ChoiceItem)item).storeId); }
                    catch (javax.microedition.rms.RecordStoreException rse)
                        { rse.printStackTrace(); }
                }
                break;

                case 1:
                case 2:
                case 3:
                    item = new FormItem();

                    item.name = dis.readUTF();
                break;

                // Unknown tags return at once, leaving type unset and the stream just past the
                // tag.
                default : return null;
            }

            // Reached only for handled tags, so item is not null here.
            item.type = type;
        }
        catch (Throwable t)
        {
            // Checked exceptions such as an end of stream go through rethrowUnchecked, so read
            // declares none.
            throw BaseScreen.rethrowUnchecked(t);
        }

        return item;
    }
}
