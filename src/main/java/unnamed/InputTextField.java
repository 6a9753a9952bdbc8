package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * TextField that remembers whether it was mapped from a money-amount or long-numeric request.
 */
public final class InputTextField extends TextField
{
    public boolean amount = false;
    public boolean phone = false;

    private InputTextField(String label, String text, int maxsize, int constraints)
        { super(label, text, maxsize, constraints); }

    public static TextField create(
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

        boolean isAmount = false;

        // 32 is the money-amount request and is swapped for DECIMAL.
        if (constraints == 32)
        {
            constraints = TextField.DECIMAL;
            isAmount = true;
        }

        InputTextField tf = new InputTextField(label, "", maxsize, constraints);

        // The text is set after construction rather than passed to the constructor.
        tf.setString(initialValue);

        tf.amount = isAmount;
        tf.phone = isPhone;

        return tf;
    }
}
