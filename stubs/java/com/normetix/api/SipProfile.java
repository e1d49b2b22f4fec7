// Stand-in for the SIP stack's SipProfile (a SIP account as stored by the account provider).
package com.normetix.api;

import android.content.ContentValues;
import android.net.Uri;
import android.text.TextUtils;

public class SipProfile {

	/** The accounts of the stand-in account provider (com.normetix.service.SipAccountProvider). */
	public static final Uri ACCOUNT_URI = Uri.parse("content://com.normetix.db/accounts");

	public long id = -1;
	public String display_name;
	public String acc_id;
	public String reg_uri;
	public String[] proxies;
	public String realm;
	public String username;
	public String data;
	public String scheme;
	public int datatype;
	public int transport;
	public boolean use_rfc5626 = true;
	public String rfc5626_instance_id;

	public ContentValues getDbContentValues() {
		ContentValues values = new ContentValues();
		values.put("display_name", display_name);
		values.put("acc_id", acc_id);
		values.put("reg_uri", reg_uri);
		values.put("proxy", proxies == null ? null : TextUtils.join("|", proxies));
		values.put("realm", realm);
		values.put("username", username);
		values.put("data", data);
		values.put("scheme", scheme);
		values.put("datatype", datatype);
		values.put("transport", transport);
		values.put("use_rfc5626", use_rfc5626 ? 1 : 0);
		values.put("rfc5626_instance_id", rfc5626_instance_id);
		return values;
	}
}
