package unnamed;

/**
 * Form item of type 4, a text field, filled field by field in FormItem.read.
 */
public final class ExtendedMenuItem extends FormItem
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
