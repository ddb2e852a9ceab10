/*
 * Bridges an RFID reader's serial link to a listener: a receive loop reads incoming bytes and
 * hands copies to the listener, while a companion sender thread writes outgoing bytes. The link is
 * either a USB serial port or an IPort handle, depending on which constructor ran, and every I/O
 * call checks mSerialPort before mIport. Until the "longRange" RfidUsbMgr reports ready, the
 * sender flushes bytes staged by writeAsync in mWriteBuffer. After that, skipTest turns true and
 * the sender waits on writeQueue, sending the next RFIDCommMgr command and then any staged bytes
 * for each token it takes.
 * Start by calling run() on its own thread, and end both loops with stop().
 */
package com.zebra.rfid.api3;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import vendor.zebra.hardware.rfidserial.IPort;

public class SerialInputOutputManager implements Runnable {
    private static final String TAG = "RFIDSerialIOMgr";
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("API3");
    private static final boolean DEBUG = false;
    private static final int BUFSIZ = 8192;
    private Context mContext = null;
    /**
     * Only stop() clears this flag, and run() sets it again; it is volatile so both the receive and
     * sender threads see the change.
     */
    volatile boolean running = true;
    private UsbSerialPort mSerialPort;
    private final IPort mIport;
    private int mReadTimeout = 0;
    private int mWriteTimeout = 50;
    private final ByteBuffer mReadBuffer = ByteBuffer.allocate(8192);
    private Listener mListener;
    private final ByteBuffer mWriteBuffer = ByteBuffer.allocate(8192);
    /**
     * Static, so all instances share one state; run() refuses to start unless it is STOPPED.
     */
    private static volatile SerialInputOutputManager.State mState = SerialInputOutputManager.State.STOPPED;

    /**
     * The sender ignores the token text and uses each entry only as a wake-up; stop() adds "end"
     * to release a blocked take().
     */
    BlockingQueue<String> writeQueue = new LinkedBlockingQueue<>();
    /**
     * False makes the sender flush mWriteBuffer, and true makes it send queued commands. The
     * receive loop sets it to true once the reader is ready, and a failed write in sendData sets
     * it back to false.
     */
    private volatile boolean skipTest = false;

    private Thread sendThread = null;

    public SerialInputOutputManager(Context mContext,IPort Iport, RfidUsbMgr mListener) {
        mIport = Iport;
        this.mListener = mListener;
        this.mContext = mContext;
        this.mSerialPort = null;
    }
    public SerialInputOutputManager(Context mContext,UsbSerialPort serialPort, SerialInputOutputManager.Listener listener) {
        this.mSerialPort = serialPort;
        this.mListener = listener;
        this.mContext = mContext;
        this.mIport = null;
    }

    public int getReadTimeout() {
        return this.mReadTimeout;
    }

    public int getWriteTimeout() {
        return this.mWriteTimeout;
    }

    public void setUsbSerialPort(UsbSerialPort mSerialPort) {
        this.mSerialPort = mSerialPort;
    }

