/*
 * Turns reader status callbacks into queued NGE events, and holds this reader's power limits and
 * periodic-inventory timing. eventStatusNotify first updates cached state in rfidGlobalData, such
 * as firmware progress, GPI port levels and antenna states. It then runs any reader actions the
 * event needs. Last, it looks up the matching NGE_EVENT_TYPE in eventRegistrationStatus and, if
 * that type is registered, appends an NGEEvents to eventsQueue. Both collections are static, so
 * every instance shares them. ngeApi and rfidGlobalData must be set before events arrive, since
 * several branches use them without a null check.
 */
package com.zebra.rfid.api3;

import android.os.SystemClock;
import com.zebra.rfid.api3.common.Channel;
import com.zebra.rfid.api3.common.StatusEventData;
import com.zebra.rfid.api3.eventHandling.EventListener;
import com.zebra.rfid.api3.eventHandling.StatusEvents;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

/**
 * NGE Adapter
 * 
 * @see NGEApi
 * 
 */
public class NGEAdapter implements EventListener {
	public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
	/**
	 * Used in the reader-restart branch to report the device as detached when re-initialisation
	 * fails.
	 */
	private IReaders mReaders;

	/**
	 * Single static queue that all adapters feed. Each entry pairs an NGE_EVENT_TYPE with the
	 * StatusEvents that caused it, or with one built here.
	 */
	private static BlockingQueue<NGEEvents> eventsQueue = new LinkedBlockingQueue<>();
	protected boolean isPeriodic;
	private com.zebra.rfid.api3.eventHandling.Events events;
	private NGEApi ngeApi;
	/**
	 * Static list of event types and their IsRegistred flags. The first entry whose EVENT_TYPE
	 * matches is the one checked, so later duplicates are never consulted.
	 */
	private static List<EventRegistration>  eventRegistrationStatus = new ArrayList<>();

	/**
	 * Periodic-inventory timing: loopStart is a SystemClock.elapsedRealtime() value in
	 * milliseconds, and all three are reset to 0 when the periodic inventory stops.
	 */
	long count, loopStart, lastLoopTime;
	int retryCount;
	/**
	 * Power limits in deci-dBm. powerStep of 0 or less means power is not snapped to steps.
	 */
	short powerMin;
	short powerMax;
	short powerStep;
	public short powerDefault; // deci-dbm
	/**
	 * Step number of powerDefault counted from powerMin. It stays 0 when powerStep is not
	 * positive.
	 */
	public short powerDefaultIndex;

	public RfidGlobalData rfidGlobalData;
	/**
	 * Both in milliseconds: waitBeforeStop is logged as the inventory time and waitBeforeStart as
	 * the loop time.
	 */
	protected long waitBeforeStart, waitBeforeStop;

