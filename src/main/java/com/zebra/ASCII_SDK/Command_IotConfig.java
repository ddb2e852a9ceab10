/*
 * Builds an iotconfig command carrying up to ten endpoint values and reads the same keys back from
 * a response. There is an active and a backup set, each with mgmt, mgmtevt, ctrl, dat1 and dat2
 * entries. Every value has a presence flag in _paramPresentDict; setters and FromString turn a
 * flag on together with its value. ToString emits only flagged values, always in the same order
 * whatever order they were set in. Flags are never turned back off, so an instance keeps
 * accumulating values across setter and FromString calls.
 */
package com.zebra.ASCII_SDK;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Command_IotConfig extends Command
{
	// Command Name
	public static final String commandName = "iotconfig";
			
	public Command_IotConfig()
	{
		// Every key is seeded false because ToString compares the map's values with true by
		// unboxing, and a key never put here would come back null and throw.
		_paramPresentDict.put("activemgmtep", false);
		_paramPresentDict.put("activemgmtevtep", false);
		_paramPresentDict.put("activectrlep", false);
		_paramPresentDict.put("activedat1ep", false);
		_paramPresentDict.put("activedat2ep", false);
		_paramPresentDict.put("backupmgmtep", false);
		_paramPresentDict.put("backupmgmtevtep", false);
		_paramPresentDict.put("backupctrlep", false);
		_paramPresentDict.put("backupdat1ep", false);
		_paramPresentDict.put("backupdat2ep", false);
		_paramPresentDict.put("noexec", false);
	}
	
	// HashMap
	private Map<String, Boolean> _paramPresentDict = new HashMap<String, Boolean>(); 

	/**
	 * Each value below counts only when its key in _paramPresentDict is true; until then it stays
	 * null.
	 */
	private String activectrlep;
	private String activedat1ep;
	private String activedat2ep;
	private String activemgmtep;
	private String activemgmtevtep;
	private String backupctrlep;
	private String backupdat1ep;
	private String backupdat2ep;
	private String backupmgmtep;
	private String backupmgmtevtep;
	private boolean noexec;
	
	@Override
	public COMMAND_TYPE getCommandType()
	{
		return COMMAND_TYPE.COMMAND_IOTCONFIG;
	}
	
	@Override
	public String ToString()
	{
		StringBuilder retVal = new StringBuilder();
        
        retVal.append(commandName.toLowerCase(Locale.ENGLISH));
				
		// Each flagged value is appended as " .<key> <value>", so after setActivectrlep("a") and
		// setBackupdat1ep("b") the result is "iotconfig .activectrlep a .backupdat1ep b".
		if (true == _paramPresentDict.get("activemgmtep"))
		{
			retVal.append(" .activemgmtep".toLowerCase(Locale.ENGLISH)).append(" ").append(activemgmtep);
		}
		if (true == _paramPresentDict.get("activemgmtevtep"))
		{
			retVal.append(" .activemgmtevtep".toLowerCase(Locale.ENGLISH)).append(" ").append(activemgmtevtep);
		}
		if (true == _paramPresentDict.get("activectrlep"))
		{
			retVal.append(" .activectrlep".toLowerCase(Locale.ENGLISH)).append(" ").append(activectrlep);
		}
		if (true == _paramPresentDict.get("activedat1ep"))
		{
			retVal.append(" .activedat1ep".toLowerCase(Locale.ENGLISH)).append(" ").append(activedat1ep);
		}
		if (true == _paramPresentDict.get("activedat2ep"))
		{
			retVal.append(" .activedat2ep".toLowerCase(Locale.ENGLISH)).append(" ").append(activedat2ep);
		}
		// The backup group follows the active group, in the same five-key order.
		if (true == _paramPresentDict.get("backupmgmtep"))
		{
			retVal.append(" .backupmgmtep".toLowerCase(Locale.ENGLISH)).append(" ").append(backupmgmtep);
		}
		if (true == _paramPresentDict.get("backupmgmtevtep"))
		{
			retVal.append(" .backupmgmtevtep".toLowerCase(Locale.ENGLISH)).append(" ").append(backupmgmtevtep);
		}
		if (true == _paramPresentDict.get("backupctrlep"))
		{
			retVal.append(" .backupctrlep".toLowerCase(Locale.ENGLISH)).append(" ").append(backupctrlep);
		}
		if (true == _paramPresentDict.get("backupdat1ep"))
		{
			retVal.append(" .backupdat1ep".toLowerCase(Locale.ENGLISH)).append(" ").append(backupdat1ep);
		}
		if (true == _paramPresentDict.get("backupdat2ep"))
		{
			retVal.append(" .backupdat2ep".toLowerCase(Locale.ENGLISH)).append(" ").append(backupdat2ep);
		}

		// With nothing flagged the result is just "iotconfig".
		return retVal.toString();
	}

	@Override
	public void FromString(String response)
	{
		// Only the text before the first comma is examined; it is cut at dots and each of the ten
		// keys is looked up with ASCIIUtil.GetNodeValue.
		String[] tokens = response.split(",");
		String[] param = tokens[0].split("\\.");

        String value = ASCIIUtil.GetNodeValue(param, "activemgmtep");
		// A null or blank value is ignored, leaving any earlier value and flag in place, so a
		// response that lacks a key never clears what a setter stored.
		if (false == ASCIIUtil.isNullOrBlank(value))
		{
			activemgmtep = value;
			_paramPresentDict.put("activemgmtep", true);
		}

        // Each following block applies the same rule to one more key; the lookup order does not
        // affect the result, since each key writes only its own field.
        value = ASCIIUtil.GetNodeValue(param, "activemgmtevtep");
        if (false == ASCIIUtil.isNullOrBlank(value))
        {
            activemgmtevtep = value;
            _paramPresentDict.put("activemgmtevtep", true);
        }

        value = ASCIIUtil.GetNodeValue(param, "activectrlep");
        if (false == ASCIIUtil.isNullOrBlank(value))
        {
            activectrlep = value;
            _paramPresentDict.put("activectrlep", true);
        }

        value = ASCIIUtil.GetNodeValue(param, "activedat1ep");
        if (false == ASCIIUtil.isNullOrBlank(value))
        {
            activedat1ep = value;
            _paramPresentDict.put("activedat1ep", true);
        }

        value = ASCIIUtil.GetNodeValue(param, "activedat2ep");
        if (false == ASCIIUtil.isNullOrBlank(value))
        {
            activedat2ep = value;
            _paramPresentDict.put("activedat2ep", true);
        }

        value = ASCIIUtil.GetNodeValue(param, "backupmgmtep");
        if (false == ASCIIUtil.isNullOrBlank(value))
        {
            backupmgmtep = value;
            _paramPresentDict.put("backupmgmtep", true);
        }

        value = ASCIIUtil.GetNodeValue(param, "backupmgmtevtep");
        if (false == ASCIIUtil.isNullOrBlank(value))
        {
            backupmgmtevtep = value;
            _paramPresentDict.put("backupmgmtevtep", true);
        }

        value = ASCIIUtil.GetNodeValue(param, "backupctrlep");
        if (false == ASCIIUtil.isNullOrBlank(value))
        {
            backupctrlep = value;
            _paramPresentDict.put("backupctrlep", true);
        }

        value = ASCIIUtil.GetNodeValue(param, "backupdat1ep");
        if (false == ASCIIUtil.isNullOrBlank(value))
        {
            backupdat1ep = value;
            _paramPresentDict.put("backupdat1ep", true);
        }

        value = ASCIIUtil.GetNodeValue(param, "backupdat2ep");
        if (false == ASCIIUtil.isNullOrBlank(value))
        {
            backupdat2ep = value;
            _paramPresentDict.put("backupdat2ep", true);
        }
	}

	/**
	 * Setters ignore null, so a flag is never turned on without a value; an empty string is
	 * accepted and flagged, unlike in FromString, which skips blank values.
	 */
	public void setActivectrlep(String activectrlep) {
        if (activectrlep != null) {
            this._paramPresentDict.put("activectrlep", Boolean.valueOf(true));
            this.activectrlep = activectrlep;
        }
    }

	public void setActivedat1ep(String activedat1ep) {
        if (activedat1ep != null) {
            this._paramPresentDict.put("activedat1ep", Boolean.valueOf(true));
            this.activedat1ep = activedat1ep;
        }
    }

	public void setActivedat2ep(String activedat2ep) {
        if (activedat2ep != null) {
            this._paramPresentDict.put("activedat2ep", Boolean.valueOf(true));
            this.activedat2ep = activedat2ep;
        }
    }

	public void setActivemgmtep(String activemgmtep) {
        if (activemgmtep != null) {
            this._paramPresentDict.put("activemgmtep", Boolean.valueOf(true));
            this.activemgmtep = activemgmtep;
        }
    }

	public void setActivemgmtevtep(String activemgmtevtep) {
        if (activemgmtevtep != null) {
            this._paramPresentDict.put("activemgmtevtep", Boolean.valueOf(true));
            this.activemgmtevtep = activemgmtevtep;
        }
    }

	/**
	 * The backup setters follow the same null rule as the active ones; the order in which setters
	 * are called never changes the output order.
	 */
	public void setBackupctrlep(String backupctrlep) {
        if (backupctrlep != null) {
            this._paramPresentDict.put("backupctrlep", Boolean.valueOf(true));
            this.backupctrlep = backupctrlep;
        }
    }

	public void setBackupdat1ep(String backupdat1ep) {
        if (backupdat1ep != null) {
            this._paramPresentDict.put("backupdat1ep", Boolean.valueOf(true));
            this.backupdat1ep = backupdat1ep;
        }
    }

	public void setBackupdat2ep(String backupdat2ep) {
        if (backupdat2ep != null) {
            this._paramPresentDict.put("backupdat2ep", Boolean.valueOf(true));
            this.backupdat2ep = backupdat2ep;
        }
    }

	public void setBackupmgmtep(String backupmgmtep) {
        if (backupmgmtep != null) {
            this._paramPresentDict.put("backupmgmtep", Boolean.valueOf(true));
            this.backupmgmtep = backupmgmtep;
        }
    }

	public void setBackupmgmtevtep(String backupmgmtevtep) {
        if (backupmgmtevtep != null) {
            this._paramPresentDict.put("backupmgmtevtep", Boolean.valueOf(true));
            this.backupmgmtevtep = backupmgmtevtep;
        }
    }

	/**
	 * Getters return the stored value whether it came from a setter or a parsed response, and null
	 * for a key never set.
	 */
	public String getActivectrlep() {
        return this.activectrlep;
    }

	public String getActivedat1ep() {
        return this.activedat1ep;
    }

	public String getActivedat2ep() {
        return this.activedat2ep;
    }

	public String getActivemgmtep() {
        return this.activemgmtep;
    }

	public String getActivemgmtevtep() {
        return this.activemgmtevtep;
    }

	public String getBackupctrlep() {
        return this.backupctrlep;
    }

	public String getBackupdat1ep() {
        return this.backupdat1ep;
    }

	public String getBackupdat2ep() {
        return this.backupdat2ep;
    }

	public String getBackupmgmtep() {
        return this.backupmgmtep;
    }

	public String getBackupmgmtevtep() {
        return this.backupmgmtevtep;
    }
}
