/*
 * Lists push provider kinds, ending with a catch-all OTHER value.
 */
package push;

public enum PushChannel {
    HUAWEI,
    MEIZU,
    FCM,
    OPPO,
    VIVO,
    OTHER
}
