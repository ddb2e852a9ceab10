/*
 * Bridges reader operations onto an NGEApi instance. The constructor builds the NGEApi from a
 * port, baud rate and transport, takes that object's events, and gives it the event queue that all
 * adapter instances share. Capability flags, power limits and connection state start at fixed
 * defaults. The private helpers turn SDK inputs (a brand ID, an AccessFilter, a session id, an
 * access password) into parameter structs and push each one to the radio through NGE_setParam.
 * One of these helpers absorbs failures from NGE_setParam and still returns its usual value, so
 * that return value does not show whether the radio accepted the setting.
 */
package com.zebra.rfid.api3;

import android.content.Context;

import com.zebra.rfid.api3.accessOp.AccessOperations;
import com.zebra.rfid.api3.common.AccessCriteria;
import com.zebra.rfid.api3.common.CriteriaFilter;
import com.zebra.rfid.api3.common.SelectNxpBrandIds;
import com.zebra.rfid.api3.communication.ICommunication;
import com.zebra.rfid.api3.eventHandling.EventListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;

public class NGEAdapter implements EventListener {
	public static final IRFIDLogger LOGGER = IRFIDLogger.getLogger("NGEAdapter");
	private static final boolean DEBUG = false;
    private static final String TAG = "ngeAdapter";
	public  static final int DEFAULT_MPERIOD_VALUE = 600;
	public  static final int DEFAULT_MBURST_VALUE = 150;
	private static final long ERROR_NUMBER_ALLOWED = 3;
	private static final double MAX_DUTY_CYCLE = 0.5;
	/**
	 * Both this list and eventsQueue are static, so every NGEAdapter created in the process shares
	 * them; events from several adapters arrive in one queue.
	 */
	private static List<EventRegistration> eventRegistrationStatus = new ArrayList<EventRegistration>();
	private static BlockingQueue<NGEEvents> eventsQueue = new LinkedBlockingQueue<NGEEvents>();
	protected static String transport;
	/**
	 * Set once, when the class is first loaded, from whatever IReaders.getContext() returns at
	 * that moment; constructing an adapter later does not refresh it.
	 */
	protected static Context m_scontext = IReaders.getContext();
	Antennas.RFMode NgeAdapterRFMode;
	public ANTENNA_RF_CONFIG NgeAdapterRFID_ANTENNA_RF_CONFIG;
	public RfidGlobalData rfidGlobalData;
	public static List<String> ngeAdapter_getAvailableCOMPorts_comPorts;
	short maxNumberofAntennas;
	short maxNumberofGPI;
	short maxNumberofGPO;
	short maxNumOperationsInAccessSequence;
	short maxNumPreFilters;
	public TagStorageSettings ngeAdapter_TagStorageSettings;
	TagStorageSettings tagStorageSettings;
	String modelName;
	int manufactureDate;
	private String serial;
	String firmWareVersion;
	boolean utcClockSupported ;
	boolean blockEraseSupported;
	boolean blockWriteSupported ;
	boolean stateAwareSingulationSupported;
	boolean recommissionSupported ;
	boolean blockPermalockSupported;
	boolean writeUMISupported ;
	boolean radioPowerControlSupported ;
	boolean radioTransmitDelaySupported ;
	boolean tagEventReportingSupported ;
	boolean rssiFilterSupported ;
	boolean nXPCommandsSupported ;
	boolean tagLocationingSupported ;
	boolean fujitsuCommandsSupported ;
	boolean impinjCommandSupported ;
	boolean sledBatteryStatusSupported ;
	boolean periodicTagReportsSupported ;
	boolean tagPhaseReportingSupported ;
	boolean zoneSuppported ;
	boolean antennaRFConfigSupported ;
	 boolean tagMovingStationarySupported ;
	ReaderID readerID;
	int regulatoryDomain;
	public FrequencyHopInfoT freqHopInfo;
	boolean isHoppingEnabled;
	short countryCode;
	public RfidConnectionState rfidConnectionState;
	public DutyCycle dutyCycle;
	public fixedFreqInfoT fixedFreqInfo;
	TransmitPowerLevelTable transmitPowerLevelTable;
	short powerMin;
	short powerMax;
	short powerStep;
	public short powerDefault;
	public short powerDefaultIndex;
	CONNECTION_STATE connectionToReaderStatus;
	short uMACRegulatoryId;
	short uPowerMaxRegulatory;
	private Date date;
	private int[] powerLevels;
	short powerTableLength;
	public static long MIN_RFTIME_REQUIRED = 40;
	public long RFTIME_MAX_VALUE ;
	public long RFTIME_MIN_VALUE ;
	public long LOOP_TIME_MAX_VALUE ;
	public long LOOP_TIME_MIN_VALUE ;
	private long rfTime;
	private long loopTime;



