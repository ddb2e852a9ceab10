/*
 * Copies a reader's capability values, held in this object's package-visible fields, into the
 * shared RfidGlobalData.readerCapabilities object, and keeps a static record of which event types
 * callers have asked to be notified of. PopulateReaderCapabilities creates the capabilities object
 * if it is absent, copies or converts each field into it, then calls
 * PopulateReaderCapabilityTables and returns that call's result. RegisterEventNotification is
 * static and touches only eventRegistrationStatus, so registrations are shared by every instance
 * rather than held per adapter. Before capabilities are populated, rfidGlobalData, readerID and
 * the other fields must already be set, because none of them is null-checked.
 */
package com.zebra.rfid.api3;
import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Acts as an EventListener and also holds the raw capability values that
 * PopulateReaderCapabilities copies into the global capabilities object.
 */
public class NGEAdapter implements EventListener {

    /**
     * Shared by all instances; both methods use it only for INFO-level traces when they are
     * entered.
     */
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
    /**
     * Static, so every adapter instance reads and writes the same list. RegisterEventNotification
     * looks for an entry before it adds one, so when only that method adds entries there is at
     * most one per NGE_EVENT_TYPE. Entries are never removed here, only flagged as registered.
     */
    private static List<EventRegistration> eventRegistrationStatus = new ArrayList<>();
    /**
     * Dereferenced without a null check in PopulateReaderCapabilities, so it must be assigned
     * before that method runs.
     */
    public RfidGlobalData rfidGlobalData;


    /**
     * Raw numeric code, turned into a COMMUNICATION_STANDARD enum through GetCommunicationStandard
     * only when capabilities are populated.
     */
    int communicationStandard;
    short maxNumberofAntennas;
    short maxNumberofGPI;
    short maxNumberofGPO;
    short maxNumOperationsInAccessSequence;
    short maxNumPreFilters;
    String modelName;
    /**
     * Stored as an int and passed through getFormattedDate when copied, so the capabilities object
     * receives a formatted string rather than this number.
     */
    int manufactureDate;
    String firmWareVersion;
    boolean utcClockSupported;
    boolean blockEraseSupported;
    boolean blockWriteSupported;
    boolean stateAwareSingulationSupported;
    boolean recommissionSupported;
    boolean blockPermalockSupported;
    boolean writeUMISupported;
    boolean radioPowerControlSupported;
    boolean radioTransmitDelaySupported;
    boolean tagEventReportingSupported;
    boolean rssiFilterSupported;
    boolean nXPCommandsSupported;
    boolean tagLocationingSupported;
    boolean fujitsuCommandsSupported;
    boolean impinjCommandSupported;
    boolean sledBatteryStatusSupported;
    boolean periodicTagReportsSupported;
    boolean tagPhaseReportingSupported;
    boolean zoneSuppported;
    boolean antennaRFConfigSupported;
    boolean tagMovingStationarySupported;
    /**
     * Both its eIdType and its readerID string are read, and the same string fills both the reader
     * ID and the serial number.
     */
    ReaderID readerID;
    boolean isHoppingEnabled;
    short countryCode;

