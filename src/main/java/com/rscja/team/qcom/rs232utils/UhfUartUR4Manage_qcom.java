/*
 * Keeps one serial-port link open and feeds its bytes into a shared receive buffer. setPortConfig
 * must run before open. open opens the singleton port and starts a ReadThread, which polls the
 * port and appends every chunk it reads to receiveBuffer. When the line is idle and a
 * CheckConnectState is set, the thread sends heartbeats. It also calls close after readTimeoutMs
 * of silence, unless an inventory is in progress. close stops the thread and reports DISCONNECTED
 * to the listener.
 */
package com.rscja.team.qcom.rs232utils;

import android.os.SystemClock;
import android.text.TextUtils;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.IConnectionStatusChangedListener;
import com.rscja.team.qcom.gpio.DataBuffer;
import com.rscja.team.qcom.serialportapi.SerialPortManager;
import com.rscja.team.qcom.socket.SocketManageUR4;
import com.rscja.team.qcom.utility.LogUtility_qcom;
import com.rscja.utility.StringUtility;

/**
 * RS232(SerialPort)通道连接
 *
 */
public class UhfUartUR4Manage_qcom {

    private String logTag = "UhfUartUR4Manage_qcom";
    private boolean closing = false;
    private ReadThread readThread = null;
    private boolean isOpen;
    private String portName;
    private int baudRate;
    private SerialPortManager serialPort = SerialPortManager.getInstance();

    /**
     * 接收缓存
     */
    private DataBuffer receiveBuffer = new DataBuffer();
    /**
     * UHF命令构造
     */
    protected Rs232Codec commands = new Rs232Codec();
    /**
     * 无数据返回时断开连接的超时时间(毫秒)
     */
    private int readTimeoutMs = 20000;
    int receiveCounter = 0;

    private IConnectionStatusChangedListener connectionListener = null;
    /**
     * While this stays null, the reader thread never sends heartbeats and never closes the link on
     * silence.
     */
    private SocketManageUR4.CheckConnectState checkConnectState = null;