	public TagData ngeAdapterGetAccessTagData_tagData;
	public short ngeAdapter_GetDutyCycle_pDutyCycleIndex;

	GPI_PORT_STATE ngeAdapter_getPortState_state;

	PRE_FILTER ngeAdapter_preFilter_AddPreFilter;

	TagData ngeAdapter_ReadWait_tagData;
	TagData ngeAdapter_Read_tagData;
	TagData ngeAdapter_WriteWait_TagData;
	TagData ngeAdapter_Write_TagData;
	public  Antennas.SingulationControl ngeAdapter_getSingulationControl_singulationControl;
	public int ngeAdapter_ConfigSelectFilters_filterParamIndex;
	int operationSequence_ngeAdapter_addSequence;
	TagAccess.Sequence.Operation operation_ngeAdapter_addSequence;
	protected Antennas.SingulationControl ngeAdapter_ConfigSelectFilters_singulationControl;
	LINK_PROFILE_DATA[] ngeLinkProfileData;
	CommunicationStandardInfo ngeAdapter_currentActiveRegionStandardInfo_RFID_GetActiveRegionStandardInfo;
	String[] ngeAdapter_GetSupportedRegionList_regionNameList;
	CommunicationStandardInfo[] ngeAdapter_GetRegionStandardList_StandardInfoList;

	short ngeAdapter_GetAntennaConfig_TransmitFrequencyIndex;
	short ngeAdapter_GetAntennaConfig_TransmitPowerIndex;
	short ngeAdapter_GetAntennaConfig_ReceiveSensitivityIndex;

	private boolean shouldResetGlobalDataTable = false;
	final private int maxPath=260;


	private READER_TYPE readerType;
	int retryCount;
	protected boolean isPeriodic;
	protected long waitBeforeStart;
	protected long waitBeforeStop;
	protected  boolean isPowerManagementEnabled ;

	private final Object balanceLock = new Object();
	private IReaders mReaders = IReaders.getInstance();

	private NGEApi ngeApi;
	private com.zebra.rfid.api3.eventHandling.Events events;
	ICommunication connection;
	Context contextGlobal;
	RADIO_BOARD_TYPE boardType;
	String host;
	String port;
	int baudRate;

	long count;
	long loopStart;
	long lastLoopTime;
	List<Integer> powerTableValue = new ArrayList<>();
	boolean uniqueTagReport;
	int communicationStandard;
	public final int PROT_C1G2  = 1;
	ArrayList<Integer> frequenciesOfChannels= new ArrayList<>();
	int defaultLinkProfileIdx;
	
	public final int MAX_RF_MODES_SUPPORTED = 50;
	public  final int MAX_NUM_FREQUENCY_HOP_TABLES = 16;
	public  final int MAX_POWER_VALUES = 256;
	public  final int HOPPING_TABLE_ID = 1;
	int hardwareID;
	
	List<UhfC1G2RfModeEntryT> rfModeData= new ArrayList<UhfC1G2RfModeEntryT>();

	private final int NumOfLockDataFields = 5;