	/**
	 * Concatenates each byte as uppercase hex without zero padding. A negative byte prints as its
	 * unsigned value, so {0x0A, (byte)0xFF} gives "AFF". An empty array gives "".
	 */
	public String convertByteToHexadecimal(byte[] byteArray) {
		String hex = "";

		// Iterating through each byte in the array
		for (byte i : byteArray) {
			hex += String.format("%X", i);
		}

		return hex;
	}
	@Override
	public void eventStatusNotify(StatusEvents sEvents) {
		if (eventsQueue == null)
			return;
			// Every branch is synchronous and runs on the caller's thread. The firmware-success
			// path blocks that thread for eight seconds.
			switch (sEvents.StatusEventData.getStatusEventType()) {
			case FIRMWARE_UPDATE_EVENT:
				switch (sEvents.StatusEventData.FirmwareUpdateEventData.getFirmwareUpdateEventType()) {
				case StatusMessage:
					LOGGER.log(Level.INFO,"GTM " + sEvents.StatusEventData.FirmwareUpdateEventData.getMessage());
					rfidGlobalData.FirmwareUpdateStatus.m_sUpdateInfo = sEvents.StatusEventData.FirmwareUpdateEventData.getMessage();
					break;
				case Progress:
					// Double.parseDouble throws NumberFormatException if the message is not
					// numeric, and that exception leaves this method.
					double percentage = Double.parseDouble(sEvents.StatusEventData.FirmwareUpdateEventData.getMessage());
					// The cast truncates, so a message of "42.9" stores 42.
					int progresspercentage = (int) percentage;  // round down to int;
					LOGGER.log(Level.INFO,"GTM Progress data -" + progresspercentage);
					rfidGlobalData.FirmwareUpdateStatus.m_nPercentage = progresspercentage;
					break;
				case UpdateStatus:
					// On the final update status, the sub-type compares its message with "0" (the
					// success path), with "19", or with anything else.
					retryCount = 0;
					if (sEvents.StatusEventData.FirmwareUpdateEventData.getMessage().equals("0")) {
						LOGGER.log(Level.INFO, "Call to reconnect method.");
						// The reader is taken down, given eight seconds to restart, then brought
						// back before packet queuing resumes. Starting the queuing thread earlier
						// would run it against a reader that is not yet up.
						API3TransportWrapper.performReaderAction(0);
						try {
							Thread.sleep(8000);     // wait for the reader to come back up
						} catch (InterruptedException ignored) {
						}
						API3TransportWrapper.performReaderAction(1);

						// begin queueing packets
						ngeApi.queuingPackets.setQueuing(true);
						(new Thread(ngeApi.queuingPackets)).start();

					} else {
						if (sEvents.StatusEventData.FirmwareUpdateEventData.getMessage().equals("19")) {
							rfidGlobalData.FirmwareUpdateStatus.m_sUpdateInfo = "Error: Firmware image already up-to-date";
						} else {
							LOGGER.log(Level.INFO, "GTM Firmware update failed.");
							// On failure a DISCONNECTION_EVENT is queued whether or not
							// disconnection is registered, and it goes ahead of the firmware event
							// queued below.
							NGEEvents disconEvent = new NGEEvents(NGE_EVENT_TYPE.DISCONNECTION_EVENT, sEvents);
							eventsQueue.add(disconEvent);
							ngeApi.NGE_Disconnect();
						}
					}
					// Set to 100 on all three outcomes, so progress reads as complete even after
					// an error.
					rfidGlobalData.FirmwareUpdateStatus.m_nPercentage = 100;
					break;
				default:
					break;
				}
				// Runs after every firmware sub-type, so status messages, progress and the final
				// status are each forwarded when firmware updates are registered.
				EventRegistration firmwareupdatEventRegistration = null;
				if (eventRegistrationStatus != null && !eventRegistrationStatus.isEmpty()) {
					for (EventRegistration eveReg : eventRegistrationStatus) {
						if (eveReg.EVENT_TYPE.equals(NGE_EVENT_TYPE.FIRMWARE_UPDATE_EVENT)) {
							firmwareupdatEventRegistration = eveReg;
							NGE_EVENT_TYPE evenType = NGE_EVENT_TYPE.FIRMWARE_UPDATE_EVENT;
							if (firmwareupdatEventRegistration.IsRegistred) {
								NGEEvents data = new NGEEvents(evenType, sEvents);
								eventsQueue.add(data);
							}
							break;
						}
					}
				}
				break;
			case INVENTORY_START_EVENT:
				EventRegistration inventoryStartRegistration = null;
				for(EventRegistration eveReg : eventRegistrationStatus){
					if (eveReg.EVENT_TYPE.equals(NGE_EVENT_TYPE.INVENTORY_START_EVENT)) {
						inventoryStartRegistration = eveReg;
						break;
					}
				}
				if(inventoryStartRegistration!=null && inventoryStartRegistration.IsRegistred){
					NGEEvents data = new NGEEvents(NGE_EVENT_TYPE.INVENTORY_START_EVENT, sEvents);
					eventsQueue.add(data);
				}
				break;
			case INVENTORY_STOP_EVENT:
				EventRegistration inventoryStopRegistration = null;
				for(EventRegistration eveReg : eventRegistrationStatus){
					if (eveReg.EVENT_TYPE.equals(NGE_EVENT_TYPE.INVENTORY_STOP_EVENT)) {
						inventoryStopRegistration = eveReg;
						break;
					}
				}
				if(inventoryStopRegistration!=null && inventoryStopRegistration.IsRegistred){
					NGEEvents data = new NGEEvents(NGE_EVENT_TYPE.INVENTORY_STOP_EVENT, sEvents);
					LOGGER.log(Level.INFO, "ngeadapter INVENTORY_STOP_EVENT - 2");
					eventsQueue.add(data);
				}
				break;
			case GPI_EVENT:
				if (sEvents.StatusEventData.GPIEventData != null) {
					// Finds the GPI whose index equals the event's port number. If none matches,
					// no state changes, but the event is still forwarded below.
					GPI filteredGPI = (GPI) rfidGlobalData.getGpiPorts().stream().
							filter(gpi -> gpi.getIndex() == sEvents.StatusEventData.GPIEventData.getPortNumber()).findFirst().orElse(null);
					if(filteredGPI!=null) {
						// m_bGPIEvent true maps to HIGH and false to LOW.
						filteredGPI.setPortState(sEvents.StatusEventData.GPIEventData.m_bGPIEvent ?PORT_STATE.GPI_PORT_STATE_HIGH: PORT_STATE.GPI_PORT_STATE_LOW);
					}
				}
				EventRegistration gpiEventRegistration = null;
				for(EventRegistration eveReg : eventRegistrationStatus){
					if (eveReg.EVENT_TYPE.equals(NGE_EVENT_TYPE.GPI_EVENT)) {
						gpiEventRegistration = eveReg;
						break;
					}
				}
				if(gpiEventRegistration!=null && gpiEventRegistration.IsRegistred){
					NGEEvents data = new NGEEvents(NGE_EVENT_TYPE.GPI_EVENT, sEvents);
					eventsQueue.add(data);
				}
				break;
			case ANTENNA_EVENT:
				if (sEvents.StatusEventData.AntennaEventData != null) {
					// Only antennas already present in AntennaState are updated. An unknown
					// antenna ID is not added.
					if(rfidGlobalData.AntennaState!=null && rfidGlobalData.AntennaState.size()>0 && rfidGlobalData.AntennaState.containsKey(sEvents.StatusEventData.AntennaEventData.getAntennaID()))
						rfidGlobalData.AntennaState.put(sEvents.StatusEventData.AntennaEventData.getAntennaID(),sEvents.StatusEventData.AntennaEventData.getAntennaEvent());
				}
				EventRegistration antennaEventRegistration = null;
				for(EventRegistration eveReg : eventRegistrationStatus){
					if (eveReg.EVENT_TYPE.equals(NGE_EVENT_TYPE.ANTENNA_EVENT)) {
						antennaEventRegistration = eveReg;
						break;
					}
				}
				if(antennaEventRegistration!=null && antennaEventRegistration.IsRegistred){
					NGEEvents data = new NGEEvents(NGE_EVENT_TYPE.ANTENNA_EVENT, sEvents);
					eventsQueue.add(data);
				}
				break;
			case ACCESS_START_EVENT:
				EventRegistration accessstartRegistration = null;
				for(EventRegistration eveReg : eventRegistrationStatus){
					if (eveReg.EVENT_TYPE.equals(NGE_EVENT_TYPE.ACCESS_START_EVENT)) {
						accessstartRegistration = eveReg;
						break;
					}
				}
				if(accessstartRegistration!=null && accessstartRegistration.IsRegistred){
					NGEEvents data = new NGEEvents(NGE_EVENT_TYPE.ACCESS_START_EVENT, sEvents);
					eventsQueue.add(data);
				}
				break;
			case ACCESS_STOP_EVENT:
				EventRegistration accessStopRegistration = null;
				for(EventRegistration eveReg : eventRegistrationStatus){
					if (eveReg.EVENT_TYPE.equals(NGE_EVENT_TYPE.ACCESS_STOP_EVENT)) {
						accessStopRegistration = eveReg;
						break;
					}
				}
				// Disable access params, criteria etc.
				ngeApi.DisableAccessCritHandler();
				// The access, select, per-radio and Olios settings are turned off on every access
				// stop, before and whether or not the event is forwarded.
				ngeApi.DisableAccessParams();
				ngeApi.DisableSelectParams();
				disablePerradio();
				DisableOlios();
				if(accessStopRegistration!=null && accessStopRegistration.IsRegistred){
					NGEEvents data = new NGEEvents(NGE_EVENT_TYPE.ACCESS_STOP_EVENT, sEvents);
					eventsQueue.add(data);
				}
				break;
			case BUFFER_FULL_WARNING_EVENT:
				EventRegistration buffWarningEventRegistration= null;
				for(EventRegistration eveReg : eventRegistrationStatus){
					if (eveReg.EVENT_TYPE.equals(NGE_EVENT_TYPE.BUFFER_FULL_WARNING_EVENT)) {
						buffWarningEventRegistration = eveReg;
						break;
					}
				}
				if(buffWarningEventRegistration!=null && buffWarningEventRegistration.IsRegistred){
					NGEEvents data = new NGEEvents(NGE_EVENT_TYPE.BUFFER_FULL_WARNING_EVENT, sEvents);
					eventsQueue.add(data);
				}
				break;
			case BUFFER_FULL_EVENT:
				EventRegistration bufferfullRegistration= null;
				for(EventRegistration eveReg : eventRegistrationStatus){
					if (eveReg.EVENT_TYPE.equals(NGE_EVENT_TYPE.BUFFER_FULL_EVENT)) {
						bufferfullRegistration = eveReg;
						break;
					}
				}
				if(bufferfullRegistration!=null && bufferfullRegistration.IsRegistred){
					NGEEvents data = new NGEEvents(NGE_EVENT_TYPE.BUFFER_FULL_EVENT, sEvents);
					eventsQueue.add(data);
				}
				break;
			case DISCONNECTION_EVENT:
				LOGGER.log(Level.INFO, "Disconnect Event");
				EventRegistration disconnectRegistration = null;
				if(eventRegistrationStatus!=null) {
					for (EventRegistration eveReg : eventRegistrationStatus) {
						if (eveReg.EVENT_TYPE.equals(NGE_EVENT_TYPE.DISCONNECTION_EVENT)) {
							disconnectRegistration = eveReg;
							LOGGER.log(Level.INFO, "Disconnect Event found");
							break;
						}
					}
				}
				if(disconnectRegistration!=null && disconnectRegistration.IsRegistred){
					NGEEvents data = new NGEEvents(NGE_EVENT_TYPE.DISCONNECTION_EVENT, sEvents);
					LOGGER.log(Level.INFO, "Disconnect Event added to events queue");
					eventsQueue.add(data);
				}
				break;
			case BATTERY_EVENT:
				EventRegistration batteryEventRegistration = null;
				for(EventRegistration eveReg : eventRegistrationStatus){
					if (eveReg.EVENT_TYPE.equals(NGE_EVENT_TYPE.BATTERY_EVENT)) {
						batteryEventRegistration = eveReg;
						break;
					}
				}
				if(batteryEventRegistration!=null && batteryEventRegistration.IsRegistred){
					NGEEvents data = new NGEEvents(NGE_EVENT_TYPE.BATTERY_EVENT, sEvents);
					eventsQueue.add(data);
				}
				break;
			case HANDHELD_TRIGGER_EVENT:
				EventRegistration handheldTriggereventregistration = null;
				if(eventRegistrationStatus!=null) {
					for (EventRegistration eveReg : eventRegistrationStatus) {
						if (eveReg.EVENT_TYPE.equals(NGE_EVENT_TYPE.HANDHELD_TRIGGER_EVENT)) {
							handheldTriggereventregistration = eveReg;
							LOGGER.log(Level.INFO, "Handheld Trigger Event found");
							break;
						}
					}
				}
				if(handheldTriggereventregistration!=null && handheldTriggereventregistration.IsRegistred){
					NGEEvents data = new NGEEvents(NGE_EVENT_TYPE.HANDHELD_TRIGGER_EVENT, sEvents);
					eventsQueue.add(data);
				}
				break;
			case OPERATION_END_SUMMARY_EVENT:
				EventRegistration operationendeventregistration = null;
				for(EventRegistration eveReg : eventRegistrationStatus){
					if (eveReg.EVENT_TYPE.equals(NGE_EVENT_TYPE.OPERATION_END_SUMMARY_EVENT)) {
						operationendeventregistration = eveReg;
						break;
					}
				}
				if(operationendeventregistration!=null && operationendeventregistration.IsRegistred){
					NGEEvents data = new NGEEvents(NGE_EVENT_TYPE.OPERATION_END_SUMMARY_EVENT, sEvents);
					eventsQueue.add(data);
				}
				break;
				case REINIT_INVENTORY_PARAMS_EVENT:
				LOGGER.log(Level.INFO, "Inventory params Re-Init on Reader restart event callback");

					// Restore reader capabilities
					RFIDResults pResult = RFIDResults.RFID_API_SUCCESS;
					if (ngeApi != null) {
					ngeApi.wakeUp(0);
					try {
							// The steps run in order: region info is reset, region and model data
							// are reloaded, and capabilities are refreshed before the region
							// config is loaded. pResult holds LoadRegionConfig's result.
							// performReaderAction(7) is reached only if nothing before it threw.
							rfidGlobalData.setActiveRegionInfo(new ActiveRegionInfo());
							PopulateSupportedRegionList();
							SetBoardAndModelType();
							GetCapabilitiesFromNge();
							updateReaderCapabilities();
							pResult = LoadRegionConfig();
							LOGGER.log(Level.INFO, "READER Restart - 1: " + pResult);
							API3TransportWrapper.performReaderAction(7);
						} catch (Exception e) {
							pResult = RFIDResults.RFID_READER_REGION_NOT_CONFIGURED;
							LOGGER.log(Level.WARNING, "Reader restart exception: " + e);
						}
						if (pResult == RFIDResults.RFID_API_SUCCESS) {
							LOGGER.log(Level.INFO,"Reader restart config - 2: ");
							// The full capability init runs only when the region config loaded
							// successfully.
							InitAllCapabilities(false);
						}
					} else {
						pResult = RFIDResults.RFID_API_PARAM_ERROR;
					}
					if (pResult != RFIDResults.RFID_API_SUCCESS) {
						// Disconnect when the reader could not be re-initialised
					Disconnect();
					mReaders.NGEDeviceDeAttached("RE40");

				}
				break;
			case FREQUENCY_BAND_CHANGE_EVENT:
				// handling frequency band change events
				LoadRegionConfig();
				LOGGER.log(Level.INFO, "FREQUENCY_BAND_CHANGE_EVENT is handled");
				break;
			case READER_SUSPEND_EVENT:
				// Acts only while an inventory is running.
				if (ngeApi != null && ngeApi.getInventoryStatus()) {
					isPeriodic = false; // if periodic is on, the periodic on READER_SUSPEND event has to be stop.
					ngeApi.getInventoryOperation().setInventoryOperation(Boolean.FALSE);
					ngeApi.getInventoryOperation().setPostFilterEnabled(Boolean.FALSE);
					ngeApi.setInventoryStatus(Boolean.FALSE);
					StatusEvents stopEvents = new StatusEvents(this);
					stopEvents.setStatusEventData(new StatusEventData());
					// A stop event with an empty StatusEventData is queued directly, without
					// checking the INVENTORY_STOP_EVENT registration, so listeners learn that the
					// inventory ended.
					NGEEvents data = new NGEEvents(NGE_EVENT_TYPE.INVENTORY_STOP_EVENT, stopEvents);
					eventsQueue.add(data);
					LOGGER.log(Level.INFO,"Removed all the Inventory and initiated Stop Callback");
				}
				break;
			case DEBUG_INFO_EVENT:
					EventRegistration debugEventRegistration = null;
					if(eventRegistrationStatus!=null) {
						for (EventRegistration eveReg : eventRegistrationStatus) {
							if (eveReg.EVENT_TYPE.equals(NGE_EVENT_TYPE.DEBUG_INFO_EVENT)) {
								debugEventRegistration = eveReg;
								LOGGER.log(Level.INFO, "Debug Info Event found");
								break;
							}
						}
					}
					if(debugEventRegistration!=null && debugEventRegistration.IsRegistred){
						NGEEvents data = new NGEEvents(NGE_EVENT_TYPE.DEBUG_INFO_EVENT, sEvents);
						eventsQueue.add(data);
					}
					break;
			default:
				break;
			}
		}
	/**
	 * Stops the periodic inventory and resets its timing state.
	 */
	public void stopPeriodicInventory(boolean isPeriodic) {
		// isPeriodic first takes the argument. It is forced to false only if wakeUp returns
		// normally; if wakeUp throws, the exception is dropped and the passed value stays.
		this.isPeriodic = isPeriodic;
		count = 0;
		loopStart = 0;
		lastLoopTime = 0;
		try {
			ngeApi.wakeUp(0);
			this.isPeriodic = false;
		} catch (Exception e) {
		}
	}

