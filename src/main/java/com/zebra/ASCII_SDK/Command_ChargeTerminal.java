/*
 * Builds the chargeterminal command text: setEnable or setDisable picks the " .en 1" or " .en 0"
 * suffix, and the last call wins.
 */
package com.zebra.ASCII_SDK;

import java.util.Locale;

public class Command_ChargeTerminal  extends Command
{
	// Command Name
	public static final String commandName = "chargeterminal";
	
	@Override
	public COMMAND_TYPE getCommandType()
	{
		return COMMAND_TYPE.COMMAND_CHARGETERMINAL;
	}
	
	/**
	 * These are the values compared against setStatus; the digits sent are written as literals in
	 * ToString.
	 */
	private final int DISABLE_CHARGE_TERMINAL =0;
	private final int ENABLE_CHARGE_TERMINAL  = 1;
	
	/**
	 * -1 means neither was chosen, so ToString emits only "chargeterminal" with no .en parameter.
	 */
	private int setStatus = -1;
	
	@Override
	public String ToString()
	{
		StringBuilder retVal = new StringBuilder();;
        
        retVal.append(commandName.toLowerCase(Locale.ENGLISH));
		
		if (setStatus == ENABLE_CHARGE_TERMINAL)
		{
			retVal.append(" .en 1".toLowerCase(Locale.ENGLISH));
		}
		if (setStatus == DISABLE_CHARGE_TERMINAL)
		{
			retVal.append(" .en 0".toLowerCase(Locale.ENGLISH));
		}
		
		return retVal.toString();
	}

	//yet to process data received from the reader
		@Override
		public void FromString(String response)
		{
			
		}
		
		public void setDisable()
		{
			setStatus = DISABLE_CHARGE_TERMINAL;
		}
		
		public void setEnable()
		{
			setStatus = ENABLE_CHARGE_TERMINAL;
		}
}
