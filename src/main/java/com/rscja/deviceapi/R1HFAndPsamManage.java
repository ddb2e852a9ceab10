/*
 * Manages one USB link to a combined HF reader and PSAM module through a single process-wide
 * instance, and hands out command objects for ISO 14443A, ISO 14443B, ISO 15693 and PSAM that all
 * share that link. connect(Context) scans the attached USB devices for one fixed vendor/product ID
 * pair and opens the first match. The status moves to CONNECTING and then to CONNECTED or
 * DISCONNECTED, and the channel's own callback can also overwrite it. Command objects are created
 * on first request, each bound to the same UsbChannel, so disconnect closes the port that all of
 * them use.
 */
package com.rscja.deviceapi;

import android.content.Context;
import android.hardware.usb.UsbDevice;

import com.rscja.deviceapi.interfaces.ConnectionStatus;
import com.rscja.deviceapi.interfaces.ConnectionStatusCallback;
import com.rscja.deviceapi.interfaces.IHF14443A;
import com.rscja.deviceapi.interfaces.IHF14443B;
import com.rscja.deviceapi.interfaces.IHF15693;
import com.rscja.team.qcom.r1.IPSAM;
import com.rscja.team.qcom.hf.Hf14443ACommands;
import com.rscja.team.qcom.hf.Hf14443BCommands;
import com.rscja.team.qcom.hf.Hf15693Commands;
import com.rscja.team.qcom.r1.psam.PsamCommander;
import com.rscja.team.qcom.usb.UsbChannel;
import com.rscja.team.qcom.utility.LogUtility_qcom;

import java.util.Arrays;
import java.util.List;

public class R1HFAndPsamManage {

    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance is the only
     * way to reach it.
     */
    private static R1HFAndPsamManage manage = new R1HFAndPsamManage();

    private static String TAG = R1HFAndPsamManage.class.getSimpleName();

    /**
     * Created once in the constructor and never replaced, so command objects handed out before a
     * reconnect still hold this same channel.
     */
    private UsbChannel usb;

    private Hf14443ACommands hf14443A;
    private Hf14443BCommands hf14443B;
    private Hf15693Commands hf15693;

    private IPSAM psam;
    /**
     * Written both by setConnectStatus and by the channel's status callback, so it reflects
     * whichever wrote last.
     */
    private ConnectionStatus connectionStatus;

    private R1HFAndPsamManage() {
        hf14443A = null;
        hf14443B = null;
        hf15693 = null;

        psam = null;

        usb = new UsbChannel();
        connectionStatus = ConnectionStatus.DISCONNECTED;

        // Keeps connectionStatus in step with any status the channel reports by itself, outside
        // connect and disconnect.
        usb.setConnectionStatusCallback(new ConnectionStatusCallback() {
            @Override
            public void getStatus(ConnectionStatus status, Object object) {
                connectionStatus = status;
            }
        });
    }

    /**
     * Returns false for a null context, a null or empty device list, or no device with the
     * expected IDs; otherwise the result comes from the private connect for the first match.
     */
    public boolean connect(Context context) {
        if (context == null)
            return false;

        List<UsbDevice> devList = usb.getDeviceList(context);

        if (devList != null && devList.size() != 0) {
            for (int i = 0; i < devList.size(); i++) {
                UsbDevice usbDevice = devList.get(i);

                LogUtility_qcom.myLogDebug(TAG, "vid=" + usbDevice.getVendorId() + "  pid=" + usbDevice.getProductId());

                // The same vendor/product pair is checked again in the private connect, so both
                // places must change together.
                if (usbDevice.getVendorId() == 8263 && usbDevice.getProductId() == 769) {
                    return connect(usbDevice, context);
                }
            }
        }

        return false;
    }

    public void disconnect() {
        // The status is set to DISCONNECTED before the port is closed.
        setConnectStatus(ConnectionStatus.DISCONNECTED, null);
        usb.closeport();
    }

    /**
     * 获取HF模块的版本号
     */
    public String getHFVersion() {
        // Single-byte request; in the reply, byte 1 is the status and the bytes from index 2 on
        // are the version text.
        byte[] cmd = {0x02};
        byte[] rev = usb.transceive(cmd);
        if (rev != null && rev[1] == 0x00) {  //指令成功执行
            // For a 7-byte reply this copies bytes 2 to 6 and decodes those 5 bytes with the
            // platform default charset.
            String hfver = new String(Arrays.copyOfRange(rev, 2, rev.length), 0, rev.length - 2);
            LogUtility_qcom.myLogDebug(TAG, "getHFVersion ver=" + hfver);
            return hfver;
        }
        return null;
    }

    /**
     * Each getter builds its command object on the first call and then returns that same instance
     * every time.
     */
    public IHF14443A getHF14443A() {
        if (hf14443A == null) {
            hf14443A = new Hf14443ACommands(usb);
        }

        return hf14443A;
    }

    public IHF14443B getHF14443B() {
        if (hf14443B == null) {
            hf14443B = new Hf14443BCommands(usb);
        }

        return hf14443B;
    }

    public IHF15693 getHF15693() {
        if (hf15693 == null) {
            hf15693 = new Hf15693Commands(usb);
        }

        return hf15693;
    }

    public IPSAM getPSAM() {
        if (psam == null) {
            psam = new PsamCommander(usb);
        }

        return psam;
    }

    private boolean connect(UsbDevice usbDevice, Context context) {
        if (context == null)
            return false;

        int vid;
        int pid;

        if (usbDevice == null) {
            return false;
        }

        vid = usbDevice.getVendorId();
        pid = usbDevice.getProductId();

        if (vid == 8263 && pid == 769) {

            // CONNECTING is set before init and openPort, so a status read during opening shows
            // the attempt in progress.
            setConnectStatus(ConnectionStatus.CONNECTING, usbDevice);

            usb.init(context);

            // openPort returns 0 on success; any other value leaves the status DISCONNECTED.
            if (usb.openPort(usbDevice) == 0) {
                setConnectStatus(ConnectionStatus.CONNECTED, usbDevice);
                return true;
            } else {
                setConnectStatus(ConnectionStatus.DISCONNECTED, usbDevice);
                return false;
            }
        } else {
            LogUtility_qcom.myLogDebug(TAG, "init vid=" + usbDevice.getVendorId() + "  pid=" + usbDevice.getProductId());
            return false;
        }
    }

    public static R1HFAndPsamManage getInstance() {
        return manage;
    }

    /**
     * Only the status is stored; the usbDevice argument is ignored.
     */
    private void setConnectStatus(ConnectionStatus status, UsbDevice usbDevice) {
        this.connectionStatus = status;
    }

    public ConnectionStatus getConnectionStatus() {
        return this.connectionStatus;
    }
}
