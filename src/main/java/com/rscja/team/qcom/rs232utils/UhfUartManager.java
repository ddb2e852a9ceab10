/*
 * Owns one serial port descriptor and a background thread that polls it, handing every chunk read
 * to a GpioProtocolParser that is exposed through getReceiver. Construct it with a device path and
 * baud rate, call open to obtain the descriptor and start the thread, and call close to release
 * the descriptor and stop the thread. While readEnabled is false the thread idles in 100 ms waits;
 * when heartbeatEnabled is set it also sends a query frame from Rs232Codec about once a second.
 * open, close, sendData and isOpen synchronize on the manager, so changes to fd are seen
 * consistently across them.
 */
package com.rscja.team.qcom.rs232utils;

import android.os.SystemClock;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.team.qcom.deviceapi.HardwareInterface_qcom;
import com.rscja.team.qcom.gpio.GpioProtocolParser;
import com.rscja.team.qcom.utility.LogUtility_qcom;

public class UhfUartManager
{
  private String tag= "UhfUartManage_qcom";
  //串口文件描述符
  private int fd = -1;
  private boolean readEnabled= false;
  private boolean heartbeatEnabled= false;
  private boolean timeoutEnabled= false;
  //读数据线程
  private ReadThread readThread= null;
  //串口硬件接口
  private HardwareInterface_qcom hardware=HardwareInterface_qcom.getInstance();
  private GpioProtocolParser receiver=new GpioProtocolParser();
  protected Rs232Codec commands =new Rs232Codec();
  private String devicePath;
  private int baudRate;
  //无数据返回的超时时间(毫秒)
  private int timeoutMs= 10*1000;
  int idleCount=0;
  //连接状态回调函数
  private IConnectionStatusChangedListener statusListener= null;

  /**
   * Loops until requestStop is called, using lock only as an interruptible 100 ms sleep that
   * requestStop can cut short.
   */
  class ReadThread extends Thread
  {
    private Object lock= new Object();

    //心跳发送间隔
    final int pollIntervalMs=1000;

    private boolean stopRequested= false;

    //当前时间
    private long now= SystemClock.elapsedRealtime();
    //上一次发送心跳的时间
    private long lastHeartbeatTime= now;
    //收到数据的时间
    private long lastDataTime= now;

    ReadThread() {
    }

    @Override
    public void run() {
      LogUtility_qcom.myLogDebug(UhfUartManager.this.tag, "ReadThread begin...");
      while (!stopRequested)
      {
        now = SystemClock.elapsedRealtime();
        // While reading is disabled, lastDataTime follows the clock, so a paused period is not
        // counted as silence.
        if (!readEnabled) {
          lastDataTime = now;
          synchronized (lock)
          {
            try
            {
              lock.wait(100);
            }
            catch (InterruptedException e)
            {
            }
          }
          continue;
        }

        byte[] data=hardware.readUart(fd);
        //若有数据，则放入接收消息
        if(data!=null)
        {
          LogUtility_qcom.myLogDebug(tag,"data.len="+data.length);
          lastDataTime=now;
          //数据填充
          receiver.addCmd(data);
        }
        else
        {
          LogUtility_qcom.myLogDebug(tag, "data.len=0");
          synchronized (lock) {
            try {
              lock.wait(100);
            } catch (InterruptedException e) {
            }
          }
        }
        //非预期情况
        if(now-lastHeartbeatTime<0)
        {
          //时钟回跳，重置时间
          lastHeartbeatTime=now;
          lastDataTime=now;
        }

        if(heartbeatEnabled)
        {
          //定时发送心跳
          if(now-lastHeartbeatTime>pollIntervalMs)
          {
            sendData(commands.buildTwoByteQuery20());
            lastHeartbeatTime=now;
          }
        }

        if(timeoutEnabled) {
          //时间与最后一次有数据返回时间超过10秒
          if ((now - lastDataTime) > timeoutMs) {
            System.out.println("10秒钟没有数据返回,断开连接");
            requestStop();
            close();
            if (statusListener != null) {
              statusListener.onStatusChanged(ConnectionStatus.DISCONNECTED);
            }
            return;
          }
        }

      }
      LogUtility_qcom.myLogDebug(UhfUartManager.this.tag, "ReadThread end...");
    }

    /**
     * Sets the flag and wakes a thread waiting on lock, so it exits without finishing its current
     * 100 ms wait.
     */
    public void requestStop() {
      this.stopRequested = true;
      synchronized (this.lock)
      {
        this.lock.notifyAll();
      }
    }
  }

  public UhfUartManager(String devicePath, int baudRate)
  {
    this.devicePath=devicePath;
    this.baudRate=baudRate;
    readEnabled=true;
  }

  public boolean isOpen()
  {
    synchronized (this)
    {
      return fd >=0;
    }
  }

  /**
   * Closes the descriptor, marks the port closed and asks the reader to stop. The thread is not
   * joined; the 50 ms pause is the only wait. Always returns true.
   */
  public synchronized boolean close() {

      LogUtility_qcom.myLogDebug(tag,"open uart_fd="+fd);
  if(fd >=0) {
    hardware.closeUart(fd);
  }
  fd =-1;

  //停止接收线程
  if(readThread !=null)
  {
    readThread.requestStop();
    readThread =null;
  }
  SystemClock.sleep(50);
  return true;
  }

  /**
   * Reopening closes any existing descriptor first. A reader thread is started only when none
   * exists, so repeated opens reuse it. Returns false when the hardware layer gives a negative
   * descriptor.
   */
  public synchronized boolean open()
  {
    idleCount=0;
    if(fd>=0)
    {
      hardware.closeUart(fd);
    }
    fd =hardware.openUart(devicePath,baudRate);
    if(fd<0)
    {
      return false;
    }

    if(readThread ==null) {
    readThread =new ReadThread();
    readThread.start();
  }
    return true;
  }

  public synchronized boolean sendData(byte[] frame)
  {
    boolean result=false;
    LogUtility_qcom.myLogDebug(tag,"sendData uart_fd="+fd);
    if(fd>=0)
    {
      result=hardware.writeUart(fd,frame);
      LogUtility_qcom.myLogDebug(tag,"sendData reuslt="+result);
    }
    return result;
  }

  /**
   * A single direct read outside the reader thread; returns null when the port is closed, and on
   * an exception it pauses 100 ms and returns null.
   */
  public byte[] readData()
  {
    if(fd ==-1)
    {
      return  null;
    }
    else
    {
      try {
        return this.hardware.readUart(this.fd);
      }
      catch (Exception e) {
        System.out.println("receive ex="+e.toString());
      }

      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
      }

      return  null;
    }
  }

  /**
   * Reads and discards whatever arrives over 20 rounds of 100 ms, roughly two seconds, printing
   * only the chunk sizes.
   */
  public void flush() {
    if (this.fd == -1) {
      return;
    }

    int i = 0;

    while (i < 20) {
      byte[] data = this.hardware.readUart(this.fd);
      if (data != null) {
        System.out.println("data=" + data.length);
      }

      try {
        Thread.sleep(100);
      } catch (InterruptedException ie) {
      }
      i++;
    }
  }

  public void setStatusListener(IConnectionStatusChangedListener statusListener)
  {
    this.statusListener = statusListener;
  }

  public void setHeartbeatEnabled(boolean enable)
  {
    heartbeatEnabled =enable;
  }

  public void setReadEnabled(boolean enable)
  {
    readEnabled =enable;
  }
  /**
   * The parser fed by the reader thread; callers take decoded data from it.
   */
  public GpioProtocolParser getReceiver()
  {
    return receiver;
  }
}
