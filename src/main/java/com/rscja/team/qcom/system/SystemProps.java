/*
 * Reads and writes Android system properties used as on/off switches and identifiers, reaching the
 * android.os.SystemProperties get and set methods by reflection. Most flags store "0" for enabled
 * and "1" for disabled, while the screenshot flag stores "1" for enabled. Every getter goes
 * through getSystemProperty and every setter through setSystemProperty. One lazily created
 * instance is shared through getInstance.
 */
package com.rscja.team.qcom.system;

import android.util.Log;

import com.rscja.utility.StringUtility;

import java.lang.reflect.Method;

public class SystemProps {
	private String tag = "SystemPropUtils";
	/**
	 * Enabled is the string "0" and disabled is "1", so an is* check that uses these is true only
	 * when the property equals "0" exactly.
	 */
	private final String enabledValue = "0";
	private final String disabledValue = "1";
	private static SystemProps instance;

	public boolean setCameraEnabled(boolean open) {
		return setSystemProperty(CAMERA_PROP, open ? enabledValue : disabledValue);
	}

	public boolean setBluethEnabled(boolean open) {
		return setSystemProperty(BLUETH_PROP, open ? enabledValue : disabledValue);

	}

	public boolean setNavBarShown(boolean shown) {
		return setSystemProperty(NAVBAR_SHOW_PROP, shown ? enabledValue : disabledValue);
	}

	public boolean setScreenshotEnabled(boolean enable) {
		// Unlike the other setters, this writes "1" for enabled, and isScreenshotEnabled checks
		// for "1" to match.
		return setSystemProperty(SCREENSHOT_PROP, enable ? "1" : "0");
	}

	public boolean isCameraEnabled() {
		return enabledValue.equals(getSystemProperty(CAMERA_PROP));
	}

	public boolean setWifiEnabled(boolean enable) {
		return setSystemProperty(WIFI_ABLE_PROP, enable ? enabledValue : disabledValue);
	}

	public boolean setOtgEnabled(boolean enable) {
		return setSystemProperty(OTG_ABLE_PROP, enable ? enabledValue : disabledValue);

	}

	public boolean isScreenshotEnabled() {
		return "1".equals(getSystemProperty(SCREENSHOT_PROP));
	}

	public boolean isSystemSettingButtonEnabled() {
		return enabledValue.equals(getSystemProperty(VOLUME_SETTING_PROP));
	}

	public boolean isWifiEnabled() {
		return enabledValue.equals(getSystemProperty(WIFI_ABLE_PROP));
	}

	public static SystemProps getInstance() {
		if (instance == null)
			instance = new SystemProps();
		return instance;
	}

	public boolean setWhiteListState(int state) {
		// Stores the number as text, so 1 becomes "1"; getAppWhiteList in SystemInterfaceImpl
		// reads the list only when this state is 1.
		return setSystemProperty("persist.sys.whiteapp", String.valueOf(state));
	}

	private SystemProps() {
		// 私有化构造器
	}

	private static final String BLUETH_PROP = "persist.sys.blueth";// 蓝牙
	private static final String WIFI_ABLE_PROP = "persist.sys.wifiable";// WIFI
	private static final String DATA_ABLE_PROP = "persist.sys.dataable";// 4G
	private static final String OTG_ABLE_PROP = "persist.sys.otgable";// OTG

	private static final String WHITE_APP_PROP = "persist.sys.whiteapp";
	private static final String CAMERA_PROP = "persist.sys.camera";// 摄像头

	private static final String VOLUME_SETTING_PROP = "persist.sys.volsetting";

	private static final String SCREENSHOT_PROP = "persist.sys.screenshot";// 是否允许截屏

	private static final String NAVBAR_SHOW_PROP = "persist.sys.nvbshow";

	private static final String SN_PROP = "persist.quectel.sn";

	/**
	 * Returns whatever text the property holds, or "0" if the reflective read fails.
	 */
	public String getSN() {
		return getSystemProperty(SN_PROP);
	}

	public boolean isDataEnabled() {
		return enabledValue.equals(getSystemProperty(DATA_ABLE_PROP));
	}

	public boolean isBluethEnabled() {
		return enabledValue.equals(getSystemProperty(BLUETH_PROP));
	}

	public boolean isNavBarShown() {
		return enabledValue.equals(getSystemProperty(NAVBAR_SHOW_PROP));
	}

	public boolean isOtgEnabled() {
		return enabledValue.equals(getSystemProperty(OTG_ABLE_PROP));
	}

	public int getWhiteListState() {
		String val = getSystemProperty(WHITE_APP_PROP);
		// The value is parsed only when StringUtility.isOctNumberRex accepts the text; otherwise
		// the state is reported as 0.
		if (StringUtility.isOctNumberRex(val)) {
			return Integer.parseInt(val);
		} else {
			return 0;
		}
	}

	public boolean setSystemSettingButtonEnabled(boolean enable) {
		return setSystemProperty(VOLUME_SETTING_PROP, enable ? enabledValue : disabledValue);
	}

	public boolean setDataEnabled(boolean enable) {
		return setSystemProperty(DATA_ABLE_PROP, enable ? enabledValue : disabledValue);
	}

	/**
	 * Returns the text from SystemProperties.get. If the reflective lookup or call throws for any
	 * reason, it returns "0", which the getters comparing against enabledValue read as enabled.
	 */
	private String getSystemProperty(String propName) {
		String systemProperties = "android.os.SystemProperties";
		try {
			Class<?> spClz = Class.forName(systemProperties);
			Method method = spClz.getMethod("get", String.class);
			String value = (String) method.invoke(null, propName);
			return value;
		} catch (Exception e) {
			return "0";
		}
	}

	/**
	 * Calls the static set method by reflection, so the receiver argument plays no part. Any
	 * exception from the lookup or the call is logged and turned into false, so a true result
	 * means set returned without throwing.
	 */
	private boolean setSystemProperty(String propName, String value) {
		try {
			Class<?> spClz = Class.forName("android.os.SystemProperties");
			Method method = spClz.getMethod("set", new Class[] { String.class, String.class });
			method.invoke(spClz, new Object[] { propName, value });
			return true;
		} catch (Exception e) {
			Log.e(tag, "set prop==> e:" + e.toString());
			return false;
		}
	}

}
