package unnamed;

/**
 * Menu item carrying the SMS text and the text shown, read for types 4 and 6.
 */
public final class SelectCommand extends MenuItem {

	String smsText;
	String displayText;

}
