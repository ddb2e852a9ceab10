/*
 * Runs kill and block-write tag access operations through a QRS service. When a single tag is
 * addressed by ID (no AccessFilter and a non-empty memoryBankData), each method does the same
 * steps in order: it checks the ID is even-length hex, builds an access filter through qcHelper,
 * fetches the config, may apply a prefilter, pushes start/stop triggers, starts the access, waits
 * for the stop event, drains singleAccesstagdataQ and matches reports against the ID, then
 * restores triggers and prefilter. Each asynchronous step is confirmed by a result looked up by
 * callback name, and a missing entry counts as a command timeout. The static queue and sync flags
 * are shared by every instance.
 */
package com.zebra.rfid.api3;
import android.graphics.Color;

import com.qti.qrs.IQRSService;
import com.qti.qrs.QRSAccessOpResult;
import com.qti.qrs.QRSAccessParam;
import com.qti.qrs.QRSAccessSequence;
import com.qti.qrs.QRSMemoryBank;
import com.qti.qrs.QRSOpcode;
import com.qti.qrs.QRSOtherParam;
import com.qti.qrs.QRSPreFilterParam;
import com.qti.qrs.QRSReport;
import com.qti.qrs.QRSSingulationControl;
import com.qti.qrs.QRSStartStopTriggers;
import com.qti.qrs.QRSStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

public class ProtocolQC extends ProtocolAbstract implements Runnable
{
	public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("ProtocolQC");
	/**
	 * Receives "onAccessOperationCompleted" from the kill path just before the stop action;
	 * nothing in these methods reads it.
	 */
	private BlockingQueue<String> commandTypeQ = new LinkedBlockingQueue<>();
	/**
	 * Holds results keyed by callback name; each step removes its key after reading, so the next
	 * command reporting under that name starts without an entry.
	 */
	ConcurrentHashMap<String, RFIDResults> commandStatusMap  = new ConcurrentHashMap<>();
	/**
	 * Passed to setAccessPrefilter both when applying and when restoring, so the same list carries
	 * the prefilter state between the two calls.
	 */
	List<QRSPreFilterParam> qrsPreFilterParamList = new ArrayList<>();
	/**
	 * Bounded to 10 reports and static, so all instances share it; these methods only clear it and
	 * drain it after the stop event.
	 */
	protected static BlockingQueue<QRSReport> singleAccesstagdataQ = new ArrayBlockingQueue<>(10);
	/**
	 * Static flags mark an access in progress. Kill and block write each set their own flag during
	 * single-tag setup and clear it before returning.
	 */
	protected static boolean syncWriteWait = false;
	protected static boolean syncKillWait = false;
	protected static boolean syncBlockWriteWait = false;
	/**
	 * Static, overwritten by block write before each access and handed to convertTagDataToAPIType
	 * so reports are decoded against the bank written.
	 */
	protected static QRSMemoryBank accessMemoryBank = new QRSMemoryBank(1);
	QRSSingulationControl qrsSingulationCtrl;
	QRSStartStopTriggers qrsStartStopTrgs;
	/**
	 * Passed to restoreTriggers; block write resets it to false once its setup has run.
	 */
	private boolean internalAccessOperation = false;
	/**
	 * Timeout given to sendStartStopTriggerCommand during single-tag setup.
	 */
	private int accessTimeout = 5000;

	private IQRSService mQRSService = null;

	QCHelper qcHelper;

