/*
 * Carries the settings for a block permalock: memory bank, a read-lock flag, a byte offset and
 * count, an access password, and a mask with its length. Offset and count are kept in bytes only,
 * and the word accessors halve or double them, so the byte and word views always describe the same
 * field.
 */
package com.zebra.rfid.api3;

public class BlockPermalockAccessParams {
private boolean m_bReadLock; 
private MEMORY_BANK m_eMemoryBank; 
private int m_nByteCount; 
private int m_nMaskLength; 
private int m_nByteOffset;
/**
 * Kept by reference as given, and its length is stored separately in m_nMaskLength with nothing
 * here checking one against the other.
 */
private byte[] m_pMask; 
private long m_nAccessPassword;
public BlockPermalockAccessParams (MEMORY_BANK memoryBank, boolean readLock, int offset, int byteCount, long accessPassword, int maskLength, byte[] pMask) {
m_eMemoryBank = memoryBank;
m_bReadLock = readLock;
m_nByteOffset = offset;
m_nByteCount = byteCount;
m_nAccessPassword = accessPassword;
m_nMaskLength = maskLength;
m_pMask = pMask;
}
public int getCount( ) {  return (m_nByteCount / 2);  }
/**
 * An odd byte offset truncates, so a byte offset of 7 reads back as word 3.
 */
public int getOffset( ) {  return (m_nByteOffset / 2);  }
/**
 * Defaults to the EPC bank with no mask, no read lock and all numbers zero.
 */
public BlockPermalockAccessParams ( ) {
m_bReadLock = false;
m_eMemoryBank = MEMORY_BANK.MEMORY_BANK_EPC;
m_nByteCount = 0;
m_nMaskLength = 0;
m_nByteOffset = 0;
m_pMask = null;
m_nAccessPassword = 0;
}
public long getAccessPassword( ) {  return m_nAccessPassword;  }
public int getByteCount( ) {  return m_nByteCount;  }
public int getByteOffset( ) {  return m_nByteOffset;  }
public byte[] getMask( ) {  return m_pMask;  }
public int getMaskLength( ) {  return m_nMaskLength;  }
public MEMORY_BANK getMemoryBank( ) {  return m_eMemoryBank;  }
public boolean getReadLock( ) {  return m_bReadLock;  }
public void setAccessPassword(long accessPassword) {  m_nAccessPassword = accessPassword;  }
public void setByteCount(int byteCount) {  m_nByteCount = byteCount;  }
public void setByteOffset(int offset) {  m_nByteOffset = offset;  }
public void setCount(int count) {  m_nByteCount = (count * 2);  }
public void setMask(byte[] pMask) {  m_pMask = pMask;  }
public void setMaskLength(int maskLength) {  m_nMaskLength = maskLength;  }
public void setMemoryBank(MEMORY_BANK memoryBank) {  m_eMemoryBank = memoryBank;  }
/**
 * Word offsets are doubled into bytes, so setOffset(4) stores byte offset 8 and getByteOffset()
 * then returns 8.
 */
public void setOffset(int offset) {  m_nByteOffset = (offset * 2);  }
public void setReadLock(boolean readLock) {  m_bReadLock = readLock;  }
}
