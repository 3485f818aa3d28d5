/*
 * Assemble push channels, each with a fixed integer code; the push helpers pass them to
 * x_2.c(context).d.
 */
package push;

public enum PushAssembleChannel {
    ASSEMBLE_PUSH_HUAWEI(1),
    ASSEMBLE_PUSH_FCM(2),
    ASSEMBLE_PUSH_COS(3),
    ASSEMBLE_PUSH_FTOS(4);

    private int code;

    PushAssembleChannel(int code) {
        this.code = code;
    }
}
