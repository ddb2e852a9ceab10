/*
 * Wraps each key and panel-bar getter and setter of SystemInterfaceImpl so that, after the
 * inherited call runs, a broadcast asks the system UI package to show the navigation buttons. The
 * inherited result is returned unchanged. The broadcast goes out after reads as well as writes,
 * whatever the result was. All other interface methods are inherited as they are.
 */
package com.rscja.team.qcom.system;

import android.content.Context;
import android.content.Intent;

public class NavButtonSystemInterfaceImpl extends SystemInterfaceImpl {

	public NavButtonSystemInterfaceImpl(Context context) {
		super(context);
	}

	/**
	 * This broadcast is limited to the system UI package by setPackage and carries no extras, so
	 * the receiver is not told which key changed.
	 */
	private void showNavigationButton(){
		Intent intent = new Intent();
		intent.setAction("com.chengwei.SHOW_NAVIGATION_BUTTON");
		intent.setPackage("com.android.systemui");
		context.sendBroadcast(intent);
	}
	
	@Override
	public boolean isEnableBackKey() {
		// The superclass reads the setting first, so the broadcast cannot alter the value
		// returned.
		boolean flag = super.isEnableBackKey();
		showNavigationButton();
		return flag;
	}

	
	@Override
	public boolean isEnableHomeKey() {
		boolean flag = super.isEnableHomeKey();
		showNavigationButton();
		return flag;
	}

	@Override
	public boolean isEnableMenuKey() {
		boolean flag = super.isEnableMenuKey();
		showNavigationButton();
		return flag;
	}

	@Override
	public boolean isEnablePanelBar() {
		boolean flag = super.isEnablePanelBar();
		showNavigationButton();
		return flag;
	}

	@Override
	public boolean isEnableRecentKey() {
		boolean flag = super.isEnableRecentKey();
		showNavigationButton();
		return flag;
	}

	@Override
	public boolean setEnableBackKey(boolean enable) {
		// The setting is written before the broadcast goes out, so a receiver that rereads the key
		// settings finds the new value.
		boolean flag = super.setEnableBackKey(enable);
		showNavigationButton();
		return flag;
	}

	@Override
	public boolean setEnableHomeKey(boolean enable) {
		boolean flag = super.setEnableHomeKey(enable);
		showNavigationButton();
		return flag;
	}

	@Override
	public boolean setEnableMenuKey(boolean enable) {
		boolean flag = super.setEnableMenuKey(enable);
		showNavigationButton();
		return flag;
	}

	@Override
	public boolean setEnablePanelBar(boolean enable) {
		boolean flag = super.setEnablePanelBar(enable);
		showNavigationButton();
		return flag;
	}

	@Override
	public boolean setEnableRecentKey(boolean enable) {
		boolean flag = super.setEnableRecentKey(enable);
		showNavigationButton();
		return flag;
	}

	
	
}
