/*
 * Base for SMS tasks run on their own thread: subclasses implement run and set the public state
 * field that callers read, while the constructor keeps the destination and text.
 */
package unnamed;

public abstract class SmsTask implements Runnable {

	public byte state = 0;

	private String port = "50000";
	private String phone = "+5550000";
	String destination = "sms://" + phone + ":" + port;
	
	String text;

	public abstract void run();
	
	public SmsTask() {
	}

	SmsTask(String dest, String msgText) {
		destination = dest;
		text = msgText;
		if (destination.startsWith("sms://")) {
			phone = destination.substring(6);
		} else {
			phone = destination;
		}
		port = "";
		if (phone.indexOf(':') >= 0) {
			port = phone.substring(phone.indexOf(':') + 1);
			phone = phone.substring(0, phone.indexOf(':'));
		}
	}

}
