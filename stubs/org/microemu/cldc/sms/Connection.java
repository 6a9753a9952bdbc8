package org.microemu.cldc.sms;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Vector;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the phone's SMS network (this machine has none), used in place of
 * microemu-jsr-120's class of this name, which does nothing. MicroEmulator opens sms:// URLs
 * through it. A client connection (sms://number:port) sends: each message is printed as one
 * line on standard output, its address and its text. A server connection (sms://:port) receives:
 * each line typed on standard input arrives as a text message, its listener is notified and
 * receive() returns it. A port is held by one server connection at a time.
 */
public class Connection implements MessageConnection, ClosedConnection {

	private static final Vector servers = new Vector();
	private static Thread console = null;

	private String url;
	private String port = null;
	private MessageListener listener = null;
	private final Vector inbox = new Vector();
	private boolean closed = false;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection c = new Connection();
		c.url = name;
		String rest = name.substring("sms://".length());
		if (rest.startsWith(":")) {
			c.port = rest.substring(1);
			synchronized (servers) {
				for (int i = 0; i < servers.size(); i++) {
					if (((Connection) servers.elementAt(i)).port.equals(c.port)) {
						throw new IOException("port " + c.port + " is in use");
					}
				}
				servers.addElement(c);
			}
			readConsole();
		}
		return c;
	}

	/** Standard input is read once for all server connections: each line goes to the open ones. */
	private static synchronized void readConsole() {
		if (console != null) {
			return;
		}
		console = new Thread() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
					for (String line = in.readLine(); line != null; line = in.readLine()) {
						if (line.length() == 0) {
							continue;
						}
						Vector open;
						synchronized (servers) {
							open = (Vector) servers.clone();
						}
						for (int i = 0; i < open.size(); i++) {
							((Connection) open.elementAt(i)).arrive(new Text(null, line));
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		console.setDaemon(true);
		console.start();
	}

	private void arrive(Message m) {
		MessageListener l;
		synchronized (inbox) {
			inbox.addElement(m);
			inbox.notifyAll();
			l = listener;
		}
		if (l != null) {
			l.notifyIncomingMessage(this);
		}
	}

	public Message newMessage(String type) {
		return newMessage(type, port == null ? url : null);
	}

	public Message newMessage(String type, String address) {
		if (type.equals(TEXT_MESSAGE)) {
			return new Text(address, null);
		}
		if (type.equals(BINARY_MESSAGE)) {
			return new Binary(address);
		}
		throw new IllegalArgumentException("message type " + type);
	}

	public int numberOfSegments(Message msg) {
		// Always 1 here, whatever the payload's length, while JSR 120 counts the segments the
		// message needs.
		return 1;
	}

	public Message receive() throws IOException {
		if (port == null) {
			throw new IOException("not a server connection: " + url);
		}
		synchronized (inbox) {
			while (inbox.isEmpty()) {
				if (closed) {
					throw new IOException("closed");
				}
				try {
					inbox.wait();
				} catch (InterruptedException e) {
					throw new IOException("interrupted");
				}
			}
			Message m = (Message) inbox.elementAt(0);
			inbox.removeElementAt(0);
			return m;
		}
	}

	public void send(Message msg) throws IOException {
		if (closed) {
			throw new IOException("closed");
		}
		if (msg.getAddress() == null) {
			throw new IllegalArgumentException("no address");
		}
		String text;
		if (msg instanceof TextMessage) {
			text = ((TextMessage) msg).getPayloadText();
		} else {
			try {
				text = new String(((BinaryMessage) msg).getPayloadData(), "ISO-8859-1");
			} catch (UnsupportedEncodingException e) {
				throw new IOException(e.toString());
			}
		}
		System.out.println(msg.getAddress() + " " + text);
	}

	public void setMessageListener(MessageListener l) throws IOException {
		if (port == null) {
			throw new IOException("not a server connection: " + url);
		}
		synchronized (inbox) {
			listener = l;
		}
	}

	public void close() throws IOException {
		synchronized (servers) {
			servers.removeElement(this);
		}
		synchronized (inbox) {
			closed = true;
			inbox.notifyAll();
		}
	}

	/** What every message has: its address and its time stamp. */
	static class Sms implements Message {
		private String address;
		private Date time = new Date();

		Sms(String address) {
			this.address = address;
		}

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return time;
		}
	}

	static class Text extends Sms implements TextMessage {
		private String text;

		Text(String address, String text) {
			super(address);
			this.text = text;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}

	static class Binary extends Sms implements BinaryMessage {
		private byte[] data;

		Binary(String address) {
			super(address);
		}

		public byte[] getPayloadData() {
			return data;
		}

		public void setPayloadData(byte[] data) {
			this.data = data;
		}
	}
}
