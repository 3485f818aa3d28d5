// Stand-in for the JPush client SDK (push service, not available here): a custom (pass-through)
// message, handed to JPushMessageReceiver.onMessage.
package cn.jpush.android.api;

import java.io.Serializable;

/**
 * A message the app handles itself; no notification is shown for it.
 */
public class CustomMessage implements Serializable {

    public String messageId;
    public String title;
    public String message;
    public String contentType;
    /** Extra fields as a JSON object text. */
    public String extra;

    @Override
    public String toString() {
        return "CustomMessage{messageId='" + messageId + "', title='" + title + "', message='" + message
                + "', contentType='" + contentType + "', extra='" + extra + "'}";
    }
}
