// Stand-in for the JPush client SDK (push service, not available here): the result of a push
// command, handed to JPushMessageReceiver.onCommandResult.
package cn.jpush.android.api;

import java.io.Serializable;

/**
 * A command result: the command number, 0 or an error code, and the command's message (for
 * command 2005, the registration id).
 */
public class CmdMessage implements Serializable {

    public int cmd;
    public int errorCode;
    public String msg;

    public CmdMessage(int cmd, int errorCode, String msg) {
        this.cmd = cmd;
        this.errorCode = errorCode;
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "CmdMessage{cmd=" + cmd + ", errorCode=" + errorCode + ", msg='" + msg + "'}";
    }
}
