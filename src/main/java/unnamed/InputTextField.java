package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * TextField that remembers whether it was mapped from an email or long-numeric request.
 */
public final class InputTextField extends TextField
{
    public boolean email = false;
    public boolean phone = false;

    private InputTextField(String label, String text, int maxsize, int constraints)
        { super(label, text, maxsize, constraints); }

    public static javax.microedition.lcdui.TextField create(
                                             String label,
                                             String initialValue,
                                             int maxsize,
                                             int constraints)
    {
        boolean isPhone = false;

        // long numeric fields are entered as phone numbers
        if (constraints == TextField.NUMERIC && maxsize >= 10)
        {
            constraints = TextField.PHONENUMBER;
            isPhone = true;
        }

        boolean isEmail = false;

        // 32 is treated here as the email request and is swapped for DECIMAL.
        if (constraints == 32)
        {
            constraints = TextField.DECIMAL;
            isEmail = true;
        }

        javax.microedition.lcdui.TextField tf =
            (javax.microedition.lcdui.TextField)(new InputTextField(label, "", maxsize, constraints));

        // The text is set after construction rather than passed to the constructor.
        tf.setString(initialValue);

        ((InputTextField)tf).email = isEmail;
        ((InputTextField)tf).phone = isPhone;

        return tf;
    }
}
