/*
 * Turns high-level tag access requests (block erase, block permalock, block write, kill, lock),
 * inventory settings and post filters into NGE parameter structures, and sends each one to the
 * reader through ngeApi.NGE_setParam. The access configurers share the inventory operation's
 * ExpectedAccessPackets counter. Each one resets it to zero and then adds packets for the second
 * slot and for the data size, so only the most recent call's count is kept. A true flag selects
 * slot 2 instead of slot 1, giving parameter ID 0x0302 instead of 0x0301. ConfigurePostFilter
 * writes access criteria, can chain a read through ConfigureReadAccessParams, and stores RSSI
 * thresholds in rfidGlobalData, so ngeApi and rfidGlobalData must be assigned before any method
 * here runs.
 */
package com.zebra.rfid.api3;

import com.zebra.rfid.api3.accessOp.AccessOperations;
import com.zebra.rfid.api3.common.AccessCriteria;
import com.zebra.rfid.api3.common.CriteriaFilter;
import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.logging.Level;

/**
 * Receives reader events as an EventListener; the private Configure methods below each build one
 * parameter structure and hand it to ngeApi.
 */
public class NGEAdapter implements EventListener {
    public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
    /**
     * Becomes true only when ConfigurePostFilter gets a filter whose RSSI range filter is in use
     * and present; it is reset to false when that filter is absent.
     */
    private boolean IsRSSIFilterApplied = false;
    /**
     * Must be assigned before any Configure method runs, because their first statements call
     * ngeApi.getInventoryOperation() outside any try block.
     */
    private NGEApi ngeApi = null;
    /**
     * ConfigurePostFilter replaces or clears reportFilterRssi here, so later report handling sees
     * the RSSI limits from the last post filter call.
     */
    public RfidGlobalData rfidGlobalData;

    // Manage access operations

    private RFIDResults ConfigureBlockEraseAccessParams(TagAccess.BlockEraseAccessParams _bkEraseParam, boolean flag, int _accessCriteria, short _stopCount) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        int message_ID = 1;
        // Reset first so the count describes only this operation: one packet for the second slot
        // plus one packet per two erased words.
        ngeApi.getInventoryOperation().ExpectedAccessPackets = 0;

        if (flag) {
            // an expected access response moves the operation to the second slot
            message_ID = 2;
            ngeApi.getInventoryOperation().ExpectedAccessPackets++;
        }
        AccessOperations accessOperations = new AccessOperations();
        accessOperations.Enabled = 0x01;
        accessOperations.AccessOpType = 7;
        accessOperations.blockEraseStruct.membank = (byte) _bkEraseParam.getMemoryBank().getValue();
        // The byte count becomes a word count, and the cast keeps only the low byte: 6 bytes gives
        // wordCount 3.
        accessOperations.blockEraseStruct.wordCount = (byte) (_bkEraseParam.getByteCount() / 2);

        // Rounds the packet count up for an odd word count: 3 words gives 3/2+1 = 2 packets, 4
        // words gives 2. With flag set, the total is 3 in either case.
        if ((accessOperations.blockEraseStruct.wordCount % 2) != 0) {
            ngeApi.getInventoryOperation().ExpectedAccessPackets = ngeApi.getInventoryOperation().ExpectedAccessPackets + (byte) (accessOperations.blockEraseStruct.wordCount / 2 + 1);
        } else {
            ngeApi.getInventoryOperation().ExpectedAccessPackets = ngeApi.getInventoryOperation().ExpectedAccessPackets + (byte) (accessOperations.blockEraseStruct.wordCount / 2);
        }

