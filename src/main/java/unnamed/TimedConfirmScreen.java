/*
 * Wait form for an SmsTask. show displays the form and starts a thread that waits 3 seconds and
 * then sends okCommand to commandAction. The task state decides the next step: 1 shows the form
 * again, starting a new wait; 0 shows an alert over fallback; any other value opens a
 * ConfirmScreen for listener and next.
 */
package unnamed;

import bank.MBank;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class TimedConfirmScreen implements Navigable, Runnable,
		CommandListener {
	
	private Form form;
	private Navigable listener;
	private Navigable fallback;
	private Navigable next;
	private SmsTask status;

	TimedConfirmScreen(Navigable aListener, Navigable aFallback,
			Navigable aNext, SmsTask task) {
		listener = aListener;
		fallback = aFallback;
		next = aNext;
		status = task;
		form = new Form(MBank.appTitle);
		form.append(MBank.waitText);
		form.addCommand(MBank.backCommand);
		form.setCommandListener(this);
	}

	public void commandAction(Command command, Displayable disp) {
		MBank.onUserAction();
		// State 1 means still pending: the wait thread shows the form again and starts another wait
		// thread; Back from the user leaves that to the thread already waiting.
		if (status.state == 1) {
			if (command == MBank.okCommand) {
				show();
			}
		} else if (status.state == 0) {
			// Alert shown for 2000 ms over the fallback screen.
			MessageAlert myAlert = new MessageAlert(MBank.appTitle,
					MBank.alertText, AlertType.INFO);
			myAlert.timeout = 2000;
			MBank.showAlert(myAlert.getAlert(), fallback.getDisplayable());
		} else {
			new ConfirmScreen(listener, next).show();
		}
	}

	public void show() {
		MBank.display.setCurrent(form);
		new Thread(this).start();
	}

	public void goBack() {
		show();
	}

	public Displayable getDisplayable() {
		return form;
	}

	public void run() {
		// wait needs the object's monitor; the thread waits up to 3000 ms unless it is notified or
		// interrupted.
		synchronized (this) {
			try {
				wait(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Runs on the wait thread, not in a user command callback.
		commandAction(MBank.okCommand, form);
	}
}
