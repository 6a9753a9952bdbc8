/*
 * Root navigation target: showing it or going back from it exits the application.
 */
package unnamed;

import bank.MBank;

import javax.microedition.lcdui.Displayable;

public final class NullDisplayHandler implements Navigable
{
    public final void show()
        { MBank.exit(); }

    public final void goBack()
        { MBank.exit(); }

    public final Displayable getDisplayable()
    {
        return null;
    }

}
