/*
 * Opens one shared SMS server connection on the given port and hands every incoming-message notice
 * to a new SmsReceiver. run closes that connection and clears the static field so a later listener
 * can open it again.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public final class SmsListener implements Runnable, MessageListener
{
    public static MessageConnection connection = null;

    public SmsListener(String source)
    {
        String url = "sms://:" + source;

        // Only the first listener opens a connection; later ones reuse it, and a failed open
        // leaves it null.
        if (connection == null)
        {
            try
            {
                connection = (MessageConnection)Connector.open(url);
                connection.setMessageListener(this);
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        PushRegistry.listConnections(true);
    }

    public final void notifyIncomingMessage(MessageConnection conn)
    {
        System.out.println("> notifyIncomingMessage");

        new SmsReceiver(conn);
    }

    public final void run()
    {
        if (connection != null)
        {
            try
            {
                connection.close();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }

            connection = null;
        }
    }
}
