/*
 * Holds the alert settings and builds one LCDUI Alert on the first getAlert, then returns that
 * same Alert on every later call. Because of this, a timeout set after the first call has no
 * effect, and the settings fields are cleared once the Alert is built.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

public final class MessageAlert {

	int timeout;
	private String title;
	private String text;
	private Image image;
	private AlertType alertType;
	private Alert alert = null;
 
	public MessageAlert(String title, String text, AlertType type) {
		this.title = title;
		this.text = text;
		image = null;
		alertType = type;
		// Default timeout in milliseconds; callers change it before the first getAlert.
		timeout = 3000;
	}
	
	public Alert getAlert() {
		if (alert == null) {
			alert = new Alert(null, null, null, alertType);
			alert.setTitle(title);
			alert.setString(text);
			alert.setTimeout(timeout);
			alert.setImage(null);
			title = null;
			text = null;
			image = null;
			alertType = null;
		}
		return alert;
	}	

}
