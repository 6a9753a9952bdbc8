/*
 * Screen contract: show displays the screen, goBack returns to it, and getDisplayable gives the
 * object that alerts are shown over.
 */
package unnamed;

import javax.microedition.lcdui.Displayable;

public interface Navigable {

	public abstract void show();
	public abstract void goBack();
	public abstract Displayable getDisplayable();
	
}
