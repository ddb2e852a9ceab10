/*
 * Builds a cmfriendlyname command and parses a response back into the name. Once a name is given,
 * the command sets it with " .sn <name>"; otherwise it asks for it with " .gn ".
 */
package com.zebra.ASCII_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_FriendlyName extends Command
{
	// Command Name
	public static final String commandName = "cmfriendlyname";
		
	public Command_FriendlyName()
	{
		// The field initializer runs before this body, so the map exists here; seeding false keeps
		// ToString's unboxing from meeting a missing key.
		_paramPresentDict.put("friendlyName", false);
	}
	
	// HashMap
	private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>(); 
	
	private String friendlyName;
	
	@Override
	public COMMAND_TYPE getCommandType()
	{
		return COMMAND_TYPE.NON_CONFIG;
	}
	
	@Override
	public String ToString()
	{	
		StringBuilder retVal = new StringBuilder();

        retVal.append(commandName.toLowerCase(Locale.ENGLISH));

		if (true == _paramPresentDict.get("friendlyName"))
		{
			retVal.append(" .sn".toLowerCase(Locale.ENGLISH)).append(" ").append(friendlyName);
		}else{
			retVal.append(" .gn".toLowerCase(Locale.ENGLISH)).append(" ");
		}
		return retVal.toString();
	}
	
	@Override
	public void FromString(String response)
	{
		String[] tokens = response.split(",");
		String[] param = tokens[0].split("\\.");

        // Only the text before the first comma is read. A setcmfriendlyname value also turns on
        // the set flag, while a getcmfriendlyname value updates only the name; when both appear,
        // the get value is kept.
        String value = ASCIIUtil.GetNodeValue(param, "setcmfriendlyname");
		if (false == ASCIIUtil.isNullOrBlank(value))
		{
			_paramPresentDict.put("friendlyName", true);
			friendlyName = value;
		}

        value = ASCIIUtil.GetNodeValue(param, "getcmfriendlyname");
		if (false == ASCIIUtil.isNullOrBlank(value))
		{
			friendlyName = value;
		}
	}

	public void setFriendlyName(String name) {
        this._paramPresentDict.put("friendlyName", Boolean.valueOf(true));
        this.friendlyName = name;
    }

	public String getFriendlyName() {
        return this.friendlyName;
    }
}
