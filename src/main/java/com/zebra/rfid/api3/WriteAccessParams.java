/*
 * Holds the settings for writing to a tag's memory: the bank, the start offset, the data and its
 * length, the access password and a retry count. The offset is always stored in bytes, and the
 * word-offset accessors convert it with a factor of 2. Write data can be given as raw bytes or as
 * a string that Util parses into a byte array.
 */
package com.zebra.rfid.api3;

public class WriteAccessParams
{
		private int				m_nByteOffset;
		private byte[] 			m_WriteData;
		private int 			m_nWriteDataLength;
		private long 			m_nAccessPassword;
		private MEMORY_BANK 	m_eMemoryBank;
		/**
		 * The no-argument constructor sets this to 1; the five-argument constructor does not touch
		 * it, so it stays at Java's default of 0.
		 */
		private int				m_nRetries;
		
		public WriteAccessParams(MEMORY_BANK memory_bank, int nByteOffset, int nwriteDataLength, long nAccessPassword, 
														byte[] WriteData)
		{
			m_eMemoryBank = memory_bank;
			m_nByteOffset = nByteOffset;
			// The length is stored as given and is not taken from WriteData.length, so the two
			// values can differ.
			m_nWriteDataLength = nwriteDataLength;
			m_nAccessPassword = nAccessPassword;
			m_WriteData = WriteData;
		}
		
		public WriteAccessParams()
		{
			m_WriteData = null;
			m_nByteOffset = 0;
			m_nWriteDataLength = 0;
			m_nAccessPassword = 0;
			m_eMemoryBank = MEMORY_BANK.MEMORY_BANK_EPC;
			m_nRetries = 1;
		}
		public 	long getAccessPassword() {
			return m_nAccessPassword;
		}
		public 	int getByteOffset() {
			return m_nByteOffset;
		}
		public MEMORY_BANK getMemoryBank() {
			return m_eMemoryBank;
		}
		/**
		 * @brief Gets the word offset
		 */
		public int getOffset() {
			// Integer division drops any odd byte: byte offset 5 gives word offset 2, the same as
			// byte offset 4.
			return m_nByteOffset/2;
		}	
		public 	byte[] getWriteData() {
			return m_WriteData;
		}
		public  int getWriteDataLength() {
			return m_nWriteDataLength;
		}
		/**
		 * @brief Gets the String WriteData
		 */
		public String getStringWriteData() {
			byte[] byteArray = m_WriteData;
			// Util converts the bytes using the "byteArrayTwoNibble" and "HEX" format names, and
			// toString is called on the result with no null check.
			Object temp = Util.ConvertArrayToString(byteArray, "byteArrayTwoNibble", "HEX");
			String final_obj = temp.toString();
			return final_obj;
		}

		public int getWriteRetries() {
			return m_nRetries;
		}
		public void setAccessPassword(long m_nAccessPassword) {
			this.m_nAccessPassword = m_nAccessPassword;
		}
		public void setByteOffset(int m_nByteOffset) {
			this.m_nByteOffset = m_nByteOffset;
		}
		public void setMemoryBank(MEMORY_BANK m_eMemoryBank) {
			this.m_eMemoryBank = m_eMemoryBank;
		}

	   /**
	    * @brief Sets the word offset
	    * @param nWordOffset Word offset ( 1 word = 2 bytes )
		*/
	    public void setOffset(int nWordOffset) {
			// The byte offset is always even here: word offset 3 is stored as byte offset 6.
			this.m_nByteOffset = nWordOffset * 2;
		}
		public void setWriteData(byte[] m_WriteData) {
			this.m_WriteData = m_WriteData;
		}

		/**
		 * @brief Sets the String WriteData
		 * @param  Data String object containing write data
		*/
		public void setWriteData(String Data) {
		   // The same format names are used as in getStringWriteData, so the two methods convert
		   // in opposite directions; m_nWriteDataLength is not updated.
		   this.m_WriteData = (byte[]) Util.ParseArrayFromString(Data, "byteArrayTwoNibble", "HEX");
		}

		public void setWriteDataLength(int m_nWriteDataLength) {
			this.m_nWriteDataLength = m_nWriteDataLength;
		}
		public void setWriteRetries(int nWriteRetries) {
				this.m_nRetries = nWriteRetries;
		}
		
}
