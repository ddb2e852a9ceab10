/*
 * Drives a UHF reader for tag authentication, either as one direct command or during continuous
 * inventory. UHFAuthenticate checks an optional tag filter, sends one authentication command
 * through the device API and splits a 22-byte reply into TID, random number and response. For
 * inventory, a callback must be set before startInventoryTag succeeds for an InventoryThread to
 * start. That thread polls the tag buffer while inventory runs and passes each parsed tag to the
 * callback. stopInventory and free only drop the thread reference; the thread exits once
 * isInventorying() turns false.
 */
package com.rscja.team.qcom.custom;

import android.util.Log;

import com.rscja.custom.M775Authenticate;
import com.rscja.custom.interfaces.IM775Authenticate;
import com.rscja.deviceapi.entity.UHFTAGInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.team.qcom.deviceapi.UHFDeviceBase;
import com.rscja.utility.StringUtility;

import java.util.Arrays;

public class M775AuthenticateBLE extends UHFDeviceBase implements IM775Authenticate {
    private static M775AuthenticateBLE instance;
    private String logTag = "M775Authenticate_qcom";
    /**
     * Set only by startInventoryTag and cleared by stopInventory and free; while it is non-null,
     * startInventoryTag will not start another polling thread.
     */
    private InventoryThread inventoryThread = null;
    /**
     * Read by the polling thread for every tag; if it is null when startInventoryTag succeeds, no
     * thread is started at all.
     */
    private M775Authenticate.IUHFInventoryCallback inventoryCallback;
    /**
     * 构造函数
     *
     * @throws ConfigurationException
     */
    protected M775AuthenticateBLE() throws ConfigurationException {

    }

    @Override
    public M775Authenticate.AuthenticateInfo UHFAuthenticate(int filterBank, int filterAddr, int filterDataLen, String filterDatas) {
        // filterDataLen counts bits, so the hex filter must hold at least ceil(bits/8) bytes,
        // spaces ignored. Example: 20 bits needs 3 bytes, so "AB CD" returns null while "ABCDEF"
        // passes. A length of zero or less turns filtering off with a "00" placeholder.
        if(filterDataLen > 0){
            if(StringUtility.isEmpty(filterDatas))
                return null;
            int dataLen;
            if(filterDataLen%8==0){
                dataLen = filterDataLen/8;
            }else{
                dataLen = filterDataLen/8+1;
            }
            if(filterDatas.replace(" ","").length()/2<dataLen){
                return null;
            }
        }else{
            filterDataLen = 0;
            filterDatas = "00";
        }
        M775Authenticate.AuthenticateInfo m775AuthenticateBLE= null;
        // Password and key id are fixed at zero, and temp is a 10-byte buffer handed to the device
        // call.
        int password=0;
        int jkeyId=0;
        int jtData=10;
        byte[] temp = new byte[jtData];

        byte[] data=StringUtility.hexString2Bytes(filterDatas);
        Log.d("UHFAuthenticate","password="+password);
        Log.d("UHFAuthenticate","filterBank="+filterBank);
        Log.d("UHFAuthenticate","filterAddr="+filterAddr);
        Log.d("UHFAuthenticate","filterDatas="+data);
        Log.d("UHFAuthenticate","filterDataLen="+filterDataLen);
        Log.d("UHFAuthenticate","jkeyId="+jkeyId);
        Log.d("UHFAuthenticate","jtData="+jtData);
        byte[] result= getDeviceAPI().UHFAuthenticateCommon( password,  filterBank,filterAddr,data,filterDataLen, jkeyId, temp);
        // Only a reply of exactly 22 bytes is parsed: bytes 0-5 TID, 6-13 random number, 14-21
        // response. A null reply or any other length leaves the result null.
        if(result!=null && result.length==22){
            m775AuthenticateBLE=new M775Authenticate.AuthenticateInfo();
            m775AuthenticateBLE.setTid(StringUtility.bytes2HexString(Arrays.copyOfRange(result,0,6)));
            m775AuthenticateBLE.setRandomNumber(StringUtility.bytes2HexString(Arrays.copyOfRange(result,6,14)));
            m775AuthenticateBLE.setResponse(StringUtility.bytes2HexString(Arrays.copyOfRange(result,14,22)));
        }
        return m775AuthenticateBLE;
    }