    /**
     * 关闭串口
     *
     * @return true:关闭成功 false:关闭失败
     */
    public synchronized boolean close() {
        LogUtility_qcom.myLogDebug(logTag, "close isOpen=" + isOpen);
        // A second close returns false without touching the port or notifying the listener again.
        if (!isOpen)
            return false;
        serialPort.close();
        isOpen = false;

        if (readThread != null) {
            // Dropping the reference lets a later open start a fresh thread, since open only
            // creates one when this is null.
            readThread.requestStop();
            readThread = null;
        }

        SystemClock.sleep(50);
        // The listener runs on its own thread, so the callback does not run inside this
        // synchronized method; close may be reached from the reader thread itself.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (connectionListener != null)
                    connectionListener.onStatusChanged(ConnectionStatus.DISCONNECTED);
            }
        }).start();
        return true;
    }

    /**
     * 获取串口是否打开
     *
     * @return true:串口打开,false:串口关闭
     */
    public synchronized boolean isOpen() {
        return isOpen;
    }

    /**
     * 打开串口
     *
     * @return true:打开串口成功 false:打开串口失败
     */
    public synchronized boolean open() {
        // A null or empty port name fails here, so setPortConfig has to be called before open.
        if (TextUtils.isEmpty(portName)) {
            return false;
        }

        receiveCounter = 0;

        isOpen = serialPort.open(portName, baudRate);

        if (!isOpen)
            return false;

        // The reader thread is created only when none exists; open sleeps 50 ms after starting it
        // before returning.
        if (readThread == null) {
            readThread = new ReadThread();
            readThread.start();
            SystemClock.sleep(50);
        }

        return true;
    }

    /**
     * 发送数据
     *
     * @param buffer 数据
     * @return true:发送成功 false:发送失败
     */
    public synchronized boolean sendData(byte[] buffer) {
        LogUtility_qcom.myLogDebug(logTag, "sendData isOpen=" + isOpen);
        if (!isOpen) {
            return false;
        }

        boolean b = serialPort.write(buffer);
        LogUtility_qcom.myLogDebug(logTag, "sendData reuslt=" + b);

        return b;
    }

    /**
     * This method is not synchronized and reads the port directly. The bytes it returns never
     * reach receiveBuffer, and after an exception it waits 100 ms and returns null.
     */
    public byte[] readData() {
        if (!isOpen) {
            return null;
        }

        byte[] r = null;

        try {
            r = serialPort.read();
        } catch (Exception ex) {
            System.out.println("receive ex=" + ex.toString());
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            return null;
        }

        return r;
    }

    /**
     * 接收数据
     *
     */
    class ReadThread extends Thread {

        private Object lock = new Object();
        private boolean stopped = false;
        /**
         * Both timestamps use elapsedRealtime, a monotonic clock since boot, so changing the wall
         * clock does not affect the timeouts.
         */
        private long lastReceiveTime = SystemClock.elapsedRealtime();//最后一次收到数据的时间
        private long lastHeartbeatTime = SystemClock.elapsedRealtime();//上一次发送心跳的时间

        @Override
        public void run() {
            LogUtility_qcom.myLogDebug(logTag, "ReadThread begin...");
            while (!stopped) {

                //读取数据
                byte[] r = serialPort.read();
                if (r != null && r.length > 0) {//有数据
                    lastReceiveTime = SystemClock.elapsedRealtime();
                    receiveBuffer.append(r);
                    if (LogUtility_qcom.isDebug()) {
                        LogUtility_qcom.myLogDebug(logTag, "ReceiveRunnable RS232.receive=" + StringUtility.bytes2HexString(r));
                    }
                    //有数据时立即继续读取,不等待
                    continue;
                } else {//无数据
                    if (checkConnectState != null) {

                        //若不在盘点状态,则判断是否20秒没有收到数据
                        if (!checkConnectState.isInventorying() && (SystemClock.elapsedRealtime() - lastReceiveTime) > readTimeoutMs) {
                            LogUtility_qcom.myLogDebug(logTag, "ReceiveRunnable 20秒没有数据返回断开连接.");
                            close();
                            return;
                        }
                        //判断是否5秒没有收到数据，若没有收到，则发送心跳包
                        else if ((SystemClock.elapsedRealtime() - lastReceiveTime) > 5 * 1000
                                && (SystemClock.elapsedRealtime() - lastHeartbeatTime) > 3 * 1000) {
                            lastHeartbeatTime = SystemClock.elapsedRealtime();
                            //若在盘点状态中,则发送0x00命令作为心跳包
                            if (checkConnectState.isInventorying()) {
                                sendData(new byte[]{0x00});
                            } else {
                                //若不在盘点状态,则发送对应的心跳包
                                sendData(checkConnectState.heartBeatData());
                            }
                        }
                    }
                }

                try {
                    synchronized (lock) {
                        // The 10 ms wait ends early when requestStop calls notifyAll, so stopping
                        // does not wait for a full poll interval.
                        lock.wait(10);//每隔10毫秒读一次数据
                    }
                } catch (InterruptedException e) {

                }
            }
            LogUtility_qcom.myLogDebug(logTag, "ReadThread end...");
        }

        public void requestStop() {
            // The flag is set before the notify, so a thread woken from its wait sees stopped and
            // leaves the loop.
            stopped = true;
            synchronized (lock) {
                lock.notifyAll();
            }
        }
    }

    /**
     * 获取接收缓存
     */
    public DataBuffer getReceiveBuffer() {
        return receiveBuffer;
    }

    /**
     * 清空模块返回的数据，为了保证数据正确，首先清除串口接收的数据
     */
    public void drainReceive() {
        if (!isOpen) {
            return;
        }
        // Only a null read ends the loop; an empty array keeps it reading. Data read here is
        // discarded, and receiveBuffer is cleared once the port returns null.
        while (true) {
            // 没有数据收到退出
            byte[] data = serialPort.read();
            if (data == null) {
                receiveBuffer.clear();
                return;
            }
            System.out.println("data=" + data.length);
        }
    }

    public void setConnectionStatusListener(IConnectionStatusChangedListener connectionListener) {
        this.connectionListener = connectionListener;
    }

    public void setCheckConnectState(SocketManageUR4.CheckConnectState checkConnectState) {
        this.checkConnectState = checkConnectState;
    }

    public void setPortConfig(String portName, int baudRate) {
        this.portName = portName;
        this.baudRate = baudRate;
    }

    public interface CheckConnectState {
        //心跳包数据
        byte[] heartBeatData();

        //若在盘点状态,则发送0x00命令作为心跳包
        boolean isInventorying();
    }

}
