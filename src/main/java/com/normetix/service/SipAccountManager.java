/*
 * Creates and stores a SIP account for the logged-in user. addAccount reads the current user and
 * the stored "auth" value. With no user or an empty value it returns false and writes nothing.
 * Otherwise it builds a SipProfile whose account id, registrar and single proxy all come from
 * DataService.server, fills in digest credentials, applies defaults and inserts it through the
 * content resolver.
 */
package com.normetix.service;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.normetix.api.SipProfile;
import com.normetix.api.SipUri;
import com.evvozo.driftbottle.MyApplication;
import com.evvozo.driftbottle.model.User;
import com.elmetec.manager.PreferencesManager;
import com.elmetec.manager.UserManager;
import com.elmetec.net.DataService;

import java.util.UUID;

public class SipAccountManager {

	private static final String THIS_FILE = "SipAccountManager";
	
	
	public static boolean addAccount(Context context) {
		User myself = UserManager.getInstance().getCurrentUser();
		boolean isAddAccountSucc = false;
		String displayName = "";
		String userName = "";
		if(myself != null){
			displayName = myself.getUserId();
			userName = myself.getUserId();
			// This stored value becomes the digest secret in account.data.
			final String encryptSipPsw = PreferencesManager.getString(MyApplication.getApp(), "auth");
			final String psw = encryptSipPsw;
			if(TextUtils.isEmpty(psw)){
				return false;
			} else {
				final String password = psw;
				
				SipProfile account = new SipProfile();
				Log.d(THIS_FILE, "begin of save ....");
				account.display_name = displayName;
				
				// Example: a server of "host:5060" gives domain "host", proxy and reg_uri
				// "sip:host:5060", and acc_id "<sip:USER@host>" with the user id encoded by
				// SipUri. Without a colon, the whole string is the domain.
				String[] splitStr = DataService.server.split(":");
				String domain = splitStr[0];
				
				String proxy = "sip:"+DataService.server;

				account.acc_id = "<sip:" + SipUri.encodeUser(userName) + "@" + domain.trim() + ">";
				String regUri = "sip:"+DataService.server;
				account.reg_uri = regUri;
				
				account.proxies = new String[] { proxy };
			
				account.realm = "*";
				account.username = userName;
				account.data = password;
				account.scheme = "Digest";
				account.datatype = 0;
				account.transport = 1;
				


		        applyNewAccountDefault(account);
		        Uri uri = context.getContentResolver().insert(SipProfile.ACCOUNT_URI, account.getDbContentValues());
		        // The new row id is read from the URI that insert returns and set on the local
		        // profile only.
		        account.id = ContentUris.parseId(uri);
		        
		        isAddAccountSucc = true;
			}
		
		}
		
		return isAddAccountSucc;
	}
	
	/**
	 * Fills in an instance id only when use_rfc5626 is on and none is set, in the form
	 * "<urn:uuid:...>".
	 */
	private static void applyNewAccountDefault(SipProfile account) {
		if(account.use_rfc5626 && TextUtils.isEmpty(account.rfc5626_instance_id)) {
			String autoInstanceId = UUID.randomUUID().toString();
			account.rfc5626_instance_id = "<urn:uuid:"+autoInstanceId+">";
		}
	}
}
