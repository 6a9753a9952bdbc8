/*
 * Shows child screens as an implicit LCDUI list menu. readHeader has to run first: it reads the
 * shared header and commands, then a count-prefixed run of child screens into items. createScreen
 * builds the List once from each child's label and icon, and commandAction maps the selected index
 * back into items to open a child, go back or show an info alert.
 */
package unnamed;

import bank.MBank;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Screen;

public class ListMenuScreen extends BaseScreen implements ItemStateListener
{
    List list;
    Vector items = new Vector();

    /**
     * Builds only on the first call; later calls keep the existing list and its rows.
     */
    void buildList()
    {
        if (list != null)
            return;

        list = new List(title, List.IMPLICIT);

        super.addCommands();

        // append all options to screen
        if (items.size() > 0)
        {
            Image image = null;

            String def  = "";

            for (int i = 0; i < items.size(); i++)
            {
                BaseScreen bs = null;

                // Null entries are skipped and get no row.
                if ((bs = (BaseScreen)items.elementAt(i)) != null)
                {
                    // Each child is pointed back at this menu so its own navigation returns here.
                    bs.parent = this;

                    try
                    {
                        if (bs.imagePath != null)
                        {
                            // A path equal to def keeps the image loaded for the previous entry, a
                            // null path clears it, and a failed load falls back to no icon.
                            if (!bs.imagePath.equals(def))
                                image = Image.createImage(bs.imagePath);
                        }
                        else
                            image = null;
                    }
                    catch (IOException ioe)
                    {
                        image = null;
                    }

                    list.append(bs.label, image);
                }
            }
        }
    }

    Screen currentScreen()
    {
        return list;
    }

    public final Screen createScreen()
    {
        buildList();
        return currentScreen();
    }

    ListMenuScreen(Navigable parent)
    {
        super(parent);
    }

    void readHeader(DataInputStream dis)
    {
        try
        {
            super.readHeader(dis);
            super.readCommands(dis);

            // Each child is read with this menu passed in as its parent.
            short total = dis.readShort();

            for (int i = 0; i < total; i++)
                items.addElement(BaseScreen.readScreen(dis, this));
        }
        catch (Throwable t)
        {
            throw rethrowUnchecked(t);
        }
    }

    public void commandAction(Command command, Displayable scr)
    {
        MBank.onUserAction();

        // The selected index is taken before the command is matched; with an empty list it is -1.
        int idx = list.getSelectedIndex();

        if (command == List.SELECT_COMMAND)
        {
            ((BaseScreen)items.elementAt(idx)).setParent(this);
        }
        else
        {
            // Every command is checked, and each menu item whose command matches acts according to
            // its type.
            for (int i = 0; i < commands.size(); i++)
            {
                MenuItem mi = null;

                if ((mi = (MenuItem)commands.elementAt(i)).command == command)
                {
                    switch (mi.type)
                    {
                        // Type 1 opens the selected child, the same as a select press.
                        case 1 :
                        {
                            BaseScreen bs = ((BaseScreen)items.elementAt(idx));
                            bs.setParent(this);
                        }
                        break;

                        // Types 0 and 7 ask the parent to go back, leaving this menu.
                        case 0 :
                        case 7 :
                            parent.goBack();
                            break;

                        // Type 2 shows the menu item's own detail text in an info alert that stays
                        // until dismissed.
                        case 2 :
                        {
                            MessageAlert msgScreen = new MessageAlert(mi.command.getLabel(), mi.detail, AlertType.INFO);
                            msgScreen.timeout = Alert.FOREVER;

                            MBank.showAlert(msgScreen.getAlert(), getDisplayable());
                        }
                        break;

                        // Type 3 shows the body of the selected child instead.
                        case 3:
                        {
                            MessageAlert msgScreen = new MessageAlert(mi.command.getLabel(), ((BaseScreen)items.elementAt(idx)).body, AlertType.INFO);
                            msgScreen.timeout = Alert.FOREVER;

                            MBank.showAlert(msgScreen.getAlert(), getDisplayable());
                        }
                        break;
                    }
                }
            }
        }
    }

    public final void show()
    {
        // The help alert appears only when one exists and help alerts are switched on in the
        // parameters.
        if (alert != null && MBank.params.helpAlert)
            showAlert(alert.getAlert());
        else
            goBack();
    }

    public void itemStateChanged(Item item)
    {
        // Any item change counts as user activity.
        MBank.onUserAction();
    }
}