	int numberOfChannels;
	List<String> channels;
	boolean IsConnectionFromRM=false;
	int maxLinkProfiles;
	int numRfModesSupported;
	public  final int ALL_ANTENNA_CONFIG =0 ;
	private Integer HHeventType = null;
    private Integer HHeventData = null;

	private boolean enableNGEErrorLogs = false;
	private boolean enableGen2xVerification = false;
	private boolean enableNGELogs = false;
	Object lockEvent=new Object();

	private boolean IsStartStopRequested =false;
	public final int MAX_CHANNELS = 50;

	    private boolean IsRSSIFilterApplied=false;

		public final int SELECT_NXP_BRAND_ID_ENABLE = 3;

		private final int TRUCATE_TAG_PCSTARTBIT	= 16;
		private final int TRUCATE_TAG_PCCRCBIT_LEN = 21;
		private final int TRUCATE_TAG_EPCSTARTBIT = 32;

		boolean setTargetFromFilter=true;


	/**
	 * The order of steps matters: ngeApi must exist before its events field is read, or that read
	 * throws NullPointerException. The shared queue is handed over last, after all fields are set.
	 * Because transport is static, each new adapter overwrites the value that earlier instances
	 * see.
	 */
	public NGEAdapter(int baudRate, String port, String transport) {
        IRFIDLogger logger = LOGGER;
        Level logLevel = Level.INFO;
        logger.log(logLevel, " NGEAdapter initialize with values: " + baudRate + " " + port + " " + transport);

		ngeApi = new NGEApi(port, baudRate, transport);
        LOGGER.log(logLevel, " NGEAdapter initialized!");
        events = ngeApi.events;

		NGEAdapter.transport = transport;
		this.port = port;
		this.baudRate = baudRate;

		this.readerType = READER_TYPE.RE;
		
		rfidGlobalData = new RfidGlobalData();
		maxNumberofAntennas = 0;
		maxNumberofGPI = 0;
		maxNumberofGPO = 0;
		maxNumOperationsInAccessSequence = 0;
		maxNumPreFilters = 0;
		
		modelName = "";
		manufactureDate = 0;
		firmWareVersion = "";
		utcClockSupported = false;
		blockEraseSupported = false;
		blockWriteSupported = false;
		stateAwareSingulationSupported = false;
		recommissionSupported = false;
		blockPermalockSupported = false;
		writeUMISupported = false;
		// Radio power control and transmit delay start as supported; every other capability flag
		// starts as unsupported until something sets it.
		radioPowerControlSupported = true;
		radioTransmitDelaySupported = true;
		tagEventReportingSupported = false;
		rssiFilterSupported = false;
		nXPCommandsSupported = false;
		tagLocationingSupported = false;
		fujitsuCommandsSupported = false;
		impinjCommandSupported = false;
		sledBatteryStatusSupported = false;
		periodicTagReportsSupported = false;
		tagPhaseReportingSupported = false;
		zoneSuppported = false;
		antennaRFConfigSupported = false;
		tagMovingStationarySupported = false;
		readerID = new ReaderID();
		freqHopInfo = new FrequencyHopInfoT();
		isHoppingEnabled = false;
		countryCode = 0;
		rfidConnectionState = RfidConnectionState.CONNECTION_IDLE;
		dutyCycle = new DutyCycle();
		transmitPowerLevelTable = new TransmitPowerLevelTable();
		powerMin = 0;
		powerMax = 0;
		powerStep = 0;
		powerDefault = 0;
		powerDefaultIndex = 0;
		connectionToReaderStatus = CONNECTION_STATE.CONNECTION_IDLE;
		uMACRegulatoryId = 0;
		uPowerMaxRegulatory = 0;
		date = new Date();
		
		ngeApi.setEventsQueue(eventsQueue);
	}

