/*
 * Turns kill and lock requests into per-antenna access setup on an NGEApi, starts the radio with a
 * fixed stop trigger, and opens the reader connection. Every access method follows the same order.
 * It refuses to run while ngeApi reports an inventory in progress, then stores its parameters in
 * rfidGlobalData.currentAccessOpInfo and disables olios. Next it configures each antenna, enables
 * access packet types, flags the access operation on ngeApi's inventory operation, and calls Start
 * between reader actions 5 and 6. The Wait variants also take a tag ID and, after a successful
 * start, read the access result back through GetAccessInfoTagData. InventoryOperationSet and
 * OlioSet each fill one parameter structure and write it through NGE_setParam at an index offset
 * from a base constant.
 */
package com.zebra.rfid.api3;

import android.content.Context;
import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.BitSet;
import java.util.logging.Level;

public class NGEAdapter implements EventListener {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
    /**
     * Shared with the rest of the API. The access methods write the caller's kill or lock
     * parameters into currentAccessOpInfo before starting. They read readerCapabilities for the
     * antenna count when no AntennaInfo is given.
     */
    public RfidGlobalData rfidGlobalData;
    public RfidConnectionState rfidConnectionState;
    /**
     * Only OpenConnection sets this, and only when it is still null, so the first context passed
     * is kept across reconnects.
     */
    Context contextGlobal;
    boolean IsConnectionFromRM;
    /**
     * Set to CONNECTED together with rfidConnectionState once a connect succeeds; neither connect
     * method resets it on failure.
     */
    CONNECTION_STATE connectionToReaderStatus;
    /**
     * Every reader call goes through this object. Its inventory operation also holds the inventory
     * and access flags that each access method checks and sets.
     */
    private NGEApi ngeApi;

    /**
     * Writes one inventory-operation slot whose index is Params.BIN_PARAM_INV_PARAM_MIN plus
     * slotIndex; for example, slotIndex 2 writes the slot two above the base. Each int argument is
     * narrowed to byte, so only the low 8 bits survive: 300 is stored as 44. Any exception from
     * NGE_setParam is caught here, and the method returns normally either way.
     */
    public void InventoryOperationSet(int slotIndex, int enable, int protocol, int sel, int session, int target, int initQ) {
        INVENTORY_OP_s inventory_op_s = new INVENTORY_OP_s();
        short invParamId = (short) (Params.BIN_PARAM_INV_PARAM_MIN + slotIndex);
        inventory_op_s.enable = (byte) enable;
        inventory_op_s.protocol = (byte) protocol;
        inventory_op_s.cg_info.sel = (byte) sel;
        inventory_op_s.cg_info.session = (byte) session;
        inventory_op_s.cg_info.target = (byte) target;
        inventory_op_s.cg_info.initQ = (byte) initQ;
        try {
            ngeApi.NGE_setParam(invParamId, inventory_op_s);
        } catch (Exception e) {
        }
    }

