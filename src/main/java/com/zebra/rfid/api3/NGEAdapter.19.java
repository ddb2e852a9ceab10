/*
 * Maps RFID reader operations onto NGEApi calls while keeping a host-side copy of reader settings
 * in RfidGlobalData. Each public RFID_ method checks its arguments against
 * rfidGlobalData.readerCapabilities and returns an RFIDResults code rather than throwing. It then
 * updates the stored tables, sends a parameter to the reader, or both. RFID_ResetGlobalDataTable
 * rebuilds the per-antenna and GPI tables, and the factory reset runs it before anything else.
 * Region and frequency changes call InitAllCapabilities(true) only when the result is success.
 */
package com.zebra.rfid.api3;
import com.zebra.rfid.api3.common.GpioReadWrite;
import com.zebra.rfid.api3.common.UserNVM;
import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives reader events as an EventListener, and shares rfidGlobalData, ngeApi and mReaders
 * across all of its methods; each method assumes these fields are already set.
 */
public class NGEAdapter implements EventListener {
	public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
	//MAX NUMBER of OF GPIs SUPPORTED FOR A READER
	short maxNumberofGPI;
	//Global data used by all APIs
	public RfidGlobalData rfidGlobalData;
	//Handler for connected RFID reader and to receive events
	private IReaders mReaders = null;
	
	private NGEApi ngeApi;
	/**
	 * Output holder for RFID_GetActiveRegionStandardInfo; RFID_SetFrequencySetting reads it
	 * straight after that call rather than reading the argument it passed.
	 */
	CommunicationStandardInfo ngeAdapter_currentActiveRegionStandardInfo_RFID_GetActiveRegionStandardInfo;
	/**
	 * Runs the steps in order: rebuild the stored tables, write and read back NVM parameter 1036,
	 * reset the reader, disable channels, then for some firmware simulate a detach and reattach.
	 * An exception at any step skips the remaining steps and turns the result into
	 * RFID_API_UNKNOWN_ERROR, but the table reset has already taken effect.
	 */
	public RFIDResults RFID_ResetConfigToFactoryDefaults()
	{
		final String H_API = "RFID_ResetConfigToFactoryDefaults";
		RFIDResults retStatus = RFIDResults.RFID_API_SUCCESS;
		// Reset all Antennas Config
		RFID_ResetGlobalDataTable();
		try {
			//Set NVM param 1036 to 0 and read the value back into the global data
			ngeApi.NGE_setNVMParam((short) 1036, 0);
			UserNVM value = new UserNVM();
			ngeApi.NGE_getNVMParam((short) 1036, value);
			// A fresh UserNVM is stored and only its value field is copied from the read-back
			// object, so the stored value is what the reader reports, not the 0 that was written.
			rfidGlobalData.setUserNVM(new UserNVM());
			rfidGlobalData.getUserNVM().value = value.value;
			ngeApi.ResetToDefault();
			DisableChannels(0);
			// The firmware version string picks the device name sent in the detach/attach pair; a
			// version containing neither "HF" nor "GE" skips the reconnect.
			if(rfidGlobalData.readerCapabilities.getFirwareVersion().contains("HF"))
			{
				//Send DeviceDeAttach event to disconnect the reader
				mReaders.NGEDeviceDeAttached("RE40");
				// The two-second pause separates the detach event from the attach event; if it is
				// interrupted, the catch below reports an unknown error and no attach is sent.
				Thread.sleep(2000);
				//Send DeviceAttach event to reconnect the reader
				mReaders.NGEDeviceAttached("RE40");
			}
			else if(rfidGlobalData.readerCapabilities.getFirwareVersion().contains("GE"))
			{
				//Send DeviceDeAttach event to disconnect the reader
				mReaders.NGEDeviceDeAttached("FXP20_RE40");
				Thread.sleep(2000);
				//Send DeviceAttach event to reconnect the reader
				mReaders.NGEDeviceAttached("FXP20_RE40");
			}
		} catch (Exception e) {
			retStatus = RFIDResults.RFID_API_UNKNOWN_ERROR;
			LOGGER.log(Level.INFO, "Exception on " + H_API + " -> " + e.toString());
		}
		return retStatus;
	}
	
