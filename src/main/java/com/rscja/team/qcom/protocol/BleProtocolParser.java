/*
 * Sorts decoded frames by command: tag frames (0xE1) go to tagCmdList, key frames (0xE6) are
 * passed to the key callback, and all others are appended to cmdList after expired commands are
 * pruned.
 */
package com.rscja.team.qcom.protocol;

import com.rscja.deviceapi.interfaces.KeyEventCallback;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

public class BleProtocolParser extends ProtocolParseBase {

    private String tag3 = "UHFBleProtocolParseUtils";

    private boolean enabled = false;

    private KeyEventCallback keyEventCallback = null;

    @Override
    public void handleFrame(Frame frame) {
        if (frame.cmd ==0xE1) {
            //标签
            tagCmdList.offer(frame);

            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogInfo(tag3, "tagCmdList 增加标签数据 data=" + StringUtility.bytes2HexString(frame.data));
            }
        } else if (frame.cmd == 0xE6) {
            //按键
            if (keyEventCallback != null) {
                // Passes the first data byte as the key code, so a key frame needs at least one
                // data byte; with no callback set, the frame is dropped.
                keyEventCallback.onKeyDown(frame.data[0]);
            }
        } else {
            //其他命令
            removeExpired();
            cmdList.add(frame);
        }
    }

    @Override
    public boolean accepts(Frame frame) {
        // Every frame except tag frames gets its fullData rebuilt by parseBytes.
        return frame.cmd != 0xE1;
    }

    public void setKeyEventCallback(KeyEventCallback keyEventCallback) {
        this.keyEventCallback = keyEventCallback;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