	/**
	 * Returns the incoming result unchanged when it is not success or m_KillAccessParams is null.
	 * Otherwise it returns the last step's outcome, forced to RFID_ACCESS_TAG_KILL_FAILED for a
	 * zero password or an unmatched single-tag kill.
	 */
	private RFIDResults C1G2AccessKill(int antennaID, String memoryBankData, AccessOperationParams accessOperationParams,
										AccessFilter accessFilter, AntennaInfo antennaInfo, TriggerInfo triggerInfo,
										TagData tagData, TAG_DATA tagDataStorage, int timeout,
										boolean enableOperationEndSummary, RFIDResults result,
										boolean isEnablePreFilter, boolean isAccessFilter,
										QRSAccessParam qrsAccessParam) {
		List<QRSAccessSequence> qrsAccessSequenceList = null;
		// Defaults to a multi-tag access. It is replaced by the caller's parameter when an
		// AccessFilter is given, and by sendAccessFilter's result on the single-tag path.
		QRSAccessParam qrsAccessParam1 = new QRSAccessParam();
		qrsAccessParam1.setIs_multi_tag(true);
		if (accessFilter != null) {
			qrsAccessParam1 = qrsAccessParam;
		}
		QRSOtherParam qrsOtherParam = null;

		if (accessFilter == null && !memoryBankData.isEmpty()) {
			// Rejects the ID before any reader command is sent, e.g. "ABC" fails on its odd length
			// and "ZZ" fails the hex check.
			if (!(memoryBankData.length() % 2 == 0) || !qcHelper.isHexString(memoryBankData)) {
				LOGGER.log(Level.WARNING, "C1G2AccessKill invalid tagID (must be even-length hex): " + memoryBankData);
				RFIDResults errorResult = RFIDResults.RFID_ACCESS_TAG_KILL_FAILED;
				logError(errorResult, "Invalid tagID format for kill");
				return errorResult;
			}
			 //   Access filter
			qrsAccessParam1 = qcHelper.sendAccessFilter(memoryBankData, false);
			if (result == RFIDResults.RFID_API_SUCCESS) {
				// A status of 0 only means the request was accepted. The real outcome comes from
				// the "onFetchConfig" callback result read next.
				QRSStatus fetchConfigStatus = this.fetchConfig(mQRSService, true, true, true, true, true);
				if (fetchConfigStatus.getStatus() == 0) {
					LOGGER.log(Level.INFO, " fetchConfig success");
					// computeIfAbsent returns the recorded result, or stores and returns
					// RFID_API_COMMAND_TIMEOUT when the callback has not reported.
					result = getQcApiResult().computeIfAbsent("onFetchConfig", k -> {return RFIDResults.RFID_API_COMMAND_TIMEOUT;});
					commandStatusMap.remove("onFetchConfig");
				} else {
					LOGGER.log(Level.WARNING, " fetchConfig failed: " + fetchConfigStatus.getStatus());
					result = RFIDResults.RFID_COMM_SEND_ERROR;
					logError(result, "fetchConfig failed: " + fetchConfigStatus.getStatus());
				}
				if (result == RFIDResults.RFID_API_SUCCESS && isEnablePreFilter) {
					result = qcHelper.setAccessPrefilter(memoryBankData, true, false, qrsPreFilterParamList, qrsSingulationCtrl);
					if (result == RFIDResults.RFID_API_SUCCESS) {
						result = getQcApiResult().computeIfAbsent("onConfigApplied", k -> {return RFIDResults.RFID_API_COMMAND_TIMEOUT;});
						commandStatusMap.remove("onConfigApplied");
						LOGGER.log(Level.INFO, "setAccessPrefilter: " + result);
					} else {
						LOGGER.log(Level.WARNING, "setAccessPrefilter failed");
						logError(result, "setAccessPrefilter failed");
					}
				}
				if (result == RFIDResults.RFID_API_SUCCESS) {
					result = qcHelper.sendStartStopTriggerCommand(false, accessTimeout, qrsStartStopTrgs);
					if (result == RFIDResults.RFID_API_SUCCESS) {
						result = getQcApiResult().computeIfAbsent("onConfigApplied", k -> {return RFIDResults.RFID_API_COMMAND_TIMEOUT;});
						commandStatusMap.remove("onConfigApplied");
						LOGGER.log(Level.INFO, "sendStartStopTriggerCommand: " + result);
					} else {
						LOGGER.log(Level.WARNING, "sendStartStopTriggerCommand failed");
						logError(result, "sendStartStopTriggerCommand failed");
					}
					// Set only when the trigger step succeeds. The check near the end then
					// demands a matched tag response before success can stand.
					syncKillWait = result == RFIDResults.RFID_API_SUCCESS;
				}
			}
		}
		if (result == RFIDResults.RFID_API_SUCCESS) {
            if (accessOperationParams.m_KillAccessParams != null) {
				qrsAccessSequenceList = new ArrayList<>();
                QRSAccessSequence qrsAccessSequence = new QRSAccessSequence();
                qrsOtherParam = new QRSOtherParam();
                long killPassword = accessOperationParams.m_KillAccessParams.getKillPassword();
                boolean unsupportedPassword = false;
                // The decimal text of a long starts with "0" only when the value is 0 (negatives
                // start with "-"), so only a zero kill password is rejected here.
                if (String.format(String.valueOf(killPassword)).startsWith("0")) {
                    result = RFIDResults.RFID_ACCESS_TAG_KILL_FAILED;
                    logError(result, "Unsupported kill password");
                    unsupportedPassword = true;
                }
				boolean isLockSuccessful = false;
				RFIDResults startFailure = null;
                if (result == RFIDResults.RFID_API_SUCCESS) {
                    // The long is narrowed to int, keeping its low 32 bits.
                    qrsOtherParam.setKillPassword((int) killPassword);
                    qrsOtherParam.setqRSOpcode(new QRSOpcode(3));
                    qrsOtherParam.setAccessPassword(0);
                    // Drops any leftover reports so only responses to this kill are matched after
                    // the stop event.
                    singleAccesstagdataQ.clear();
                    qrsAccessSequence.setAccessCmdType(3);
                    qrsAccessSequence.setqRSOtherParam(qrsOtherParam);
                    qrsAccessSequenceList.add(qrsAccessSequence);
					QRSStatus startAccessStatus = new QRSStatus(17);
					startAccessStatus = startAccess(mQRSService, qrsAccessSequenceList, qrsAccessParam1);
					if (startAccessStatus.getStatus() == 0) {
						LOGGER.log(Level.INFO, " startAccess success");
						API3TransportWrapper.performReaderAction(5);
						result = getQcApiResult().computeIfAbsent("onAccessOperationStarted", k -> {return RFIDResults.RFID_API_COMMAND_TIMEOUT;});
						commandStatusMap.remove("onAccessOperationStarted");
					} else {
						LOGGER.log(Level.WARNING, " startAccess failed: " + startAccessStatus.getStatus());
						result = RFIDResults.RFID_COMM_SEND_ERROR;
						logError(result, "startAccess failed: " + startAccessStatus.getStatus());
					}
					// A failed start clears the flag, so the end-of-method check does not add a
					// second failure for a missing tag response.
					if (result != RFIDResults.RFID_API_SUCCESS) {
						syncKillWait = false;
						startFailure = result;
					}
					if (result == RFIDResults.RFID_API_SUCCESS && accessFilter == null && !memoryBankData.isEmpty()) {
						long startTime = System.currentTimeMillis();
						waitForStopEvent();
						QRSReport tagData1 = null;
						// Drains reports until one matches or the queue empties. A report matches
						// when its UII equals the ID or begins with it, e.g. ID "3000" matches
						// "3000ABCD", and its first op result code is 24. A matching UII with any
						// other code stops the loop as a failure, while a null UII records a
						// failure and keeps draining.
						while (!singleAccesstagdataQ.isEmpty()) {
							try {
								tagData1 = singleAccesstagdataQ.take();
							} catch (InterruptedException e) {
								LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching lock response data", e);
								LOGGER.log(Level.INFO, e.getMessage());
							}
							String tag = qcHelper.convertUIIToString(tagData1.get_Uii_data());
							List<QRSAccessOpResult> qrsAccessOpResultList = tagData1.get_qRSOpResult();
							if (tag != null) {
								if ((tag.equalsIgnoreCase(memoryBankData) || tag.regionMatches(true, 0, memoryBankData, 0, memoryBankData.length()))
										&& (qrsAccessOpResultList.get(0).getResult() == 24)) {
									isLockSuccessful = true;
									result = RFIDResults.RFID_API_SUCCESS;
								} else {
									result = RFIDResults.RFID_ACCESS_TAG_KILL_FAILED;
									logError(result, String.valueOf(qrsAccessOpResultList.get(0).getResult()));
									break;
								}
							} else {
								result = RFIDResults.RFID_ACCESS_TAG_KILL_FAILED;
								logError(result, "EPC is null");
								isLockSuccessful = false;
							}
							if (result == RFIDResults.RFID_API_SUCCESS) {
								break;
							}
						}
						// The completion name is queued before the stop action is sent.
						commandTypeQ.add("onAccessOperationCompleted");
						// stop the kill operation.
						API3TransportWrapper.performReaderAction(6);
						// Overwrites the match outcome with the completion callback result;
						// isLockSuccessful keeps whether a tag matched.
						result = getQcApiResult().computeIfAbsent("onAccessOperationCompleted", k -> {return RFIDResults.RFID_API_COMMAND_TIMEOUT;});
						if (result == RFIDResults.RFID_API_SUCCESS) {
							// The green LED and beep signal only a completed kill.
							API3TransportWrapper.LedBlink(20, 100, Color.GREEN, 1);
							API3TransportWrapper.beep(20, 100, 1);
						}
						commandStatusMap.remove("onAccessOperationCompleted");
					}
				}
				// Restoring runs even after a failed kill, and its result replaces the current
				// one. A failed kill is still reported through the syncKillWait, start failure
				// and password checks below.
				if (QCHelper.restoreTriggers) {
					result = qcHelper.restoreTriggers(internalAccessOperation, qrsStartStopTrgs);
					if (result == RFIDResults.RFID_API_SUCCESS) {
						result = getQcApiResult().computeIfAbsent("onConfigApplied", k -> {return RFIDResults.RFID_API_COMMAND_TIMEOUT;});
						commandStatusMap.remove("onConfigApplied");
						LOGGER.log(Level.INFO, "restoreTriggers: " + result);
					} else {
						LOGGER.log(Level.WARNING, "restoreTriggers failed");
						logError(result, "restoreTriggers failed");
					}
				}
				// Passing false undoes the prefilter applied during setup, using the same list and
				// singulation control.
				if (isEnablePreFilter) {
					result = qcHelper.setAccessPrefilter(memoryBankData, false, false, qrsPreFilterParamList, qrsSingulationCtrl);
					if (result == RFIDResults.RFID_API_SUCCESS) {
						result = getQcApiResult().computeIfAbsent("onConfigApplied", k -> {return RFIDResults.RFID_API_COMMAND_TIMEOUT;});
						commandStatusMap.remove("onConfigApplied");
						LOGGER.log(Level.INFO, "restoring setAccessPrefilter: " + result);
					} else {
						LOGGER.log(Level.WARNING, "restoring setAccessPrefilter failed");
						logError(result, "restoring setAccessPrefilter failed");
					}
				}
				// Both branches clear the flag. When it was set, a kill with no matched report is
				// reported as failed even if the restore steps succeeded.
				if (!syncKillWait) {
					syncKillWait = false;
				} else {
					syncKillWait = false;
					if (!isLockSuccessful) {
						result = RFIDResults.RFID_ACCESS_TAG_KILL_FAILED;
						logError(result, "RFID_ACCESS_TAG_KILL_FAILED");
					}
				}
				if (startFailure != null) {
					result = startFailure;
				}
				// Re-applied because the restore steps above can overwrite the earlier rejection
				// of a zero password.
				if (unsupportedPassword) {
	                result = RFIDResults.RFID_ACCESS_TAG_KILL_FAILED;
	                logError(result, "Unsupported kill password");
	            }
            }
		}
		LOGGER.log(Level.INFO, "C1G2AccessKill result : " + result);
		return result;
	}