    /**
     * Writes every capability field into rfidGlobalData.readerCapabilities, overwriting earlier
     * values, and then runs the table step. Calling it again refreshes the same object in place,
     * because an existing instance is reused.
     */
    private RFIDResults PopulateReaderCapabilities() {
        LOGGER.log(Level.INFO, "PopulateReaderCapabilities");
        // This starting value is always replaced at the end, so the method's result is exactly
        // whatever PopulateReaderCapabilityTables returns.
        RFIDResults response = RFIDResults.RFID_API_SUCCESS;
        // Creates the object only when absent, so references to an existing instance held
        // elsewhere keep seeing the refreshed values.
        if (rfidGlobalData.readerCapabilities == null) {
            rfidGlobalData.readerCapabilities = new ReaderCapabilities();
        }
        rfidGlobalData.readerCapabilities.m_sFirwareVersion = firmWareVersion;
        rfidGlobalData.readerCapabilities.m_sModelName = modelName;
        // The only field that is converted rather than copied as-is.
        rfidGlobalData.readerCapabilities.m_sManufacturingDate = getFormattedDate(manufactureDate);
        rfidGlobalData.readerCapabilities.m_nNumAntennaSupported = maxNumberofAntennas;
        rfidGlobalData.readerCapabilities.m_nNumGPIPorts = maxNumberofGPI;
        rfidGlobalData.readerCapabilities.m_nNumGPOPorts = maxNumberofGPO;
        rfidGlobalData.readerCapabilities.m_bIsUTCClockSupported = utcClockSupported;
        rfidGlobalData.readerCapabilities.m_bIsBlockEraseSupported = blockEraseSupported;
        rfidGlobalData.readerCapabilities.m_bIsBlockWriteSupported = blockWriteSupported;
        rfidGlobalData.readerCapabilities.m_bIsTagInventoryStateAwareSingulationSupported = stateAwareSingulationSupported;
        rfidGlobalData.readerCapabilities.m_bIsRSSIFilterSupported = rssiFilterSupported;
        rfidGlobalData.readerCapabilities.m_bIsTagEventReportingSupported = tagEventReportingSupported;
        rfidGlobalData.readerCapabilities.m_bIsBlockPermalockSupported = blockPermalockSupported;
        rfidGlobalData.readerCapabilities.m_bIsRecommisionSupported = recommissionSupported;
        rfidGlobalData.readerCapabilities.m_bIsWriteUMISupported = writeUMISupported;
        rfidGlobalData.readerCapabilities.m_bIsRadioPowerControlSupported = radioPowerControlSupported;
        rfidGlobalData.readerCapabilities.m_radioTransmitDelaySupported = radioTransmitDelaySupported;
        rfidGlobalData.readerCapabilities.m_bIsNXPCommandSupported = nXPCommandsSupported;
        rfidGlobalData.readerCapabilities.m_bIsFujitsuCommandSupported = fujitsuCommandsSupported;
        rfidGlobalData.readerCapabilities.m_bIsTagLocationingSupported = tagLocationingSupported;
        rfidGlobalData.readerCapabilities.m_bIsImpinjCommandSupported = impinjCommandSupported;
        rfidGlobalData.readerCapabilities.m_SledBatteryStatusSupported = sledBatteryStatusSupported;
        rfidGlobalData.readerCapabilities.m_IsPeriodicTagReportsSupported = periodicTagReportsSupported;
        rfidGlobalData.readerCapabilities.m_bIsTagPhaseReportingSupported = tagPhaseReportingSupported;
        rfidGlobalData.readerCapabilities.m_IsZoneSuppported = zoneSuppported;
        rfidGlobalData.readerCapabilities.m_IsAntennaRFConfigSupported = antennaRFConfigSupported;
        rfidGlobalData.readerCapabilities.m_IsTagMovingStationarySupported = tagMovingStationarySupported;
        // Converts the ID type by going through its numeric code. A null readerID throws
        // NullPointerException here, before any of the later fields are written.
        rfidGlobalData.readerCapabilities.ReaderID.m_eType = READER_ID_TYPE.GetReaderIDType(readerID.eIdType.getCode());
        rfidGlobalData.readerCapabilities.ReaderID.m_sID = readerID.readerID;

        rfidGlobalData.readerCapabilities.m_nMaxNumOperationsInAccessSequence = maxNumOperationsInAccessSequence;
        rfidGlobalData.readerCapabilities.m_nMaxNumPreFilters = maxNumPreFilters;
        rfidGlobalData.readerCapabilities.m_nCountryCode = countryCode;
        rfidGlobalData.readerCapabilities.m_bIsHoppingEnabled = isHoppingEnabled;
        // The stored int is mapped to the enum here, so an unexpected code is handled however
        // GetCommunicationStandard handles it.
        rfidGlobalData.readerCapabilities.m_eCommunicationStandard = COMMUNICATION_STANDARD.GetCommunicationStandard(communicationStandard);
        // Serial number and reader ID share one string, so both change together whenever
        // readerID.readerID changes.
        rfidGlobalData.readerCapabilities.m_sSerialNumber = readerID.readerID;
        // Runs only after every scalar field above has been written, and its result becomes the
        // method's return value.
        response = PopulateReaderCapabilityTables();
        return response;
    }

