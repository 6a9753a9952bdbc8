package unnamed;

/**
 * Menu item of type 4, filled field by field in MenuItem2.read.
 */
public final class ExtendedMenuItem extends MenuItem2
{
    String hint;
    int rows;
    int columns;
    int flags;
    String defaultText;

    String label;
    String extraOne;
    String extraTwo;
    String extraThree;
}