	/**
	 * Mirrors the kill flow for a write. Setup sets syncBlockWriteWait, and it is cleared on every
	 * return after the ID check. Without an AccessFilter or an ID, the access starts with a null
	 * QRSAccessParam.
	 */
	private RFIDResults C1G2AccessBlockWrite(int antennaID, String memoryBankData,
										AccessOperationParams accessOperationParams, AccessFilter accessFilter,
										AntennaInfo antennaInfo, TriggerInfo triggerInfo, TagData tagData,
										TAG_DATA tagDataStorage, int timeout, boolean enableOperationEndSummary,
										RFIDResults result, boolean isEnablePreFilter,
										boolean isAccessFilter, QRSAccessParam qrsAccessParam) {
		QRSAccessParam qrsAccessParam1 = null;
		if (accessFilter != null) {
			qrsAccessParam1 = qrsAccessParam;
		}
		if (accessFilter == null && !memoryBankData.isEmpty()) {
			if (!(memoryBankData.length() % 2 == 0) || !qcHelper.isHexString(memoryBankData)) {
				LOGGER.log(Level.WARNING, "C1G2AccessBlockWrite invalid tagID (must be even-length hex): " + memoryBankData);
				RFIDResults errorResult = RFIDResults.RFID_ACCESS_TAG_BLOCK_WRITE_FAILED;
				logError(errorResult, "Invalid tagID format for block write");
				return errorResult;
			}
			//   Access filter
			syncWriteWait = false;
			String selectFilter = memoryBankData;
			boolean tidPrefilterNeeded = false;
			// For an EPC-bank write with both prefilter and access filter enabled, the tag is
			// selected by its TID read through ReadAccessTID. When that read returns null,
			// selection falls back to the ID.
			if (accessOperationParams.m_WriteAccessParams.getMemoryBank() == MEMORY_BANK.MEMORY_BANK_EPC && isEnablePreFilter && isAccessFilter) { // read tid to set prefilter
				selectFilter = ReadAccessTID(memoryBankData);
				if(selectFilter != null)
				{
					tidPrefilterNeeded = true;
				} else {
					selectFilter = memoryBankData;
				}
			}
            // tidPrefilterNeeded tells sendAccessFilter whether selectFilter holds a TID or the
            // ID.
            qrsAccessParam1 = qcHelper.sendAccessFilter(selectFilter, tidPrefilterNeeded);

			if (result == RFIDResults.RFID_API_SUCCESS) {
				QRSStatus fetchConfigStatus = new QRSStatus(17);
				fetchConfigStatus = this.fetchConfig(mQRSService, true, true, true, true, true);
				if (fetchConfigStatus.getStatus() == 0) {
					LOGGER.log(Level.INFO, " fetchConfig success");
					result = getQcApiResult().computeIfAbsent("onFetchConfig", k -> {return RFIDResults.RFID_API_COMMAND_TIMEOUT;});
					commandStatusMap.remove("onFetchConfig");
				} else {
					LOGGER.log(Level.WARNING, " fetchConfig failed: " + fetchConfigStatus.getStatus());
					result = RFIDResults.RFID_COMM_SEND_ERROR;
					logError(result, "fetchConfig failed: " + fetchConfigStatus.getStatus());
				}

				if (isEnablePreFilter && result == RFIDResults.RFID_API_SUCCESS) {
					// The prefilter still receives memoryBankData, with tidPrefilterNeeded telling
					// it to use the TID selection.
					result = qcHelper.setAccessPrefilter(memoryBankData, true, tidPrefilterNeeded, qrsPreFilterParamList, qrsSingulationCtrl);
					if (result == RFIDResults.RFID_API_SUCCESS) {
						LOGGER.log(Level.INFO, "setAccessPrefilter success");
						result = getQcApiResult().computeIfAbsent("onConfigApplied", k -> {return RFIDResults.RFID_API_COMMAND_TIMEOUT;});
						commandStatusMap.remove("onConfigApplied");
					} else {
						LOGGER.log(Level.WARNING, "setAccessPrefilter failed");
						logError(result, "setAccessPrefilter failed");
					}
				}

				if (result == RFIDResults.RFID_API_SUCCESS) {
					// Both branches send the same trigger command; internalAccessOperation does
					// not change it.
					if (!internalAccessOperation) {
						result = qcHelper.sendStartStopTriggerCommand(false, accessTimeout, qrsStartStopTrgs);
					} else {
						result = qcHelper.sendStartStopTriggerCommand(false, accessTimeout, qrsStartStopTrgs);
					}
					if (result == RFIDResults.RFID_API_SUCCESS) {
						LOGGER.log(Level.INFO, "sendStartStopTriggerCommand success");
						result = getQcApiResult().computeIfAbsent("onConfigApplied", k -> {return RFIDResults.RFID_API_COMMAND_TIMEOUT;});
						commandStatusMap.remove("onConfigApplied");
					} else {
						LOGGER.log(Level.WARNING, "sendStartStopTriggerCommand failed");
						logError(result, "sendStartStopTriggerCommand failed");
					}
					if (result != RFIDResults.RFID_API_SUCCESS) {
						qcHelper.restoreTriggers(internalAccessOperation, qrsStartStopTrgs);
						if (isEnablePreFilter) {
							qcHelper.setAccessPrefilter(memoryBankData, false, false, qrsPreFilterParamList, qrsSingulationCtrl);
						}
					}
				}
				// Set even when an earlier setup step failed, and internalAccessOperation is reset
				// so the later restoreTriggers call sees false.
				syncBlockWriteWait = true;
				internalAccessOperation = false;
			}
		}

		// Start Block write operation
		if (result == RFIDResults.RFID_API_SUCCESS) {
            if (accessOperationParams.m_WriteAccessParams != null) {
                List<QRSAccessSequence> qrsAccessSequenceList = new ArrayList<>();
                QRSAccessSequence qrsAccessSequence = new QRSAccessSequence();

                QRSOtherParam qrsOtherParam = new QRSOtherParam();
                // The bank is mapped from the enum's name string. It is also stored in
                // accessMemoryBank for decoding the write reports.
                accessMemoryBank = qcHelper.MemoryMatch(accessOperationParams.m_WriteAccessParams.getMemoryBank().toString());
                qrsOtherParam.setqRSMemoryBank(qcHelper.MemoryMatch(accessOperationParams.m_WriteAccessParams.getMemoryBank().toString()));
                qrsOtherParam.setWordPtr(accessOperationParams.m_WriteAccessParams.getOffset());
                // Compared later against the words the tag reports as written.
                int writeDataLength = accessOperationParams.m_WriteAccessParams.getWriteDataLength();
                qrsOtherParam.setAccessPassword((int) accessOperationParams.m_WriteAccessParams.getAccessPassword());
                qrsOtherParam.setqRSOpcode(new QRSOpcode(6));
                qrsAccessSequence.setAccessCmdType(3);
                qrsAccessSequence.setqRSOtherParam(qrsOtherParam);

                qrsAccessSequenceList.add(qrsAccessSequence);
                QRSStatus startAccessStatus = new QRSStatus(17);
                startAccessStatus = startAccess(mQRSService, qrsAccessSequenceList, qrsAccessParam1);
                if (startAccessStatus.getStatus() == 0) {
					LOGGER.log(Level.INFO, " startAccess success");
					API3TransportWrapper.performReaderAction(5);
					result = getQcApiResult().computeIfAbsent("onAccessOperationStarted", k -> {return RFIDResults.RFID_API_COMMAND_TIMEOUT;});
					commandStatusMap.remove("onAccessOperationStarted");
				} else {
					LOGGER.log(Level.WARNING, " startAccess failed: " + startAccessStatus.getStatus());
					result = RFIDResults.RFID_COMM_SEND_ERROR;
					logError(result, "startAccess failed: " + startAccessStatus.getStatus());
				}
				// A failed start clears the flag, though it is cleared again before the method
				// returns.
				if (result != RFIDResults.RFID_API_SUCCESS) {
					syncBlockWriteWait = false;
				}
				// set once a response from the addressed tag has been handled
				boolean tagResponseReceived = false;

				if (result == RFIDResults.RFID_API_SUCCESS && accessFilter == null && !memoryBankData.isEmpty()) {
					long startTime = System.currentTimeMillis();
					waitForStopEvent();
					// Each report is decoded into tagData, and its offset is set from the write
					// parameters. A report for the ID, by equality or prefix, succeeds only when
					// the words written equal writeDataLength (e.g. 4 of 4) and the status is
					// ACCESS_SUCCESS. Unlike kill, a failed match keeps draining, so a later
					// successful report can replace the failure, and reports for other tags are
					// skipped.
					while (!singleAccesstagdataQ.isEmpty()) {
						try {
							qcHelper.convertTagDataToAPIType(singleAccesstagdataQ.take(), tagData, 0, enableOperationEndSummary, accessMemoryBank);
							tagData.m_nMemoryBankDataOffset = accessOperationParams.m_WriteAccessParams.getOffset();
						} catch (InterruptedException e) {
							LOGGER.log(Level.WARNING, "Interrupted Exception occurred in fetching write response data", e);
							LOGGER.log(Level.INFO, e.getMessage());
						}
						if (tagData.getTagID().equalsIgnoreCase(memoryBankData) || tagData.getTagID().regionMatches(true, 0, memoryBankData, 0, memoryBankData.length())) {
							if ((tagData.m_nNumWordsWritten == writeDataLength) && (tagData.m_sTagID.equalsIgnoreCase(memoryBankData) || tagData.m_sTagID.regionMatches(true, 0, memoryBankData, 0, memoryBankData.length())) &&
									tagData.m_eOpStatus.equals(ACCESS_OPERATION_STATUS.ACCESS_SUCCESS)) {
								result = RFIDResults.RFID_API_SUCCESS;
							} else {
								result = RFIDResults.RFID_ACCESS_TAG_BLOCK_WRITE_FAILED;
								if (tagData.m_eOpStatus != null) {
									logError(result, tagData.m_eOpStatus.toString().replaceAll("_", " ").toLowerCase());
								}
							}
							tagResponseReceived = true;
							if (result == RFIDResults.RFID_API_SUCCESS) {
								break;
							}
						}
					}
					// stop the block write operation.
					API3TransportWrapper.performReaderAction(6);
					if (result == RFIDResults.RFID_API_SUCCESS) {
						API3TransportWrapper.LedBlink(20, 100, Color.GREEN, 1);
						API3TransportWrapper.beep(20, 100, 1);
					}
				}
				// Restore results are ignored here, so they never overwrite the write outcome.
				if (accessFilter == null && !memoryBankData.isEmpty()) {
					// Restoring previous configuration.
					qcHelper.restoreTriggers(internalAccessOperation, qrsStartStopTrgs);

					if (isEnablePreFilter) {
						qcHelper.setAccessPrefilter(memoryBankData, false, false, qrsPreFilterParamList, qrsSingulationCtrl);
					}
					// No report for the addressed tag means the write is reported as timed out,
					// even when the access itself started successfully.
					if (!tagResponseReceived) {
						result = RFIDResults.RFID_ACCESS_TAG_BLOCK_WRITE_FAILED;
						logError(result, "TIME OUT");
					}
				}
            }
		}
		// Cleared on every path that gets past the ID check, including failures during setup.
		syncBlockWriteWait = false;
		LOGGER.log(Level.INFO, "C1G2AccessBlockWrite result : " + result);
		return result;
	}
}
