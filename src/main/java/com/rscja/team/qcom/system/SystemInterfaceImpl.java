/*
 * Implements the device-control interface by routing each call to one of three places. KeySettings
 * handles the navigation keys, SystemProps handles system-property flags such as camera,
 * Bluetooth, data, OTG and Wi-Fi, and broadcasts or service starts reach other system packages for
 * the remaining actions. All of these use the Context given at construction. Some setters both
 * store a property and notify a package, and the order of those two steps differs between methods.
 */
package com.rscja.team.qcom.system;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.rscja.system.ISystemInterfaces;

import java.util.ArrayList;
import java.util.List;

class SystemInterfaceImpl implements ISystemInterfaces {
	/**
	 * Shared by every method here and by the NavButton subclass, which sends its own broadcast
	 * through it.
	 */
	Context context;

	public SystemInterfaceImpl(Context context) {
		this.context = context;
	}

	/**
	 * setPackage makes this an explicit broadcast, delivered only to receivers in the named
	 * package.
	 */
	private void sendActionToPackage(String action, String pakg) {
		Intent intent = new Intent();
		intent.setPackage(pakg);
		intent.setAction(action);
		context.sendBroadcast(intent);
	}

	@Override
	public void addLiveAPP(String[] pkgArray) {
		// Package names travel as a String array extra under "packageName"; removeLiveAPP uses the
		// same extra with another action, so the receiver can tell add from remove only by the
		// action.
		Intent intent = new Intent("com.securitymanager.cw.ADD_LIVE_APP");
		intent.putExtra("packageName", pkgArray);
		intent.setPackage("com.android.securitymanager");
		context.sendBroadcast(intent);
	}

	@Override
	public List<String> getAppWhiteList() {

		Log.e("zzz", "SystemPropValues.getInstance().getBlackWhiteListState() = "
				+ SystemProps.getInstance().getWhiteListState());
		// Returns null rather than an empty list when the white-list state is anything but 1, so
		// callers must tell a switched-off list (null) from an active list with no entries
		// (empty).
		if (SystemProps.getInstance().getWhiteListState() == 1) {

			Uri uri = Uri.parse("content://com.android.securitymanager.provider.secProvider/whitelist");

			List<String> list = new ArrayList<String>();
			String package_name;
			int type;
			String select = null;
			String[] selectionArgs = null;

			// With null projection, selection and sort order, every column of every row is
			// fetched, and the loop below does the filtering.
			Cursor cursor = context.getContentResolver().query(uri, null, select, selectionArgs, null);

			if (cursor != null && cursor.getCount() > 0) {
				Log.e("zzz", " cursor.getCount() = " + cursor.getCount());
				while (cursor.moveToNext()) {
					
				// getColumnIndexOrThrow throws IllegalArgumentException if the provider has no
				// p_name or _check column.
				package_name = cursor.getString(cursor.getColumnIndexOrThrow("p_name"));
					type = cursor.getInt(cursor.getColumnIndexOrThrow("_check"));
					Log.e("zzz", " package_name = " + package_name + "     type=" + type);
					// Only rows flagged 1 are kept; for example, rows (a,1), (b,0), (c,1) yield
					// [a, c].
					if (1 == type)
					{
						list.add(package_name);
					}
				}
			}
			// A cursor with zero rows is still closed here.
			if (cursor != null) {
				cursor.close();
			}
			return list;
		}
		return null;
	}

	@Override
	public String getSN() {
		return SystemProps.getInstance().getSN();
	}

	@Override
	public boolean isEnable4G() {
		return SystemProps.getInstance().isDataEnabled();
	}

	@Override
	public boolean isEnableBackKey() {
		return KeySettings.getInstance().isBackKeyEnabled(context);
	}

	@Override
	public boolean isEnableBlueth() {
		return SystemProps.getInstance().isBluethEnabled();
	}

	@Override
	public boolean isEnableCamera() {
		return SystemProps.getInstance().isCameraEnabled();
	}

	@Override
	public boolean isEnableHomeKey() {
		return KeySettings.getInstance().isHomeKeyEnabled(context);
	}

	@Override
	public boolean isEnableMenuKey() {
		return KeySettings.getInstance().isMenuKeyEnabled(context);
	}

	@Override
	public boolean isEnableNavigationBar() {
		return SystemProps.getInstance().isNavBarShown();
	}

	@Override
	public boolean isEnableOtg() {
		return SystemProps.getInstance().isOtgEnabled();
	}

	@Override
	public boolean isEnablePanelBar() {
		return KeySettings.getInstance().isPanelBarEnabled(context);
	}

	@Override
	public boolean isEnableRecentKey() {
		return KeySettings.getInstance().isRecentKeyEnabled(context);
	}

	@Override
	public boolean isEnableScreensho() {
		return SystemProps.getInstance().isScreenshotEnabled();
	}

	@Override
	public boolean isEnableSystemSettingButton() {
		return SystemProps.getInstance().isSystemSettingButtonEnabled();
	}

	@Override
	public boolean isEnableWifi() {
		return SystemProps.getInstance().isWifiEnabled();
	}

