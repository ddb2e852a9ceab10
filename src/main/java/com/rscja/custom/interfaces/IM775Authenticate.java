package com.rscja.custom.interfaces;

import com.rscja.custom.M775Authenticate;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;

public interface IM775Authenticate extends IUHFOfAndroidUart {

    /**
     * 设置标签回调
     * @param inventoryCallback
     */
    void setInventoryCallback(M775Authenticate.IUHFInventoryCallback inventoryCallback);

    /**
     * 设置盘点消息模式
     * @return
     */
    public boolean setInventoryMessageMode();

    /**
     * 认证Tag
     * @return
     */
    public M775Authenticate.AuthenticateResult UHFAuthenticate();

    /**
     * 认证数据
     * @param bank 要读取的数据区域.可选以下常量:表示访问密码区域 1:表示EPC区域 2:表示TID区域 3:表示用户区域
     * @param ptr 要读取的数据起始地址，字地址
     * @param chlcnt 认证数据长度，字地址
     * @param password 访问密码，32个字符的16进制字符串
     * @return
     */
    public M775Authenticate.AuthenticateResult UHFAuthenticate(int bank, int ptr, int chlcnt, String password);

}