    /**
     * Marks one event type as registered in the shared list. For most types it finds the existing
     * entry and sets its flag, or appends a new flagged entry if none exists. For example, two
     * calls with TAG_READ_EVENT add one entry on the first call and only re-set its flag on the
     * second, so the list grows by one in total. It always returns RFID_API_SUCCESS, including for
     * unhandled types.
     */
    public static RFIDResults RegisterEventNotification(RFID_EVENT_TYPE type) {
        LOGGER.log(Level.INFO, "RegisterEventNotification - Adapter");
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        // eReg stays null unless the search loop finds a matching entry; reg is used only on the
        // path that creates a new entry.
        EventRegistration reg = null, eReg = null;

        // Case labels are RFID_EVENT_TYPE values
        switch (type.getValue()) {
            case 0: // GPI_EVENT
                for (EventRegistration registration : eventRegistrationStatus) {
                    // Compares against the NGE_EVENT_TYPE counterpart of the incoming
                    // RFID_EVENT_TYPE value. Entries created by this method always have EVENT_TYPE
                    // set, so the equals call has a non-null receiver for them.
                    if (registration.EVENT_TYPE.equals(NGE_EVENT_TYPE.GPI_EVENT)) {
                        eReg = registration;
                        break;
                    }
                }
                if (eReg == null) {
                    reg = new EventRegistration();
                    reg.setIsRegistered(true);
                    reg.setEVENT_TYPE(NGE_EVENT_TYPE.GPI_EVENT);
                    // Appended only after the loop has exited, so the list is never changed while
                    // it is being iterated.
                    eventRegistrationStatus.add(reg);
                } else {
                    eReg.setIsRegistered(true);
                }
                break;
            case 1: // TAG_READ_EVENT
                LOGGER.log(Level.INFO, "RegisterEventNotification - TAG_READ_EVENT");
                // Same find-or-create pattern as the GPI case, with extra log lines that show
                // which path was taken.
                for (
                        EventRegistration
                                registration : eventRegistrationStatus) {
                    if (registration.EVENT_TYPE.equals(NGE_EVENT_TYPE.TAG_READ_EVENT)) {
                        eReg = registration;
                        break;
                    }
                }
                if (eReg == null) {
                    reg = new EventRegistration();
                    reg.setIsRegistered(true);
                    reg.setEVENT_TYPE(NGE_EVENT_TYPE.TAG_READ_EVENT);
                    eventRegistrationStatus.add(reg);
                } else {
                    // Logged only when an entry already existed and is being re-flagged rather
                    // than created.
                    LOGGER.log(Level.INFO, "RegisterEventNotification - TAG_READ_EVENT - 2");
                    eReg.setIsRegistered(true);
                }
                break;
            case 2: // BUFFER_FULL_WARNING_EVENT, only re-enabled if already present
                for (EventRegistration registration : eventRegistrationStatus) {
                    if (registration.EVENT_TYPE.equals(NGE_EVENT_TYPE.BUFFER_FULL_WARNING_EVENT)) {
                        eReg = registration;
                        break;
                    }
                }
                // When no entry exists, nothing is added and the call still reports success, so
                // the caller cannot tell that the registration had no effect.
                if (eReg != null) {
                    eReg.setIsRegistered(true);
                }
                break;
            case 3: // ANTENNA_EVENT
                for (EventRegistration registration : eventRegistrationStatus) {
                    if (registration.EVENT_TYPE.equals(NGE_EVENT_TYPE.ANTENNA_EVENT)) {
                        eReg = registration;
                        break;
                    }
                }
                if (eReg == null) {
                    reg = new EventRegistration();
                    reg.setIsRegistered(true);
                    reg.setEVENT_TYPE(NGE_EVENT_TYPE.ANTENNA_EVENT);
                    eventRegistrationStatus.add(reg);
                } else {
                    eReg.setIsRegistered(true);
                }
                break;
            case 4: // INVENTORY_START_EVENT
                for (EventRegistration registration : eventRegistrationStatus) {
                    if (registration.EVENT_TYPE.equals(NGE_EVENT_TYPE.INVENTORY_START_EVENT)) {
                        eReg = registration;
                        break;
                    }
                }
                if (eReg == null) {
                    reg = new EventRegistration();
                    reg.setIsRegistered(true);
                    reg.setEVENT_TYPE(NGE_EVENT_TYPE.INVENTORY_START_EVENT);
                    eventRegistrationStatus.add(reg);
                } else {
                    eReg.setIsRegistered(true);
                }
                break;
            case 5: // INVENTORY_STOP_EVENT
                for (EventRegistration registration : eventRegistrationStatus) {
                    if (registration.EVENT_TYPE.equals(NGE_EVENT_TYPE.INVENTORY_STOP_EVENT)) {
                        eReg = registration;
                        break;
                    }
                }
                if (eReg == null) {
                    reg = new EventRegistration();
                    reg.setIsRegistered(true);
                    reg.setEVENT_TYPE(NGE_EVENT_TYPE.INVENTORY_STOP_EVENT);
                    eventRegistrationStatus.add(reg);
                } else {
                    eReg.setIsRegistered(true);
                }
                break;
            case 6: // ACCESS_START_EVENT
                for (EventRegistration registration : eventRegistrationStatus) {
                    if (registration.EVENT_TYPE.equals(NGE_EVENT_TYPE.ACCESS_START_EVENT)) {
                        eReg = registration;
                        break;
                    }
                }
                if (eReg == null) {
                    reg = new EventRegistration();
                    reg.setIsRegistered(true);
                    reg.setEVENT_TYPE(NGE_EVENT_TYPE.ACCESS_START_EVENT);
                    eventRegistrationStatus.add(reg);
                } else {
                    eReg.setIsRegistered(true);
                }
                break;
            case 7: // ACCESS_STOP_EVENT
                for (EventRegistration registration : eventRegistrationStatus) {
                    if (registration.EVENT_TYPE.equals(NGE_EVENT_TYPE.ACCESS_STOP_EVENT)) {
                        eReg = registration;
                        break;
                    }
                }
                if (eReg == null) {
                    reg = new EventRegistration();
                    reg.setIsRegistered(true);
                    reg.setEVENT_TYPE(NGE_EVENT_TYPE.ACCESS_STOP_EVENT);
                    eventRegistrationStatus.add(reg);
                } else {
                    eReg.setIsRegistered(true);
                }
                break;
            case 8: // DISCONNECTION_EVENT, only re-enabled if already present
                for (EventRegistration registration : eventRegistrationStatus) {
                    if (registration.EVENT_TYPE.equals(NGE_EVENT_TYPE.DISCONNECTION_EVENT)) {
                        // Logged only on a match, inside the loop, so the absence of this line
                        // shows that no disconnection entry was present.
                        LOGGER.log(Level.INFO, "Register event notification: Disconnect Event");
                        eReg = registration;
                        break;
                    }
                }
                // Like the buffer-full warning case, a missing entry is left missing and success
                // is still returned.
                if (eReg != null) {
                    eReg.setIsRegistered(true);
                }
                break;
            case 9: // BUFFER_FULL_EVENT, only re-enabled if already present
                for (EventRegistration registration : eventRegistrationStatus) {
                    if (registration.EVENT_TYPE.equals(NGE_EVENT_TYPE.BUFFER_FULL_EVENT)) {
                        eReg = registration;
                        break;
                    }
                }
                // Same re-flag-only rule as the other buffer case; no entry is created.
                if (eReg != null) {
                    eReg.setIsRegistered(true);
                }
                break;
            // The case values are not contiguous (18, 23, 15, 12 follow 9). Their order in the
            // switch does not matter, but each must match the numeric value the RFID_EVENT_TYPE
            // reports.
            case 18: // BATTERY_EVENT
                for (EventRegistration registration : eventRegistrationStatus) {
                    if (registration.EVENT_TYPE.equals(NGE_EVENT_TYPE.BATTERY_EVENT)) {
                        eReg = registration;
                        break;
                    }
                }
                if (eReg == null) {
                    reg = new EventRegistration();
                    reg.setIsRegistered(true);
                    reg.setEVENT_TYPE(NGE_EVENT_TYPE.BATTERY_EVENT);
                    eventRegistrationStatus.add(reg);
                } else {
                    eReg.setIsRegistered(true);
                }
                break;
            // Find-or-create, like the GPI and antenna cases.
            case 23: // FIRMWARE_UPDATE_EVENT
                for (EventRegistration registration : eventRegistrationStatus) {
                    if (registration.EVENT_TYPE.equals(NGE_EVENT_TYPE.FIRMWARE_UPDATE_EVENT)) {
                        eReg = registration;
                        break;
                    }
                }
                if (eReg == null) {
                    reg = new EventRegistration();
                    reg.setIsRegistered(true);
                    reg.setEVENT_TYPE(NGE_EVENT_TYPE.FIRMWARE_UPDATE_EVENT);
                    eventRegistrationStatus.add(reg);
                } else {
                    eReg.setIsRegistered(true);
                }
                break;
            // Find-or-create; the value 15 is matched directly and does not depend on its position
            // among the cases.
            case 15: // OPERATION_END_SUMMARY_EVENT
                for (EventRegistration registration : eventRegistrationStatus) {
                    if (registration.EVENT_TYPE.equals(NGE_EVENT_TYPE.OPERATION_END_SUMMARY_EVENT)) {
                        eReg = registration;
                        break;
                    }
                }
                if (eReg == null) {
                    reg = new EventRegistration();
                    reg.setIsRegistered(true);
                    reg.setEVENT_TYPE(NGE_EVENT_TYPE.OPERATION_END_SUMMARY_EVENT);
                    eventRegistrationStatus.add(reg);
                } else {
                    eReg.setIsRegistered(true);
                }
                break;
            // Find-or-create for the value 12, the last handled type.
            case 12: // HANDHELD_TRIGGER_EVENT
                for (EventRegistration registration : eventRegistrationStatus) {
                    if (registration.EVENT_TYPE.equals(NGE_EVENT_TYPE.HANDHELD_TRIGGER_EVENT)) {
                        eReg = registration;
                        break;
                    }
                }
                if (eReg == null) {
                    reg = new EventRegistration();
                    reg.setIsRegistered(true);
                    reg.setEVENT_TYPE(NGE_EVENT_TYPE.HANDHELD_TRIGGER_EVENT);
                    eventRegistrationStatus.add(reg);
                } else {
                    eReg.setIsRegistered(true);
                }
                break;
            // Any unlisted value, such as 10, falls through here, leaves the list unchanged and
            // still yields success.
            default:
                break;
        }


        // Never reassigned after initialization, so every call, whether or not it changed the
        // list, returns RFID_API_SUCCESS.
        return result;
    }
}
