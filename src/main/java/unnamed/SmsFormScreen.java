package unnamed;

import bank.MBank;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStoreException;

public final class SmsFormScreen implements Navigable, CommandListener {

	private Navigable parentNavigator;
	private Form form;
	private String helpText;
	private String smsText, message;

	private SmsTask sender;
	private Navigable sendController;
	private boolean autoSend = true;

	private Navigable navigator;

	/**
	 * Help alert built from title and helpText, shown on the info command and before the form
	 * while helpAlert is on and dismissed is false.
	 */
	private MessageAlert infoAlert;
	/**
	 * Tracks whether infoCommand is on the form, so it is added or removed only when
	 * helpAlertButton changes.
	 */
	private boolean menuEnabled = false;
	boolean dismissed = false;
	
	public SmsFormScreen(String title, String helpText, String message, String smsText, Navigable parentNavigator, Navigable navigator) {
		this.parentNavigator = parentNavigator;
		this.navigator = navigator;
		this.helpText = helpText;
		this.message = message;
		this.infoAlert = new MessageAlert(title, this.helpText, AlertType.INFO);
		String isdn = "";
		if (!isdn.equals("")) {
			this.sender = new SmsSendTask("sms://" + isdn, this.smsText); 
			this.sendController = new TimedConfirmScreen(this.parentNavigator, this.navigator, this, this.sender);
			this.autoSend = false;
		}
		this.smsText = smsText;
		this.form = new Form(title);
		form.append(this.message);
		form.setCommandListener(this);
		form.addCommand(MBank.backCommand);
		form.addCommand(MBank.sendCommand);
	}

	public final void commandAction(Command c, Displayable d) {
		MBank.onUserAction();
		if (c == MBank.sendCommand) { // send
			// An empty SMS text sends nothing; the navigator just goes back.
			if (this.smsText.equals("")) {
				navigator.goBack();
				return;
			}
			// While autoSend is set, a new sender and controller are built on every send, picking
			// up the current parameters.
			if (this.sender == null || autoSend) {
				String smsISDN = MBank.params.getParam("_smsISDN", "8080");
				if (smsISDN.equals("000")) {
					try {
						CardStore.getInstance("s_phones");
					} catch (RecordStoreException e) {
						System.err.println("assign");
						e.printStackTrace();
					}
				}
				String smsPort = MBank.params.getParam("_smsPort", "1");
				boolean smsPortUse = MBank.params.getParam("_smsUsePort", "true").equals("true");
				boolean smsBinary = MBank.params.getParam("_smsType", "binary").equals("binary");
				String leftside = "sms:";
				String address = leftside + "//" + smsISDN;
				if (smsPortUse) address += ":" + smsPort;
				if (smsBinary) sender =  new BinarySmsTask(address, this.smsText);
				else                sender = new SmsSendTask(address, smsText);
				sendController = new TimedConfirmScreen(parentNavigator, navigator, this, sender);
			}
			
			sendController.show();
			// state is set to 1 before the thread starts, so the controller sees the send as in
			// progress even before run begins.
			sender.state = 1;
			new Thread(sender).start();
		} else if (c == MBank.backCommand) { // back
			parentNavigator.goBack();
		} else if (c == MBank.infoCommand) {
			MBank.showAlert(infoAlert.getAlert(), form);
		} else {
			// Any other command returns to the parent through show rather than goBack.
			parentNavigator.show();
		}
	}

	public final void show() {
		showWithAlert(null);
	}

	/**
	 * Priority: the help alert first, then the given alert, then the bare form.
	 */
	public final void showWithAlert(Alert alert) {
		if (MBank.params.helpString && form.size() == 1) {
			while (form.size() != 0) {
				form.delete(0);
			}
			form.append(message);
		}
		if ( ! MBank.params.helpString && form.size() != 1) {
			form.delete(0);
		}
		if (MBank.params.helpAlertButton != menuEnabled) {
			menuEnabled = MBank.params.helpAlertButton;
			if (menuEnabled) {
				form.addCommand(MBank.infoCommand);
			} else {
				form.removeCommand(MBank.infoCommand);
			}			
		}
		if (MBank.params.helpAlert && infoAlert != null && ! dismissed) {
			MBank.showAlert(infoAlert.getAlert(), form);
			return;			
		}
		
		if (alert != null) {
			MBank.showAlert(alert, form);
			return;
		}
		MBank.display.setCurrent(form);
	}

	public final void goBack() {
		showWithAlert(null);
	}

	public final Displayable getDisplayable() {
		return form;
	}

}
