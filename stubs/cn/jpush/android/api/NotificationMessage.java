// Stand-in for the JPush client SDK (push service, not available here): a notification, handed
// to JPushMessageReceiver.onNotifyMessageArrived / onNotifyMessageOpened.
package cn.jpush.android.api;

import java.io.Serializable;

/**
 * A notification: its ids, title, text and extras.
 */
public class NotificationMessage implements Serializable {

    public String msgId;
    public int notificationId;
    public String notificationTitle;
    public String notificationContent;
    /** Extra fields as a JSON object text, e.g. {"scheme":"lsbj://consult?id=1"}. */
    public String notificationExtras;

    @Override
    public String toString() {
        return "NotificationMessage{msgId='" + msgId + "', notificationId=" + notificationId
                + ", notificationTitle='" + notificationTitle + "', notificationContent='" + notificationContent
                + "', notificationExtras='" + notificationExtras + "'}";
    }
}