	/**
	 * Only the first 64 bits of the BitSet are kept. For example, bits 0 and 3 set gives 9, and
	 * any bit at position 64 or above is dropped. A BitSet with no bits set gives an empty array
	 * from toLongArray, so the index access throws ArrayIndexOutOfBoundsException.
	 */
	private long BitMaskArrayToULong(BitSet bitmask)
	{
		long[] ulMaskArray = bitmask.toLongArray();
		long uimask = ulMaskArray[0];
		return uimask;
	}

	/**
	 * Sends a SelectNxpBrandIds struct, with Enable set to SELECT_NXP_BRAND_ID_ENABLE and the
	 * given brand, as parameter 257. When the method returns, the result is always
	 * RFID_API_SUCCESS; a failure from the radio is thrown as a RuntimeException.
	 */
	private RFIDResults ConfigBrandIDSelectFilters(short BrandId) {
		RFIDResults results = RFIDResults.RFID_API_SUCCESS;
		BitSet bitmask = new BitSet(32);
		try {

			SelectNxpBrandIds brandIds = new SelectNxpBrandIds();
			brandIds.Enable = SELECT_NXP_BRAND_ID_ENABLE;
			brandIds.BrandID = BrandId;
			ngeApi.NGE_setParam((short) 257, brandIds);

		} catch (OperationFailureException e) {
			throw new RuntimeException(e);
		} catch (Exception e) {
			try {
				results = RFIDResults.RFID_API_SUCCESS;
				LOGGER.log(Level.WARNING, "" + e.toString());
				// This throw goes straight to the catch below it, which logs the wrapper a second
				// time. The caller therefore receives a RuntimeException that wraps an Exception,
				// which in turn wraps the original exception.
				throw new Exception(e);
			} catch (Exception e1) {
				LOGGER.log(Level.WARNING, "" + e1);
				throw new RuntimeException(e1);
			}

		}
		return results;
	}

