/*
 * Decodes a raw byte stream into frames laid out as A5 5A, two length bytes, command, payload, XOR
 * checksum, 0D 0A, and hands each complete frame to the subclass through handleFrame. parseBytes
 * keeps unfinished trailing bytes in pending between calls, so a frame split across reads is
 * completed on a later call. Subclasses store decoded frames in tagCmdList or cmdList. The command
 * list is read back with takeCmds or drainCmdList and pruned by removeExpired, all under one lock,
 * while accepts decides which frames get their full raw bytes rebuilt.
 */
package com.rscja.team.qcom.protocol;

import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.IUHFInventoryCallback;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public abstract class ProtocolParseBase {

    private String tag = "UHFProtocolProtocolParseBase";

    /**
     * One decoded packet: cmd is the command byte, data the payload, param the first payload byte,
     * fullData the rebuilt packet (null when accepts returned false), and timestamp the
     * elapsedRealtime in milliseconds at decode time.
     */
    public class Frame {
        public long timestamp;
        public byte[] fullData;
        public int cmd;
        public int param;
        public byte[] data;
    }

    /**
     * value0 to value8 are parser states in packet order: first header byte, second header byte,
     * length high, length low, command, payload, checksum, CR, LF.
     */
    private final int value0 = 0;
    private final int value1 = 1;
    private final int value2 = 2;
    private final int value3 = 3;
    private final int value4 = 4;
    private final int value5 = 5;
    private final int value6 = 6;
    private final int value7 = 7;
    private final int value8 = 8;
    private final int value9 = 9;
    private final int header1 = 0xA5;
    private final int header2 = 0x5A;
    private final int carriageReturn = 0x0D;
    private final int lineFeed = 0x0A;


    private byte fillByte = 0;
    private byte[] buffer = new byte[2048];
    /**
     * Unconsumed bytes carried over from the previous parseBytes call, or null when none remain.
     */
    private byte[] pending = null;

    protected ArrayList<Frame> cmdList = new ArrayList<>(1024);
    /**
     * Bounded at 20480 frames; once the queue is full, offer returns false and the frame is
     * dropped.
     */
    protected LinkedBlockingQueue<Frame> tagCmdList = new LinkedBlockingQueue<Frame>(20480);


    protected IUHFInventoryCallback inventoryCallback = null;

    /**
     * Guards cmdList in drainCmdList, takeCmds, removeExpired and addCmd.
     */
    private ReentrantLock lock = new ReentrantLock();

    /**
     * 清空标签缓存
     */
    public void clearTagList() {
        tagCmdList.clear();
    }

    /**
     * 获取并移除所有命令。
     */
    public List<Frame> drainCmdList() {
        // Returns null rather than an empty list when nothing is queued; otherwise it returns
        // every frame in arrival order and leaves cmdList empty.
        List<Frame> result = null;

        try {
            lock.lock();

            if (cmdList.isEmpty()){
                return null;
            }

            result = new ArrayList<>();
            Iterator<Frame> iterator = cmdList.iterator();
            while (iterator.hasNext()) {
                Frame frame = iterator.next();
                result.add(frame);
                iterator.remove();
            }
            return result;
        } finally {
            lock.unlock();
        }
    }

    /**
     * 从标签列表中取出一个对象
     */
    public ProtocolParseBase.Frame pollTag() {
        return tagCmdList.poll();
    }

    /**
     * 从列表中获取命令并移除，过期命令也会移除。
     */
    public List<Frame> takeCmds(int cmd) {
        // A param of -1 matches frames with any param.
        return takeCmds(cmd, -1);
    }

    /**
     * 从列表中获取命令并移除，过期命令也会移除。
     */
    public List<Frame> takeCmds(int cmd, int param) {
        List<Frame> result = null;

        try {
            lock.lock();
            if (cmdList.isEmpty()) {
                return null;
            }

            // Matching frames move into the result, and non-matching frames older than 5000 ms are
            // removed as well; matching frames are returned whatever their age, and the result
            // stays null when nothing matched.
            Iterator<Frame> it = cmdList.iterator();
            while (it.hasNext()) {
                Frame temp = it.next();
                if (temp.cmd == cmd) {
                    if (param == -1) {
                        if (result == null) {
                            result = new ArrayList<>();
                        }
                        result.add(temp);
                        it.remove();
                        continue;
                    } else if (param == temp.param) {
                        if (result == null) {
                            result = new ArrayList<>();
                        }
                        result.add(temp);
                        it.remove();
                        continue;
                    }
                }
                if (SystemClock.elapsedRealtime() - temp.timestamp > 5000) {
                    it.remove();
                }
            }
            return result;
        } finally {
            lock.unlock();
        }
    }

    public void removeExpired() {
        try {
            lock.lock();
            if (cmdList.isEmpty()) {
                return;
            }

            // When more than 100 frames are queued, all of them are dropped at once instead of
            // being checked for age.
            if (cmdList.size() > 100) {
                cmdList.clear();
                return;
            }

            Iterator<Frame> it = cmdList.iterator();
            while (it.hasNext()) {
                Frame frame = it.next();
                // Frames more than 5000 ms old since decode are discarded.
                if (SystemClock.elapsedRealtime() - frame.timestamp > 5000) {
                    it.remove();
                }
            }
        } finally {
            lock.unlock();
        }
    }

    public void addCmd(Frame frame) {
        // Expiry runs before the lock is taken, then the frame is appended under the lock.
        removeExpired();
        try {
            lock.lock();
            cmdList.add(frame);
        } finally {
            lock.unlock();
        }
    }

    /**
     * 解析字节数组
     */
    public void parseBytes(byte[] inBuffer) {
        if (null == inBuffer || inBuffer.length == 0) {
            return;
        }
        // Prepends leftover bytes from the last call so a frame split across reads is parsed as
        // one; scanning restarts at the first leftover byte with the state reset to 0.
        if (pending != null && pending.length > 0) {
            byte[] newbuffer = new byte[inBuffer.length + pending.length];
            // 将第一个数组内容复制到新数组中
            System.arraycopy(pending, 0, newbuffer, 0, pending.length);

            // 将第二个数组内容复制到新数组中
            System.arraycopy(inBuffer, 0, newbuffer, pending.length, inBuffer.length);
            // 将新的byte数组赋值给pending
            pending = newbuffer;
        } else {
            pending = inBuffer;
        }


        Arrays.fill(buffer, fillByte);
        byte[] packLength = new byte[2];
        int result = value0;
        int sum = 0;
        int cmd = 0;
        int sendSum = 0;
        int sectionLength = 0;
        int pi = 0;
        int endIndex = 0;
        boolean findCmd = false;
        while (pi < pending.length) {
            byte oneByte = pending[pi];
            switch (result) {
                case value0:
                    // 查找协议头0xA5
                    if ((oneByte & 0xFF) == header1) {
                        result = value1;
                    }
                    Arrays.fill(buffer, fillByte);
                    sum = 0;
                    sendSum = 0;
                    sectionLength = 0;
                    break;
                case value1:
                    // 查找协议头0x5A
                    if ((oneByte & 0xFF) == header2) {
                        result = value2;
                    } else if ((oneByte & 0xFF) != header1) {
                        result = value0;
                    }
                    break;
                case value2:
                    // 获取包长高位
                    packLength[1] = oneByte;
                    sum ^= (oneByte & 0xFF);
                    sectionLength = (oneByte & 0xFF) * 256;
                    result = value3;
                    break;
                case value3:
                    // 获取包长低位
                    packLength[0] = oneByte;
                    sum ^= (oneByte & 0xFF);
                    sectionLength = sectionLength + (oneByte & 0xFF);
                    // The length counts the whole packet, including 8 framing bytes (two header
                    // bytes, two length bytes, command, checksum, CR, LF), so only 8 to 2048 are
                    // accepted and the remainder is the payload size; a length of 0x000A gives a
                    // 2-byte payload.
                    if (sectionLength < 8 || sectionLength > 2048) {
                        result = value0;
                    } else {
                        sectionLength = sectionLength - value8;
                        result = value4;
                    }
                    break;
                case value4:
                    // 命令字节
                    cmd = oneByte & 0xFF;
                    sum ^= (oneByte & 0xFF);
                    // A zero-length payload skips straight to the checksum state.
                    if (sectionLength > 0) {
                        result = value5;
                    } else {
                        result = value6;
                    }
                    break;
                case value5:
                    // 参数
                    if (sectionLength == 0) {
                        result = value0;
                        break;
                    }
                    if (sendSum < sectionLength) {
                        sum ^= (oneByte & 0xFF);
                        buffer[sendSum++] = oneByte;
                        if (sendSum >= sectionLength) {
                            result = value6;
                        }
                    }
                    break;
                case value6:
                    // 校验位
                    if (sum == (oneByte & 0xFF)) {
                        result = value7;
                    } else {
                        result = value0;
                    }
                    break;
                case value7:
                    // 结束0X0D
                    if ((oneByte & 0xFF) == carriageReturn) {
                        result = value8;
                    } else {
                        result = value0;
                    }
                    break;
                case value8:
                    // 结束0X0A
                    if ((oneByte & 0xFF) == lineFeed) {
                        findCmd = true;
                    }
                    // The state returns to 0 either way, so a frame is emitted only when this byte
                    // is 0x0A.
                    result = value0;
                    break;
                default:
                    Arrays.fill(buffer, fillByte);
                    sum = 0;
                    sendSum = 0;
                    sectionLength = 0;
                    break;
            }

            if (findCmd) {
                findCmd = false;
                Frame frame = new Frame();
                frame.cmd = cmd;
                if (sectionLength > 0) {
                    frame.data = Arrays.copyOf(buffer, sectionLength);
                    // The first payload byte is sign-extended, so a payload starting with 0x94
                    // gives param -108; only values below 0x80 compare equal to their hex literal.
                    frame.param = frame.data[0];
                } else {
                    frame.data = new byte[0];
                }
                // handleFrame is called for every frame, but fullData is rebuilt only for accepted
                // ones and stays null otherwise.
                if (accepts(frame)) {
                    final int packetSize = sectionLength + 8;
                    frame.fullData = new byte[packetSize];
                    frame.fullData[0] = (byte) 0xA5;
                    frame.fullData[1] = (byte) 0x5A;
                    frame.fullData[2] = packLength[1];
                    frame.fullData[3] = packLength[0];
                    frame.fullData[4] = (byte) cmd;
                    if (sectionLength > 0) {
                        for (int i = 0; i < sectionLength; i++) {
                            frame.fullData[5 + i] = frame.data[i];
                        }
                    }
                    frame.fullData[5 + sectionLength] = (byte) sum;
                    frame.fullData[6 + sectionLength] = 0x0D;
                    frame.fullData[7 + sectionLength] = 0x0A;
                }
                frame.timestamp = SystemClock.elapsedRealtime();
                handleFrame(frame);
                sendSum = 0;
                sectionLength = 0;
                // endIndex marks the byte after the last complete frame; everything before it,
                // including skipped noise, is dropped from pending.
                endIndex = pi + 1;
            }

            pi++;
        }
        // When more than 2048 unconsumed bytes remain they are all discarded; otherwise the tail
        // after the last frame is kept for the next call, and pending becomes null when nothing is
        // left.
        if (pending.length - endIndex > 2048) {
            LogUtility_qcom.myLogDebug(tag, "缓存数据过多先清空2!");
            pending = null;
        } else {
            // 缓冲数据
            if (pending.length > endIndex) {
                pending = Arrays.copyOfRange(pending, endIndex, pending.length);
            } else {
                pending = null;
            }
        }
    }

    public void setInventoryCallback(IUHFInventoryCallback inventoryCallback) {
        this.inventoryCallback = inventoryCallback;
    }


    /**
     * Called once per decoded frame from parseBytes, on the caller's thread, with the timestamp
     * already set.
     */
    public abstract void handleFrame(ProtocolParseBase.Frame frame);

    /**
     * Decides only whether parseBytes rebuilds fullData for the frame.
     */
    public abstract boolean accepts(ProtocolParseBase.Frame frame);

}
