// Stand-in for JCore's SDK configuration (JPush core, not available here): only the field that
// cn.jiguang.identity.IdentityStore reads.
package cn.jiguang.config;

/**
 * Settings of the push core.
 */
public final class SdkConfig {

    /** Key the identity file's fields are encrypted with (see cn.jiguang.utils.FieldCipher). */
    public static final String cipherKey = "cn.jiguang.identity.v1";

    private SdkConfig() {}
}
