/*
 * Converts between byte arrays and hex text in two layouts: one element per hex digit (nibble) or
 * one element per two digits (full byte). The nibble helpers split each byte into its high and low
 * four bits or read one digit per element, while hexStringToByteArrayDouble and
 * byteArrayToHexString pack two digits into each byte. Hex text produced here is upper case.
 */
package com.zebra.rfid.api3;

/**
 * Utility class to convert arrays of bytes to hex codes.
 */
class ByteArray
{

	public ByteArray()
	{
	}

	public static Object byteArrayTwoNibbleArray(final byte[] byteArray)
	{
		byte[] twoNibbles = new byte[byteArray.length * 2];
		int bufferIndex = 0;
		for (int i = 0; i < byteArray.length; i++)
		{
			// Masking with 0xF0 before the shift keeps the sign bits of negative bytes out, so
			// 0xA5 becomes 0x0A then 0x05.
			twoNibbles[bufferIndex++] = (byte) ((byteArray[i] & 0xF0) >> 4);
			twoNibbles[bufferIndex++] = (byte) (byteArray[i] & 0x0F);
		}
		return twoNibbles;
	}
	public static String byteArrayTwoNibbleToHexString(final byte[] byteArray)
	{
		StringBuffer buf = new StringBuffer(byteArray.length * 2);
		for (int i = 0; i < byteArray.length; i++)
		{
			//Want to extract the top 4 bits of the byte
			buf.append(Integer.toHexString((byteArray[i] & 0xF0) >> 4));
			buf.append(Integer.toHexString(byteArray[i] & 0x0F));
		}
		return ((buf.toString()).toUpperCase());
	}

	/**
	 * Produces one element per character holding a digit value from 0 to 15, so "1F" gives {1,
	 * 15}.
	 */
	public static byte[] hexStringToByteArray(final String hexString)
	{
		int len = hexString.length();
		byte[] buf = new byte[len];
		
		for(int i = 0; i < len; i++)
		{
			buf[i] = (byte)Character.digit(hexString.charAt(i), 16);   
		}
		
		return buf;
	}

	public static Object hexStringToByteArrayDouble(final String hexString)
	{
		//Ensure that the string is an even number of hexCodes
		StringBuffer buf = new StringBuffer(hexString);
		// An odd-length string is padded with a trailing zero digit, so "ABC" becomes "ABC0" and
		// yields {0xAB, 0xC0}.
		if ((hexString.length()%2) != 0) buf.append('0');
		final int len = buf.length();
		byte[] twoDigitHexCodes = new byte[len/2];

		for (int i = 0; i < len; i+=2)
	    twoDigitHexCodes[i/2] = (byte)((Character.digit(buf.charAt(i),16) << 4)
	    	   					 + Character.digit(buf.charAt(i+1),16));
		return twoDigitHexCodes;
	}

	public static String byteArrayToHexString(final byte[] byteArray)
	{
		// A null array yields an empty string.
		if (null == byteArray)
			return "";
		
		StringBuffer buf = new StringBuffer(byteArray.length);
		for(int i = 0; i < byteArray.length; i++)
		{
			// A zero byte is written as "00"; other bytes are masked to 0-255 and left-padded to
			// two digits, so 0x0F gives "0F" and -1 gives "ff" before upper-casing.
			if (byteArray[i] == 0)
				buf.append("00");
			else
			{
				int value = (int)(byteArray[i] & 0xFF);
				String hexString = "";
				if (value < 16) 
				{
				    hexString = "0";
				}
				hexString += Integer.toHexString(value);

				buf.append(hexString);
			}
		}
		
		return((buf.toString()).toUpperCase());
	}	
}
