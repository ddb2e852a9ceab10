/*
 * Extends the UART UHF reader interface with a tamper inventory mode and a buffered tamper-tag
 * read.
 */
package com.rscja.custom.interfaces;

import com.rscja.custom.TamperTag;
import com.rscja.deviceapi.interfaces.IUHFOfAndroidUart;

public interface IUHFTamperAPI extends IUHFOfAndroidUart {
    public boolean setEPCAndTamperMode();

    TamperTag.TagInfo readTamperTagFromBuffer();
}