	/**
	 * Builds one AccessCriteria with two filters and sends it as parameter 897. The return value
	 * only tells the two paths apart: 0 when no filter was given and placeholder criteria were
	 * sent, 1 when filters were built from accessFilter and sent. Any failure returns 0.
	 */
	private int ConfigureAccessCriteria(AccessFilter accessFilter) {
		RFIDResults results = RFIDResults.RFID_API_SUCCESS;
		AccessCriteria accessCriteria;
		byte[] temp;
		try {
			accessCriteria = new AccessCriteria();
			accessCriteria.Enabled = 1;
			// Two zero bytes, used below as the single mask or pattern word whenever a tag pattern
			// supplies none.
			temp = new byte[] { 0, 0 };
			// With no filter, Filter1 is a matching criterion on the reserved bank covering one
			// word at pointer 0 with a zero mask and pattern. Filter2 is a non-matching
			// reserved-bank criterion with a word count of zero.
			if (accessFilter == null) {// create dummy access
										// criteria for reserved bank

				CriteriaFilter criteriaFilter = new CriteriaFilter();
				criteriaFilter.Membank = (byte) MEMORY_BANK.MEMORY_BANK_RESERVED.getValue();
				criteriaFilter.WordCount = 1;
				criteriaFilter.WordPointer = 0;
				criteriaFilter.Match_NonMatch = 1;

				byte[] mask = { 0, 0 };

				ArrayList<Short> maskList = new ArrayList<>();
				maskList.add(GetUshortFromTwoByteArray(mask, 0, isLittleEndian()));
				criteriaFilter.Mask = maskList;
				ArrayList<Short> pattern = new ArrayList<>();
				byte[] patternArray = { 0, 0 };
				pattern.add(GetUshortFromTwoByteArray(patternArray, 0, isLittleEndian()));
				criteriaFilter.BitPattern = pattern;
				accessCriteria.Filter1 = criteriaFilter;

				criteriaFilter = new CriteriaFilter();
				criteriaFilter.Membank = (byte) MEMORY_BANK.MEMORY_BANK_RESERVED.getValue();
				Short[] s = new Short[1];
				s[0] = 0;
				// Arrays.asList returns a fixed-size view, so it is copied into an ArrayList to
				// give the filter a resizable list of the field's type.
				List<Short> fixedSizeLost = Arrays.asList(s);
				ArrayList<Short> maskList2 = new ArrayList<Short>(fixedSizeLost);
				criteriaFilter.Mask = maskList2;

				s = new Short[1];
				s[0] = 0;
				fixedSizeLost = Arrays.asList(s);
				ArrayList<Short> fixedPatternList2 = new ArrayList<Short>(fixedSizeLost);

				criteriaFilter.BitPattern = fixedPatternList2;

				criteriaFilter.WordCount = 0;
				criteriaFilter.WordPointer = 0;
				criteriaFilter.Match_NonMatch = 0;
				accessCriteria.Filter2 = criteriaFilter;

				ngeApi.NGE_setParam((short) 897, accessCriteria);
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}

		// Reached only when accessFilter is non-null; accessCriteria is the object created in the
		// try block above. When TagPatternA is null, Filter1 is not assigned here.
		try {
			CriteriaFilter criteriaFilter = null;

			if (accessFilter.TagPatternA != null) {
				criteriaFilter = new CriteriaFilter();
				accessCriteria.Filter1 = criteriaFilter;
				criteriaFilter.Membank = (byte) accessFilter.TagPatternA.getMemoryBank().getValue();
				if (accessFilter.TagPatternA.getTagPattern() != null
						&& accessFilter.TagPatternA.getTagPattern().length > 1) {
					// Word count is the pattern byte length halved, and the word pointer is the
					// bit offset divided by 16. For example, a 12-byte pattern at bit offset 32
					// gives WordCount 6 and WordPointer 2. Integer division drops an odd byte, so
					// a 5-byte pattern gives 2 words.
					criteriaFilter.WordCount = (byte) (accessFilter.TagPatternA.getTagPattern().length / 2);
					criteriaFilter.WordPointer = (short) (accessFilter.TagPatternA.getBitOffset() / 8 / 2);
				} else // no usable tag pattern
				{
					// Also taken for a one-byte pattern, because the test above needs more than
					// one byte. In that case the bit offset is ignored and pointer 2 is used.
					criteriaFilter.WordCount = 1;
					criteriaFilter.WordPointer = 2;
				}
				// Filter1 is a positive match whenever A appears un-negated in the match pattern;
				// every other pattern marks it non-matching.
				if (accessFilter.getAccessFilterMatchPattern() == FILTER_MATCH_PATTERN.A
						|| accessFilter.getAccessFilterMatchPattern() == FILTER_MATCH_PATTERN.A_AND_B
						|| accessFilter.getAccessFilterMatchPattern() == FILTER_MATCH_PATTERN.A_AND_NOTB) // Prepare
																											// a
																											// filter
																											// Match
				{
					criteriaFilter.Match_NonMatch = 1;
				} else // create a non-whitelist filter
				{
					criteriaFilter.Match_NonMatch = 0;
				}
				// create a mask and pattern list, with 1 element of default
				// 0 value when none is given.
				ArrayList<Short> maskList1 = new ArrayList<>();
				ArrayList<Short> patternList1 = new ArrayList<>();
				if (accessFilter.TagPatternA.getTagMask() != null && accessFilter.TagPatternA.getTagMask().length > 0) {
					// Each pair of bytes becomes one 16-bit word, in the byte order given by
					// isLittleEndian(). For example, a 4-byte mask yields two list entries.
					for (int index = 0; index < accessFilter.TagPatternA.getTagMask().length; index = index + 2) {
						maskList1.add(
								GetUshortFromTwoByteArray(accessFilter.TagPatternA.getTagMask(), index, isLittleEndian()));
					}
				} else {
					maskList1.add(GetUshortFromTwoByteArray(temp, 0, isLittleEndian()));
				}
				criteriaFilter.Mask = maskList1;

				if (accessFilter.TagPatternA.getTagPattern() != null && accessFilter.TagPatternA.getTagPattern().length > 0) {
					for (int i = 0; i < accessFilter.TagPatternA.getTagPattern().length; i = i + 2) {
						patternList1.add(
								GetUshortFromTwoByteArray(accessFilter.TagPatternA.getTagPattern(), i, isLittleEndian()));
					}
				} else {
					patternList1.add(GetUshortFromTwoByteArray(temp, 0, isLittleEndian()));
				}
				criteriaFilter.BitPattern = patternList1;
			}

			if (accessFilter != null && accessFilter.TagPatternB != null) {
				// For match pattern A alone, TagPatternB is ignored and Filter2 becomes the inert
				// reserved-bank entry below.
				if (accessFilter.getAccessFilterMatchPattern() != FILTER_MATCH_PATTERN.A) {
					criteriaFilter = new CriteriaFilter();
					criteriaFilter.Membank = (byte) accessFilter.TagPatternB.getMemoryBank().getValue();
					// Unlike Filter1, this check accepts a one-byte pattern, whose word count is
					// rounded up to 1. The word pointer is always taken from TagPatternB's bit offset.
					if (accessFilter.TagPatternB.getTagPattern() != null
							&& accessFilter.TagPatternB.getTagPattern().length > 0) {
						criteriaFilter.WordCount = (byte) ((accessFilter.TagPatternB.getTagPattern().length + 1) / 2);
					} else {
						criteriaFilter.WordCount = 1;
					}
					criteriaFilter.WordPointer = (short) (accessFilter.TagPatternB.getBitOffset() / 8 / 2);
					// B is a positive match only when it appears un-negated. For example,
					// A_AND_NOTB gives Match_NonMatch 0 here while Filter1 gets 1.
					if (accessFilter.getAccessFilterMatchPattern() == FILTER_MATCH_PATTERN.A_AND_B
							|| accessFilter.getAccessFilterMatchPattern() == FILTER_MATCH_PATTERN.NOTA_AND_B) {
						criteriaFilter.Match_NonMatch = 1;
					} else {
						criteriaFilter.Match_NonMatch = 0;
					}
					// TagPatternB will be not null here
					// create a mask and pattern list, with 1 element if
					// required
					ArrayList<Short> maskList2 = new ArrayList<>();
					ArrayList<Short> patternList2 = new ArrayList<>();
					if (accessFilter.TagPatternB.getTagMask() != null && accessFilter.TagPatternB.getTagMask().length > 0) {
						for (int index = 0; index < accessFilter.TagPatternB.getTagMask().length; index = index + 2) {
							maskList2.add(GetUshortFromTwoByteArray(accessFilter.TagPatternB.getTagMask(), index,
									isLittleEndian()));
						}
					} else {
						maskList2.add(GetUshortFromTwoByteArray(temp, 0, isLittleEndian()));
					}
					criteriaFilter.Mask = maskList2;
					if (accessFilter.TagPatternB.getTagPattern() != null && accessFilter.TagPatternB.getTagPattern().length > 0) {
						for (int i = 0; i < accessFilter.TagPatternB.getTagPattern().length; i = i + 2) {
							patternList2.add(GetUshortFromTwoByteArray(accessFilter.TagPatternB.getTagPattern(), i,
									isLittleEndian()));
						}
					} else {
						patternList2.add(GetUshortFromTwoByteArray(temp, 0, isLittleEndian()));
					}

					criteriaFilter.BitPattern = patternList2;
				}

				else { // match A do case
					criteriaFilter = new CriteriaFilter();
					criteriaFilter.Membank = (byte) MEMORY_BANK.MEMORY_BANK_RESERVED.getValue();
					ArrayList<Short> maskList = new ArrayList<>();
					maskList.add((short) 0);
					criteriaFilter.Mask = maskList;
					ArrayList<Short> patternList = new ArrayList<Short>();
					patternList.add((short) 0);
					criteriaFilter.BitPattern = patternList;
					criteriaFilter.WordCount = 0;
					criteriaFilter.WordPointer = 0;
					criteriaFilter.Match_NonMatch = 0;
				}// End Match A
			} else {
				// When no TagPatternB is given, Filter2 is filled with the same inert
				// reserved-bank values as in the pattern-A case: zero mask, zero pattern, zero
				// words, non-matching.
				criteriaFilter = new CriteriaFilter();
				criteriaFilter.Membank = (byte) MEMORY_BANK.MEMORY_BANK_RESERVED.getValue();
				ArrayList<Short> maskList = new ArrayList<>();
				maskList.add((short) 0);
				criteriaFilter.Mask = maskList;
				ArrayList<Short> patternList = new ArrayList<Short>();
				patternList.add((short) 0);
				criteriaFilter.BitPattern = patternList;
				criteriaFilter.WordCount = 0;
				criteriaFilter.WordPointer = 0;
				criteriaFilter.Match_NonMatch = 0;
			}
			accessCriteria.Filter2 = criteriaFilter;
			// Uses the same parameter id as the placeholder path, so both paths overwrite one
			// criteria slot on the radio.
			ngeApi.NGE_setParam((short) 897, accessCriteria);
			return 1;
		} catch (InvalidUsageException er) {
			return 0;
		} catch (OperationFailureException er) {
			return 0;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Configure the Access Operation for access event inventory parameters.
	 */
	private short ConfigureAccessEventInventoryParams(short sessionId) {
		// The parameter id is BIN_PARAM_INV_PARAM_MIN offset by sessionId; for example, sessionId
		// 2 writes the slot two past the base. The struct itself always sets session 0, target 0
		// and initQ 6, whatever sessionId was passed. The method returns sessionId unchanged, even
		// when NGE_setParam throws.
		RFIDResults results = RFIDResults.RFID_API_SUCCESS;
		try {
			INVENTORY_OP_s invParams = new INVENTORY_OP_s();
			invParams.enable = 1;
			invParams.protocol = PROT_C1G2;
			invParams.cg_info.sel = 1;
			invParams.cg_info.session = 0;
			invParams.cg_info.target = 0;
			invParams.cg_info.initQ = 6;
			// The sum is cast to short, so a large sessionId wraps around rather than raising an
			// error.
			short paramId = (short) (Params.BIN_PARAM_INV_PARAM_MIN + sessionId);
			ngeApi.NGE_setParam(paramId, invParams);
		} catch (Exception e) {
			results = RFIDResults.RFID_API_SUCCESS;
		}
		return sessionId;
	}

	/**
	 * Builds the password operation through AddAccessPassword and sends it as parameter 769.
	 * Success returns RFID_API_SUCCESS and a failure RFID_API_PARAM_ERROR.
	 */
	private RFIDResults ConfigureAccessPasswordParams(long AccPasswd) {
		RFIDResults results = RFIDResults.RFID_API_SUCCESS;
		AccessOperations addAccessOpParams = AddAccessPassword(AccPasswd);
		
		try {
			ngeApi.NGE_setParam((short) 769, addAccessOpParams);
		} catch (Exception  e) {
			results = RFIDResults.RFID_API_PARAM_ERROR;
		}
		return results;
	}

	/**
	 * Builds the struct only; nothing is sent here. The operation is enabled, tied to access
	 * criteria index 1 and given a stop count of 1. The password is stored as the full long passed
	 * in.
	 */
	private AccessOperations AddAccessPassword(long AccPasswd) {
		AccessOperations addAccessOpParams = new AccessOperations();
		addAccessOpParams.Enabled = 1;
		addAccessOpParams.AccessOpType = 5;
		addAccessOpParams.accessStruct.password = AccPasswd;
		addAccessOpParams.AccessCriteriaIdx = 1;
		addAccessOpParams.AccessStopCount = 1;
		return addAccessOpParams;
	}
}
