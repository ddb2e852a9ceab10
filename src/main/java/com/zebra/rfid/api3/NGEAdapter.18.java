/*
 * Turns application requests into parameter writes on the reader through an NGEApi instance.
 * RFID_PerformSequence converts each queued access operation in rfidGlobalData.OpSequence into
 * AccessOperations records, writes them to consecutive parameter indexes, binds them to every
 * target antenna and then starts the radio. RFID_GetTemperatureStatus reads the sensor directly
 * when idle, or through a separate temperature call while an inventory runs.
 * RFID_PerformNXPBrandCheck sets up brand-ID select filters before handing off to an inventory
 * routine. All methods share rfidGlobalData for triggers, the sequence and reader capabilities,
 * and the ngeApi inventory-operation object for running-state flags and the access list.
 */
package com.zebra.rfid.api3;

import com.zebra.rfid.api3.accessOp.AccessOperations;
import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.logging.Level;

/**
 * Holds the state the methods below share: ngeApi for device calls and inventory flags,
 * rfidGlobalData for trigger, sequence and capability data, and IsStartStopRequested, which the
 * temperature path consults.
 */
public class NGEAdapter implements EventListener {

    /**
     * Builds the access list from the queued sequence and starts it. Returns
     * RFID_INVENTORY_IN_PROGRESS if an inventory already runs, RFID_ACCESS_SEQUENCE_EMPTY if there
     * is nothing to run, RFID_API_PARAM_ERROR if writing an operation to the reader fails, and
     * otherwise the result of the stop-trigger update or of Start. Every
     * operation, including a separate password step, takes the next list position and the matching
     * bit in operationSet, so list order and bitmask stay aligned.
     */
    public RFIDResults RFID_PerformSequence(AccessFilter accessFilter, TriggerInfo triggerInfo, AntennaInfo antennaInfo) {
        // PurgeQueue runs before the busy check, so it happens even when the call is then refused.
        PurgeQueue();
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        // Checked before AccessOptInfo is replaced, so a refused call leaves the running
        // operation's list untouched.
        if (ngeApi.getInventoryOperation().IsInventoryOperation) {
            return rfidStatus = RFIDResults.RFID_INVENTORY_IN_PROGRESS;
        }
        // A fresh list is made on every accepted call, so operations from an earlier sequence are
        // not carried over.
        ngeApi.getInventoryOperation().AccessOptInfo = new ArrayList<>();

        // One bit per entry of AccessOptInfo, set at the same index the entry is added; for
        // example, a read with a password sets bits 0 and 1.
        BitSet operationSet = new BitSet(64);
        // The trigger is stored even if the sequence later proves empty; when no trigger is given,
        // both start and stop become immediate.
        if (triggerInfo != null) {
            rfidGlobalData.setTriggerInfo(triggerInfo);
        } else {
            TriggerInfo defaultTriggerInfo = new TriggerInfo();
            defaultTriggerInfo.StartTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE);
            defaultTriggerInfo.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE);
            rfidGlobalData.setTriggerInfo(defaultTriggerInfo);
        }
        // A null or empty sequence skips all configuration and returns RFID_ACCESS_SEQUENCE_EMPTY.
        if (null == rfidGlobalData.OpSequence || rfidGlobalData.OpSequence.size() == 0) {
            rfidStatus = RFIDResults.RFID_ACCESS_SEQUENCE_EMPTY;
        }
        if (rfidStatus == RFIDResults.RFID_API_SUCCESS) {
            int OpIndex = 0;
            int accsessCriteriaIndex = 0;
            // One access-criteria index from the filter is shared by every operation built below.
            accsessCriteriaIndex = ConfigureAccessCriteria(accessFilter);
            // Operations are built in the key iteration order of OpSequence; a code not matched by
            // any case is skipped without adding an entry or a bit.
            for (Integer key : rfidGlobalData.OpSequence.keySet()) {
                switch (rfidGlobalData.OpSequence.get(key).getAccessOperationCode().getValue()) {
                    // This branch and the next both fill the QT struct. The read form zeroes
                    // readWrite, persistence and qtControl. The write form sets readWrite to 1 and
                    // takes persistence and control data from QTWriteAccessParams.
                    case 21:
                        AccessOperations qtReadAcessOp = null;
                        // A non-zero access password adds a separate AddAccessPassword operation
                        // ahead of the real one, using its own index and bit; a zero password adds
                        // nothing.
                        if (rfidGlobalData.OpSequence.get(key).QTReadAccessParams.getAccessPassword() != 0) {
                            qtReadAcessOp = AddAccessPassword(rfidGlobalData.OpSequence.get(key).QTReadAccessParams.getAccessPassword());
                            ngeApi.getInventoryOperation().AccessOptInfo.add(qtReadAcessOp);
                            operationSet.set(OpIndex, true);
                            OpIndex++;
                        }
                        AccessOperations qtReadOp = new AccessOperations();
                        // Every operation built in this switch is enabled, tied to the shared
                        // criteria index and given an AccessStopCount of 0.
                        qtReadOp.Enabled = 1;
                        qtReadOp.AccessOpType = 65;
                        qtReadOp.ImpinjQTStruct.readWrite = 0;
                        qtReadOp.ImpinjQTStruct.persistence = 0;
                        qtReadOp.ImpinjQTStruct.qtControl = 0;
                        qtReadOp.AccessCriteriaIdx = (byte) accsessCriteriaIndex;
                        qtReadOp.AccessStopCount = 0;
                        // The password is also copied into the operation itself, whether or not a
                        // separate password step was added.
                        qtReadOp.accessStruct.password = (int) rfidGlobalData.OpSequence.get(key).QTReadAccessParams.getAccessPassword();
                        operationSet.set(OpIndex, true);
                        OpIndex++;
                        ngeApi.getInventoryOperation().AccessOptInfo.add(qtReadOp);
                        break;
                    case 20:
                        AccessOperations qtWriteAcessOp = null;
                        if (rfidGlobalData.OpSequence.get(key).QTWriteAccessParams.getAccessPassword() != 0) {
                            qtWriteAcessOp = AddAccessPassword(rfidGlobalData.OpSequence.get(key).QTWriteAccessParams.getAccessPassword());
                            ngeApi.getInventoryOperation().AccessOptInfo.add(qtWriteAcessOp);
                            operationSet.set(OpIndex, true);
                            OpIndex++;
                        }
                        AccessOperations qtWriteop = new AccessOperations();
                        qtWriteop.Enabled = 1;
                        qtWriteop.AccessOpType = 65;
                        qtWriteop.ImpinjQTStruct.readWrite = 1;
                        // The boolean persist flag is encoded as 1 or 0.
                        qtWriteop.ImpinjQTStruct.persistence = (byte) (rfidGlobalData.OpSequence.get(key).QTWriteAccessParams.m_bQTPersist == true ? 1 : 0);
                        qtWriteop.ImpinjQTStruct.qtControl = rfidGlobalData.OpSequence.get(key).QTWriteAccessParams.m_QTControlData;
                        qtWriteop.AccessCriteriaIdx = (byte) accsessCriteriaIndex;
                        qtWriteop.AccessStopCount = 0;
                        qtWriteop.accessStruct.password = (int) rfidGlobalData.OpSequence.get(key).QTWriteAccessParams.getAccessPassword();
                        operationSet.set(OpIndex, true);
                        OpIndex++;
                        ngeApi.getInventoryOperation().AccessOptInfo.add(qtWriteop);
                        break;
                    // Read operation: memory bank, word pointer and word count come from
                    // ReadAccessParams.
                    case 0:
                        AccessOperations ReadAcessOp = null;
                        if (rfidGlobalData.OpSequence.get(key).ReadAccessParams.getAccessPassword() != 0) {
                            ReadAcessOp = AddAccessPassword(rfidGlobalData.OpSequence.get(key).ReadAccessParams.getAccessPassword());
                            ngeApi.getInventoryOperation().AccessOptInfo.add(ReadAcessOp);
                            operationSet.set(OpIndex, true);
                            OpIndex++;
                        }
                        AccessOperations operation = new AccessOperations();
                        operation.Enabled = 1;
                        operation.AccessOpType = 1;
                        operation.ReadStruct.membank = (byte) rfidGlobalData.OpSequence.get(key).ReadAccessParams.getMemoryBank().getValue();
                        LOGGER.log(Level.INFO, "byte offset deprecated method");
                        // The offset is used unchanged as the word pointer, unlike the block erase
                        // and perma-lock branches below, which double it.
                        operation.ReadStruct.wordPointer = (short) (rfidGlobalData.OpSequence.get(key).ReadAccessParams.getOffset());
                        // A zero count is replaced by a default chosen by memory bank value: 0
                        // gives 4, 1 gives 8, 2 or 3 give 6, and any other value stays 0. The
                        // default is written back into ReadAccessParams, so the stored sequence
                        // keeps it for later runs.
                        if ((rfidGlobalData.OpSequence.get(key).ReadAccessParams.getCount() * 2) == 0) {
                            switch (rfidGlobalData.OpSequence.get(key).ReadAccessParams.getMemoryBank().getValue()) {
                                case 0:
                                    rfidGlobalData.OpSequence.get(key).ReadAccessParams.setCount(4);
                                    break;
                                case 1:
                                    rfidGlobalData.OpSequence.get(key).ReadAccessParams.setCount(8);
                                    break;
                                case 2:
                                case 3:
                                    rfidGlobalData.OpSequence.get(key).ReadAccessParams.setCount(6);
                                    break;
                                default:
                                    rfidGlobalData.OpSequence.get(key).ReadAccessParams.setCount(0);
                                    break;
                            }
                        }
                        // Both the requested and the expected word count come from the possibly
                        // defaulted value, cast to a byte.
                        operation.ReadStruct.wordCount = (byte) rfidGlobalData.OpSequence.get(key).ReadAccessParams.getCount();
                        operation.ReadStruct.wordCountExpected = (byte) rfidGlobalData.OpSequence.get(key).ReadAccessParams.getCount();
                        operation.AccessCriteriaIdx = (byte) accsessCriteriaIndex;
                        operation.AccessStopCount = 0;
                        operation.accessStruct.password = (int) rfidGlobalData.OpSequence.get(key).ReadAccessParams.getAccessPassword();
                        operationSet.set(OpIndex, true);
                        OpIndex++;
                        ngeApi.getInventoryOperation().AccessOptInfo.add(operation);
                        break;
                    // Multi-word write: the byte data is packed into 16-bit words before it is
                    // stored in the struct.
                    case 1:
                        AccessOperations writeAcessOp = null;
                        if (rfidGlobalData.OpSequence.get(key).WriteAccessParams.getAccessPassword() != 0) {
                            writeAcessOp = AddAccessPassword(rfidGlobalData.OpSequence.get(key).WriteAccessParams.getAccessPassword());
                            ngeApi.getInventoryOperation().AccessOptInfo.add(writeAcessOp);
                            operationSet.set(OpIndex, true);
                            OpIndex++;
                        }
                        AccessOperations writeOp = new AccessOperations();
                        writeOp.Enabled = 1;
                        writeOp.AccessOpType = 11;
                        writeOp.multiWordWriteStruct.membank = (byte) rfidGlobalData.OpSequence.get(key).WriteAccessParams.getMemoryBank().getValue();
                        writeOp.accessStruct.password = (int) rfidGlobalData.OpSequence.get(key).WriteAccessParams.getAccessPassword();
                        byte[] dataToWrite = rfidGlobalData.OpSequence.get(key).WriteAccessParams.getWriteData();

                        // Two bytes make one word, so a 6-byte array gives a 3-element array and,
                        // below, a word count of 3.
                        short[] writeData = new short[dataToWrite.length / 2];

                        int destIdx = 0;
                        // loc advances by two per pass (0, 2, 4 for six bytes) while destIdx
                        // advances by one, and a last odd byte makes no word; byte order inside
                        // each word follows isLittleEndian().
                        for (int loc = 0; loc + 1 < dataToWrite.length; destIdx++) {
                            writeData[destIdx] = GetUshortFromTwoByteArray(dataToWrite, loc, isLittleEndian());
                            loc = loc + 2;
                        }
                        writeOp.multiWordWriteStruct.wordCount = (byte) (dataToWrite.length / 2);
                        writeOp.multiWordWriteStruct.wordPointer = (short) rfidGlobalData.OpSequence.get(key).WriteAccessParams.getOffset();
                        // The words are boxed into a list because the write struct holds its data
                        // as a list of Short.
                        ArrayList<Short> list = new ArrayList<Short>();
                        for (int i = 0; i < writeData.length; i++) {
                            list.add(writeData[i]);
                        }
                        writeOp.multiWordWriteStruct.data = (list);
                        writeOp.AccessCriteriaIdx = (byte) accsessCriteriaIndex;
                        writeOp.AccessStopCount = 0;
                        operationSet.set(OpIndex, true);
                        OpIndex++;
                        ngeApi.getInventoryOperation().AccessOptInfo.add(writeOp);
                        break;
                    // Lock: apart from the criteria fields, only the mask action is set, and no
                    // password is copied into accessStruct.
                    case 2:
                        AccessOperations lockAcessOp = null;
                        if (rfidGlobalData.OpSequence.get(key).LockAccessParams.getAccessPassword() != 0) {
                            lockAcessOp = AddAccessPassword(rfidGlobalData.OpSequence.get(key).LockAccessParams.getAccessPassword());
                            ngeApi.getInventoryOperation().AccessOptInfo.add(lockAcessOp);
                            operationSet.set(OpIndex, true);
                            OpIndex++;
                        }
                        AccessOperations lockOperation = new AccessOperations();
                        lockOperation.Enabled = 1;
                        lockOperation.AccessOpType = 4;
                        lockOperation.AccessCriteriaIdx = (byte) accsessCriteriaIndex;
                        lockOperation.AccessStopCount = 0;
                        int maskAction = 0;
                        // Folds the five lock privilege entries into one mask action, passing the
                        // accumulated value and the position to GetMaskAction each time;
                        // getLockPrivilege() must supply at least five entries.
                        for (int i = 0; i < 5; i++) {
                            maskAction = GetMaskAction(maskAction, i, rfidGlobalData.OpSequence.get(key).LockAccessParams.getLockPrivilege()[i]);
                        }
                        operationSet.set(OpIndex, true);
                        OpIndex++;
                        lockOperation.lockStruct.maskAction = maskAction;
                        ngeApi.getInventoryOperation().AccessOptInfo.add(lockOperation);
                        break;
                    // Kill: only the kill password is used, carried in killStruct, and no separate
                    // password operation is ever added here.
                    case 3:
                        AccessOperations killxsessOperation = new AccessOperations();
                        killxsessOperation.Enabled = 1;
                        killxsessOperation.AccessOpType = 3;
                        killxsessOperation.killStruct.password = (int) rfidGlobalData.OpSequence.get(key).KillAccessParams.getKillPassword();
                        killxsessOperation.killStruct.recom = 0;
                        killxsessOperation.AccessCriteriaIdx = (byte) accsessCriteriaIndex;
                        killxsessOperation.AccessStopCount = 0;
                        operationSet.set(OpIndex, true);
                        OpIndex++;
                        ngeApi.getInventoryOperation().AccessOptInfo.add(killxsessOperation);
                        break;
                    // Block write: unlike the multi-word write, the array size and loop bound come
                    // from getWriteDataLength() rather than the data array length, so only that
                    // many bytes are packed.
                    case 4:
                        AccessOperations blockWriteAcessOp = null;
                        if (rfidGlobalData.OpSequence.get(key).BlockWriteAccessParams.getAccessPassword() != 0) {
                            blockWriteAcessOp = AddAccessPassword(rfidGlobalData.OpSequence.get(key).BlockWriteAccessParams.getAccessPassword());
                            ngeApi.getInventoryOperation().AccessOptInfo.add(blockWriteAcessOp);
                            operationSet.set(OpIndex, true);
                            OpIndex++;
                        }
                        AccessOperations blockWriteOperation = new AccessOperations();
                        blockWriteOperation.Enabled = 1;
                        blockWriteOperation.AccessOpType = 6;
                        blockWriteOperation.blockWriteStruct.membank = (byte) rfidGlobalData.OpSequence.get(key).BlockWriteAccessParams.getMemoryBank().getValue();
                        blockWriteOperation.accessStruct.password = (int) rfidGlobalData.OpSequence.get(key).BlockWriteAccessParams.getAccessPassword();
                        byte[] blockDataToWrite = rfidGlobalData.OpSequence.get(key).BlockWriteAccessParams.getWriteData();
                        // For example, a write data length of 8 gives four words and a word count
                        // of 4.
                        short[] blockWriteData = new short[rfidGlobalData.OpSequence.get(key).BlockWriteAccessParams.getWriteDataLength() / 2];
                        int blockDestIdx = 0;
                        for (int loc = 0; loc + 1 < rfidGlobalData.OpSequence.get(key).BlockWriteAccessParams.getWriteDataLength(); blockDestIdx++) {
                            blockWriteData[blockDestIdx] = GetUshortFromTwoByteArray(blockDataToWrite, loc, isLittleEndian());
                            loc = loc + 2;
                        }
                        blockWriteOperation.blockWriteStruct.wordCount = (byte) (rfidGlobalData.OpSequence.get(key).BlockWriteAccessParams.getWriteDataLength() / 2);
                        blockWriteOperation.blockWriteStruct.wordPointer = (short) rfidGlobalData.OpSequence.get(key).BlockWriteAccessParams.getOffset();
                        ArrayList<Short> list1 = new ArrayList<Short>();
                        for (int i = 0; i < blockWriteData.length; i++) {
                            list1.add(blockWriteData[i]);
                        }
                        blockWriteOperation.blockWriteStruct.data = (list1);
                        blockWriteOperation.AccessCriteriaIdx = (byte) accsessCriteriaIndex;
                        blockWriteOperation.AccessStopCount = 0;
                        operationSet.set(OpIndex, true);
                        OpIndex++;
                        ngeApi.getInventoryOperation().AccessOptInfo.add(blockWriteOperation);

                        break;
                    // Block erase: the count is used as the word count, but the offset is doubled
                    // for the word pointer, so offset 3 becomes 6.
                    case 5:
                        AccessOperations blockEraseAcessOp = null;
                        if (rfidGlobalData.OpSequence.get(key).BlockEraseAccessParams.getAccessPassword() != 0) {
                            blockEraseAcessOp = AddAccessPassword(rfidGlobalData.OpSequence.get(key).BlockEraseAccessParams.getAccessPassword());
                            ngeApi.getInventoryOperation().AccessOptInfo.add(blockEraseAcessOp);
                            operationSet.set(OpIndex, true);
                            OpIndex++;
                        }
                        AccessOperations blockEraseOperation = new AccessOperations();
                        blockEraseOperation.Enabled = 1;
                        blockEraseOperation.AccessOpType = 7;
                        blockEraseOperation.blockEraseStruct.membank = (byte) rfidGlobalData.OpSequence.get(key).BlockEraseAccessParams.getMemoryBank().getValue();
                        blockEraseOperation.blockEraseStruct.wordCount = (byte) (rfidGlobalData.OpSequence.get(key).BlockEraseAccessParams.getCount());
                        blockEraseOperation.blockEraseStruct.wordPointer = (short)(rfidGlobalData.OpSequence.get(key).BlockEraseAccessParams.getOffset() * 2);
                        blockEraseOperation.AccessCriteriaIdx = (byte) accsessCriteriaIndex;
                        blockEraseOperation.AccessStopCount = 0;
                        operationSet.set(OpIndex, true);
                        OpIndex++;
                        ngeApi.getInventoryOperation().AccessOptInfo.add(blockEraseOperation);
                        break;
                    // Block perma-lock: offset and count are both doubled, so offset 2 and count 1
                    // give blockPointer 4 and blockRange 2.
                    case 7:
                        AccessOperations blockPermaLockAcessOp = null;
                        if (rfidGlobalData.OpSequence.get(key).BlockPermaLockAccessParams.getAccessPassword() != 0) {
                            blockPermaLockAcessOp = AddAccessPassword(rfidGlobalData.OpSequence.get(key).BlockPermaLockAccessParams.getAccessPassword());
                            ngeApi.getInventoryOperation().AccessOptInfo.add(blockPermaLockAcessOp);
                            operationSet.set(OpIndex, true);
                            OpIndex++;
                        }

                        AccessOperations blockPermaLockOperation = new AccessOperations();
                        blockPermaLockOperation.Enabled = 1;
                        blockPermaLockOperation.AccessOpType = 8;
                        blockPermaLockOperation.blockPermaLockStruct.membank = (byte) rfidGlobalData.OpSequence.get(key).BlockPermaLockAccessParams.getMemoryBank().getValue();
                        blockPermaLockOperation.blockPermaLockStruct.blockPointer = (short) (rfidGlobalData.OpSequence.get(key).BlockPermaLockAccessParams.getOffset() * 2);
                        blockPermaLockOperation.blockPermaLockStruct.blockRange = (byte) (rfidGlobalData.OpSequence.get(key).BlockPermaLockAccessParams.getCount() * 2);
                        // The boolean read-lock flag is encoded as 1 or 0.
                        if (rfidGlobalData.OpSequence.get(key).BlockPermaLockAccessParams.getReadLock() == true) {
                            blockPermaLockOperation.blockPermaLockStruct.readLock = 1;
                        } else {
                            blockPermaLockOperation.blockPermaLockStruct.readLock = 0;
                        }
                        blockPermaLockOperation.accessStruct.password = (int) rfidGlobalData.OpSequence.get(key).BlockPermaLockAccessParams.getAccessPassword();
                        // The mask bytes are packed into words the same way as write data, bounded
                        // by getMaskLength().
                        byte[] blockPermaLockData = rfidGlobalData.OpSequence.get(key).BlockPermaLockAccessParams.getMask();
                        short[] blockPermaLockDataToWrite = new short[rfidGlobalData.OpSequence.get(key).BlockPermaLockAccessParams.getMaskLength() / 2];
                        int blockPermaLockDestIdx = 0;
                        for (int loc = 0; loc + 1 < rfidGlobalData.OpSequence.get(key).BlockPermaLockAccessParams.getMaskLength(); blockPermaLockDestIdx++) {
                            blockPermaLockDataToWrite[blockPermaLockDestIdx] = GetUshortFromTwoByteArray(blockPermaLockData, loc, isLittleEndian());
                            loc = loc + 2;
                        }
                        ArrayList<Short> list2 = new ArrayList<Short>();
                        for (int i = 0; i < blockPermaLockDataToWrite.length; i++) {
                            list2.add(blockPermaLockDataToWrite[i]);
                        }
                        blockPermaLockOperation.blockPermaLockStruct.mask = (list2);
                        blockPermaLockOperation.AccessCriteriaIdx = (byte) accsessCriteriaIndex;
                        blockPermaLockOperation.AccessStopCount = 0;
                        operationSet.set(OpIndex, true);
                        OpIndex++;
                        ngeApi.getInventoryOperation().AccessOptInfo.add(blockPermaLockOperation);
                        break;
                    default:
                        break;
                }
            }

            // A sequence whose codes all fell to the default case leaves the list empty and ends
            // with RFID_ACCESS_SEQUENCE_EMPTY without any reader writes.
            if (ngeApi.getInventoryOperation().AccessOptInfo.size() > 0) {
                // access operation parameters are set from index 769 upwards
                int index = 768;
                short LocalIndex_short = 0;
                for (AccessOperations accOp : ngeApi.getInventoryOperation().AccessOptInfo) {
                    // Incremented before use, so three operations go to 769, 770 and 771 in list
                    // order, matching bit positions 0, 1 and 2.
                    index++;
                    LocalIndex_short = (short) (index);
                    // A failed write is printed and ends the call before anything is started.
                    try {
                        ngeApi.NGE_setParam(LocalIndex_short, (AccessOperations) accOp);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return RFIDResults.RFID_API_PARAM_ERROR;
                    }
                }
                // With no antenna list, every antenna from 1 to the supported count is configured;
                // four supported antennas give IDs 1 to 4.
                if (antennaInfo == null) {
                    for (short antennaID = 1; antennaID <= rfidGlobalData.readerCapabilities.getNumAntennaSupported(); antennaID++) {
                        // Each antenna gets its own inventory config index, and all get the same
                        // operation bitmask, so every antenna runs the whole sequence.
                        short inventoryconfigIndex = ConfigureInventoryParams(antennaID, (byte) 0);
                        UpdateAntennaConfigForAccessEvents(antennaID, inventoryconfigIndex, 0, BitMaskArrayToULong(operationSet));
                    }
                } else {
                    // Only the listed IDs are configured here.
                    for (short antennaID : antennaInfo.getAntennaID()) {
                        short inventoryconfigIndex = ConfigureInventoryParams(antennaID, (byte) 0);
                        UpdateAntennaConfigForAccessEvents(antennaID, inventoryconfigIndex, 0, BitMaskArrayToULong(operationSet));
                    }
                }
                // Packet types and the access flag are set before the stop trigger is sent and
                // Start is called.
                EnablePacketTypeForAccess();
                ngeApi.getInventoryOperation().IsAccessOperation = true;
                // Start runs only if the stop-trigger update succeeded; otherwise that failure is
                // what gets returned.
                rfidStatus = UpdateRadioStopTrigger(rfidGlobalData.getTriggerInfo().StopTrigger);
                if (rfidStatus == RFIDResults.RFID_API_SUCCESS) {
                    rfidStatus = Start(rfidGlobalData.getTriggerInfo());
                    if (rfidStatus != RFIDResults.RFID_API_SUCCESS) {
                        ngeApi.getInventoryOperation().IsAccessOperation = false;
                    }
                }
            } else {
                rfidStatus = RFIDResults.RFID_ACCESS_SEQUENCE_EMPTY;
            }
        }
        return rfidStatus;
    }

    /**
     * Fills PATemperature.PATemperature from the sensor and returns a status. While no inventory
     * runs, the value is read as a parameter. During an inventory it is requested through
     * NGE_GetTemperature, but only when both triggers are immediate and no start or stop is
     * pending.
     */
    public RFIDResults RFID_GetTemperatureStatus(com.zebra.rfid.api3.TemperatureStatus PATemperature) {
        RFIDResults Output = RFIDResults.RFID_API_SUCCESS;
        Sensor sensor = new Sensor();
        // The direct parameter read needs ngeApi set and no inventory in progress.
        if (ngeApi != null && !ngeApi.getInventoryOperation().isInventoryOperation()) {
            try {
                ngeApi.NGE_getParam((short) 8448, sensor);
                // Read failures on this path are logged and Output becomes RFID_API_PARAM_ERROR;
                // PATemperature keeps its previous value.
                PATemperature.PATemperature = sensor.Measurement;
            } catch (OperationFailureException e) {
                LOGGER.log(Level.WARNING, "RFID_GetTemperatureStatus: Faild to get temperature statuscustom: " + e.toString());
                Output = RFIDResults.RFID_API_PARAM_ERROR;
            } catch (InvalidUsageException e) {
                LOGGER.log(Level.WARNING, "RFID_GetTemperatureStatus: Faild to get temperature statuscustom: " + e.toString());
                Output = RFIDResults.RFID_API_PARAM_ERROR;
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "RFID_GetTemperatureStatus: Faild to get temperature statuscustom: " + e.toString());
                Output = RFIDResults.RFID_API_PARAM_ERROR;
            }
        } else {
            try {
                // If any of these three conditions fails, nothing is read and RFID_API_SUCCESS is
                // returned with PATemperature unchanged.
                if (rfidGlobalData.getTriggerInfo().StartTrigger.getTriggerType() == START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE) {
                    if (rfidGlobalData.getTriggerInfo().StopTrigger.getTriggerType() == STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE) {
                        if (!IsStartStopRequested) {
                            // isTemperatureCall is raised around the call and cleared after the
                            // try block, so it is reset whether the read succeeds or throws.
                            ngeApi.isTemperatureCall = true;
                            ngeApi.NGE_GetTemperature(sensor);
                            PATemperature.PATemperature = sensor.Measurement;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception on this path becomes RFID_API_PARAM_ERROR.
                Output = RFIDResults.RFID_API_PARAM_ERROR;
            }
            if (ngeApi != null) {
                ngeApi.isTemperatureCall = false;
            }
        }
        return Output;
    }

    /**
     * Returns the version text held in rfidGlobalData; nothing is queried from the reader here.
     */
    public String RFID_GetVersionInfo() {
        return rfidGlobalData.getVersionInfo();
    }

    /**
     * Enables brand-ID checking and configures its select filters for validAntennaID, then runs an
     * inventory only if that succeeded. The returned status is the filter result, the inventory
     * result, or RFID_API_PARAM_ERROR if the inventory call throws.
     */
    public RFIDResults RFID_PerformNXPBrandCheck(PostFilter postFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo, short validAntennaID) {
        RFIDResults rfidStatus = RFIDResults.RFID_API_SUCCESS;
        // The flag is set before the filters are configured and is not cleared here, even when
        // configuration fails.
        rfidGlobalData.IsBrandIDCheckEnable = true;
        rfidStatus = ConfigBrandIDSelectFilters(validAntennaID);
        if (RFIDResults.RFID_API_SUCCESS == rfidStatus) {
            try {
                // Firmware versions containing this text use a plain inventory with the caller's
                // trigger; all others use smart inventory.
                if (rfidGlobalData.readerCapabilities.getFirwareVersion().contains("AAGE")) {
                    rfidStatus = PerformInventory(postFilter, triggerInfo, antennaInfo);
                } else {
                    // Without a trigger, smart inventory gets a smart-periodic start with a period
                    // of 500 and a stop after 150 milliseconds.
                    if (triggerInfo == null) {
                        triggerInfo = new TriggerInfo();
                        triggerInfo.StartTrigger = new StartTrigger();
                        triggerInfo.StopTrigger = new StopTrigger();
                        triggerInfo.StartTrigger.setTriggerType(START_TRIGGER_TYPE.START_TRIGGER_TYPE_SMART_PERIODIC_INVENTORY);
                        triggerInfo.StartTrigger.Periodic.setPeriod(500);
                        triggerInfo.StopTrigger.setTriggerType(STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_DURATION);
                        triggerInfo.StopTrigger.setDurationMilliSeconds(150);
                    }
                    rfidStatus = PerformSmartInventory(postFilter, triggerInfo, antennaInfo);
                }
            } catch (Exception e) {
                // An exception is printed and reported as RFID_API_PARAM_ERROR.
                e.printStackTrace();
                rfidStatus = RFIDResults.RFID_API_PARAM_ERROR;
            }
        }
        return rfidStatus;
    }

    /**
     * Read only by the temperature path, where a true value suppresses the in-inventory read.
     */
    private boolean IsStartStopRequested;
    /**
     * Starts null and must be assigned before RFID_PerformSequence, which dereferences it
     * directly.
     */
    private NGEApi ngeApi = null;
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
    /**
     * Shared holder of the operation sequence, trigger info, reader capabilities, version text and
     * brand-check flag used by all methods here.
     */
    public RfidGlobalData rfidGlobalData;

}
