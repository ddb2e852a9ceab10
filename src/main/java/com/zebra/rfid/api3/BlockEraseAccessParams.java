/*
 * Holds the memory bank, byte range and access password for a block erase. Offset and count are
 * stored only in bytes, and the word getters and setters convert at two bytes per word.
 */
package com.zebra.rfid.api3;

public class BlockEraseAccessParams {
private MEMORY_BANK m_eMemoryBank; 
private long m_nAccessPassword; 
private int m_nByteCount; 
private int m_nByteOffset;
public BlockEraseAccessParams(MEMORY_BANK memoryBank, int byteOffset, int byteCount, long accessPassword) {
m_eMemoryBank = memoryBank;
m_nByteOffset = byteOffset;
m_nByteCount = byteCount;
m_nAccessPassword = accessPassword;
}

/**
 * Integer division drops an odd trailing byte, so a byte count of 5 reads back as 2 words.
 */
public int getCount() {
return (m_nByteCount / 2); // 2 bytes per word
}
public int getOffset() {
return (m_nByteOffset / 2); // 2 bytes per word

}
/**
 * Defaults to the user bank with offset, length and password all zero.
 */
public  BlockEraseAccessParams ( ) {
m_eMemoryBank = MEMORY_BANK.MEMORY_BANK_USER;
m_nAccessPassword = 0;
m_nByteCount = 0;
m_nByteOffset = 0;
}
public long getAccessPassword( ) {return m_nAccessPassword; }
public int getByteCount( ) {return m_nByteCount; }
public int getByteOffset( ) {return m_nByteOffset; }
public MEMORY_BANK getMemoryBank( ) {return m_eMemoryBank; }
public void setAccessPassword(long accessPassword) {m_nAccessPassword = (long) accessPassword; }
public void setByteCount(int byteCount) {m_nByteCount = byteCount; }
public void setByteOffset(int offset) {m_nByteOffset = offset; }
/**
 * setCount and setByteCount write the same field and the last call wins, so setCount(3) makes
 * getByteCount() return 6.
 */
public void setCount(int count) {m_nByteCount = (count * 2); }
public void setMemoryBank(MEMORY_BANK memoryBank) {m_eMemoryBank = memoryBank; }
public void setOffset(int offset) {m_nByteOffset = (offset * 2); }
}
