/*
 * Navigation target that returns to a remembered screen, or to the main menu when none was
 * recorded; show and goBack do the same thing.
 */
package unnamed;

import bank.MBank;

import javax.microedition.lcdui.Displayable;

final class BackTarget implements Navigable {

    Displayable previous = null;

    public final void show() {
        goBack();
    }

    public final void goBack() {
        if (this.previous != null) {
            MBank.display.setCurrent(this.previous);
        } else {
            MBank.showMainMenu();
        }
    }

    public final Displayable getDisplayable() {
        return this.previous;
    }
}
