package unnamed;

/**
 * Expands "{name}" placeholders through lookup, and handles "{?cond}{then}{else}" as a three-brace
 * conditional. forDisplay asks for the text shown on the phone rather than the one sent by SMS.
 */
public abstract class TemplateExpander
{
    public abstract String lookup(String name, boolean forDisplay, String defaultValue);

    // state machine's variables
    private final int ST_IDLE           = 0;
    private final int ST_VALUE_LOADED   = 1;
    private final int ST_IFTRUEZONE     = 2;

    /**
     * Text outside braces is copied through unchanged. An unclosed "{" at the end drops whatever
     * followed it. Braces do not nest.
     */
    public final String expand(String source, boolean forDisplay)
    {
        StringBuffer buffer = new StringBuffer("");
        StringBuffer current = new StringBuffer("");

        boolean closed = true;
        int state = ST_IDLE;

        // 0 - not set;
        // 1 - it's true zone;
        // 2 - it's false zone
        int truezone = 0;

        for (int i = 0; i < source.length(); i++)
        {
            char ch = source.charAt(i);

            // outside of {}
            if (closed)
            {
                if (ch == '{')
                {
                    closed = false;
                    current = new StringBuffer("");
                }
                else
                    buffer.append(ch);
            }
            // inside of {}
            else
            {
                if (ch == '}')
                {
                    closed = true;

                    String value = current.toString();

                    switch (state)
                    {
                        // For example, with cond "true", "a{?cond}{X}{Y}b" gives "aXb", and with
                        // any other value it gives "aYb".
                        case ST_IDLE:
                            {
                                // it's conditional operator
                                if (current.length() > 0 && current.charAt(0) == '?')
                                {
                                    // param cond = {?name}
                                    current.deleteCharAt(0);
                                    String paramName = current.toString();

                                    // A missing parameter falls back to its own name as the
                                    // default, so it counts as false unless that name is literally
                                    // "true".
                                    boolean paramValue = lookup(paramName, forDisplay, paramName).equals("true");

                                    state = ST_VALUE_LOADED;
                                    truezone = paramValue ? 1 : 2;
                                }
                                // it's not
                                else
                                    buffer.append(lookup(value, forDisplay, value));
                            }
                            break;

                        case ST_VALUE_LOADED:
                            {
                                // true zone is ended
                                if (truezone == state)
                                    buffer.append(value);

                                state = ST_IFTRUEZONE;
                            }
                            break;

                        case ST_IFTRUEZONE:
                            {
                                // false zone is ended
                                if (truezone == state)
                                    buffer.append(value);

                                // all conditions is collected
                                state = ST_IDLE;
                            }
                            break;
                    }
                }
                else
                    current.append(ch);
            }
        }

        return buffer.toString();
    }
}
