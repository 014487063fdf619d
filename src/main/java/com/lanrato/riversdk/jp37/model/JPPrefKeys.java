/*
 * Lists the preference keys this module adds to the base PreferenceKeys set: a bind flag, display
 * name and account for each of gp, fb and tw, plus a migration-code first-login flag and the
 * agreement state.
 */
package com.lanrato.riversdk.jp37.model;

import com.lanrato.riversdk.core.model.PreferenceKeys;

/**
 * 
 * @desc : Preference保存key
 *
 */
public class JPPrefKeys extends PreferenceKeys{
	/**
	 * The values are the stored key strings, so renaming one leaves data saved under the old key
	 * unread.
	 */
	public static final String IS_BIND_GP = "PREF_IS_BIND_GP";
	public static final String GP_NAME = "PREF_GP_NAME";
	public static final String GP_ACCOUNT = "PREF_GP_ACCOUNT";
	public static final String IS_BIND_FB = "PREF_IS_BIND_FB";
	public static final String FB_NAME = "PREF_FB_NAME";
	public static final String FB_ACCOUNT = "PREF_FB_ACCOUNT";
	public static final String IS_BIND_TW = "PREF_IS_BIND_TW";
	public static final String TW_NAME = "PREF_TW_NAME";
	public static final String TW_ACCOUNT = "PREF_TW_ACCOUNT";
	public static final String FIRST_MIGRATE_CODE_LOGIN = "PREF_FIRST_MIGRATE_CODE_LOGIN";
	public static final String AGREEMENT_STATE = "PREF_AGREEMENT_STATE";
}
