/*
 * Shows a logo canvas at start-up and hands over to the next Navigable once setNext supplies one.
 * The constructor loads the logo and starts a thread that shows the canvas and wakes every
 * _logotimeout seconds to check for a next screen. A key press jumps straight to that screen
 * instead. Until then goBack and getDisplayable refer to the splash, afterwards to the next
 * screen.
 */
package unnamed;

import bank.MBank;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas implements Navigable, Runnable {

	private Navigable next = null;
	private Display display = null;
	private boolean cancelled = false;

	private int progressStep = -1;
	private int progressHeight = 0;

	/**
	 * Static, so the last loaded logo is shared by all instances; it stays null if loading fails,
	 * and paint then draws the _logotext string.
	 */
	private static Image logoImage = null;

	public final void setNext(Navigable nextNavigable) {
		next = nextNavigable;
	}

	public final void run() {
		// "3" gives 3000 ms; a non-numeric setting keeps the 3000 ms default.
		int timeout = 3000;
		try { timeout = Integer.parseInt(MBank.params.getParam("_logotimeout", "3"), 10) * 1000; } catch (NumberFormatException nfe1) {}
		synchronized (this) {
			display.setCurrent(this);

			// keep waiting until the next screen is set or the splash is dismissed
			while (true) {
				try {
					// Each wait ends after the timeout at the latest, so a screen given to setNext
					// is picked up at the next check; the loop exits only when cancelled or next
					// is set.
					wait(timeout);
				} catch (InterruptedException ie) { }
				if (cancelled) return;
				if (next != null) break;
			}
			if (cancelled) return;
			next.show();
		}
	}

	public final void paint(Graphics g) {
		int w = getWidth(), h = getHeight(); 
		if (progressStep == -1) {
			// Full-screen mode is tried only on profiles other than MIDP-1.0, with any Throwable
			// ignored; the size is read again because the canvas can grow after the switch.
			if (System.getProperty("microedition.profiles").compareTo("MIDP-1.0") != 0) {
				try {
					setFullScreenMode(true);
					w = getWidth();
					h = getHeight();
				} catch (Throwable ex) { }
			}
			g.setColor(0x00ffffff);
			g.fillRect(0, 0, w, h);
			if (logoImage != null) g.drawImage(logoImage, w / 2, h / 2, Graphics.VCENTER | Graphics.HCENTER);
			g.setColor(0x00000088);
			if (logoImage != null) return;
			g.drawString(MBank.params.getParam("_logotext", "MobileBank"), w / 2 + 2, 2, Graphics.TOP | Graphics.HCENTER);
			return;
		}
		g.setColor(0x00ffffff);
		int newProgressHeight = progressStep * h / 30 + h / 30 + 1;
		g.fillRect(0, progressHeight, w, newProgressHeight - progressHeight +1);
		progressHeight = newProgressHeight;
	}

	/**
	 * Shares run's monitor, so cancelled is set under the lock and run then returns instead of
	 * showing next a second time.
	 */
	public final synchronized void keyPressed(int key) {
		MBank.onUserAction();
		if (next != null) {
			cancelled = true;
			next.show();
		}
	}

    public SplashScreen(Display display) {
		this.display = display;
		try {
			logoImage = Image.createImage(MBank.params.getParam("_logoimage", "/MBank.png"));
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		new Thread(this).start();
    }

	public final void show() {
		goBack();
	}

	public final void goBack() {
		if (next == null) display.setCurrent(this);
		else display.setCurrent(next.getDisplayable());
	}

	public final Displayable getDisplayable() {
		if (next != null) return next.getDisplayable();
		return this;
	}

}