	@Override
	public void removeLiveAPP(String[] pkgArray) {
		Intent intent = new Intent("com.securitymanager.cw.REMOVE_LIVE_APP");
		intent.putExtra("packageName", pkgArray);
		intent.setPackage("com.android.securitymanager");
		context.sendBroadcast(intent);
	}

	@Override
	public void sendContentToCursor(String content) {
		// Null or empty content is dropped with no broadcast.
		if (content == null || content.length() == 0)
			return;
		// No package is set, so any registered receiver of this action gets the broadcast, along
		// with overwrite set to false.
		Intent intent = new Intent();
		intent.setAction("com.rscja.android.DATA_RESULT");
		intent.putExtra("data", content);
		intent.putExtra("overwrite", false);
		context.sendBroadcast(intent);
	}

	@Override
	public boolean setEnable4G(boolean isenable) {
		// The result of the property write is ignored; success is judged by reading the property
		// back at the end.
		SystemProps.getInstance().setDataEnabled(isenable);
		if (isenable) {
			sendActionToPackage("com.chengwei.DATA_ENABLE", "com.android.settings");
		} else {
			sendActionToPackage("com.chengwei.DATA_DISABLE", "com.android.settings");
		}
		// Returns true only when the value read back matches the request; for example,
		// setEnable4G(true) is true only if the data property now holds the enabled marker.
		return isEnable4G() == isenable;
	}

	@Override
	public boolean setEnableBackKey(boolean enable) {
		boolean flag = KeySettings.getInstance().setBackKeyEnabled(context, enable);
		return flag;
	}

	@Override
	public boolean setEnableBlueth(boolean enable) {
		// Returns the result of the property write, and the settings broadcast goes out even when
		// that write failed.
		boolean flag = SystemProps.getInstance().setBluethEnabled(enable);
		sendActionToPackage(enable ? "com.chengwei.BT_ENABLE" : "com.chengwei.BT_DISABLE", "com.android.settings");
		return flag;
	}

	@Override
	public boolean setEnableCamera(boolean enable) {
		return SystemProps.getInstance().setCameraEnabled(enable);
	}

	@Override
	public boolean setEnableHomeKey(boolean enable) {
		boolean flag = KeySettings.getInstance().setHomeKeyEnabled(context, enable);
		return flag;
	}

	@Override
	public boolean setEnableMenuKey(boolean enable) {
		boolean flag = KeySettings.getInstance().setMenuKeyEnabled(context, enable);
		return flag;
	}

	@Override
	public boolean setEnableNavigationBar(boolean enable) {
		// Here the system UI is notified before the property is written, whereas the Bluetooth and
		// data setters store the value first.
		sendActionToPackage(enable ? "com.chengwei.NavBar_ENABLE" : "com.chengwei.NavBar_DISABLED",
				"com.android.systemui");
		return SystemProps.getInstance().setNavBarShown(enable);
	}

	@Override
	public boolean setEnableOtg(boolean enable) {
		return SystemProps.getInstance().setOtgEnabled(enable);
	}

	@Override
	public boolean setEnablePanelBar(boolean enable) {
		boolean flag = KeySettings.getInstance().setPanelBarEnabled(context, enable);
		return flag;
	}

	@Override
	public boolean setEnableRecentKey(boolean enable) {
		boolean flag = KeySettings.getInstance().setRecentKeyEnabled(context, enable);
		return flag;
	}

	@Override
	public boolean setEnableScreensho(boolean enable) {
		return SystemProps.getInstance().setScreenshotEnabled(enable);
	}

	@Override
	public boolean setEnableSystemSettingButton(boolean enable) {
		return SystemProps.getInstance().setSystemSettingButtonEnabled(enable);
	}

	@Override
	public boolean setEnableWifi(boolean enable) {
		// Wi-Fi is switched in two ways: the property flag is stored and WifiManager is asked to
		// change the radio, but only the WifiManager result is returned.
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		if (enable) {
			// The property is written before the radio call, so the flag changes even if
			// setWifiEnabled returns false.
			SystemProps.getInstance().setWifiEnabled(true);
			return wifi.setWifiEnabled(true);
		} else {
			SystemProps.getInstance().setWifiEnabled(false);
			return wifi.setWifiEnabled(false);
		}
	}

	@Override
	public void setSystemTime(long time) {
		// The time goes as a long extra "time" to a receiver in the settings package, and this
		// method gets no word back on whether the clock changed.
		Intent intent = new Intent("android.settings.Cw.CHANGETIME");
		intent.putExtra("time", time);
		intent.setPackage("com.android.settings");
		context.sendBroadcast(intent);
	}

	@Override
	public void silentInstall(String apkPath) {

		// Install and uninstall share one action and target service and differ in the boolean
		// "install" extra: true with "path" for install, false with "pkg" for uninstall.
		Intent intent = new Intent("com.rscja.android.install");
		intent.putExtra("install", true);
		intent.putExtra("path", apkPath);
		intent.setPackage("com.example.reboot");
		// startService only hands over the request, so the method returns before any install runs
		// and reports no outcome.
		context.startService(intent);
	}

	@Override
	public void silentUninstall(String pkgName) {
		Intent intent = new Intent("com.rscja.android.install");
		intent.putExtra("install", false);
		intent.putExtra("pkg", pkgName);
		intent.setPackage("com.example.reboot");
		context.startService(intent);

	}

}
