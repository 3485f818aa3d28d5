// Stand-in for the Xiaomi MiPush SDK's assemble-push channel (push service, not available here):
// the interface the first-commit push/* helpers get from com.xiaomi.mipush.sdk.x_2.
package push;

/**
 * One vendor push channel (Huawei, FCM, COS, FTOS) run through MiPush.
 */
public interface AssemblePush {

    /** Registers this device with the vendor's push service. */
    void register();
}
