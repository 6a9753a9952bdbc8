/*
 * Sends one text message over the connection SmsListener opened, adding the app version and a
 * configured suffix to the body. Progress goes into state: 1 while sending, 0 on success, 2 on any
 * failure.
 */
package unnamed;

import bank.MBank;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSendTask extends SmsTask
{
    private MessageConnection conn = null;

    SmsSendTask() { super(); }
    public SmsSendTask(String address, String body)
        { super(address, body); }

    public final void run()
    {
        // A listener has to exist first; with a null connection, newMessage fails and state
        // becomes 2.
        conn = SmsListener.connection;
        // sending
        state = 1;

        try
        {
            TextMessage msg = (TextMessage)conn.newMessage(MessageConnection.TEXT_MESSAGE);

            String version = ";;ver=m" + MBank.instance.getAppProperty("MIDlet-Version");

            version += MBank.params.getParam("_smsSuffix", "");

            msg.setPayloadText(text + version);
            msg.setAddress(destination);
            conn.send(msg);

            // sent
            state = 0;
        }
        catch (Throwable t)
        {
            t.printStackTrace();

            // failed
            state = 2;
        }
    }
}
