/*
 * Sends the task's text as one binary SMS, tracking progress in the inherited state field: 1 while
 * sending, 0 on success, 2 after any failure.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.MessageConnection;

public final class BinarySmsTask extends SmsTask {

	private MessageConnection smsConn = null;

	BinarySmsTask() {
		super();
	}

	public BinarySmsTask(String destination, String text) {
		super(destination, text);
	}

	public final void run() {
		state = 1;
		try {
			smsConn = (MessageConnection) Connector.open(destination);
			BinaryMessage msg = (BinaryMessage) smsConn.newMessage(MessageConnection.BINARY_MESSAGE);
			msg.setAddress(destination);
			// Each char becomes one byte holding only its low 8 bits, so 'A' (0x41) stays 0x41.
			byte[] data = new byte[text.length()];
			for (int i = 0; i < data.length; i++) data[i] = (byte) text.charAt(i);
			msg.setPayloadData(data);
			smsConn.send(msg);
			state = 0;
		} catch (Throwable thr) {
			thr.printStackTrace();
			state = 2;
		}
		// Reached after success and after failure, closing the connection whenever open returned
		// one.
		if (smsConn != null) {
			try {
				smsConn.close();
			} catch (IOException ioex) {
				ioex.printStackTrace();
			}
		}
	}

}
