/*
 * Declares a BLE message codec as paired calls for temperature, logging, voltage and register
 * commands. Each Request method builds a command frame as bytes from its arguments. The matching
 * Response method takes the reply frame in Recptl and returns boolean, or int for the state check
 * and the multi-read. The read calls also take float or int arrays alongside the reply.
 */
package com.rscja.custom.interfaces;

public interface IUHFProtocolParseBLE {
	byte[] setEPCAndTemperatureModeRequest(char alg, int wl, int spcnt ,int Alg);
	boolean setEPCAndTemperatureModeResponse(byte[] Recptl);
	byte[] startLoggingRequest(int flg, int memp, int mloop, byte[] ver, float fmmptop, float fmmpbot, int fStart, int fSTPer);
	boolean startLoggingResponse(byte[] Recptl);
	byte[] stopLoggingRequest(int flg, int memp, int mloop, byte[] ver, byte[] flstp);
	boolean stopLoggingResponse(byte[] Recptl);
	byte[] readTagTempRequest(char flg, int memp, int mloop, byte[] ver);
	boolean readTagTempResponse(byte[] Recptl, float[] fmmp);
	byte[] checkTagStateRequest(int flg, int memp, int mloop, byte[] ver);
	int checkTagStateResponse(byte[] Recptl);
	byte[] readTagVoltageRequest(int flg, int memp, int mloop, byte[] ver);
	boolean readTagVoltageResponse(byte[] Recptl, float[] fmmp);
	byte[] initRegFileRequest(char flg, int memp, int mloop, byte[] ver);
	boolean initRegFileResponse(byte[] Recptl);
	byte[] readMultipleTemperatureRequest(int flg, int memp, int mloop, byte[] ver, int dtType, int rdCont);
	int readMultipleTemperatureResponse(byte[] Recptl, int[] linkCount, int[] sCount, float[] fmmp);
}
