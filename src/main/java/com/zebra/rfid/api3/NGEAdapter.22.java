/*
 * Adapts the RFID API's tag-write requests to the reader's NGE command interface and turns reader
 * callbacks and queries into API data. Write and WriteWait share one sequence: check that no
 * inventory runs, validate the parameters, load the access filter, optional password step and
 * write step into every antenna's access configuration, set a stop trigger, then call Start;
 * WriteWait also blocks for the tag's result. Tag-read callbacks and synthetic stop events go into
 * a static queue shared by every instance. The remaining helpers read firmware version, transmit
 * power tables, regulatory JSON records and service configuration values.
 */
package com.zebra.rfid.api3;
import android.text.TextUtils;
import com.zebra.rfid.api3.common.PixieModelInfo;
import com.zebra.rfid.api3.common.StatusEventData;
import com.zebra.rfid.api3.eventHandling.EventListener;
import com.zebra.rfid.api3.eventHandling.ReadEvents;
import com.zebra.rfid.api3.eventHandling.StatusEvents;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NGEAdapter implements EventListener
{

	public static final IRFIDLogger LOGGER=IRFIDLogger.getLogger("NGEAdapter");
	/**
	 * Static, so registrations are shared by all adapter instances; eventReadNotify scans this
	 * list for a TAG_READ_EVENT entry before it queues anything.
	 */
	private static List<EventRegistration> eventRegistrationStatus = new ArrayList<>();
	/**
	 * Static, unbounded queue that eventReadNotify and performInvByHHTrigger feed, so add never
	 * blocks or fails for lack of room.
	 */
	private static BlockingQueue<NGEEvents> eventsQueue = new LinkedBlockingQueue<>();
	/**
	 * Cached copy of the reader's transmit power table, refreshed by getPowerLevel and
	 * getPowerLevelIndex on every call.
	 */
	private int[] powerLevels;

	public RfidGlobalData rfidGlobalData;
	private NGEApi ngeApi;
	private com.zebra.rfid.api3.eventHandling.Events events;
	/**
	 * Set at the end of every Write call, whichever branch was taken.
	 */
	TagData ngeAdapter_Write_TagData;

	String firmWareVersion;

	/**
	 * These four bounds stay zero until fetchRfidConfigValue has run.
	 */
	public long RFTIME_MIN_VALUE;
	public long RFTIME_MAX_VALUE;
	public long LOOP_TIME_MIN_VALUE;
	public long LOOP_TIME_MAX_VALUE;

	/**
	 * Returns RFID_INVENTORY_IN_PROGRESS while an inventory runs, and RFID_API_PARAM_ERROR for
	 * null params, null write data or zero-length data. Otherwise it configures and starts a write
	 * without waiting for the tag's result.
	 */
	public RFIDResults Write(TagAccess.WriteAccessParams writeAccessParams, AccessFilter accessFilter, AntennaInfo antennaInfo,  TriggerInfo triggerInfo, TagData tagData)
	{
		TriggerInfo triggerInfo1;

		RFIDResults rfidResults = RFIDResults.RFID_API_SUCCESS;
		InvalidUsageException invalidUsageException;
		if (ngeApi.getInventoryOperation().isInventoryOperation())
		{
			LOGGER.log(Level.INFO, "Faild to start Access Operation. Inventory is in progress.");
			return RFIDResults.RFID_INVENTORY_IN_PROGRESS;
		}
		else
		{
			if (writeAccessParams != null)
			{
				if (writeAccessParams.getWriteData() != null)
				{
					if (writeAccessParams.getWriteDataLength() != 0)
					{
						boolean bPassword = false;
						int nFilter = 0;

						TagAccess rtiAccess = new TagAccess();
						// The freshly made WriteAccessParams is replaced at once by the caller's
						// object, which is the one stored as the current access operation.
						this.rfidGlobalData.currentAccessOpInfo.m_WriteAccessParams = rtiAccess.new WriteAccessParams();

						this.rfidGlobalData.currentAccessOpInfo.m_WriteAccessParams = writeAccessParams;
						ngeApi.DisableOlios();
						// Prefilters and antenna settings are loaded before the access criteria
						// and operations that the loops below attach per antenna.
						ConfigurePrefilter_AntennaSettings(antennaInfo, 1, 0);

						BitSet iBitVector = new BitSet(64);
						// The filter count returned here is passed to ConfigureWriteAccessParams;
						// the antenna loops later overwrite nFilter with each antenna's inventory
						// filter.
						nFilter = ConfigureAccessCriteria(accessFilter);

						// An access password of zero means none, so no password step is added and
						// the write takes bit 0 of the operation mask.
						if (writeAccessParams.getAccessPassword() != 0)
						{
							rfidResults = ConfigureAccessPasswordParams(writeAccessParams.getAccessPassword());
							if (rfidResults != RFIDResults.RFID_API_SUCCESS)
							{
								return rfidResults;
							}
							// With a password, bits 0 and 1 end up set, {0,1}; without one, only
							// bit 0 is set.
							iBitVector.set(0, true);
							bPassword = true;
						}
						rfidResults = ConfigureWriteAccessParams(writeAccessParams, bPassword, nFilter, (short) 0);

						if (rfidResults != RFIDResults.RFID_API_SUCCESS)
						{
							return rfidResults;
						}

						// the write operation follows the password operation when one is set
						iBitVector.set(bPassword ? 1 : 0, true);
						// A null antennaInfo applies the same operations to every antenna from 1
						// up to the supported count.
						if (antennaInfo != null)
						{
							for (short antennaID : antennaInfo.getAntennaID())
							{
								nFilter = ConfigureInventoryParams(antennaID, (byte) 0);
								UpdateAntennaConfigForAccessEvents(antennaID, (short) nFilter, 0, BitMaskArrayToULong(iBitVector));
							}
						}
						else
						{
							for (short antennaID = 1; antennaID <= rfidGlobalData.readerCapabilities.getNumAntennaSupported(); antennaID++)
							{
								nFilter = ConfigureInventoryParams(antennaID, (byte) 0);
								UpdateAntennaConfigForAccessEvents(antennaID, (short) nFilter, 0, BitMaskArrayToULong(iBitVector));
							}
						}

						EnablePacketTypeForAccess();
						// With no caller trigger and a global stop trigger other than
						// handheld-with-timeout, an immediate stop trigger is built and pushed.
						// Otherwise the global report and stop triggers are pushed and the
						// caller's triggerInfo, which may be null, goes to Start.
						if (triggerInfo == null && (rfidGlobalData.getTriggerInfo().StopTrigger.getTriggerType() != STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_HANDHELD_WITH_TIMEOUT))
						{
							triggerInfo1 = new TriggerInfo();
							triggerInfo1.StopTrigger = new StopTrigger();
							triggerInfo1.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);
							if (triggerInfo1.StopTrigger != null)
							{
								UpdateRadioStopTrigger(triggerInfo1.StopTrigger);
							}
						}
						else
						{
							UpdateReportTrigger(this.rfidGlobalData.getTriggerInfo().ReportTriggers);
							UpdateRadioStopTrigger(this.rfidGlobalData.getTriggerInfo().StopTrigger);
							triggerInfo1 = triggerInfo;
						}
						// These flags are set before Start so the inventory layer treats the run
						// as an access of the chosen memory bank; IsAccessOperation is cleared
						// again once Start returns.
						ngeApi.getInventoryOperation().IsAccessOperation = true;
						ngeApi.getInventoryOperation().AccessOperationType = 11;
						ngeApi.getInventoryOperation().SelectedMemoryBankAccessOperation = writeAccessParams.getMemoryBank().getValue();
						ngeApi.setInventoryStatus(true);
						API3TransportWrapper.performReaderAction(5);
						rfidResults = Start(triggerInfo1);
						ngeApi.getInventoryOperation().IsAccessOperation = false;
					}
					else
					{
						rfidResults = RFIDResults.RFID_API_PARAM_ERROR;
						try
						{
							throw new InvalidUsageException("WriteWait - writeAccessParams.Length", "ERROR_PARAM_ZERO_LENGTH");
						}
						catch (InvalidUsageException e)
						{
							invalidUsageException = e;
						}
					}
				}
				else
				{
					rfidResults = RFIDResults.RFID_API_PARAM_ERROR;
					try
					{
						throw new InvalidUsageException("WriteWait - writeAccessParams.WriteData", "ERROR_PARAMETER_NULL");
					}
					catch (InvalidUsageException e)
					{
						invalidUsageException = e;
					}
				}
			}
			else
			{
				rfidResults = RFIDResults.RFID_API_PARAM_ERROR;
				try
				{
					throw new InvalidUsageException("WriteWait - writeAccessParams is null", "ERROR_PARAMETER_NULL");
				}
				catch (InvalidUsageException e)
				{
					invalidUsageException = e;
				}
			}
		}

		ngeAdapter_Write_TagData = tagData;
		return rfidResults;
	}

	/**
	 * Same setup as Write, but the access filter is built from tagID, which must be non-null,
	 * non-empty and of even length. Then it waits up to timeout for that tag's result. Parameter
	 * errors still reach the closing reset of inventory status, while the inventory-in-progress
	 * and configuration-failure returns skip it.
	 */
	public RFIDResults WriteWait(String tagID, TagAccess.WriteAccessParams writeAccessParams, AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData, boolean performSeqAbortOperation, boolean verifyWriteOperation, long timeout)
	{
		RFIDResults rfidResults = RFIDResults.RFID_API_SUCCESS;
		InvalidUsageException invalidUsageException;
		if (ngeApi.getInventoryOperation().IsInventoryOperation)
		{
			LOGGER.log(Level.INFO, "Failed to start Access Operation. Inventory is in progress.");
			return RFIDResults.RFID_INVENTORY_IN_PROGRESS;
		}
		else
		{
			if (tagID != null)
			{
				if (tagID.length() != 0)
				{
					// An odd length is rejected, so an ID such as "ABC" returns
					// RFID_API_PARAM_ERROR.
					if (tagID.length() % 2 == 0)
					{
						if (writeAccessParams != null)
						{
							if (writeAccessParams.getWriteData() != null)
							{
								if (writeAccessParams.getWriteDataLength() != 0)
								{
									boolean bPassword = false;
									int nFilter = 0;

									TagAccess rtiAccess = new TagAccess();
									this.rfidGlobalData.currentAccessOpInfo.m_WriteAccessParams = rtiAccess.new WriteAccessParams();

									this.rfidGlobalData.currentAccessOpInfo.m_WriteAccessParams = writeAccessParams;
									ngeApi.DisableOlios();
									ConfigurePrefilter_AntennaSettings(antennaInfo, 1, 0);

									BitSet iBitVector = new BitSet(64);
									nFilter = ConfigureAccessCriteria(tagID);

									if (writeAccessParams.getAccessPassword() != 0)
									{
										rfidResults = ConfigureAccessPasswordParams(writeAccessParams.getAccessPassword());
										if (rfidResults != RFIDResults.RFID_API_SUCCESS)
										{
											return rfidResults;
										}
										iBitVector.set(0, true);
										bPassword = true;
									}
									rfidResults = ConfigureWriteAccessParams(writeAccessParams, bPassword, nFilter, (short) 1);

									if (rfidResults != RFIDResults.RFID_API_SUCCESS)
									{
										return rfidResults;
									}

									// the write operation follows the password operation when one is set
									iBitVector.set(bPassword ? 1 : 0, true);
									int nSelectFilter;
									// Without a sequenced abort, both the select filter and each
									// antenna's inventory filter are fixed at 1 rather than being
									// built from tagID.
									if (performSeqAbortOperation)
									{
										nSelectFilter = ConfigureSelectFilters(tagID);
									}
									else
									{
										nSelectFilter = 1;
									}
									if (antennaInfo != null)
									{
										for (short antennaID : antennaInfo.getAntennaID())
										{
											if (performSeqAbortOperation)
											{
												nFilter = ConfigureInventoryParams(antennaID, (byte) 1);
											}
											else
											{
												nFilter = 1;
											}
											UpdateAntennaConfigForAccessEvents(antennaID, (short) nFilter, nSelectFilter, BitMaskArrayToULong(iBitVector));
										}
									}
									else
									{
										for (short antennaID = 1; antennaID <= rfidGlobalData.readerCapabilities.getNumAntennaSupported(); antennaID++)
										{
											if (performSeqAbortOperation)
											{
												nFilter = ConfigureInventoryParams(antennaID, (byte) 1);
											}
											else
											{
												nFilter = 1;
											}
											UpdateAntennaConfigForAccessEvents(antennaID, (short) nFilter, nSelectFilter, BitMaskArrayToULong(iBitVector));
										}
									}

									EnablePacketTypeForAccess();
									// The caller's triggerInfo is ignored; the run stops after one
									// tag is observed or after 500 in the stop trigger's timeout
									// units.
									TriggerInfo triggerInfo1 = new TriggerInfo();
									triggerInfo1.StopTrigger = new StopTrigger();
									triggerInfo1.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT);
									triggerInfo1.StopTrigger.TagObservation.setN((short) 1);
									triggerInfo1.StopTrigger.TagObservation.setTimeout(500);

									if (triggerInfo1.StopTrigger != null)
									{
										UpdateRadioStopTrigger(triggerInfo1.StopTrigger);
									}

									ngeApi.getInventoryOperation().setIsAccessOperation(true);
									ngeApi.getInventoryOperation().setAccessOperationType(11);
									ngeApi.getInventoryOperation().setSelectedMemoryBankAccessOperation(writeAccessParams.getMemoryBank().getValue());
									ngeApi.setInventoryStatus(true);
									API3TransportWrapper.performReaderAction(5);
									rfidResults = Start(triggerInfo1);
									if (rfidResults != RFIDResults.RFID_API_SUCCESS)
									{
										ngeApi.getInventoryOperation().IsAccessOperation = false;
									}
									else
									{
										TagData nge_accessWaitTagData = new TagData();
										if (tagData == null)
										{
											tagData = new TagData();
										}
										// Blocks up to timeout for the access report of tagID; the
										// copied result is used only when the reported ID starts
										// with tagID, ignoring case, and the operation status is
										// ACCESS_SUCCESS.
										rfidResults = GetAccessInfoTagData(tagID,nge_accessWaitTagData, timeout);

										if (rfidResults == RFIDResults.RFID_API_SUCCESS)
										{
											if (nge_accessWaitTagData.getTagID() != null && nge_accessWaitTagData.getTagID().toUpperCase().startsWith(tagID.toUpperCase()) && nge_accessWaitTagData.m_eOpStatus == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)
											{
												LOGGER.log(Level.INFO, "WRITE WAIT - 12");
												tagData.m_sTagID = nge_accessWaitTagData.getTagID();
												tagData.m_AntennaID = nge_accessWaitTagData.getAntennaID();
												tagData.m_CRC = nge_accessWaitTagData.getCRC();
												tagData.m_ChannelIndex = nge_accessWaitTagData.getChannelIndex();
												tagData.m_eMemoryBank = nge_accessWaitTagData.getMemoryBank();
												tagData.m_eOpCode = nge_accessWaitTagData.getOpCode();
												tagData.m_eOpStatus = nge_accessWaitTagData.m_eOpStatus;
												tagData.m_MemoryBankData = nge_accessWaitTagData.getMemoryBankData();
											}
											else
											{
												// A report for another tag, or one with a failed
												// status, is turned into an error code from its
												// operation status.
												rfidResults = GetRFIDErrorFromAcessResult(nge_accessWaitTagData.m_eOpStatus);
											}
										}
									}
								}
								else
								{
									rfidResults = RFIDResults.RFID_API_PARAM_ERROR;
									try
									{
										throw new InvalidUsageException("WriteWait - writeAccessParams.Length", "ERROR_PARAM_ZERO_LENGTH");
									}
									catch (InvalidUsageException e)
									{
										invalidUsageException = e;
									}
								}
							}
							else
							{
								rfidResults = RFIDResults.RFID_API_PARAM_ERROR;
								try
								{
									throw new InvalidUsageException("WriteWait - writeAccessParams.WriteData", "ERROR_PARAMETER_NULL");
								}
								catch (InvalidUsageException e)
								{
									invalidUsageException = e;
								}
							}
						}
						else
						{
							rfidResults = RFIDResults.RFID_API_PARAM_ERROR;
							try
							{
								throw new InvalidUsageException("WriteWait - writeAccessParams is null", "ERROR_PARAMETER_NULL");
							}
							catch (InvalidUsageException e)
							{
								invalidUsageException = e;
							}
						}
					}
					else
					{
						rfidResults = RFIDResults.RFID_API_PARAM_ERROR;
						try
						{
							throw new InvalidUsageException("WriteWait - tagID is Invalid", "ERROR_PARAMETER_LENGTH_INVALID");
						}
						catch (InvalidUsageException e)
						{
							invalidUsageException = e;
						}
					}
				}
				else
				{
					rfidResults = RFIDResults.RFID_API_PARAM_ERROR;
					try
					{
						throw new InvalidUsageException("WriteWait - tagID is empty", "ERROR_PARAMETER_EMPTY");
					}
					catch (InvalidUsageException e)
					{
						invalidUsageException = e;
					}
				}
			}
			else
			{
				rfidResults = RFIDResults.RFID_API_PARAM_ERROR;
				try
				{
					throw new InvalidUsageException("WriteWait - tagID is null", "ERROR_PARAMETER_NULL");
				}
				catch (InvalidUsageException e)
				{
					invalidUsageException = e;
				}
			}
		}
		// Inventory status is set at 288 and cleared here, so the reader state is reset after
		// success and after parameter errors alike.
		ngeApi.setInventoryStatus(false);
		API3TransportWrapper.performReaderAction(6);
		return rfidResults;
	}

	/**
	 * Only a registered TAG_READ_EVENT entry lets the read event through; the first such entry in
	 * the list decides, and without one the event is dropped.
	 */
	@Override
	public void eventReadNotify(ReadEvents e)
	{
		EventRegistration eventRegistration = null;
		for (EventRegistration eventRegistration1 : eventRegistrationStatus)
		{
			if (eventRegistration1.EVENT_TYPE.equals(NGE_EVENT_TYPE.TAG_READ_EVENT))
			{
				eventRegistration = eventRegistration1;
				break;
			}
		}
		if (eventRegistration != null && eventRegistration.IsRegistred && eventsQueue != null)
		{
			NGEEvents ngeEvents1 = new NGEEvents(NGE_EVENT_TYPE.TAG_READ_EVENT, e);
			if (eventsQueue != null)
			{
				eventsQueue.add(ngeEvents1);
			}
		}
	}

	public int getNumAntennaSupported()
	{
		return rfidGlobalData.readerCapabilities.getNumAntennaSupported();
	}

	public void getFirmwareVersion()
	{
		try
		{
			PixieModelInfo pixieModelInfo = new PixieModelInfo();
			ngeApi.NGE_getParam((short) 15, pixieModelInfo);
			firmWareVersion = pixieModelInfo.RevStr;
			if (rfidGlobalData != null && rfidGlobalData.readerCapabilities != null)
			{
				rfidGlobalData.readerCapabilities.m_sFirwareVersion = firmWareVersion;
				LOGGER.log(Level.INFO, "new firmware version: " + rfidGlobalData.readerCapabilities.getFirwareVersion());
			}

		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "failure: firmware update status anf try to get via rel version");
			try
			{
				REL_VERSION_s pTypeRelVersion = new REL_VERSION_s();
				ngeApi.NGE_getParam((short) 1, pTypeRelVersion);
				firmWareVersion = (int) pTypeRelVersion.major + "." + (int) pTypeRelVersion.minor + "." + (int) pTypeRelVersion.build + "." + (int) pTypeRelVersion.flag;
				if (rfidGlobalData != null && rfidGlobalData.readerCapabilities != null)
				{
					rfidGlobalData.readerCapabilities.m_sFirwareVersion = firmWareVersion;
				}
			}
			catch (Exception exception)
			{
				LOGGER.log(Level.WARNING, "Failed to get Release Version- " + exception.getMessage());
			}
		}
	}

	/**
	 * Marks every antenna as connected and reads its power index, but each pass overwrites the
	 * result, so the value returned is the power level of the highest-numbered antenna. It returns
	 * 0 when no antennas are supported.
	 */
	public int getPowerLevel()
	{
		int powerLevelValue = 0;
		for (short antennaID = 1; antennaID <= rfidGlobalData.readerCapabilities.m_nNumAntennaSupported; antennaID++)
		{
			// mark each antenna as connected
			rfidGlobalData.AntennaState.put(antennaID, com.zebra.rfid.api3.common.ANTENNA_EVENT_TYPE.ANTENNA_CONNECTED);
			ANTENNA_RF_CONFIG antenna_rf_config = new ANTENNA_RF_CONFIG();
			rfidGlobalData.GetAntennaRfConfig(antennaID, antenna_rf_config);
			int powerLevelIndex = rfidGlobalData.rfidGlobalDataAntennaRFConfig.transmitPowerIndex;
			powerLevels = rfidGlobalData.readerCapabilities.getTransmitPowerLevelValues();

			// The index read from the antenna RF configuration is used directly on the power
			// table, so it must lie within the table's bounds.
			powerLevelValue = powerLevels[powerLevelIndex];
		}
		return powerLevelValue;
	}

	/**
	 * Arrays.binarySearch needs arr sorted in ascending order; t is cast to short first, so values
	 * outside the short range wrap before the search.
	 */
	public int findIndex(short[] arr, int t)
	{
		int index = Arrays.binarySearch(arr, (short) t);
		return index < 0 ? -1 : index;
	}

	/**
	 * Each pair of hex digits becomes one byte: "0A1F" gives {0x0A, 0x1F}. An odd-length string
	 * throws StringIndexOutOfBoundsException on the last charAt(i + 1).
	 */
	public byte[] hexStringToByteArray(String s)
	{
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2)
		{
			data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
		}
		return data;
	}

	/**
	 * Returns the first exact match in the transmit power table. With levels {100, 200, 300}, a
	 * level of 200 gives 1 and 250 gives 2.
	 */
	public int getPowerLevelIndex(int powerLevel)
	{
		powerLevels = rfidGlobalData.readerCapabilities.getTransmitPowerLevelValues();
		int index = powerLevels.length;
		for (int i = 0; i < powerLevels.length; i++)
		{
			if (powerLevel == powerLevels[i])
			{
				index = i;
				// Setting i to the length ends the loop after the first match.
				i = powerLevels.length;
			}
		}
		// falls back to the highest index when the level is not found
		return (index == powerLevels.length) ? powerLevels.length - 1 : index;
	}

	/**
	 * Only queues a synthetic INVENTORY_STOP_EVENT sourced from this adapter; the queue's consumer
	 * delivers it.
	 */
	public void performInvByHHTrigger()
	{
		try
		{
			StatusEventData statusEventData = new StatusEventData();
			statusEventData.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.INVENTORY_STOP_EVENT);
			StatusEvents statusEvents = new StatusEvents(this);
			statusEvents.setStatusEventData(statusEventData);
			eventsQueue.add(new NGEEvents(NGE_EVENT_TYPE.INVENTORY_STOP_EVENT, statusEvents));
		}
		catch (Exception e)
		{
			LOGGER.log(Level.INFO, "Inventory Start exception " + e.getMessage());
		}

	}

	/**
	 * Collects every entry's "Frequency" string in array order. Each entry also overwrites
	 * m_MaxPower, so the last entry's "Power" wins. A null array returns an empty array.
	 */
	public String[] fetchChannelFreqList(JSONArray freqChannelArray, ActiveRegionInfo activeRegionInfo)
	{
		List<String> myList = new ArrayList<String>();
		String[] frequencyStrArray = new String[] {};
		if (freqChannelArray != null)
		{
			for (int i = 0; i < freqChannelArray.length(); i++)
			{
				try
				{
					JSONObject jsonRegionFreqChannelObject = freqChannelArray.getJSONObject(i);
					myList.add(jsonRegionFreqChannelObject.getString("Frequency"));
					activeRegionInfo.m_MaxPower = Short.parseShort(jsonRegionFreqChannelObject.getString("Power"));
				}
				catch (JSONException e)
				{
					// A missing key or a non-object element aborts the whole list as an unchecked
					// exception; a non-numeric "Power" throws NumberFormatException from
					// parseShort.
					throw new RuntimeException(e);
				}
			}
			frequencyStrArray = myList.toArray(new String[myList.size()]);
		}
		return frequencyStrArray;
	}

	public String[] fetchChannelOnFreqBands(JSONArray freqChannelArray, ActiveRegionInfo activeRegionInfo)
	{
		List<String> myList = new ArrayList<String>();
		String[] frequencyStrArray = new String[] {};
		// Only the last character of the band string selects the key, so a band ending in "8"
		// reads "FrequencyBand8" from every entry. An empty band, or any other final character,
		// falls back to "Frequency".
		String frequencyBand = API3TransportWrapper.getFrequencyBand();
		String bandInfo = null;
		if (!TextUtils.isEmpty(frequencyBand))
		{
			bandInfo = frequencyBand.substring(frequencyBand.length() - 1);
		}
		LOGGER.log(Level.INFO, "Freq Band -> " + frequencyBand + ", Band Info -" + bandInfo);
		if (freqChannelArray != null)
		{
			for (int i = 0; i < freqChannelArray.length(); i++)
			{
				try
				{
					JSONObject jsonRegionFreqChannelObject = freqChannelArray.getJSONObject(i);
					if (TextUtils.isEmpty(bandInfo))
					{
						myList.add(jsonRegionFreqChannelObject.getString("Frequency"));
					}
					else if (bandInfo.equalsIgnoreCase("5"))
					{
						myList.add(jsonRegionFreqChannelObject.getString("FrequencyBand5"));
					}
					else if (bandInfo.equalsIgnoreCase("8"))
					{
						myList.add(jsonRegionFreqChannelObject.getString("FrequencyBand8"));
					}
					else
					{
						myList.add(jsonRegionFreqChannelObject.getString("Frequency"));
					}
					activeRegionInfo.m_MaxPower = Short.parseShort(jsonRegionFreqChannelObject.getString("Power"));
				}
				catch (JSONException e)
				{
					throw new RuntimeException(e);
				}
			}
			frequencyStrArray = myList.toArray(new String[myList.size()]);
		}
		return frequencyStrArray;
	}

	/**
	 * Returns the regulatory record of the first supported region whose communication standard
	 * code matches, or null when none does.
	 */
	public String fetchJsonRegFromCommStd(int commStdCode)
	{
		LOGGER.log(Level.INFO, "fetchJsonRegFromCommStd");
		for (int i = 0; i < rfidGlobalData.readerCapabilities.SupportedRegions.m_SupportedRegions.size(); i++)
		{
			if (rfidGlobalData.readerCapabilities.SupportedRegions.m_SupportedRegions.get(i).m_communicationStandardCode == commStdCode)
			{
				return API3TransportWrapper.fetchRegulatoryRecord(rfidGlobalData.readerCapabilities.SupportedRegions.m_SupportedRegions.get(i).m_index);
			}
		}
		return null;
	}

	/**
	 * Both the region code and the region name must match, ignoring case; the first such region's
	 * record is returned, or null.
	 */
	public String fetchJsonRegFromCountry(String countryCode, String countryName)
	{
		LOGGER.log(Level.INFO, "fetchJsonRegFromCountry");
		for (int i = 0; i < rfidGlobalData.readerCapabilities.SupportedRegions.m_SupportedRegions.size(); i++)
		{
			if (rfidGlobalData.readerCapabilities.SupportedRegions.m_SupportedRegions.get(i).m_sRegionCode.equalsIgnoreCase(countryCode)
					&& rfidGlobalData.readerCapabilities.SupportedRegions.m_SupportedRegions.get(i).m_sName.equalsIgnoreCase(countryName))
			{
				return API3TransportWrapper.fetchRegulatoryRecord(rfidGlobalData.readerCapabilities.SupportedRegions.m_SupportedRegions.get(i).m_index);
			}
		}
		return null;
	}

	/**
	 * Each value comes from a numbered service-configuration key and is parsed with
	 * Long.parseLong, so a missing or non-numeric value throws NumberFormatException and leaves
	 * the remaining bounds unchanged.
	 */
	public void fetchRfidConfigValue()
	{
		RFTIME_MIN_VALUE = Long.parseLong(API3TransportWrapper.getServiceConfig(String.valueOf(11)));
		RFTIME_MAX_VALUE = Long.parseLong(API3TransportWrapper.getServiceConfig(String.valueOf(12)));

		LOOP_TIME_MIN_VALUE = Long.parseLong(API3TransportWrapper.getServiceConfig(String.valueOf(14)));
		LOOP_TIME_MAX_VALUE = Long.parseLong(API3TransportWrapper.getServiceConfig(String.valueOf(15)));
	}
}
