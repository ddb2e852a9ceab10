/*
 * Reads and writes on/off flags for the home, menu, panel bar, back and recent keys as integers in
 * Android's system settings table, through one shared instance handed out by getInstance. Each
 * pair of methods uses one settings key: the setter stores 1 or 0, and the getter compares the
 * stored value with 1. A key that was never written reads as enabled, because every getter passes
 * 1 as the default.
 */
package com.rscja.team.qcom.system;

import android.content.Context;
import android.provider.Settings;

class KeySettings {
	/**
	 * One settings key per controlled item; a getter and setter of the same item must use the same
	 * key, or a write will never be seen by a read.
	 */
	private final String HOME_KEY_SETTING = "pwm_home";
	private final String MENU_KEY_SETTING = "pwm_menu";
	private final String PANEL_BAR_SETTING = "PANEL_BAR_STATUS";
	private final String BACK_KEY_SETTING = "NV_BACK";
	private final String RECENT_KEY_SETTING = "NV_RECENT";
	/**
	 * Only 1 counts as enabled, so any other stored number, such as 2, makes the getters return
	 * false.
	 */
	private final int ENABLED_VALUE = 1;
	private final int DISABLED_VALUE = 0;

	public  boolean isHomeKeyEnabled(Context mContext){
		// The default of 1 means a missing entry reads as true.
		int i = Settings.System.getInt(mContext.getContentResolver(),
				HOME_KEY_SETTING, 1);
		return i==ENABLED_VALUE;
	}
	
	public  boolean isMenuKeyEnabled(Context mContext){
		int i = Settings.System.getInt(mContext.getContentResolver(),
				MENU_KEY_SETTING, 1);
		return i==ENABLED_VALUE;
	}
	
	public  boolean isPanelBarEnabled(Context mContext){
		int i = Settings.System.getInt(mContext.getContentResolver(),
				PANEL_BAR_SETTING, 1);
		return i==ENABLED_VALUE;
	}
	
	public  boolean isRecentKeyEnabled(Context mContext){
		int i = Settings.System.getInt(mContext.getContentResolver(),
				RECENT_KEY_SETTING, 1);
		return i == ENABLED_VALUE;
	}
	
	/**
	 * Creates the shared instance on first call and returns that same object afterwards.
	 */
	public static KeySettings getInstance(){
		if(instance == null)
		instance = new KeySettings();
		return instance;
	}
	
	private static KeySettings instance;
	
	KeySettings(){
	}
	
	public  boolean setHomeKeyEnabled(Context mContext,boolean enabled) {
		// Returns the result of Settings.System.putInt, so false means the value was not stored.
		return Settings.System.putInt(mContext.getContentResolver(),
				HOME_KEY_SETTING, enabled?ENABLED_VALUE : DISABLED_VALUE);

	}

	public  boolean setMenuKeyEnabled(Context mContext,boolean enabled) {
		return Settings.System.putInt(mContext.getContentResolver(),
				MENU_KEY_SETTING, enabled ? ENABLED_VALUE : DISABLED_VALUE);
	}

	public  boolean setPanelBarEnabled(Context mContext,boolean enabled) {
		return Settings.System.putInt(mContext.getContentResolver(),
				PANEL_BAR_SETTING, enabled ? ENABLED_VALUE : DISABLED_VALUE);
	}
	
	
	public  boolean setRecentKeyEnabled(Context mContext,boolean enabled) {
		return Settings.System
				.putInt(mContext.getContentResolver(), RECENT_KEY_SETTING, enabled ? ENABLED_VALUE
						: DISABLED_VALUE);
	}
	
	//BACK_KEY_SETTING
	public boolean isBackKeyEnabled(Context mContext){
		// Follows the same rule as the other getters: an absent key counts as enabled.
		return Settings.System.getInt(mContext.getContentResolver(), BACK_KEY_SETTING, 1) == ENABLED_VALUE;
	}
	
	public  boolean setBackKeyEnabled(Context mContext,boolean enabled){
		return Settings.System.putInt(mContext.getContentResolver(), BACK_KEY_SETTING, enabled ? ENABLED_VALUE : DISABLED_VALUE);
	}
}