    @Override
    public M775Authenticate.AuthenticateInfo UHFAuthenticate() {
        // Length 0 makes the filter branch skip validation and send the "00" placeholder.
        return UHFAuthenticate(0,0,0,"00");
    }

    @Override
    public synchronized boolean free() {
        // Base teardown runs first; the polling thread is not interrupted here and ends on its own
        // when isInventorying() becomes false.
        boolean b = super.free();
        if (inventoryThread != null){
            inventoryThread=null;
        }
        return b;
    }

    /**
     * 设置标签上电返回类型
     */
    @Override
    public boolean setInventoryMessageMode() {
        // Status 0 means success; any other code is logged and reported as false.
        int ret = getDeviceAPI().UHFSetEPCUserMode((char)(0x0003),0,0,0x0000);
        if (ret == 0) {
            return true;
        } else {
            Log.e(logTag, "setInventoryMessageMode() err :" + ret);
            return false;
        }
    }

    @Override
    public boolean startInventoryTag() {
        boolean result =  super.startInventoryTag();
        if (result && inventoryCallback!=null && inventoryThread==null){
            inventoryThread=new InventoryThread();
            inventoryThread.start();
        }
        return result;
    }

    @Override
    public synchronized boolean stopInventory() {
        boolean result = super.stopInventory();//停止盘点
        if (inventoryThread != null){
            inventoryThread=null;
        }
        return result;
    }

    /**
     * 获取M775Authenticate单例对象
     */
    public static synchronized M775AuthenticateBLE getInstance(){
        // If the constructor throws ConfigurationException, the trace is printed and null is
        // returned, so a later call tries to construct again.
        if(instance == null){
            synchronized (M775AuthenticateBLE.class) {
                if(instance == null){
                    try {
                        instance = new M775AuthenticateBLE();
                    } catch (ConfigurationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return instance;
    }

    class InventoryThread extends Thread{
        @Override
        public void run() {
            Log.d(logTag,"start InventoryThread!");
            // Loops only while the base reports an inventory in progress; when the buffer yields
            // nothing, a 10 ms sleep keeps the loop from spinning.
            while (isInventorying()){
                M775Authenticate.AuthenticateInfo m775AuthenticateBLE=parseTagInfo(readTagFromBuffer());
                if (m775AuthenticateBLE!=null){
                    if(inventoryCallback!=null){
                        inventoryCallback.callback(m775AuthenticateBLE);
                    }
                }else {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(logTag,"end InventoryThread!");
        }
    }

    /**
     * Returns null only for null input; otherwise the model always wraps the tag. A user field of
     * exactly 44 hex characters (22 bytes) is read as authentication data: characters 0-15 random
     * number, 16-31 response, 32-43 TID. That is a different order from the direct command's
     * reply. The tag's user field is then emptied.
     */
    public synchronized M775Authenticate.AuthenticateInfo parseTagInfo(UHFTAGInfo info) {
        if(info==null)
            return null;
        M775Authenticate.AuthenticateInfo model=new M775Authenticate.AuthenticateInfo();
        if(info.getUser()!=null && info.getUser().length()==44){//判断是否含有认证数据
            model.setTagInfo(info);
            String uData=info.getUser();
            info.setUser("");
            model.setRandomNumber(uData.substring(0,16));
            model.setResponse(uData.substring(16,32));
            model.setTid(uData.substring(32));
        }else {
            model.setTagInfo(info);
        }
        return model;
    }

    @Override
    public void setInventoryCallback(M775Authenticate.IUHFInventoryCallback callback) {
        inventoryCallback=callback;
    }
}
