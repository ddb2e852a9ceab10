/*
 * Reassembles framed responses from a byte stream that arrives in arbitrary chunks, and queues
 * each complete frame as a CmdInfo for later lookup. feed appends the new bytes to any leftover
 * bytes and runs a byte-by-byte state machine over the frame layout: A5 5A, two length bytes with
 * the high byte first, command, data, XOR checksum, 0D 0A. It keeps the unconsumed tail for the
 * next call. Callers then pull queued frames by command, and optionally by control word, through
 * takeCmd, takeAllCmds or takeCmds, which also drop entries older than ten seconds. cmdList is a
 * CopyOnWriteArrayList shared between feed, which appends to it, and the take methods, which
 * remove from it.
 */
package com.rscja.team.qcom.rs232utils;

import android.os.SystemClock;

import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UhfProtocolParser
{
  private String tag;
  private final int zeroValue;
  private final int oneValue;
  private final int twoValue;
  private final int threeValue;
  private final int fourValue;
  private final int fiveValue;
  private final int sixValue;
  private final int sevenValue;
  private final int eightValue;
  private final int nineValue;
  /**
   * 165 and 90 are 0xA5 and 0x5A, the two bytes that open every frame.
   */
  private final int frameHeaderByte;
  private final int frameSyncByte;
  private final int carriageReturn;
  private final int lineFeed;
  private CopyOnWriteArrayList<CmdInfo> cmdList;
  /**
   * Bytes left over from earlier feed calls that did not yet form a complete frame; null when
   * nothing is pending.
   */
  private byte[] pendingData;
  private byte fillByte;
  /**
   * Holds the data region of the frame being parsed; 2048 bytes covers the largest accepted data
   * region of 2040, which is the length limit of 2048 minus the 8 framing bytes.
   */
  private byte[] buffer;
  
  public UhfProtocolParser()
  {
    tag="UHFProtocolParseBase";
    zeroValue=0;
    oneValue=1;
    twoValue=2;
    threeValue=3;
    fourValue=4;
    fiveValue=5;
    sixValue=6;
    sevenValue=7;
    eightValue=8;
    nineValue=9;
    frameHeaderByte=165;
    frameSyncByte=90;
    carriageReturn=13;
    lineFeed=10;
    fillByte= 0;
    buffer=new byte[2*1024];
    cmdList= null;
    cmdList= new CopyOnWriteArrayList<>();
    pendingData= null;
  }

  /**
   * Returns and removes the first queued entry whose cmd matches and whose controlWord also
   * matches, unless controlWord is -1, which matches any; returns null when nothing matches.
   * Entries older than 10 s that the scan passes before a match are removed, and i is stepped back
   * so the element that shifts into place is not skipped.
   */
  public CmdInfo takeCmd(int cmd, int controlWord)
  {
    if (cmdList.isEmpty()) {
      return null;
    }
    LogUtility_qcom.myLogDebug(tag, "getCmd  =>>  cmd" + cmd + "  controlWord=" + controlWord);
    for (int i = 0; i < cmdList.size(); i++)
    {
      CmdInfo cmdInfo = cmdList.get(i);
      LogUtility_qcom.myLogDebug(tag, "[" + i + "] cmdInfo.cmd" + cmdInfo.cmd + "  controlWord=" + cmdInfo.controlWord);
      if (cmdInfo.cmd == cmd)
      {
        LogUtility_qcom.myLogDebug(tag, "cmdInfo.cmd == cmd  =" + cmd);
        if (controlWord == -1)
        {
          cmdList.remove(cmdInfo);
          return cmdInfo;
        }
        if (controlWord == cmdInfo.controlWord)
        {
          cmdList.remove(cmdInfo);
          return cmdInfo;
        }
      }
      if (SystemClock.elapsedRealtime() - cmdInfo.timestamp > 10000L) {
        cmdList.remove(cmdInfo);
        i--;
      }
    }
    return null;
  }

  /**
   * Drops queued frames and any partial frame, so the next feed starts parsing from fresh data
   * only.
   */
  public void reset() {
    this.cmdList.clear();
    this.pendingData = null;
  }

  /**
   * Like takeCmd but removes and returns every match, and returns null rather than an empty list
   * when nothing matches. b marks an entry taken in this pass so that it is not also checked for
   * expiry after its removal.
   */
  public List<CmdInfo> takeAllCmds(int cmd, int controlWord) {
    if (this.cmdList.isEmpty()) {
      return null;
    }
    List<CmdInfo> cmdInfos = null;
    for (int i = 0; i < this.cmdList.size(); i++) {
      boolean b = false;
      CmdInfo cmdInfo = this.cmdList.get(i);
      if (cmdInfo.cmd == cmd) {
        b = true;

        if (controlWord == -1) {
          if (cmdInfos == null) {
            cmdInfos = new ArrayList<>();
          }
          cmdInfos.add(cmdInfo);
          this.cmdList.remove(cmdInfo);
          i--;
        }
        else if (controlWord == cmdInfo.controlWord) {
          if (cmdInfos == null) {
            cmdInfos = new ArrayList<>();
          }
          cmdInfos.add(cmdInfo);
          this.cmdList.remove(cmdInfo);
          i--;
        }
        else {
          b = false;
        }

      }

      // Only entries that did not match can expire here; the i-- after each removal keeps the
      // index on the element that shifted into place.
      if ((!b) && 
        (SystemClock.elapsedRealtime() - cmdInfo.timestamp > 10000L)) {
        this.cmdList.remove(cmdInfo);
        i--;
      }
    }
    return cmdInfos;
  }

  /**
   * Takes every queued frame with this command, whatever its control word.
   */
  public List<CmdInfo> takeCmds(int cmd) {
    return takeAllCmds(cmd, -1);
  }

  private void addCmd(CmdInfo cmdInfo)
  {
    cmdList.add(cmdInfo);
    LogUtility_qcom.myLogDebug(this.tag, "addCmdList 增加解析后的命令数据 data=" + StringUtility.bytesHexString(cmdInfo.frame));
  }

  private void clearCmdList()
  {
    cmdList.clear();
  }

  public void feed(byte[] data)
  {
    if ((data == null) || (data.length == 0)) {
      return;
    }
    // A frame split across reads is completed here: the tail kept by the previous call is placed
    // before the new bytes.
    if ((this.pendingData != null) && (this.pendingData.length > 0))
    {
      LogUtility_qcom.myLogDebug(this.tag, "合并数据!");
      byte[] merged = new byte[this.pendingData.length + data.length];
      System.arraycopy(this.pendingData, 0, merged, 0, this.pendingData.length);
      System.arraycopy(data, 0, merged, this.pendingData.length, data.length);
      this.pendingData = merged;
    }
    else
    {
      // The caller's array is kept by reference, not copied; afterwards it is only read.
      this.pendingData = data;
    }
    Arrays.fill(this.buffer, this.fillByte);
    int stateMachine = 0;
    // 长度字段: [0]低字节, [1]高字节
    byte[] lengthBytes = new byte[2];
    int checksum = 0;
    int cmdValue = 0;
    boolean frameComplete = false;
    int dataLength = 0;
    int bodyLength = 0;
    int dataIndex = 0;
    // 已解析出完整帧的数据末尾位置
    int consumedLength = 0;
    int i = 0;
    // Parsing always restarts in state 0 at the start of pendingData, so a leftover partial frame
    // is rescanned from its header.
    while (i < this.pendingData.length)
    {
      byte b = this.pendingData[i];
      int currentByte = b & 0xFF;
      int finalState;
			//<editor-fold defaultstate="collapsed" desc="状态机">
      switch (stateMachine)
      {
        // Per-frame state is reset on every byte seen in this state, including the header byte
        // itself.
        case 0:
          // 状态 0: 等待帧头 0xA5
          if (currentByte == this.frameHeaderByte)
          {
            finalState = 1;
          }
          else
          {
            finalState = 0;
          }
          checksum = 0;
          Arrays.fill(buffer, fillByte);
          dataIndex = 0;
          dataLength = 0;
          bodyLength = 0;
          frameComplete = false;
          break;
        case 1:
          if (currentByte == frameSyncByte)
          {
            finalState = 2;
          }
          else
          {
            // A repeated 0xA5 counts as a new header, so A5 A5 5A still syncs.
            finalState = currentByte == this.frameHeaderByte ? 1 : 0;
          }
          break;
        case 2:
          // 状态 2: 接收长度高字节
          lengthBytes[1] = (byte)currentByte;
          checksum ^= currentByte;
          // The length counts the whole frame, including its 8 framing bytes.
          bodyLength = currentByte * 256;
          finalState = 3;
          break;
        case 3:
          lengthBytes[0] = (byte)currentByte;
          checksum ^= currentByte;
          bodyLength += currentByte;
          // Example: length bytes 00 0A give bodyLength 10, so dataLength is 2. Values below 8 or
          // above 2048 are rejected, and scanning goes back to looking for a header.
          if ((bodyLength >= 8) && (bodyLength <= 2*1024))
          {
            dataLength = bodyLength - 8;
            finalState = 4;
          }
          else
          {
            finalState = 0;
          }
          break;
        case 4:
          // The command byte is part of the checksum; with no data region, the next byte is the
          // checksum itself.
          checksum ^= currentByte;
          if (dataLength > 0)
          {
            cmdValue = currentByte;
            finalState = 5;
          }
          else
          {
            cmdValue = currentByte;
            finalState = 6;
          }
          break;
        case 5:
          if (dataLength == 0) {
            finalState = 0;
            break;
          }
          // 状态 5: 接收数据区（存入buffer）
          finalState = stateMachine;
          if (dataIndex < dataLength)
          {
            // checksum is the XOR of both length bytes, the command and every data byte. XOR of
            // values 0..255 stays in that range, so it compares directly with the unsigned
            // received byte in state 6.
            checksum ^= currentByte;
            buffer[(dataIndex++)] = (byte)currentByte;
            if (dataIndex >= dataLength)
            {
              finalState = 6;
            }
          }
          break;
        case 6:
          if (checksum == currentByte)
          {
            finalState = 7;
          }
          else
          {
            finalState = 0;
          }
          break;
        case 7:
          // 13 and 10 are CR and LF; a frame is accepted only when both follow the checksum,
          // otherwise it is discarded.
          if (currentByte == 13)
          {
            finalState = 8;
          }
          else {
            finalState = 0;
          }
          break;
        case 8:
          // 状态 8: 接收结束符 0x0A
          if (currentByte == 10)
          {
            // Everything up to and including this LF, junk before the header included, counts as
            // consumed once the loop ends.
            consumedLength = i + 1;
            frameComplete = true;
          }
          finalState = 0;
          break;
        default:
          finalState = stateMachine;
          checksum = 0;
          Arrays.fill(buffer, fillByte);
          dataIndex = 0;
          dataLength = 0;
          bodyLength = 0;
          frameComplete = false;
          break;
      }
      stateMachine = finalState;
			
				//</editor-fold>
			
				//<editor-fold defaultstate="collapsed" desc="帧");
      if (frameComplete) {
        // Keeps the queue from growing without bound when callers never take frames: the whole
        // queue is dropped once it passes 100000 entries.
        if (cmdList.size() > 100000)
        {
          LogUtility_qcom.myLogDebug(this.tag, "缓存数据过多先清空!");
          clearCmdList();
        }

        CmdInfo cmdInfo=new CmdInfo();        
        // The first data byte is stored sign-extended as controlWord, so 0x81 becomes -127, and
        // takeCmd compares against that signed value.
        cmdInfo.cmd=cmdValue;
        //--有效负荷
        if(dataLength>0)
        {
          //取出有效数据
          cmdInfo.payload=Arrays.copyOf(buffer,dataLength);
          //有效数据的第一个字节的数据为控制字，作暂存
          cmdInfo.controlWord=cmdInfo.payload[0];
        }
        else
        {
          // With no data region, controlWord keeps its default of 0.
          cmdInfo.payload=new byte[0];         
        }

        // Rebuilds the full frame from the parsed fields: 2 header bytes, 2 length bytes, the
        // command, dataLength data bytes, the checksum, CR and LF, which totals bodyLength bytes.
        byte[] frameResponse = new byte[8+dataLength];
        //帧头
        frameResponse[0] =(byte) 0xA5;
        //帧头第二字节
        frameResponse[1] = (byte) 0x5A;
        //长度高位
        frameResponse[2] = lengthBytes[1];
        //长度低位
        frameResponse[3] = lengthBytes[0];
        //cmd命令
        frameResponse[4] = (byte)cmdValue;
        //数据区
        if(dataLength>0)
        {
          for(int j=0;j<dataLength;j++)
          {
            frameResponse[5+j] = cmdInfo.payload[j];
          }
        }
        frameResponse[5+dataLength] = (byte) checksum;
        frameResponse[6+dataLength] = 0x0D;
        frameResponse[7+dataLength] = 0x0A;
        //经过解析过的帧数据
        cmdInfo.frame = frameResponse;
        cmdInfo.timestamp = SystemClock.elapsedRealtime();
        addCmd(cmdInfo);
        frameComplete = false;
      }
			//</editor-fold>

      i++;

    }

    // If more than 2048 unconsumed bytes remain, they are all dropped, including any partial
    // frame; otherwise the tail after the last complete frame is kept. Example: 10 bytes holding a
    // 9-byte frame followed by A5 leave pendingData as [A5].
    if (this.pendingData.length - consumedLength > 2*1024)
    {
      LogUtility_qcom.myLogDebug(this.tag, "缓存数据过多先清空2!");
      this.pendingData = null;
    }
    else if (this.pendingData.length > consumedLength)
    {
      this.pendingData = Arrays.copyOfRange(this.pendingData, consumedLength, this.pendingData.length);
    }
    else
    {
      this.pendingData = null;
    }
  }

  /**
   * Returns the live queue, not a copy, so any change the caller makes affects later lookups.
   */
  public List<CmdInfo> getCmdList()
  {
    return this.cmdList;
  }

  /**
   * One parsed frame: the command byte, the control word, the data region, the rebuilt full frame,
   * and the elapsedRealtime time at which it was queued, which is used for the 10 s expiry.
   */
  public class CmdInfo
  {
    public int cmd;
    public int controlWord;
    public byte[] payload;
    public byte[] frame;
    public long timestamp;

    public CmdInfo()
    {
    }
  }
}
