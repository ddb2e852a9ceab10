/*
 * Routes decoded frames by command. Tag frames (cmd 0x83) go to tagCmdList. GPIO status frames
 * (cmd 0xA2 with param 0x14) are either turned into GPI state callbacks or queued in gpioCmdList.
 * Every other frame is appended to cmdList. handleGpio decodes the input bits from data[1] and
 * data[2], reports them inverted, and remembers the last frame in gpioInfo so that a repeated
 * identical frame does not fire the callback again. gpioCmdList and gpioInfo are state shared by
 * addCmd, pollGpioCmd, removeExpired and handleGpio.
 */
package com.rscja.team.qcom.gpio;

import com.rscja.deviceapi.entity.GPIOInfo;
import com.rscja.deviceapi.entity.GPIStateEntity;
import com.rscja.deviceapi.interfaces.IGPIStateCallback;
import com.rscja.team.qcom.rs232utils.Rs232Codec;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class GpioProtocolParser extends DataHandleBase {

    private String tag2 = "UHFUrAxDataHandle";
    /**
     * Holds GPIO frames only while no gpioCallback is set. It is bounded at 1024, so offer drops a
     * frame without error once the queue is full.
     */
    private LinkedBlockingQueue<Frame> gpioCmdList = new LinkedBlockingQueue<Frame>(1024);

    private Rs232Codec rs232Connection = null;


    private IGPIStateCallback gpioCallback = null;

    /**
     * The last GPIO frame seen, compared with the next one to suppress callbacks when nothing
     * changed; it stays null until the first GPIO frame is handled.
     */
    private GPIOInfo gpioInfo = null;

    @Override
    public void removeExpired() {
        // Superclass expiry runs first, then all buffered GPIO frames are discarded whatever their
        // age.
        super.removeExpired();
        if (!gpioCmdList.isEmpty()) {
            gpioCmdList.clear();
        }
    }

    /**
     * Returns false for tag frames and GPIO frames and true for everything else; for example, cmd
     * 0xA2 with param 0x15 is accepted, while cmd 0xA2 with param 0x14 is not.
     */
    @Override
    public boolean accepts(Frame frame) {
        // 排除标签数据 和 GPIO
        return frame.cmd != 0x83 && !(frame.cmd == 0xA2 && frame.param == 0x14);
    }

    /**
     * Takes the oldest queued GPIO frame, or null when the queue is empty; only frames that
     * arrived while no callback was set end up here.
     */
    public Frame pollGpioCmd() {
        return gpioCmdList.poll();
    }

    private void handleGpio(Frame frame) {
        if (frame != null) {
            if (gpioCallback != null) {
                // Combines data[1] as the high byte with data[2] as the low byte, so the frame
                // data must hold at least three bytes; data[0] is kept separately as the
                // control-work value.
                final int control = ((frame.data[1] & 0xFF) << 8) | (frame.data[2] & 0xFF);

                // Bit 0 flags success and bits 1 to 4 are inputs 1 to 4; with data[1]=0x00 and
                // data[2]=0x05 the control is 5, so success is 1, input2 (bit 0x04) is 1 and the
                // other inputs are 0.
                final int isSUccess = control & 0x0001;
                final int input1 = ((control & 0x0002) == 0x0002) ? 1 : 0;
                final int input2 = ((control & 0x0004) == 0x0004) ? 1 : 0;
                final int input3 = ((control & 0x0008) == 0x0008) ? 1 : 0;
                final int input4 = ((control & 0x0010) == 0x0010) ? 1 : 0;
                if (LogUtility_qcom.isDebug()) {
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(tag2, "isSUccess=" + isSUccess + "  input1=" + invertBit(input1) + "  input2=" + invertBit(input2) + "  input3=" + invertBit(input3) + "  input4=" + invertBit(input4));
                    }
                }

                // Callbacks fire only for successful frames, but gpioInfo below is updated for
                // every frame.
                if (isSUccess == 1) {

                    if (gpioCallback != null) {
                        GPIOInfo gpio = gpioInfo;
                        // With a previous frame of the same length, the callback fires once at the
                        // first differing byte and the loop stops, and identical data fires
                        // nothing; with no previous frame or a different length, the else branch
                        // fires unconditionally.
                        if (gpio != null && gpio.getData().length == frame.data.length) {
                            // 只有数据发生变化时才回调
                            int length = gpio.getData().length;
                            for (int i = 0; i < length; i++) {
                                if (gpio.getData()[i] != frame.data[i]) {
                                    if (LogUtility_qcom.isDebug()) {
                                        String strData = "GPIOCallback  GPIO回调= " + "input1" + invertBit(input1) + "  input2=" + invertBit(input2) + "  input3=" + invertBit(input3) + "  input4=" + invertBit(input4);
                                        if (LogUtility_qcom.isDebug()) {
                                            LogUtility_qcom.myLogDebug(tag2, strData);
                                        }
                                    }

                                    ArrayList<GPIStateEntity> list = new ArrayList<GPIStateEntity>();
                                    // States are reported inverted: a raw bit of 1 becomes 0, so
                                    // with control 5 GPI2 reports 0 while GPI1, GPI3 and GPI4
                                    // report 1.
                                    GPIStateEntity entity1 = new GPIStateEntity("GPI1", invertBit(input1));
                                    GPIStateEntity entity2 = new GPIStateEntity("GPI2", invertBit(input2));
                                    GPIStateEntity entity3 = new GPIStateEntity("GPI3", invertBit(input3));
                                    GPIStateEntity entity4 = new GPIStateEntity("GPI4", invertBit(input4));

                                    list.add(entity1);
                                    list.add(entity2);
                                    list.add(entity3);
                                    list.add(entity4);

                                    gpioCallback.callback(list);
                                    break;
                                }
                            }
                        } else {
                            if (LogUtility_qcom.isDebug()) {
                                if (LogUtility_qcom.isDebug()) {
                                    String strData = "GPIOCallback  GPIO回调" + "  input1=" + invertBit(input1) + "  input2=" + invertBit(input2) + "  input3=" + invertBit(input3) + "  input4=" + invertBit(input4);
                                    LogUtility_qcom.myLogDebug(tag2, strData);
                                }
                            }

                            ArrayList<GPIStateEntity> list = new ArrayList<GPIStateEntity>();
                            GPIStateEntity entity1 = new GPIStateEntity("GPI1", invertBit(input1));
                            GPIStateEntity entity2 = new GPIStateEntity("GPI2", invertBit(input2));
                            GPIStateEntity entity3 = new GPIStateEntity("GPI3", invertBit(input3));
                            GPIStateEntity entity4 = new GPIStateEntity("GPI4", invertBit(input4));

                            list.add(entity1);
                            list.add(entity2);
                            list.add(entity3);
                            list.add(entity4);

                            gpioCallback.callback(list);
                        }

                    }

                }
            }

            // Runs whether or not a callback fired, so the next frame is compared with this one;
            // control-work is taken from data[0] only when gpioInfo is first created.
            if (gpioInfo != null) {
                gpioInfo.setData(frame.data);
                gpioInfo.setFullData(frame.fullData);
            } else {
                gpioInfo = new GPIOInfo();
                gpioInfo.setControlWork(frame.data[0]);
                gpioInfo.setData(frame.data);
                gpioInfo.setFullData(frame.fullData);
            }
        }

    }

    /**
     * Maps 0 to 1 and any other value to 0, turning a raw set bit into a reported low state.
     */
    private int invertBit(int in) {
        if (in == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Dispatches by command: tag frames are queued, GPIO frames are handled at once when a
     * callback is set or queued otherwise, and all remaining frames go to cmdList.
     */
    @Override
    public void addCmd(Frame frame) {
        if (frame.cmd == 0x83) {// 标签数据
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(tag2, "addCmdList 标签数据");
            }

            tagCmdList.offer(frame);

            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(tag2, "addCmdList 增加解析后的标签数据 data=" + StringUtility.bytesHexString(frame.data));
            }
        } else if (frame.cmd == 0xA2 && frame.param == 0x14) {// gpio数据
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(tag2, "addCmdList gpio数据");
            }

            //GPIO如果有回调，直接就在这里处理了
            //如果没有回调，就放到队列缓存着
            if (gpioCallback != null) {
                // With a callback present the frame is consumed here and never reaches
                // gpioCmdList, so pollGpioCmd will not return it.
                handleGpio(frame);
            } else {
                gpioCmdList.offer(frame);
            }

            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(tag2, "addCmdList 增加解析后的GIPO数据 data=" + StringUtility.bytesHexString(frame.data));
            }
        } else {
            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(tag2, "addCmdList 其他命令数据数据");
            }

            drainCmdList();
            cmdList.add(frame);

            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(tag2, "addCmdList 增加解析后的命令数据 data=" + StringUtility.bytesHexString(frame.fullData));
            }


            if (LogUtility_qcom.isDebug()) {
                LogUtility_qcom.myLogDebug(tag2, "tagCmdList.size=" + tagCmdList.size() + "   gpioCmdList.size=" + gpioCmdList.size() + "   cmdList.size=" + cmdList.size());
            }
        }
    }
}
