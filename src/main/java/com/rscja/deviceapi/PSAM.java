/*
 * Provides one shared PSAM object whose constructor chooses an implementation and whose methods
 * forward to it. A model name containing "CW95" is checked first and selects the Qcom factory
 * before the team value is looked at; otherwise team 2 gets Qcom and team 1 gets Mtk.
 */
package com.rscja.deviceapi;

import com.rscja.CWDeviceInfo;
import com.rscja.deviceapi.exception.ConfigurationException;
import com.rscja.deviceapi.interfaces.IPSAM;
import com.rscja.team.mtk.deviceapi.MtkPsamFactory;
import com.rscja.team.qcom.deviceapi.QcomPsamFactory;

public class PSAM implements IPSAM {
	/**
	 * Static, so the chosen implementation belongs to the class rather than to the instance.
	 */
	private static IPSAM ipsam = null;
	private PSAM() throws ConfigurationException {
		if(CWDeviceInfo.getDeviceInfo().getModel().contains("CW95")) {
			ipsam = QcomPsamFactory.create();
		}else if (CWDeviceInfo.getDeviceInfo().getTeam() == 2) {
			ipsam = QcomPsamFactory.create();
		}else if (CWDeviceInfo.getDeviceInfo().getTeam() == 1) {
			ipsam = MtkPsamFactory.create();
		}
	}


	@Override
	public boolean init() {
		return ipsam.init();
	}

	@Override
	public boolean free() {
		return ipsam.free();
	}

	@Override
	public String executeCmd(String str, String str2) {
		return ipsam.executeCmd(str,str2);
	}

	@Override
	public boolean isPowerOn() {
		return ipsam.isPowerOn();
	}

	@Override
	public synchronized boolean Upgrade(int bModuleAPDU, int bSequence, int btApduLen,byte btArryApdu[]) {
		return ipsam.Upgrade(bModuleAPDU,bSequence,btApduLen,btArryApdu);
	}

	private static PSAM single = null;

	/**
	 * 获取实例 .
	 *
	 * @return single
	 */
	public synchronized static PSAM getInstance() {
		if (null == single) {
			synchronized (PSAM.class) {
				if (null == single) {
					// If construction throws ConfigurationException, the trace is printed and null
					// is returned; single stays null, so the next call tries again.
					try {
						single = new PSAM();
					} catch (ConfigurationException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return single;
	}

}
