/*
 * Builds the text of a certificateconfig command and reads the operation back from a response.
 * Setters store each value and mark it present in _paramPresentDict. ToString appends only the
 * parts marked present, in a fixed order: the command name, the operation text, then .name and
 * .size.
 */
package com.zebra.ASCII_SDK;

import com.zebra.rfid.api3.ENUM_CERTIFICATE_COMMAND_TYPE;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_CertificateConfig extends Command
{
	// Command Name
	public static final String commandName = "certificateconfig";
	
	public Command_CertificateConfig()
	{
		// Both keys are seeded false so the unboxing comparisons in ToString never meet a missing
		// entry.
		_paramPresentDict = new HashMap<String, Boolean>();
		_paramPresentDict.put("Command", false);
		_paramPresentDict.put("config", false);
		
		// Maps each operation to the text placed after the command name; CERTIFICATE_REMOVE and
		// CERTIFICATE_REMOVE_ALL both map to ".operation delete".
		cert_cmdmap = new EnumMap<ENUM_CERTIFICATE_COMMAND_TYPE, String>(ENUM_CERTIFICATE_COMMAND_TYPE.class);
		cert_cmdmap.put(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_LIST, ".operation list");
		cert_cmdmap.put(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_ADD, ".operation new");
		cert_cmdmap.put(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_REMOVE, ".operation delete");
		cert_cmdmap.put(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_REMOVE_ALL, ".operation delete");
		cert_cmdmap.put(ENUM_CERTIFICATE_COMMAND_TYPE.CERTIFICATE_SAVE, ".operation save");
	}
	
	// HashMap
	private Map<String, Boolean> _paramPresentDict = null; 

	// Hashmap of command and enum
	public EnumMap<ENUM_CERTIFICATE_COMMAND_TYPE, String> cert_cmdmap;
	
	public String paramCertConfig = null;
	private String Command;
	private int paramFileSize = 0;
	
	@Override
	public COMMAND_TYPE getCommandType()
	{
		return COMMAND_TYPE.COMMAND_WPACONFIG;
	}

	@Override
	public String ToString()
	{
		StringBuilder retVal = new StringBuilder();
       
        retVal.append(commandName.toLowerCase(Locale.ENGLISH));

		if (true == _paramPresentDict.get("Command"))
		{
			retVal.append(" ").append(Command);
		}

		// One flag covers both optional parts: .name needs a non-null name and .size a size above
		// zero. setParamFileSize alone does not set the flag, so a size is emitted only after
		// set_paramCertConfig. With set_paramCertConfig("ca") and size 0, the output ends " .name
		// ca".
		if (true == _paramPresentDict.get("config"))
		{
			if (paramCertConfig != null)
				retVal.append(" ").append(".name").append(" ").append(paramCertConfig);
			if (paramFileSize > 0)
				retVal.append(" ").append(".size").append(" ").append(paramFileSize);
		}
		return retVal.toString();
	}
	
	@Override
	public void FromString(String response)
	{
		// Only the text before the first comma is examined, split at dots, and the operation is
		// looked up under the key "Command"; a blank result leaves the current state unchanged.
		String[] tokens = response.split(",");
		String[] param = tokens[0].split("\\.");
		
		String strTemp = ASCIIUtil.GetNodeValue(param, "Command");
		if (false == ASCIIUtil.isNullOrBlank(strTemp))
		{
			Command = strTemp;
			_paramPresentDict.put("Command", true);
		}
	}

	public void set_certConfigCommand(ENUM_CERTIFICATE_COMMAND_TYPE certConfigcmd) {
        this._paramPresentDict.put("Command", Boolean.valueOf(true));
        if (!this.cert_cmdmap.isEmpty()) {
            this.Command = (String) this.cert_cmdmap.get(certConfigcmd);
        }
    }

	public void set_paramCertConfig(String certconfig)
	{
		_paramPresentDict.put("config", true);
		paramCertConfig = certconfig;
	}

	public int getParamFileSize() {
		return paramFileSize;
	}

	public String get_certConfigCommand() {
		return Command;
	}

	public void setParamFileSize(int fileSize) {
		this.paramFileSize = fileSize;
	}

}
