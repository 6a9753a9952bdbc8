package unnamed;

/**
 * Menu item carrying an extra name and value read for types 4 and 6.
 */
public final class SelectCommand extends MenuItem {

	String extraName;
	String extraValue;

}