        // The offset is passed unchanged as the word pointer, truncated to a short.
        accessOperations.blockEraseStruct.wordPointer = (short) _bkEraseParam.getOffset();
        accessOperations.AccessCriteriaIdx = (byte) _accessCriteria;
        accessOperations.AccessStopCount = _stopCount;
        // Slot 1 or 2 is added to 0x0300, giving parameter ID 0x0301 or 0x0302.
        message_ID = message_ID + (0x0300);
        try {
            ngeApi.NGE_setParam((short) message_ID, accessOperations);
        } catch (OperationFailureException ofe) {
            // reader rejection is not reported as an error
        } catch (Exception e) {
            // Only non-reader failures such as bad arguments or casts turn into a parameter error;
            // the structure may then have been left unsent.
            results = RFIDResults.RFID_API_PARAM_ERROR;
        }
        return results;

    }

    /**
     * Sends a block permalock for the given bank, block pointer and range. The packet count is 1
     * (2 with flag), and its last increment happens only after the send succeeds.
     */
    private RFIDResults ConfigureBlockPermaLockAccessParams(TagAccess.BlockPermalockAccessParams _bkPermaLockParam, boolean flag,  int _accessCriteria, short _stopCount) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        int message_ID = 1;

        ngeApi.getInventoryOperation().ExpectedAccessPackets = 0;

        if (flag) {
            message_ID = 2;
            ngeApi.getInventoryOperation().ExpectedAccessPackets++;
        }

        AccessOperations accessOperations = new AccessOperations();
        accessOperations.Enabled = 0x01;
        accessOperations.AccessOpType = 8;
        accessOperations.blockPermaLockStruct.membank = (byte) _bkPermaLockParam.getMemoryBank().getValue();
        accessOperations.blockPermaLockStruct.blockPointer =  (short)_bkPermaLockParam.getByteOffset();
        // The byte count from the parameters is used directly as the block range, truncated to a
        // byte.
        accessOperations.blockPermaLockStruct.blockRange = (byte)_bkPermaLockParam.getByteCount();

        if (_bkPermaLockParam.getReadLock()) {
            accessOperations.blockPermaLockStruct.readLock = 0x01;
        } else {
            accessOperations.blockPermaLockStruct.readLock = 0x00;
        }

        accessOperations.accessStruct.password = (int)_bkPermaLockParam.getAccessPassword();
        // The mask is packed two bytes per short: a 4-byte mask gives two entries, with byte order
        // chosen by isLittleEndian().
        int length = _bkPermaLockParam.getMaskLength() / 2;
        short[] data = new short[length];
        int n = 0;

        try
        {
            // Every step of this loop writes into data. Any exception here, including an index
            // past the end of data, skips the send and reports a parameter error.
            for (short s = 0; s < _bkPermaLockParam.getMaskLength(); s += 2)
            {
                data[n] = GetUshortFromTwoByteArray(_bkPermaLockParam.getMask(),s,isLittleEndian());
                n++;
            }

            ArrayList<Short> ll = new ArrayList<>();
            for(short s : data)
                ll.add(s);

            accessOperations.blockPermaLockStruct.mask = ll;

            accessOperations.AccessCriteriaIdx = (byte) _accessCriteria;
            accessOperations.AccessStopCount = _stopCount;
            message_ID = message_ID + (0x0300);
            ngeApi.NGE_setParam((short) message_ID, accessOperations);
            // Counted only when NGE_setParam returns normally, so a rejected operation leaves the
            // count at 0 or 1.
            ngeApi.getInventoryOperation().ExpectedAccessPackets++;
        } catch (Exception ex) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
        }

        return results;
    }

    /**
     * Sets the access block size to 2 through parameter 4347. Every failure is logged as a warning
     * and reported as a parameter error instead of being thrown.
     */
    private RFIDResults ConfigureBlockSize()
    {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;

        AccessBlockSize ble = new AccessBlockSize();
        ble.BlockSize = 2;

        try {
            ngeApi.NGE_setParam((short) 4347, ble);
        } catch (InvalidUsageException e) {
            LOGGER.log(Level.WARNING, "ConfigureBlockSize failed: " + e.toString());
            return RFIDResults.RFID_API_PARAM_ERROR;
        } catch (OperationFailureException e) {
            LOGGER.log(Level.WARNING, "ConfigureBlockSize failed: " + e.toString());
            return RFIDResults.RFID_API_PARAM_ERROR;
        } catch (Exception e){
            LOGGER.log(Level.WARNING, "ConfigureBlockSize failed: " + e.toString());
            return RFIDResults.RFID_API_PARAM_ERROR;
        }
        return results;
    }

    /**
     * Sends a block write. The word data comes from the write buffer, and the expected packets are
     * half the word count rounded up, plus one for slot 2.
     */
    private RFIDResults ConfigureBlockWriteAccessParams(TagAccess.WriteAccessParams _writeParam, boolean flag,  int _accessCriteria, short _stopCount) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        int message_ID = 1;

        ngeApi.getInventoryOperation().ExpectedAccessPackets = 0;

        if (flag) {
            message_ID = 2;
            ngeApi.getInventoryOperation().ExpectedAccessPackets++;
        }

        AccessOperations accessOperations = new AccessOperations();
        accessOperations.Enabled = 0x01;
        accessOperations.AccessOpType = 6;
        accessOperations.blockWriteStruct.membank = (byte) _writeParam.getMemoryBank().getValue();
        accessOperations.accessStruct.password = (int)_writeParam.getAccessPassword();

        // The array is sized by getWriteDataLength, while the loop fills one entry per two bytes
        // of getWriteData(). Both must agree for every entry to be set: for example, a length of 2
        // with 4 data bytes.
        int length = _writeParam.getWriteDataLength();
        short[] data = new short[length];
        int n = 0;

        try {
            //get writedata byte array and convert to  an ushort array
            for (short s = 0; s < _writeParam.getWriteData().length; s += 2)
            {
                data[n] = GetUshortFromTwoByteArray(_writeParam.getWriteData(),s,isLittleEndian());
                n++;
            }

            // The same length also becomes the word count. With flag false, 5 gives 5/2+1 = 3
            // expected packets.
            accessOperations.blockWriteStruct.wordCount = (byte) _writeParam.getWriteDataLength();

            if ((accessOperations.blockWriteStruct.wordCount % 2) != 0) {
                ngeApi.getInventoryOperation().ExpectedAccessPackets = ngeApi.getInventoryOperation().ExpectedAccessPackets + (byte) (accessOperations.blockWriteStruct.wordCount / 2 + 1);
            } else {
                ngeApi.getInventoryOperation().ExpectedAccessPackets = ngeApi.getInventoryOperation().ExpectedAccessPackets + (byte) (accessOperations.blockWriteStruct.wordCount / 2);
            }

            accessOperations.blockWriteStruct.wordPointer = (short)_writeParam.getOffset();
            ArrayList<Short> ll = new ArrayList<>();

            for(short s : data)
                ll.add(s);

            // The list holds every entry of data, including any left at zero when the buffer is
            // shorter than the declared length.
            accessOperations.blockWriteStruct.data = ll;
            accessOperations.AccessCriteriaIdx = (byte) _accessCriteria;
            accessOperations.AccessStopCount = _stopCount;
            message_ID = message_ID + (0x0300);
            ngeApi.NGE_setParam((short) message_ID, accessOperations);

        } catch (OperationFailureException ofe) {
            // reader rejection is not reported as an error
        } catch (Exception ex) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
        }

        return results;
    }

    /**
     * Enables an inventory with protocol 1, select flag 1, session 0, the given target and initial
     * Q 6. It writes this to BIN_PARAM_INV_PARAM_MIN plus param_index and always returns
     * param_index unchanged, even when the send fails.
     */
    private short ConfigureInventoryParams(short param_index, byte _target)
    {
        INVENTORY_OP_s  InventoryOperation;

        RFIDResults results = RFIDResults.RFID_API_SUCCESS;

        try {
            InventoryOperation = new INVENTORY_OP_s();
            InventoryOperation.enable = 0x01;
            InventoryOperation.protocol = 1;
            InventoryOperation.cg_info.sel = 0x01;
            InventoryOperation.cg_info.session = 0x00;
            InventoryOperation.cg_info.target = _target;
            InventoryOperation.cg_info.initQ = 0x06;

            ngeApi.NGE_setParam((short) (Params.BIN_PARAM_INV_PARAM_MIN + param_index), InventoryOperation);
        }
        catch(Exception e)
        {
            // failures are ignored
        }
        return param_index;
    }

    // Manage kill tag
    private long ConfigureKillAccessParams(TagAccess.KillAccessParams param, boolean flag, int _accessCriteria, short _stopCount) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        int message_ID = 1;

        ngeApi.getInventoryOperation().ExpectedAccessPackets = 0;
        BitSet bitSet = new BitSet(64);

        if (flag) {
            message_ID = 2;
            // Bit 0 is set as soon as flag is true, whether or not the send later succeeds.
            bitSet.set(0, true);
            ngeApi.getInventoryOperation().ExpectedAccessPackets++;
        }

        AccessOperations accessOperations = new AccessOperations();
        accessOperations.Enabled = 0x01;
        accessOperations.AccessOpType = 3;
        accessOperations.killStruct.password = param.getKillPassword();
        accessOperations.killStruct.recom = 0;
        accessOperations.AccessCriteriaIdx = (byte) _accessCriteria;
        accessOperations.AccessStopCount = _stopCount;

        short paramId = (short) (message_ID + 0x0300);
        try {
            ngeApi.NGE_setParam(paramId, accessOperations);
            ngeApi.getInventoryOperation().ExpectedAccessPackets++;
            // mark the slot used by this operation
            bitSet.set(message_ID - 1, true);

        } catch (OperationFailureException ofe) {
            // reader rejection is ignored
        } catch (InvalidUsageException e)
        {}
        catch (Exception e) {
            // Only general exceptions are logged; reader rejections and invalid usage return the
            // mask silently.
            LOGGER.log(Level.WARNING, "Failed to set ConfigureKillAccessParams. " + e.toString());
        }
        return BitMaskArrayToULong(bitSet);
    }


    /**
     * Sends a lock operation. The five lock privileges are folded into one mask-action word, and
     * the expected packets are 1, or 2 with flag, counted only after a successful send.
     */
    private RFIDResults ConfigureLockAccessParams(TagAccess.LockAccessParams param, boolean flag, int _accessCriteria, short _stopCount) {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        int message_ID = 1;

        ngeApi.getInventoryOperation().ExpectedAccessPackets = 0;

        if (flag) {
            message_ID = 2;
            ngeApi.getInventoryOperation().ExpectedAccessPackets++;
        }

        AccessOperations accessOperations = new AccessOperations();
        accessOperations.Enabled = 0x01;
        accessOperations.AccessOpType = 4;
        accessOperations.AccessCriteriaIdx = (byte) _accessCriteria;
        accessOperations.AccessStopCount = _stopCount;
        accessOperations.accessStruct.password = (int)param.getAccessPassword();
        int maskAction = 0;
        try {
            // Each GetMaskAction call receives the running maskAction, the privilege index 0 to 4
            // and that privilege. A privilege array shorter than five throws here and produces a
            // parameter error.
            for (int index = 0; index < 5; index++) {
                maskAction =
                        GetMaskAction(maskAction, index, param.getLockPrivilege()[index]);
            }

            accessOperations.lockStruct.maskAction = maskAction;

            message_ID = message_ID + (0x0300);
            ngeApi.NGE_setParam((short) message_ID, accessOperations);
            ngeApi.getInventoryOperation().ExpectedAccessPackets++;
        } catch (OperationFailureException ofe) {
            // reader rejection is not reported as an error
        } catch (InvalidUsageException e)
        {

        }catch (Exception e) {
            results = RFIDResults.RFID_API_PARAM_ERROR;
        }

        return results;
    }

    /**
     * Writes access criteria to parameter 897 and returns a dynamic-lock slot mask. The mask is 0
     * unless a tag pattern caused a read to be set up. Any exception is swallowed and returns the
     * mask as it stood at that point.
     */
    private long ConfigurePostFilter(PostFilter pf)
    {
        RFIDResults results = RFIDResults.RFID_API_SUCCESS;
        long lDynamicLock = ((long) 0);

        // Defaults cover the full signed-byte RSSI range. The report filter is only enabled when a
        // limit moves inside it.
        short lrLim = -128; // minimum RSSI
        short urLim = 127;  // maximum RSSI
        boolean rssiLimitSet = false;

        try {
            AccessCriteria ac = new AccessCriteria();
            ac.Enabled = 0x01;

            byte[] param = new byte[2];
            param[0] = 0x00;
            param[1] = 0x00;

            // A null filter writes a fixed criterion, an EPC one-word zero mask and zero pattern
            // on Filter1, and returns 0. It does not touch IsRSSIFilterApplied or
            // reportFilterRssi.
            if (pf == null) {
                ac.Filter1 = new CriteriaFilter();
                ac.Filter1.Membank = (byte)MEMORY_BANK.MEMORY_BANK_EPC.getValue();
                ac.Filter1.WordCount = 1;
                ac.Filter1.WordPointer = 0;
                ac.Filter1.Match_NonMatch = 0x01;
                byte[] tagmask = new byte[2];
                tagmask[0] = 0x00;
                tagmask[1] = 0x00;

                ArrayList<Short> ll = new ArrayList<>();
                ll.add(GetUshortFromTwoByteArray(tagmask,0,isLittleEndian()));

                ac.Filter1.Mask = ll;

                byte[] tagpattern = new byte[2];
                tagpattern[0] = 0x00;
                tagpattern[1] = 0x00;

                ArrayList<Short> ll2 = new ArrayList<>();
                ll2.add(GetUshortFromTwoByteArray(tagpattern,0,isLittleEndian()));
                ac.Filter1.BitPattern = ll2;
                ac.Filter2 = new CriteriaFilter();

                ac.Filter2.Membank = (byte)MEMORY_BANK.MEMORY_BANK_RESERVED.getValue();

                ArrayList<Short> ll3 = new ArrayList<>();
                ll3.add((short) 0);
                ac.Filter2.Mask = ll3;

                ArrayList<Short> ll4 = new ArrayList<>();
                ll4.add((short) 0);

                ac.Filter2.BitPattern = ll4;
                ac.Filter2.WordCount = 0;
                ac.Filter2.WordPointer = 0;
                ac.Filter2.Match_NonMatch = 0x00;

                ngeApi.NGE_setParam((short) 897, ac);
                return lDynamicLock;
            }

            if(pf.TagPatternA != null)
            {
                ac.Filter1 = new CriteriaFilter();
                ac.Filter1.Membank = (byte) pf.TagPatternA.getMemoryBank().getValue();

                if( pf.TagPatternA.getTagPattern() != null && pf.TagPatternA.getTagPattern().length > 0) {
                    // A pattern's byte length becomes the word count, so a 12-byte pattern gives 6
                    // words. A missing or empty pattern falls back to one word.
                    ac.Filter1.WordCount = (byte) (pf.TagPatternA.getTagPattern().length / 2);
                }else {
                    ac.Filter1.WordCount = (byte) 1;
                }

                // The bit offset is converted to a word offset: bit 32 becomes byte 4, which is
                // word 2. Bits below a word boundary are dropped.
                ac.Filter1.WordPointer = (short) ((pf.TagPatternA.getBitOffset() / 8) / 2);

                // Filter1 must match for A, A_AND_B and A_AND_NOTB. For every other pattern it
                // must not match.
                if ((pf.getPostFilterMatchPattern() == FILTER_MATCH_PATTERN.A)
                        || (pf.getPostFilterMatchPattern() == FILTER_MATCH_PATTERN.A_AND_B)
                        || (pf.getPostFilterMatchPattern() == FILTER_MATCH_PATTERN.A_AND_NOTB)) {
                    ac.Filter1.Match_NonMatch = 0x01;
                } else {
                    ac.Filter1.Match_NonMatch = 0x00;
                }

                ArrayList<Short> ll = new ArrayList<>();
                ArrayList<Short> ll2 = new ArrayList<>();

                // The mask is packed two bytes per entry. A missing or empty mask becomes a single
                // zero word taken from param.
                if( pf.TagPatternA.getTagMask()!= null && pf.TagPatternA.getTagMask().length > 0) {
                    for (int iNumCount = 0; iNumCount < pf.TagPatternA.getTagMask().length; iNumCount += 2) {
                        ll.add(GetUshortFromTwoByteArray(pf.TagPatternA.getTagMask(),iNumCount,isLittleEndian()));
                    }
                }else{
                    ll.add(GetUshortFromTwoByteArray(param,0,isLittleEndian()));
                }

                ac.Filter1.Mask = ll;

                if( pf.TagPatternA.getTagPattern()!= null && pf.TagPatternA.getTagPattern().length > 0) {
                    for (int iNumCount = 0; iNumCount < pf.TagPatternA.getTagPattern().length; iNumCount += 2) {
                        ll2.add(GetUshortFromTwoByteArray(pf.TagPatternA.getTagPattern(),iNumCount,isLittleEndian()));
                    }
                }else{
                    ll2.add(GetUshortFromTwoByteArray(param,0,isLittleEndian()));
                }
                ac.Filter1.BitPattern = ll2;
            }

            if(pf.TagPatternB != null)
            {
                ac.Filter2 = new CriteriaFilter();
                // With match pattern A, Filter2 is created but keeps its default fields, so
                // pattern B has no effect.
                if (pf.getPostFilterMatchPattern() != FILTER_MATCH_PATTERN.A)
                {
                    ac.Filter2.Membank = (byte) pf.TagPatternB.getMemoryBank().getValue();

                    if( pf.TagPatternB.getTagPattern() != null && pf.TagPatternB.getTagPattern().length > 0) {
                        ac.Filter2.WordCount = (byte) (pf.TagPatternB.getTagPattern().length / 2);
                    }else {
                        ac.Filter2.WordCount = (byte) 1;
                    }

                    ac.Filter2.WordPointer = (short) ((pf.TagPatternB.getBitOffset() / 8) / 2);

                    // Filter2 must match for A_AND_B and NOTA_AND_B. For other patterns, including
                    // A_AND_NOTB, it must not match.
                    if ((pf.getPostFilterMatchPattern() == FILTER_MATCH_PATTERN.A_AND_B)
                            || (pf.getPostFilterMatchPattern() == FILTER_MATCH_PATTERN.NOTA_AND_B)) {
                        ac.Filter2.Match_NonMatch = 0x01;
                    } else {
                        ac.Filter2.Match_NonMatch = 0x00;
                    }

                    ArrayList<Short> ll = new ArrayList<>();
                    ArrayList<Short> ll2 = new ArrayList<>();

                    // Packed the same way as Filter1's mask, with a zero-word fallback when the
                    // mask is missing or empty.
                    if( pf.TagPatternB.getTagMask()!= null && pf.TagPatternB.getTagMask().length > 0) {
                        for (int iNumCount = 0; iNumCount < pf.TagPatternB.getTagMask().length; iNumCount += 2) {
                            ll.add(GetUshortFromTwoByteArray(pf.TagPatternB.getTagMask(),iNumCount,isLittleEndian()));
                        }
                    }else{
                        ll.add(GetUshortFromTwoByteArray(param,0,isLittleEndian()));
                    }

                    ac.Filter2.Mask = ll;

                    if( pf.TagPatternB.getTagPattern()!= null && pf.TagPatternB.getTagPattern().length > 0) {
                        for (int iNumCount = 0; iNumCount < pf.TagPatternB.getTagPattern().length; iNumCount += 2) {
                            ll2.add(GetUshortFromTwoByteArray(pf.TagPatternB.getTagPattern(),iNumCount,isLittleEndian()));
                        }
                    }else{
                        ll2.add(GetUshortFromTwoByteArray(param,0,isLittleEndian()));
                    }

                    ac.Filter2.BitPattern = ll2;
                }
            }

            // When the filter is non-null but has neither pattern, nothing is sent and the
            // returned mask stays 0.
            if ((pf.TagPatternA != null) || (pf.TagPatternB != null)) {
                this.ngeApi.NGE_setParam((short) 897, ac);

                // a read of the EPC bank on slot 0 serves as the dynamic lock
                TagAccess tagAccess = new TagAccess();
                TagAccess.ReadAccessParams readAccessParams = tagAccess.new ReadAccessParams();
                readAccessParams.setAccessPassword(0L);
                readAccessParams.setByteOffset(2);
                readAccessParams.setMemoryBank(MEMORY_BANK.MEMORY_BANK_EPC);
                readAccessParams.setByteCount(2);
                BitSet bitEnableIfAny = new BitSet(64);

                // Configures a 2-byte EPC read at byte offset 2 on slot 1, with criteria index 1
                // and stop count 0. It goes through ConfigureReadAccessParams, which may change
                // ExpectedAccessPackets.
                this.ConfigureReadAccessParams(readAccessParams, false,1, (short)0);
                bitEnableIfAny.set(0, true);

                // Bit 0 marks the read's slot in the returned mask. It is set even if the read
                // configuration reported an error.
                lDynamicLock = this.BitMaskArrayToULong(bitEnableIfAny);
            }

            // When RSSI filtering is unused, the stored filter is cleared so that a previous
            // call's limits stop applying.
            if (!pf.isRSSIRangeFilterUsed() || (pf.RssiRangeFilter == null)) {
                this.IsRSSIFilterApplied = false;
                this.rfidGlobalData.reportFilterRssi = null;
                return lDynamicLock;
            }

            IsRSSIFilterApplied = true;
            this.rfidGlobalData.reportFilterRssi = new ReportFilterRssi();

            if ((pf.RssiRangeFilter.getMatchRange() == MATCH_RANGE.GREATER_THAN_LOWER_LIMIT)
                    || (pf.RssiRangeFilter.getMatchRange() == MATCH_RANGE.WITHIN_RANGE)) {
                // A lower limit equal to -128 leaves the range unchanged: -70 is taken and sets
                // rssiLimitSet, while -128 is ignored.
                if (-128 < (pf.RssiRangeFilter.getPeakRSSILowerLimit())) {
                    lrLim = (short) (pf.RssiRangeFilter.getPeakRSSILowerLimit());
                    rssiLimitSet = true;
                }
            }

            if ((pf.RssiRangeFilter.getMatchRange() == MATCH_RANGE.LOWER_THAN_UPPER_LIMIT)
                    || (pf.RssiRangeFilter.getMatchRange() == MATCH_RANGE.WITHIN_RANGE)) {
                // Likewise, an upper limit of 127 is ignored, and 100 is taken.
                if (127 > (pf.RssiRangeFilter.getPeakRSSIUpperLimit())) {
                    urLim = (short) (pf.RssiRangeFilter.getPeakRSSIUpperLimit());
                    rssiLimitSet = true;
                }
            }

            // enable the report filter only when a limit narrows the full RSSI range
            if (rssiLimitSet) {
                this.rfidGlobalData.reportFilterRssi.Enable = 0x01;
                // ThresholdA holds the upper limit and thresholdB the lower one. The mask and cast
                // keep a negative value such as -70 as the same signed byte.
                this.rfidGlobalData.reportFilterRssi.RSSI_thresholdA = (byte) (urLim & 0xFF);
                this.rfidGlobalData.reportFilterRssi.RSSI_thresholdB = (byte) (lrLim & 0xFF);
            } else {
                this.rfidGlobalData.reportFilterRssi.Enable = 0x00;
                // With no narrowing limit, the disabled filter still records the full -128 to 127
                // range.
                this.rfidGlobalData.reportFilterRssi.RSSI_thresholdA = 127;
                this.rfidGlobalData.reportFilterRssi.RSSI_thresholdB = -128;
            }
        }catch (Exception ex)
        {

        }
        return lDynamicLock;
    }
}
