package unnamed;

/**
 * Form item of type 4, a text field, filled field by field in FormItem.read.
 */
public final class ExtendedMenuItem extends FormItem
{
    String hint;
    int constraints;
    int maxSize;
    int minLength;
    String errorText;

    String settingKey;
    String templateName;
    String inputMode;
    String format;
}