    public void setWriteTimeout(int mWriteTimeout) {
        this.mWriteTimeout = mWriteTimeout;
    }
    public void setReadTimeout(int timeout) {
        // Moving the timeout from zero to nonzero is only allowed while STOPPED; any other change,
        // such as 100 to 0, is accepted at any time.
        if (this.mReadTimeout == 0 && timeout != 0 && mState != SerialInputOutputManager.State.STOPPED) {
            throw new IllegalStateException("Set readTimeout before SerialInputOutputManager is started");
        } else {
            this.mReadTimeout = timeout;
        }
    }
    private void sendCmndData() {
        RFIDCommMgr.CommandData cmdData = RFIDCommMgr.getRfidCommMgr().getNextCommand();
        // A null command means nothing is sent this round, and the sender goes back to waiting on
        // the queue.
        if (cmdData == null) {
            return;
        }
        LOGGER.log(Level.INFO,">>>>>> APP-DATA ( " + cmdData.getCommand().length()+")" + cmdData.getCommand());
        // getBytes with no argument encodes using the platform default charset.
        byte[] command = cmdData.getCommand().getBytes();
        try {
            // The write results are not checked; only exceptions are noticed, and they are logged.
            if (mSerialPort != null) {
                int txStatus = this.mSerialPort.write(command, this.mWriteTimeout);
            } else if (mIport != null){
                boolean txStatus = mIport.writeData(command);
            }
        } catch (IOException e) {
            LOGGER.log(Level.INFO, e.getMessage());
            mListener.onRunError(e);
        } catch (RemoteException re) {
            LOGGER.log(Level.INFO, re.getMessage());
            mListener.onRunError(re);
        }
    }
    public void writeAsync(byte[] dat) {
        synchronized (this.mWriteBuffer) {
            // ByteBuffer.put throws BufferOverflowException if the staged bytes plus dat exceed
            // 8192, for example 8000 already staged plus 300 new bytes.
            this.mWriteBuffer.put(dat);
            try {
                // The token wakes the sender if it is blocked in take() in command mode.
                writeQueue.put("data");
            } catch (InterruptedException e) {
                LOGGER.log(Level.INFO, e.getMessage());
            }
        }
    }

    final void sendData() {
        int len;
        byte[] buffer;
        synchronized (this.mWriteBuffer) {
            // Position equals the number of bytes staged since the last clear, because writeAsync
            // only appends.
            len = this.mWriteBuffer.position();
            if (len > 0) {
                buffer = new byte[len];
                ((Buffer) this.mWriteBuffer).rewind();
                this.mWriteBuffer.get(buffer, 0, len);
                ((Buffer) this.mWriteBuffer).clear();
            } else {
                buffer = null;
            }
        }

        try {
            // If the listener reports it is not connected, the copied bytes are dropped, because
            // the buffer has already been cleared.
            if (len > 0 && this.mListener.isConnected() && buffer != null) {
                try {
                    writeQueue.put("data");
                } catch (InterruptedException e) {
                }
                // A USB write that returns 0 and an IPort write that returns false are both
                // failures. Either one is reported through onRunError and puts the sender back in
                // buffer-flush mode.
                if (this.mSerialPort != null && this.mSerialPort.write(buffer, this.mWriteTimeout) == 0) {
                    Exception e = new Exception("writefailed");
                    mListener.onRunError(e);
                    skipTest = false;
                } else if (mIport != null) {

                    if (!mIport.writeData(buffer)) {
                        Exception e = new Exception("writefailed");
                        mListener.onRunError(e);
                        skipTest = false;
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.log(Level.INFO, e.getMessage());
        } catch (RemoteException re) {
            LOGGER.log(Level.INFO, re.getMessage());
        }
    }

    public synchronized SerialInputOutputManager.Listener getListener() {
        return this.mListener;
    }

    public synchronized void setListener(SerialInputOutputManager.Listener listener) {
        this.mListener = listener;
    }

    public synchronized SerialInputOutputManager.State getState() {
        return mState;
    }

    @Override
    public void run() {
        // The check and the set happen under one lock, so two concurrent run() calls cannot both
        // start.
        synchronized(this) {
            if (this.getState() != SerialInputOutputManager.State.STOPPED) {
                LOGGER.log(Level.INFO,"Running ..." + this.getState());
                throw new IllegalStateException("Already running");
            }
            mState = SerialInputOutputManager.State.RUNNING;
            running = true;
        }
        LOGGER.log(Level.INFO,"Running ...");
        // Sender thread: pushes queued commands once the reader is ready, otherwise flushes the write buffer
        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (DEBUG) Log.e("RFID-MT", "SerialSendingTread");
                while (running) {
                    if ((skipTest) ) {
                        try {
                            writeQueue.take();
                            sendCmndData();
                            sendData();
                        } catch (InterruptedException e) {
                            if (DEBUG) Log.e("RFID-MT", "sendingThrd  interrupted");
                            // An interrupt ends the sender only after stop() has cleared running;
                            // otherwise the loop continues.
                            if (!running) break;
                        }
                    } else {
                        sendData();
                    }
                }
                if (DEBUG) Log.e("RFID-MT", "SerialSendingTread Thread stoped");
            }
        });
        sendThread.start();

        try {
            while (!Thread.currentThread().isInterrupted()&& running && this.getState() == SerialInputOutputManager.State.RUNNING) {
                // Once readiness is seen, skipTest stays true, so readiness is not checked again
                // and every later pass reads directly.
                if (skipTest||RfidUsbMgr.getInstance("longRange").isReady()) {
                    skipTest = true;
                    this.readData();
                } else {
                    try {
                        // Readiness is polled every 500 ms. An interrupt here restores the
                        // thread's interrupt flag, which ends the loop on its next check.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        Log.e(TAG, "Receive thread interrupted", e);
                    }
                    // Boolean.FALSE.equals treats a null result as success, so only an explicit
                    // false stops the manager.
                    if (Boolean.FALSE.equals(RfidUsbMgr.getInstance("longRange").reConnect(this.mContext))) {
                        stop();
                    }
                }
            }
            Log.i(TAG, "Recieving status mState="+this.getState());
        } catch (Exception e) {
            Log.e(TAG, "Run ending due to exception", e);
            SerialInputOutputManager.Listener listener = this.getListener();
            if (listener != null) {
                listener.onRunError(e);
            }
        } finally {
            synchronized(this) {
                // This always runs, even after an exception, so a later run() can start again.
                mState = SerialInputOutputManager.State.STOPPED;
                LOGGER.log(Level.INFO,"Stopped");
            }
        }
    }