	/**
	 * Replaces every per-antenna list in rfidGlobalData with new defaults and always returns
	 * success. It creates rfidGlobalData if it is null, but it reads readerCapabilities for the
	 * antenna count. With 4 antennas it adds 4 filter actions, 4 prefilter maps, 4 singulation
	 * entries and antenna states keyed 1 to 4.
	 */
	public RFIDResults RFID_ResetGlobalDataTable()    {
		LOGGER.log(Level.INFO,"RFID_ResetGlobalDataTable");
		RFIDResults RESULT = RFIDResults.RFID_API_SUCCESS;

		if (rfidGlobalData == null)
		{
			rfidGlobalData = new RfidGlobalData();
		}
		rfidGlobalData.setPreFilterList(new ArrayList<>());
		rfidGlobalData.m_UserPreFilterAction = new ArrayList<FILTER_ACTION>();
		rfidGlobalData.AntennaState = new TreeMap<>();

		rfidGlobalData.setSingulationInfoArray(new ArrayList<SingulationControlInfo>());
		rfidGlobalData.setGpiPorts(new ArrayList<GPI>());
		
		TriggerInfo ti = new TriggerInfo();
		// Trigger Info Resetting
		ti.StartTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE);
		ti.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);
		rfidGlobalData.setTriggerInfo(ti);

		if(rfidGlobalData.getGpiPorts() == null)
			rfidGlobalData.setGpiPorts(new ArrayList<GPI>());

		// Port numbers start at 1; every port is marked enabled with a HIGH state.
		for(short Antenna_Index=1; Antenna_Index <= maxNumberofGPI; Antenna_Index++)
		{
			GPI SingleGPI = new GPI(Antenna_Index, true, PORT_STATE.GPI_PORT_STATE_HIGH);
			rfidGlobalData.getGpiPorts().add(SingleGPI);
		}

		for(short Antenna_Index1=1; Antenna_Index1 <= rfidGlobalData.readerCapabilities.m_nNumAntennaSupported; Antenna_Index1++)
		{
			FILTER_ACTION fa = FILTER_ACTION.FILTER_ACTION_DEFAULT;
			rfidGlobalData.m_UserPreFilterAction.add(fa);
			rfidGlobalData.AntennaState.put(Antenna_Index1,com.zebra.rfid.api3.common.ANTENNA_EVENT_TYPE.ANTENNA_CONNECTED);

			rfidGlobalData.getPreFilterList().add(new TreeMap<>());
			SingulationControlInfo inf = new SingulationControlInfo();
			rfidGlobalData.getSingulationInfoArray().add(inf);
			// The Antennas object here only serves as the outer instance that the Config below
			// needs.
			Antennas A = new Antennas(0, rfidGlobalData.readerCapabilities.m_nNumAntennaSupported);
			Antennas.SingulationControl SC = new Antennas.SingulationControl();
			SC.setSession(SESSION.SESSION_S0);
			SC.setTagPopulation((short) 100);
			SC.setTagTransitTime((short) 0);
			SC.Action.setPerformStateAwareSingulationAction(false);
			SC.Action.setInventoryState(INVENTORY_STATE.INVENTORY_STATE_AB_FLIP);
			SC.Action.setSLFlag(SL_FLAG.SL_ALL);
			rfidGlobalData.setSingulationControl(Antenna_Index1, SC);

			Antennas.Config Conf = A.new Config();
			Conf.setReceiveSensitivityIndex((short) 0);
			Conf.setTransmitFrequencyIndex((short) 1);
			Conf.setTransmitPowerIndex((short) 270);

			final ANTENNA_RF_CONFIG rfConfig = new ANTENNA_RF_CONFIG();
			ANTENNA_STOP_TRIGGER stopTriggerValue = new ANTENNA_STOP_TRIGGER();
			// Both branches use an N-attempts stop trigger; a reader with several antennas gets 10
			// attempts, and a single-antenna reader gets 1.
			if(rfidGlobalData.readerCapabilities.m_nNumAntennaSupported > 1) {
				stopTriggerValue.stopTriggerType = ANTENNA_STOP_TRIGGER_TYPE.ANTENNA_STOP_TRIGGER_TYPE_N_ATTEMPTS;
				stopTriggerValue.stopTriggerValue = 10;
			}else {
				stopTriggerValue.stopTriggerType = ANTENNA_STOP_TRIGGER_TYPE.ANTENNA_STOP_TRIGGER_TYPE_N_ATTEMPTS;
				stopTriggerValue.stopTriggerValue = 1;
			}
			rfConfig.antennaStopTrigger = stopTriggerValue;
			rfConfig.receivePort = 1;
			rfConfig.transmitPort = 1 ;
			rfConfig.receiveSensitivityIndex = 0 ;
			rfConfig.rfModeTableIndex = 0 ;
			rfConfig.tari = 0 ;
			rfConfig.transmitFrequencyIndex = 1 ;
			// Goes through RFID_SetAntennaRfConfig with a nonzero id, so only this antenna's
			// stored RF config is replaced.
			this.RFID_SetAntennaRfConfig(Antenna_Index1, rfConfig);
	
			TagStorageSettings TagStorageSetting = new TagStorageSettings();
			if(TagStorageSetting.getTag_field()!= null) {
				LOGGER.log(Level.INFO,"RFID_ResetGlobalDataTable and tagStorageSettings "+TagStorageSetting.getTag_field().toString());
			}else {
				LOGGER.log(Level.INFO," tagStorageSettings.getTag_field() value is NULL");
			}
			//Remove PHASE_INFO from supported Tag fields
			TagStorageSetting.setTagFields(TAG_FIELD.getTagField(TagStorageSetting.getTag_field().getValue() & (~TAG_FIELD.PHASE_INFO.getValue())));
			rfidGlobalData.SetTagStorageSettings(TagStorageSetting);
		}

		return RESULT;
	}
	
	/**
	 * Returns a map rather than a bare code. "Status" holds the RFIDResults value, and "Message"
	 * is present only on failure. If both names are empty, the region message overwrites the
	 * standard message. A JSON parse failure is rethrown unchecked instead of being reported in
	 * the map.
	 */
	public Map<String, Object> RFID_SetActiveRegion(String RegionName,String communicationStandardName)    {
		LOGGER.log(Level.INFO,"RFID_SetActiveRegion");
		RFIDResults RESULT = RFIDResults.RFID_API_SUCCESS;

		Map<String, Object> response = new HashMap<>();
		// check if given standard name is empty or null
		if (IsNullOrEmpty(communicationStandardName))
		{
			RESULT = RFIDResults.RFID_API_PARAM_ERROR;
			response.put("Status", RESULT);
			response.put("Message", "Standard name is NULL");
			LOGGER.log(Level.WARNING,"Standard name is NULL");
		}

		if (IsNullOrEmpty(RegionName))
		{
			RESULT = RFIDResults.RFID_API_PARAM_ERROR;
			response.put("Status", RESULT);
			response.put("Message","Region name is NULL.");
			LOGGER.log(Level.WARNING,"Region name is NULL");
		}

		if (RESULT == RFIDResults.RFID_API_SUCCESS) {
			// A null result means the region and standard pair was not matched; otherwise the
			// returned string is parsed as JSON and passed to SetActiveRegion.
			String postData = fetchJsonRegFromCountry(RegionName, communicationStandardName);

			if (postData != null)
			{
				try {
					RESULT = SetActiveRegion(new JSONObject(postData));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
			else
			{
				response.put("Message", "Wrong region name or communication standard name given");
				RESULT = RFIDResults.RFID_API_PARAM_ERROR;
				LOGGER.log(Level.WARNING,"Wrong region name or communication standard name given");
			}
			response.put("Status", RESULT);
		}
		if (RESULT == RFIDResults.RFID_API_SUCCESS)
		{
			InitAllCapabilities(true);
		}
		return response;
	}
	
	/**
	 * Checks the arguments in order: antenna id from 1 to the antenna count, receive sensitivity
	 * and transmit power as 0-based indexes into the capability arrays, then the frequency. On a
	 * hopping reader the frequency must equal some hopTableID; otherwise it is 1-based, so with 4
	 * fixed frequencies the values 1 to 4 pass.
	 */
	public RFIDResults RFID_SetAntennaConfig(short antennaId, short receiveSensitivityIndex, short transmitPowerIndex, short transmitFrequencyIndex)
	{
		RFIDResults retStatus = RFIDResults.RFID_API_SUCCESS;

		if (( antennaId > 0 && antennaId <=  rfidGlobalData.readerCapabilities.m_nNumAntennaSupported ))
		{
			retStatus = RFIDResults.RFID_API_SUCCESS;
		}
		else
		{
			retStatus = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
			LOGGER.log(Level.WARNING,"AntennaID: " +antennaId + " is out of range [1-"+ rfidGlobalData.readerCapabilities.m_nNumAntennaSupported+"]");
		}

		if (retStatus == RFIDResults.RFID_API_SUCCESS)
		{
			if (!( receiveSensitivityIndex >= 0 && receiveSensitivityIndex <  rfidGlobalData.readerCapabilities.m_ReceiveSensitivityValues.length ))
			{
				retStatus = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
				LOGGER.log(Level.WARNING,"Error Code: {0} receiveSensitivityIndex:{1} is out of Range [0-{2}]");
			}
			else if (!( transmitPowerIndex >= 0 && transmitPowerIndex <  rfidGlobalData.readerCapabilities.getTransmitPowerLevelValues().length ))
			{
				retStatus = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
				LOGGER.log(Level.WARNING,"Error Code: {0} transmitPowerIndex:{1} is out of Range [0-{2}]");
			}
			else if ( rfidGlobalData.readerCapabilities.m_bIsHoppingEnabled==true)
			{
				// for Hopping Readers
				retStatus = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;

				for (int Index = 0; Index < rfidGlobalData.readerCapabilities.FrequencyHopInfo.Length(); Index++)
				{
					if (transmitFrequencyIndex == ((FrequencyHopTable) rfidGlobalData.readerCapabilities.FrequencyHopInfo.m_FrepuencyHopTables.get(Index)).hopTableID)
					{
						retStatus = RFIDResults.RFID_API_SUCCESS;
						break;
					}
				}

				if (retStatus != RFIDResults.RFID_API_SUCCESS)
				{
					LOGGER.log(Level.WARNING,"Error Code: {0} transmitFrequencyIndex is out of Range");
				}
			}
			else
			{
				// for Readers without hopping
				if (!(transmitFrequencyIndex >= 1 && transmitFrequencyIndex <= rfidGlobalData.readerCapabilities.m_FixedFreqValues.length ))
				{
					retStatus = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
					LOGGER.log(Level.WARNING,"Error Code: {0} transmitFrequencyIndex:{1} is out of Range [0-{2}]");
				}
			}

		}

		if (RFIDResults.RFID_API_SUCCESS == retStatus)
		{
			ANTENNA_RF_CONFIG antConfig = new ANTENNA_RF_CONFIG();

			if (antennaId != 0)
			{
				// GetAntennaRfConfig exposes the stored entry through
				// rfidGlobalDataAntennaRFConfig, which is then edited and added back, so the other
				// RF settings for this antenna are kept.
				retStatus = rfidGlobalData.GetAntennaRfConfig( antennaId, antConfig);
				antConfig =  rfidGlobalData.rfidGlobalDataAntennaRFConfig;
				if (RFIDResults.RFID_API_SUCCESS == retStatus)
				{
					antConfig.transmitPowerIndex = transmitPowerIndex;
					antConfig.receiveSensitivityIndex = receiveSensitivityIndex;
					antConfig.transmitFrequencyIndex = transmitFrequencyIndex;
					rfidGlobalData.AddAntennaRfConfig( antennaId, antConfig);
				}
				else
				{
					// With no stored config, a new one carrying only the three given indexes is
					// added and the result is forced back to success.
					antConfig = new ANTENNA_RF_CONFIG();
					antConfig.transmitPowerIndex = transmitPowerIndex;
					antConfig.receiveSensitivityIndex = receiveSensitivityIndex;
					antConfig.transmitFrequencyIndex = transmitFrequencyIndex;
					rfidGlobalData.AddAntennaRfConfig( antennaId, antConfig);
					retStatus = RFIDResults.RFID_API_SUCCESS;
				}
			}
			else
			{
				for( short uCount =1; uCount <=  rfidGlobalData.readerCapabilities.m_nNumAntennaSupported;  uCount++)
				{
					ANTENNA_RF_CONFIG newConfig = new ANTENNA_RF_CONFIG();
					newConfig.transmitPowerIndex = transmitPowerIndex;
					newConfig.receiveSensitivityIndex = receiveSensitivityIndex;
					newConfig.transmitFrequencyIndex = transmitFrequencyIndex;
					rfidGlobalData.AddAntennaRfConfig( uCount, antConfig);
				}
			}
		}
		return retStatus;
	}
	
	/**
	 * An id of 0 applies the same config object to every antenna from 1 to
	 * getNumAntennaSupported(); the result returned is the one from the last add.
	 */
	public RFIDResults RFID_SetAntennaRfConfig(short antennaId, ANTENNA_RF_CONFIG antConfig)
	{
		RFIDResults retStatus= RFIDResults.RFID_API_SUCCESS;
		//Add RF Config
		if(antennaId != 0)
		{
			retStatus = rfidGlobalData.AddAntennaRfConfig(antennaId, antConfig);
		}
		else
		{
			for(short i=1; i <= rfidGlobalData.readerCapabilities.getNumAntennaSupported(); i++)
				retStatus = rfidGlobalData.AddAntennaRfConfig(i, antConfig);
		}
		return retStatus;
	}

	/**
	 * onTimePercentage is an index into getDutyCycleValues(), not a percentage; with values {100,
	 * 50}, index 1 sends 50. A reader with no values gets RFID_READER_FUNCTION_UNSUPPORTED. A
	 * failed send is only logged, so success here means the index was valid.
	 */
	public RFIDResults RFID_SetDutyCycle(short onTimePercentage) {
		RFIDResults retStatus =  RFIDResults.RFID_API_SUCCESS;
		// Validate onTimePercentage
		if(rfidGlobalData.readerCapabilities.getDutyCycleValues()==null ||  rfidGlobalData.readerCapabilities.getDutyCycleValues().length == 0 )
		{
			retStatus =  RFIDResults.RFID_READER_FUNCTION_UNSUPPORTED;
		}
		else if(onTimePercentage < 0 || onTimePercentage >= rfidGlobalData.readerCapabilities.getDutyCycleValues().length)
		{
			retStatus =  RFIDResults.RFID_API_PARAM_ERROR;
		}

		if (retStatus == RFIDResults.RFID_API_SUCCESS)
		{
			com.zebra.rfid.api3.common.DutyCycle dutyCycle = new com.zebra.rfid.api3.common.DutyCycle();
			dutyCycle.Percentage = (byte)rfidGlobalData.readerCapabilities.getDutyCycleValues()[onTimePercentage];
			try
			{
				ngeApi.NGE_setParam(
						(short) 8194,
						dutyCycle);
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.WARNING,"Failed to set duty cycle. Error: " + ex.toString());
			}
		}

		return retStatus;
	}
	
	/**
	 * Checks that hopping is configurable for the current standard and that the list is no longer
	 * than the standard's channel list. Each entry must be from 1 to that length and not repeated;
	 * with 8 channels, {2, 5, 2} fails on the duplicate. Only after that is the region looked up
	 * and SetActiveRegionWithFreq applied.
	 */
	public RFIDResults RFID_SetFrequencySetting(int[] ChannelIndexList) {
		LOGGER.log(Level.INFO,"RFID_SetFrequencySetting");
		RFIDResults retStatus= RFIDResults.RFID_API_SUCCESS;
		ActiveRegionInfo activeRegionInfo = null;
		CommunicationStandardInfo ngeAdapter_currentActiveRegionStandardInfo = null;

		try
		{
			if (ChannelIndexList == null || ChannelIndexList.length < 1)
			{
				retStatus = RFIDResults.RFID_API_PARAM_ERROR;
				LOGGER.log(Level.WARNING,"ChannelIndexList is empty");
			}

			if(retStatus == RFIDResults.RFID_API_SUCCESS)
			{
				retStatus = RFID_GetActiveRegionStandardInfo(new CommunicationStandardInfo());
				ngeAdapter_currentActiveRegionStandardInfo = ngeAdapter_currentActiveRegionStandardInfo_RFID_GetActiveRegionStandardInfo;
				if(retStatus == RFIDResults.RFID_API_SUCCESS)
				{
					LOGGER.log(Level.INFO,"RFID_SetFrequencySetting - 1: "+retStatus);				
					if(!ngeAdapter_currentActiveRegionStandardInfo.m_bIsHoppingConfigurable)
					{
						retStatus = RFIDResults.RFID_API_PARAM_ERROR;
						LOGGER.log(Level.WARNING,"Hopping is not configurable");
					}
					else if ((ChannelIndexList.length > ngeAdapter_currentActiveRegionStandardInfo.m_ChannelIndexList.length) || (ChannelIndexList.length == 0))
					{
						retStatus = RFIDResults.RFID_API_PARAM_ERROR;
						LOGGER.log(Level.WARNING,"Number of channels selected exceeds the number of channels allowed.");	
					}
					else
					{
						LOGGER.log(Level.INFO,"RFID_SetFrequencySetting - 2: "+ngeAdapter_currentActiveRegionStandardInfo.m_ChannelIndexList.length);									   

						int maxChannelIndex = ngeAdapter_currentActiveRegionStandardInfo.m_ChannelIndexList.length; 

						for(int i=0;i<ChannelIndexList.length; i++)
						{
							int index = ChannelIndexList[i];
							// The break leaves only the outer loop; a duplicate found by the inner
							// loop ends just that loop, but the error status stays set because
							// nothing later resets it.
							if ((index > maxChannelIndex) || (index <= 0))
							{
								retStatus = RFIDResults.RFID_API_PARAM_ERROR;
								LOGGER.log(Level.WARNING,"Invalid channel index.");
								break;
							}

							for(int j=i+1; j<ChannelIndexList.length;j++)
							{
								if(ChannelIndexList[i] == ChannelIndexList[j])
								{
									retStatus = RFIDResults.RFID_API_PARAM_ERROR;
									LOGGER.log(Level.WARNING,"Duplicate channel index.");
									break;
								}
							}
						}      
					}    
				}
			}

			if ((retStatus == RFIDResults.RFID_API_SUCCESS))
			{
				LOGGER.log(Level.INFO,"RFID_SetFrequencySetting - 4: "+retStatus);
				activeRegionInfo = RFID_GetActiveRegionInfoNew();
				// When the region info is missing or has no name, the frequency is not sent, yet
				// the status stays success and capabilities are still re-initialised below.
				if ((activeRegionInfo != null) && (!IsNullOrEmpty(activeRegionInfo.m_sRregionName)))
					retStatus = SetActiveRegionWithFreq(ngeAdapter_currentActiveRegionStandardInfo,ChannelIndexList);
			}
		}
		catch(Exception e)
		{
			// Report the failure along with its cause
			retStatus = RFIDResults.RFID_API_UNKNOWN_ERROR;
			new Exception("RFID_SetFrequencySetting: Failed to set Frequency Setting.", e).printStackTrace();
		}

		// An exception inside the try sets an error status, so this block runs only when no
		// check failed and nothing threw.
		if(retStatus == RFIDResults.RFID_API_SUCCESS)
		{
			InitAllCapabilities(true);
		}

		return retStatus;    
	 }
	
	/**
	 * Port numbers are 1-based up to getNumGPOPorts(). The port is switched to output before it is
	 * written. An OperationFailureException from the write is ignored, while any other exception
	 * gives RFID_API_PARAM_ERROR.
	 */
	public RFIDResults RFID_SetGPOState(int portNumber, byte value) {
		RFIDResults retStatus = RFIDResults.RFID_API_SUCCESS;
		// Check portNumber against the max port supported.
		if (portNumber <= 0 || portNumber > rfidGlobalData.readerCapabilities.getNumGPOPorts())
		{        
			retStatus = RFIDResults.RFID_API_PARAM_OUT_OF_RANGE;
		}
		
		// GPIO index used by the reader is the port number + 2
		portNumber = portNumber + 2;
	
	   if (retStatus == RFIDResults.RFID_API_SUCCESS)
	   {
		   retStatus = setGPIODirectionToOutput(portNumber);
		  if (retStatus == RFIDResults.RFID_API_SUCCESS)
		  {
			  // Set the port's value bit and its write-enable bit
			  GpioReadWrite pGpioPortData = new GpioReadWrite();
			  // For port 1 the adjusted number is 3, so a value of 1 becomes 0x04, and the next
			  // line sets bit 6 to give 0x44. Ports high enough to shift past bit 7 are cut off by
			  // the byte cast.
			  byte portStatesValue= (byte) (value << (portNumber-1));
			  portStatesValue = (byte)(portStatesValue | (1 << (portNumber+3)));
			  try
			  {
				  pGpioPortData.GpioRdWrt = portStatesValue;
				  ngeApi.NGE_setParam(
						  (short) -12286, pGpioPortData
						  );
			  }
			  catch (OperationFailureException ex)
			  {

			  }
			  catch (Exception ex)
			  {
				  retStatus = RFIDResults.RFID_API_PARAM_ERROR;
			  }
		  }
	   }
		return retStatus;
	}
}
