/*
 * Keys whose names PushStateStore uses as preference keys for stored strings.
 */
package push;

public enum PushStateKey {
    DISABLE_PUSH,
    ENABLE_PUSH,
    UPLOAD_HUAWEI_TOKEN,
    UPLOAD_FCM_TOKEN,
    UPLOAD_COS_TOKEN,
    UPLOAD_FTOS_TOKEN
}