    /**
     * Starts a kill on tags matching accessFilter, using the listed antennas or every supported
     * antenna when antennaInfo is null. The stop trigger is always built internally. The method
     * returns RFID_INVENTORY_IN_PROGRESS without changing any state if an inventory is running. It
     * returns RFID_API_PARAM_ERROR for null params or any exception, and otherwise the result of
     * Start, without waiting for the tag's reply.
     */
    public RFIDResults Kill(TagAccess.KillAccessParams killAccessParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo) {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        if (ngeApi.getInventoryOperation().IsInventoryOperation) {
            return RFIDResults.RFID_INVENTORY_IN_PROGRESS;
        }
        if (killAccessParams != null) {
            try {
                TagAccess tagAccess = new TagAccess();
                this.rfidGlobalData.currentAccessOpInfo.m_KillAccessParams = tagAccess.new KillAccessParams();
                // The caller's own object is stored, so later changes to it show through
                // currentAccessOpInfo.
                this.rfidGlobalData.currentAccessOpInfo.m_KillAccessParams = killAccessParams;
                this.ngeApi.DisableOlios();
                if (antennaInfo != null) {
                    for (short antennaID : antennaInfo.getAntennaID()) {
                        // The filter criteria and the kill op mask are rebuilt for every antenna.
                        // Here the flag is false and the last argument is 0, where KillWait passes
                        // 1. The returned mask goes into this antenna's entry together with its
                        // access-event inventory params and a select mask of 0.
                        long accessOpsBitMask = ConfigureKillAccessParams(killAccessParams, false, ConfigureAccessCriteria(accessFilter), (short) 0);
                        UpdateAntennaConfigForAccessEvents(antennaID, ConfigureAccessEventInventoryParams(antennaID), 0, accessOpsBitMask);
                    }
                } else {
                    // With 4 supported antennas this visits 1, 2, 3 and 4. A count of 0 configures
                    // no antenna, but the code still goes on to Start.
                    for (short antennaID = 1; antennaID <= this.rfidGlobalData.readerCapabilities.getNumAntennaSupported(); antennaID = (short) (antennaID + 1)) {
                        long accessOpsBitMask = ConfigureKillAccessParams(killAccessParams, false, ConfigureAccessCriteria(accessFilter), (short) 0);
                        UpdateAntennaConfigForAccessEvents(antennaID, ConfigureAccessEventInventoryParams(antennaID), 0, accessOpsBitMask);
                    }
                }
                EnablePacketTypeForAccess();
                TriggerInfo triggerInfo3 = new TriggerInfo();
                StopTrigger stopTrigger = new StopTrigger();
                triggerInfo3.StopTrigger = stopTrigger;
                // N attempts with timeout and N = 1; no timeout is set here, so TagObservation
                // keeps whatever its constructor holds.
                stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_N_ATTEMPTS_WITH_TIMEOUT);
                triggerInfo3.StopTrigger.TagObservation.setN((short) 1);
                if (triggerInfo3.StopTrigger != null) {
                    UpdateRadioStopTrigger(triggerInfo3.StopTrigger);
                }
                this.ngeApi.getInventoryOperation().setIsAccessOperation(true);
                // Kill paths use access type 3 and lock paths use 4. The setter and the direct
                // field write both mark the access before Start is called.
                this.ngeApi.getInventoryOperation().setAccessOperationType(3);
                this.ngeApi.getInventoryOperation().IsAccessOperation = true;
                this.ngeApi.setInventoryStatus(true);
                // Action 5 is issued just before Start. The shared tail issues action 6 on every
                // path that reaches it, including the null-parameter branch that never issued 5.
                API3TransportWrapper.performReaderAction(5);
                result = Start(triggerInfo3);
                // The access flag is cleared only when the start fails. After a successful start
                // it stays set when Kill returns.
                if (result != RFIDResults.RFID_API_SUCCESS) {
                    this.ngeApi.getInventoryOperation().IsAccessOperation = false;
                }
            } catch (Exception e) {
                // Any exception here, including one from Start, is reported as
                // RFID_API_PARAM_ERROR, and the shared tail still runs.
                result = RFIDResults.RFID_API_PARAM_ERROR;
            }
        } else {
            result = RFIDResults.RFID_API_PARAM_ERROR;
            try {
                // The exception is thrown and caught on the spot, so the caller sees only the
                // RFID_API_PARAM_ERROR result.
                throw new InvalidUsageException("KillWait - killAccessParams", "ERROR_PARAMETER_NULL");
            } catch (InvalidUsageException e2) {
            }
        }
        // Every path except the early in-progress return ends here, clearing the inventory status
        // and issuing action 6.
        this.ngeApi.setInventoryStatus(false);
        API3TransportWrapper.performReaderAction(6);
        return result;
    }

    /**
     * Kills the single tag whose ID starts with tagID, then waits up to timeout for its access
     * result. Input is checked in order: tagID null, tagID empty, tagID of odd length, then null
     * params. Each failure gives RFID_API_PARAM_ERROR. When enableSelect is true, a select filter
     * built from tagID and per-antenna inventory params are applied as well.
     */
    public RFIDResults KillWait(String tagID, TagAccess.KillAccessParams killAccessParams, AntennaInfo antennaInfo, TriggerInfo triggerInfo, boolean enableSelect, boolean z2, long timeout) {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        if (ngeApi.getInventoryOperation().IsInventoryOperation) {
            LOGGER.log(Level.INFO, "Failed to start Access Operation. Inventory is in progress.");
            return RFIDResults.RFID_INVENTORY_IN_PROGRESS;
        }
        if (tagID != null) {
            if (tagID.length() != 0) {
                // For example, "A1B2" (length 4) passes, while "A1B" (length 3) is rejected as
                // invalid length.
                if (tagID.length() % 2 == 0) {
                    if (killAccessParams != null) {
                        try {
                            new TagAccess();
                            this.rfidGlobalData.currentAccessOpInfo.m_KillAccessParams = killAccessParams;
                            this.ngeApi.DisableOlios();
                            int selectMask = 0;
                            // Without enableSelect, selectMask stays 0, so every antenna gets no
                            // select mask and an inventory params value of 0.
                            if (enableSelect) {
                                selectMask = ConfigureSelectFilters(tagID);
                            }
                            if (antennaInfo != null) {
                                for (short antennaID : antennaInfo.getAntennaID()) {
                                    // The criteria come from the tag ID string rather than an
                                    // AccessFilter, and the last argument is 1, unlike Kill.
                                    long accessOpsBitMask = ConfigureKillAccessParams(killAccessParams, false, ConfigureAccessCriteria(tagID), (short) 1);
                                    UpdateAntennaConfigForAccessEvents(antennaID, enableSelect ? ConfigureInventoryParams(antennaID, (byte) 1) : 0, selectMask, accessOpsBitMask);
                                }
                            } else {
                                for (short antennaID = 1; antennaID <= this.rfidGlobalData.readerCapabilities.getNumAntennaSupported(); antennaID = (short) (antennaID + 1)) {
                                    long accessOpsBitMask = ConfigureKillAccessParams(killAccessParams, false, ConfigureAccessCriteria(tagID), (short) 1);
                                    UpdateAntennaConfigForAccessEvents(antennaID, enableSelect ? ConfigureInventoryParams(antennaID, (byte) 1) : 0, selectMask, accessOpsBitMask);
                                }
                            }
                            EnablePacketTypeForAccess();
                            TriggerInfo triggerInfo2 = new TriggerInfo();
                            StopTrigger stopTrigger = new StopTrigger();
                            triggerInfo2.StopTrigger = stopTrigger;
                            // The trigger is tag observation with timeout: the radio stops after
                            // one tag observation or after a timeout of 500, in TagObservation's
                            // units.
                            stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT);
                            triggerInfo2.StopTrigger.TagObservation.setN((short) 1);
                            triggerInfo2.StopTrigger.TagObservation.setTimeout(500);
                            if (triggerInfo2.StopTrigger != null) {
                                UpdateRadioStopTrigger(triggerInfo2.StopTrigger);
                            }
                            this.ngeApi.getInventoryOperation().setIsAccessOperation(true);
                            this.ngeApi.getInventoryOperation().setAccessOperationType(3);
                            this.ngeApi.getInventoryOperation().IsAccessOperation = true;
                            this.ngeApi.setInventoryStatus(true);
                            API3TransportWrapper.performReaderAction(5);
                            result = Start(triggerInfo2);
                            if (result == RFIDResults.RFID_API_SUCCESS) {
                                TagData tagData = new TagData();
                                // The result is accepted only if the returned tag ID starts with
                                // tagID, compared without regard to case, and the status is
                                // ACCESS_SUCCESS. For example, tagID "a1b2" matches tag "A1B2C3D4".
                                // Any other status is mapped to an RFIDResults error.
                                RFIDResults accessInfoResult = GetAccessInfoTagData(tagID, tagData, timeout);
                                if (accessInfoResult == RFIDResults.RFID_API_SUCCESS) {
                                    if (!(tagData.getTagID() != null && tagData.getTagID().toUpperCase().startsWith(tagID.toUpperCase()) && tagData.m_eOpStatus == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)) {
                                        result = GetRFIDErrorFromAcessResult(tagData.m_eOpStatus);
                                    }
                                } else {
                                    // When no access info comes back, the flag is cleared and
                                    // the lookup's failure is returned.
                                    result = accessInfoResult;
                                    this.ngeApi.getInventoryOperation().IsAccessOperation = false;
                                }
                            } else {
                                this.ngeApi.getInventoryOperation().IsAccessOperation = false;
                            }
                        } catch (Exception e) {
                            result = RFIDResults.RFID_API_PARAM_ERROR;
                        }
                    } else {
                        result = RFIDResults.RFID_API_PARAM_ERROR;
                        try {
                            throw new InvalidUsageException("KillWait - tagID is invalid", "ERROR_PARAMETER_LENGTH_INVALID");
                        } catch (InvalidUsageException e2) {
                        }
                    }
                } else {
                    result = RFIDResults.RFID_API_PARAM_ERROR;
                    try {
                        throw new InvalidUsageException("KillWait - tagID is invalid", "ERROR_PARAMETER_LENGTH_INVALID");
                    } catch (InvalidUsageException e3) {
                    }
                }
            } else {
                result = RFIDResults.RFID_API_PARAM_ERROR;
                try {
                    throw new InvalidUsageException("KillWait - tagID is empty", "ERROR_PARAMETER_EMPTY");
                } catch (InvalidUsageException e4) {
                }
            }
        } else {
            result = RFIDResults.RFID_API_PARAM_ERROR;
            try {
                throw new InvalidUsageException("KillWait - tagID", "ERROR_PARAMETER_NULL");
            } catch (InvalidUsageException e5) {
            }
        }
        this.ngeApi.setInventoryStatus(false);
        API3TransportWrapper.performReaderAction(6);
        return result;
    }

    /**
     * Locks tags matching accessFilter, with an optional access-password step before the lock. The
     * op mask is a BitSet with one bit per configured op, in order. Failures from the password or
     * lock configuration are returned at once. Those returns skip DisableOlios and the shared
     * tail, so setInventoryStatus(false) and action 6 are not reached.
     */
    public RFIDResults Lock(TagAccess.LockAccessParams lockAccessParams, AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo) {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        if (ngeApi.getInventoryOperation().IsInventoryOperation) {
            return RFIDResults.RFID_INVENTORY_IN_PROGRESS;
        }
        if (lockAccessParams != null) {
            try {
                TagAccess tagAccess = new TagAccess();
                this.rfidGlobalData.currentAccessOpInfo.m_LockAccessParams = tagAccess.new LockAccessParams();
                this.rfidGlobalData.currentAccessOpInfo.m_LockAccessParams = lockAccessParams;
                BitSet bitSet = new BitSet(64);
                int accessCriteriaIndex = ConfigureAccessCriteria(accessFilter);
                boolean passwordConfigured = false;
                // A password of 0 means no password op is configured and the lock takes bit 0.
                if (lockAccessParams.getAccessPassword() != 0) {
                    RFIDResults passwordResult = ConfigureAccessPasswordParams(lockAccessParams.getAccessPassword());
                    if (passwordResult != RFIDResults.RFID_API_SUCCESS) {
                        return passwordResult;
                    }
                    bitSet.set(0, true);
                    passwordConfigured = true;
                }
                RFIDResults lockResult = ConfigureLockAccessParams(lockAccessParams, passwordConfigured, accessCriteriaIndex, (short) 0);
                if (lockResult != RFIDResults.RFID_API_SUCCESS) {
                    return lockResult;
                }
                // This puts the lock op right after the password op. A password of 0x12345678 sets
                // bits 0 and 1, while a password of 0 sets only bit 0.
                bitSet.set(passwordConfigured ? 1 : 0, true);
                this.ngeApi.DisableOlios();
                if (antennaInfo != null) {
                    for (short antennaID : antennaInfo.getAntennaID()) {
                        // All antennas get the same mask, no select mask, and their own
                        // access-event inventory params.
                        UpdateAntennaConfigForAccessEvents(antennaID, ConfigureAccessEventInventoryParams(antennaID), 0, BitMaskArrayToULong(bitSet));
                    }
                } else {
                    for (short antennaID = 1; antennaID <= this.rfidGlobalData.readerCapabilities.getNumAntennaSupported(); antennaID = (short) (antennaID + 1)) {
                        UpdateAntennaConfigForAccessEvents(antennaID, ConfigureAccessEventInventoryParams(antennaID), 0, BitMaskArrayToULong(bitSet));
                    }
                }
                EnablePacketTypeForAccess();
                TriggerInfo triggerInfo2 = new TriggerInfo();
                StopTrigger stopTrigger = new StopTrigger();
                triggerInfo2.StopTrigger = stopTrigger;
                stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_N_ATTEMPTS_WITH_TIMEOUT);
                triggerInfo2.StopTrigger.TagObservation.setN((short) 1);
                // Same trigger type as Kill, but with an explicit timeout of 5000.
                triggerInfo2.StopTrigger.TagObservation.setTimeout(5000);
                if (triggerInfo2.StopTrigger != null) {
                    UpdateRadioStopTrigger(triggerInfo2.StopTrigger);
                }
                this.ngeApi.getInventoryOperation().setIsAccessOperation(true);
                this.ngeApi.getInventoryOperation().setAccessOperationType(4);
                this.ngeApi.getInventoryOperation().IsAccessOperation = true;
                this.ngeApi.setInventoryStatus(true);
                API3TransportWrapper.performReaderAction(5);
                result = Start(triggerInfo2);
                // Unlike Kill, the access flag is cleared whatever Start returned, so it never
                // stays set after Lock.
                this.ngeApi.getInventoryOperation().IsAccessOperation = false;
            } catch (Exception e) {
                result = RFIDResults.RFID_API_PARAM_ERROR;
            }
        } else {
            result = RFIDResults.RFID_API_PARAM_ERROR;
            try {
                throw new InvalidUsageException("LockWait - lockAccessParams", "ERROR_PARAMETER_NULL");
            } catch (InvalidUsageException e2) {
            }
        }
        this.ngeApi.setInventoryStatus(false);
        API3TransportWrapper.performReaderAction(6);
        return result;
    }

    /**
     * Locks the single tag whose ID starts with tagID and waits up to timeout for the result. It
     * validates tagID and the params in the same order as KillWait. It builds the password and lock
     * op mask as Lock does, but from criteria derived from tagID and with the last argument 1. When
     * enableSelect is true it also applies a select filter and per-antenna inventory params.
     */
    public RFIDResults LockWait(String tagID, TagAccess.LockAccessParams lockAccessParams, AntennaInfo antennaInfo, TriggerInfo triggerInfo, boolean enableSelect, boolean z2, long timeout) {
        RFIDResults result = RFIDResults.RFID_API_SUCCESS;
        if (this.ngeApi.getInventoryOperation().IsInventoryOperation) {
            return RFIDResults.RFID_INVENTORY_IN_PROGRESS;
        }
        if (tagID != null) {
            if (tagID.length() != 0) {
                if (tagID.length() % 2 == 0) {
                    if (lockAccessParams != null) {
                        try {
                            new TagAccess();
                            this.rfidGlobalData.currentAccessOpInfo.m_LockAccessParams = lockAccessParams;
                            this.ngeApi.DisableOlios();
                            ConfigurePrefilter_AntennaSettings(antennaInfo, 1, 0);
                            BitSet bitSet = new BitSet(64);
                            int accessCriteriaIndex = ConfigureAccessCriteria(tagID);
                            boolean passwordConfigured = false;
                            if (lockAccessParams.getAccessPassword() != 0) {
                                RFIDResults passwordResult = ConfigureAccessPasswordParams(lockAccessParams.getAccessPassword());
                                if (passwordResult != RFIDResults.RFID_API_SUCCESS) {
                                    LOGGER.log(Level.INFO, "LockWait: Faild to ConfigureAccessPasswordParams :" + passwordResult.toString());
                                    // This return, like the one for a lock configuration failure,
                                    // leaves before the shared tail runs.
                                    return passwordResult;
                                }
                                bitSet.set(0, true);
                                passwordConfigured = true;
                            }
                            RFIDResults lockResult = ConfigureLockAccessParams(lockAccessParams, passwordConfigured, accessCriteriaIndex, (short) 1);
                            if (lockResult != RFIDResults.RFID_API_SUCCESS) {
                                return lockResult;
                            }
                            bitSet.set(passwordConfigured ? 1 : 0, true);
                            int selectMask = 0;
                            if (enableSelect) {
                                selectMask = ConfigureSelectFilters(tagID);
                            }
                            this.ngeApi.DisableOlios();
                            if (antennaInfo != null) {
                                short[] antennaIDs = antennaInfo.getAntennaID();
                                int length = antennaIDs.length;
                                // inventoryParamIndex lives outside the loop. With enableSelect
                                // false every antenna gets 0; with enableSelect true each antenna
                                // gets the value computed for it just before its update.
                                short inventoryParamIndex = 0;
                                for (int index = 0; index < length; index++) {
                                    short antennaID = antennaIDs[index];
                                    if (enableSelect) {
                                        inventoryParamIndex = ConfigureInventoryParams(antennaID, (byte) 1);
                                    }
                                    UpdateAntennaConfigForAccessEvents(antennaID, inventoryParamIndex, selectMask, BitMaskArrayToULong(bitSet));
                                }
                            } else {
                                short inventoryParamIndex = 0;
                                // The counter is an int narrowed through short on each step; it
                                // walks 1 to the supported antenna count, and a count of 0 skips
                                // the loop.
                                for (int antennaID = 1; antennaID <= this.rfidGlobalData.readerCapabilities.getNumAntennaSupported(); antennaID = (short) (antennaID + 1)) {
                                    if (enableSelect) {
                                        inventoryParamIndex = ConfigureInventoryParams((short) antennaID, (byte) 1);
                                    }
                                    UpdateAntennaConfigForAccessEvents((short) antennaID, inventoryParamIndex, selectMask, BitMaskArrayToULong(bitSet));
                                }
                            }
                            EnablePacketTypeForAccess();
                            TriggerInfo triggerInfo2 = new TriggerInfo();
                            StopTrigger stopTrigger = new StopTrigger();
                            triggerInfo2.StopTrigger = stopTrigger;
                            stopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_TAG_OBSERVATION_WITH_TIMEOUT);
                            triggerInfo2.StopTrigger.TagObservation.setN((short) 1);
                            triggerInfo2.StopTrigger.TagObservation.setTimeout(500);
                            if (triggerInfo2.StopTrigger != null) {
                                UpdateRadioStopTrigger(triggerInfo2.StopTrigger);
                            }
                            // Only the setter marks the access here, and the direct
                            // IsAccessOperation field is not written before Start.
                            this.ngeApi.getInventoryOperation().setIsAccessOperation(true);
                            this.ngeApi.getInventoryOperation().setAccessOperationType(4);
                            this.ngeApi.setInventoryStatus(true);
                            API3TransportWrapper.performReaderAction(5);
                            result = Start(triggerInfo2);
                            if (result == RFIDResults.RFID_API_SUCCESS) {
                                TagData tagData = new TagData();
                                // Unlike KillWait, a failed lookup becomes the returned result,
                                // and the access flag is left set.
                                result = GetAccessInfoTagData(tagID, tagData, timeout);
                                // This is the same case-insensitive prefix and ACCESS_SUCCESS
                                // check as KillWait, made through the getters.
                                if (result == RFIDResults.RFID_API_SUCCESS && !(tagData.getTagID() != null && tagData.getTagID().toUpperCase().startsWith(tagID.toUpperCase()) && tagData.getOpStatus() == ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)) {
                                    result = GetRFIDErrorFromAcessResult(tagData.getOpStatus());
                                }
                            } else {
                                this.ngeApi.getInventoryOperation().IsAccessOperation = false;
                            }
                        } catch (Exception e) {
                            result = RFIDResults.RFID_API_PARAM_ERROR;
                        }
                    } else {
                        result = RFIDResults.RFID_API_PARAM_ERROR;
                        try {
                            throw new InvalidUsageException("LockWait - lockAccessParams", "ERROR_PARAMETER_NULL");
                        } catch (InvalidUsageException e2) {
                        }
                    }
                } else {
                    result = RFIDResults.RFID_API_PARAM_ERROR;
                    try {
                        throw new InvalidUsageException("LockWait - tagID", "ERROR_PARAMETER_LENGTH_INVALID");
                    } catch (InvalidUsageException e3) {
                    }
                }
            } else {
                result = RFIDResults.RFID_API_PARAM_ERROR;
                try {
                    throw new InvalidUsageException("LockWait - tagID", "ERROR_PARAMETER_EMPTY");
                } catch (InvalidUsageException e4) {
                }
            }
        } else {
            result = RFIDResults.RFID_API_PARAM_ERROR;
            try {
                throw new InvalidUsageException("LockWait - tagID", "ERROR_PARAMETER_NULL");
            } catch (InvalidUsageException e5) {
            }
        }
        this.ngeApi.setInventoryStatus(false);
        API3TransportWrapper.performReaderAction(6);
        return result;
    }

    /**
     * Writes one olio slot at Params.BIN_PARAM_OLIO_PARAM_MIN plus olioIndex. Every field is
     * narrowed to short except the two op bitmasks, which keep their full int values. olioIndex is
     * narrowed before the offset is added, so 70000 becomes 4464. Failures are only logged as a
     * warning.
     */
    public void OlioSet(int olioIndex, int enabled, int virtTxAnt, int virtRxAnt, int stopCondType, int stopCondValue, int txPwr, int selectOpsBitMask, int invParamIdx, int accessOpsBitMask, int lpIdx) {
        OLIO_s olio_s = new OLIO_s();
        short olioParamId = (short) (Params.BIN_PARAM_OLIO_PARAM_MIN + (short) olioIndex);
        olio_s.enabled = (short) enabled;
        olio_s.virtTxAnt = (short) virtTxAnt;
        olio_s.virtRxAnt = (short) virtRxAnt;
        olio_s.stopCondType = (short) stopCondType;
        olio_s.stopCondValue = (short) stopCondValue;
        olio_s.txPwr = (short) txPwr;
        olio_s.selectOpsBitMask = selectOpsBitMask;
        olio_s.invParamIdx = (short) invParamIdx;
        olio_s.accessOpsBitMask = accessOpsBitMask;
        olio_s.LPIdx = (short) lpIdx;
        try {
            this.ngeApi.NGE_setParam(olioParamId, olio_s);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Invalid Usage");
        }
    }

    /**
     * Connects through ngeApi, then runs PostConnectInitialize. The connection counts as
     * established only if that returns success or region-not-configured, in which case the state
     * is published and action 7 issued; any other result disconnects and is returned as is. An
     * exception disconnects, sets CONNECTION_IDLE, and returns RFID_COMM_NO_CONNECTION.
     */
    public RFIDResults OpenConnection(Context context) {
        LOGGER.log(Level.INFO, "NGEAdapter connect");
        if (this.contextGlobal == null) {
            this.contextGlobal = context;
        }
        RFIDResults result = RFIDResults.RFID_INVALID_ERROR_CODE;
        // Cleared on every call, before anything that can fail.
        this.IsConnectionFromRM = false;
        try {
            this.ngeApi.Connect(context);
            IRFIDLogger iRFIDLogger = LOGGER;
            Level level = Level.INFO;
            iRFIDLogger.log(level, "nge adapter connected");
            result = PostConnectInitialize();
            // A reader with no region configured still counts as connected, and the caller
            // receives that code so it can set a region.
            if (result == RFIDResults.RFID_API_SUCCESS || result == RFIDResults.RFID_READER_REGION_NOT_CONFIGURED) {
                this.connectionToReaderStatus = CONNECTION_STATE.CONNECTED;
                this.rfidConnectionState = RfidConnectionState.CONNECTED;
                API3TransportWrapper.performReaderAction(7);
                return result;
            }
            // On this path neither connection field is updated, so they keep whatever values they
            // held before the call.
            this.ngeApi.NGE_Disconnect();
            return result;
        } catch (Exception e) {
            IRFIDLogger iRFIDLogger2 = LOGGER;
            Level level2 = Level.INFO;
            StringBuilder message = new StringBuilder("NGEApi connect error: ");
            message.append(e.getMessage());
            iRFIDLogger2.log(level2, message.toString());
            try {
                this.ngeApi.NGE_Disconnect();
                RFIDResults rFIDResults = RFIDResults.RFID_COMM_NO_CONNECTION;
                this.rfidConnectionState = RfidConnectionState.CONNECTION_IDLE;
                return rFIDResults;
            } catch (Exception e2) {
                this.rfidConnectionState = RfidConnectionState.CONNECTION_IDLE;
                // If the disconnect also fails, this returns result. That is
                // RFID_INVALID_ERROR_CODE when the failure came before PostConnectInitialize
                // returned, and that method's own result otherwise.
                return result;
            }
        }
    }

    /**
     * Connects without PostConnectInitialize, without storing the context, and without touching
     * IsConnectionFromRM. Success depends only on Connect not throwing, and publishes the same
     * state and action 7 as OpenConnection.
     */
    public RFIDResults OpenConnectionForCSP(Context context) {
        LOGGER.log(Level.INFO, "NGEAdapter for CSP connect");
        try {
            this.ngeApi.Connect(context);
            IRFIDLogger iRFIDLogger = LOGGER;
            Level level = Level.INFO;
            iRFIDLogger.log(level, "NGEAdapter for CSP connected");
            this.connectionToReaderStatus = CONNECTION_STATE.CONNECTED;
            this.rfidConnectionState = RfidConnectionState.CONNECTED;
            API3TransportWrapper.performReaderAction(7);
            return RFIDResults.RFID_API_SUCCESS;
        } catch (Exception e) {
            IRFIDLogger iRFIDLogger2 = LOGGER;
            Level level2 = Level.INFO;
            StringBuilder message = new StringBuilder("NGEApi CSP connect error: ");
            message.append(e.getMessage());
            iRFIDLogger2.log(level2, message.toString());
            // Both the disconnect success and failure branches return RFID_COMM_NO_CONNECTION and
            // leave the state at CONNECTION_IDLE.
            try {
                this.ngeApi.NGE_Disconnect();
                this.rfidConnectionState = RfidConnectionState.CONNECTION_IDLE;
                return RFIDResults.RFID_COMM_NO_CONNECTION;
            } catch (Exception e2) {
                IRFIDLogger iRFIDLogger3 = LOGGER;
                Level level3 = Level.INFO;
                StringBuilder message2 = new StringBuilder("NGEApi CSP disconnect error: ");
                message2.append(e2.getMessage());
                iRFIDLogger3.log(level3, message2.toString());
                this.rfidConnectionState = RfidConnectionState.CONNECTION_IDLE;
                return RFIDResults.RFID_COMM_NO_CONNECTION;
            }
        }
    }
}
