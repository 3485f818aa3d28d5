// Stand-in for the Xiaomi MiPush SDK (push service, not available here): a push message handed
// to PushMessageReceiver, with the setters a test or the launcher uses to build one.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A notification or pass-through message: its text, the topic or alias it was sent to, and extras.
 */
public class MiPushMessage implements Serializable {

    /**
     * Unlike the MiPush class, which also has getters such as getContent and getTitle, only topic,
     * alias and extra are readable here.
     */
    private String messageId;
    private String title;
    private String description;
    private String content;
    private String topic;
    private String alias;
    private HashMap<String, String> extra = new HashMap<>();

    public String getTopic() {
        return topic;
    }

    public String getAlias() {
        return alias;
    }

    /** The extras, e.g. "scheme"; never null. */
    public Map<String, String> getExtra() {
        return extra;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra != null ? new HashMap<>(extra) : new HashMap<>();
    }

    @Override
    public String toString() {
        return "MiPushMessage{messageId='" + messageId + "', title='" + title + "', description='" + description
                + "', content='" + content + "', topic='" + topic + "', alias='" + alias + "', extra=" + extra + "}";
    }
}