	/**
	 * Starts a periodic inventory cycle.
	 * 
	 * @param isPeriodic whether the periodic inventory is active
	 */
	public void periodicInventory(boolean isPeriodic, PostFilter pPostFilter, TriggerInfo pTriggerInfo, AntennaInfo pAntennaInfo) {
		this.isPeriodic = isPeriodic;
		count = 0;
		// The start time is recorded even when isPeriodic is false, and nothing else happens in
		// that case.
		loopStart = SystemClock.elapsedRealtime(); // define start time of this inventory cycle
		LOGGER.log(Level.INFO, "******************* PERIODIC LOOP *****************, Inv Time: " + waitBeforeStop + "ms, Loop Time: " + waitBeforeStart + "ms");
		
		if (this.isPeriodic) {
			// wake up the reader and start the inventory
			long st = SystemClock.elapsedRealtime();
			ngeApi.wakeUp(0);
			RFIDResults res = sleepAfterStart(true);
			    res = RFIDResults.RFID_API_SUCCESS;           
			try {
				// A non-success status from NGE_start is only logged, and the start event below is
				// still queued. Only an exception returns early, and then no start event is
				// queued.
				if(ngeApi.NGE_start() != NGE_API_STATUS.NGE_API_STATUS_SUCCESS ) {
					LOGGER.log(Level.WARNING, "<<<< Start failed");
				} else 
					LOGGER.log(Level.INFO, "<<<< Start ends: " + (SystemClock.elapsedRealtime() - st));
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "<<<< Start failed: " + e.getMessage());
				return;
			}

				StatusEventData statusEventData = new StatusEventData();
				// A synthetic INVENTORY_START_EVENT is queued here without checking its
				// registration.
				statusEventData.setStatusEventType(com.zebra.rfid.api3.common.STATUS_EVENT_TYPE.INVENTORY_START_EVENT);
				StatusEvents sEvents = new StatusEvents(this);
				sEvents.setStatusEventData(statusEventData);
				NGEEvents data = new NGEEvents(NGE_EVENT_TYPE.INVENTORY_START_EVENT, sEvents);
				eventsQueue.add(data);
		
		
		}
	}

	/**
	 * max and def are in dBm and are scaled by 10 to deci-dBm. For example, with powerMin 100,
	 * powerStep 10 and powerMax 300, calling SetPowerFromRegion(27, 20) clamps powerMax to 270 and
	 * sets powerDefault to 200 and powerDefaultIndex to 10. powerMin and powerStep must already be
	 * set, which SetPowerBoundary does.
	 */
	public void SetPowerFromRegion (short max, short def) {
		
		// Clamp max power to the region limit, in deci-dBm
		int olimit = max * 10;
		// Power is only ever lowered to the region limit, never raised.
		powerMax = (short) ((powerMax > olimit) ? olimit : powerMax);
		powerDefault = (short) (def * 10); // region default power in deci-dBm
		powerDefaultIndex = 0;
		if ((powerDefault == 0) || (powerDefault > powerMax))
			powerDefault = powerMax;

		if (powerStep > 0) {
			// align max and default power to the power steps
			powerMax = (short) (((powerMax - powerMin) / powerStep) * powerStep + powerMin);
			powerDefaultIndex = (short) ((powerDefault - powerMin) / powerStep);
			powerDefault = (short) (powerDefaultIndex * powerStep + powerMin);
		}
	}

	/**
	 * Disables the channel entries from start through a last entry that depends on the region. An
	 * unknown region leaves end at 0, so the loop runs only when start is 0 or less.
	 */
	private RFIDResults DisableChannels(int start, int reg) { // start channel, region
		RFIDResults pResult = RFIDResults.RFID_API_SUCCESS;
		int end = 0;

		switch (reg) {		// last channel to disable, by region
		case 1: end = 50; break;
		case 2: end =  4; break;
		case 3: end =  6; break;
		}

		for (; start <= end; ++start) {
			Channel ch = new Channel();
			
			try {
				short param = (short) (start + 2049); // channel table entry parameter
				ngeApi.NGE_getParam(param, ch);
				// The channel is written back only if it is currently enabled, which avoids a set
				// call for channels that are already off.
				if (ch.Enable > 0) {
					ch.Enable = 0;
                	ngeApi.NGE_setParam(param, ch);
				}
			} catch (Exception e) {
			}
		}
		
		// Errors on single channels are caught and skipped, so the result is RFID_API_SUCCESS in
		// every case.
		return pResult;
	}

	/**
	 * All values are in deci-dBm. For example, SetPowerBoundary(100, 300, 7, 200) snaps powerMax
	 * to (200/7)*7+100 = 296, powerDefaultIndex to 100/7 = 14, and powerDefault to 14*7+100 = 198.
	 */
	public void SetPowerBoundary(int min, int max, int step, int def) {
		powerMin = (short) min;
		powerMax = (short) max;
		powerStep = (short) step;
		powerDefault = (short) def;
		powerDefaultIndex = 0;
		if ((powerDefault == 0) || (powerDefault > powerMax))
			powerDefault = powerMax;
		if (powerStep > 0) {
			// align max and default power to the power steps
			powerMax = (short) (((powerMax - powerMin) / powerStep) * powerStep + powerMin);
			// Division truncates toward zero, so a default that falls between steps moves to the
			// step just below it.
			powerDefaultIndex = (short) ((powerDefault - powerMin) / powerStep);
			powerDefault = (short) (powerDefaultIndex * powerStep + powerMin);
		}
	}
}