    public synchronized void stop() {
        // The receive thread is not interrupted here; it leaves its loop after the current
        // readData returns.
        running = false;
        if (this.getState() == SerialInputOutputManager.State.RUNNING) {
            LOGGER.log(Level.INFO,"Stop requested");
            mState = SerialInputOutputManager.State.STOPPING;
        }
        if (sendThread!=null) {
            sendThread.interrupt();
        }
        try{
            writeQueue.put("end");
        }catch (InterruptedException e){

        }
    }

    private int readData() throws IOException {

        byte[] readBufferData;
        synchronized(this) {
            // The 8192-byte backing array is reused for every read, so the received bytes are
            // copied out before the listener gets them.
            readBufferData = this.mReadBuffer.array();
        }

        int read;
        try {
            if (mSerialPort != null) {
                read = this.mSerialPort.read(readBufferData, mReadTimeout);
            } else if (mIport != null) {

                read = mIport.readData(readBufferData, -1);
                LOGGER.log(Level.INFO," readData ret = " + read);
            } else {
                read = 0;
            }
        } catch (RemoteException re) {
            // A RemoteException is reported to the receive loop as an I/O failure.
            throw new IOException(re);
        }

        // A count of zero or less returns without notifying the listener.
        if (read > 0) {
            SerialInputOutputManager.Listener listener = this.getListener();
            if (listener != null) {
                byte[] data = new byte[read];
                System.arraycopy(readBufferData, 0, data, 0, read);
                LOGGER.log(Level.INFO,"<<<<<< APP-DATA onNewData" + data);
                listener.onNewData(data);
            }
            return read;
        } else {
            return read;
        }
    }

    /**
     * isConnected gates sendData, onNewData receives a fresh copy of each read, and onRunError
     * receives write failures and exceptions that escape the receive loop.
     */
    public interface Listener {
        Boolean isConnected();
        void onNewData(byte[] data);

        void onRunError(Exception e);
    }

    public static enum State {
        STOPPED,
        RUNNING,
        STOPPING;
    }
}
