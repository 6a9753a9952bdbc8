/*
 * Shows a confirmation form with OK and Back commands and sends the user to one of two navigation
 * targets. OK calls goBack on the confirm target, and any other command calls it on the back
 * target. Both goBack and show simply redisplay this form.
 */
package unnamed;

import bank.MBank;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class ConfirmScreen
        implements Navigable, CommandListener {

    private Navigable backTarget;
    private Navigable confirmTarget;
    private Form form;

    ConfirmScreen(Navigable back, Navigable yesBack) {
        this.backTarget = back;
        this.confirmTarget = yesBack;
        this.form = new Form(MBank.appTitle);
        this.form.append(MBank.confirmText);
        this.form.addCommand(MBank.okCommand);
        this.form.addCommand(MBank.backCommand);
        this.form.setCommandListener(this);
    }

    public final void commandAction(Command c, Displayable d) {
        // Every command counts as user activity, and is reported before the target is chosen.
        MBank.onUserAction();
        // Commands are only handled when they come from this screen's own form.
        if (d == this.form) {
            if (c == MBank.okCommand) {
                this.confirmTarget.goBack();
            } else {
                this.backTarget.goBack();
            }
        }
    }

    public final void show() {
        MBank.display.setCurrent(this.form);
    }

    public final void goBack() {
        show();
    }

    public final Displayable getDisplayable() {
        return this.form;
    }
}
