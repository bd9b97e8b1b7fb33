/*
 * Carries the outcome of a request: an error code from the constants below, optional error text,
 * the raw server response string and a parsed JSON object. The two error constructors derive ok
 * from errno being 0. The no-argument constructor builds a plain success with an empty JSONObject,
 * which is what the GeoChatMessage init methods return. equals and hashCode compare only errno, ok
 * and strErr.
 */
package ru.zendavex.data;

import org.json.JSONObject;

public class LPResponse {
	
	/**
	 * OK is the only code that makes ok true in the constructors.
	 */
	public static final int OK = 0;
	public static final int AUTH_REQUIRED = 1;
	public static final int USER_NOTFOUND = 2;
	public static final int INCORRECT_PARAMS = 3;
	public static final int USER_EXISTS = 4;
	public static final int BAD_TEXT = 5;
	public static final int LIVE_REQUIRED = 6;
	public static final int MAPI_AUTH_BLOCKED = 7;
	public static final int ELITE_REQUIRED = 8;
	public static final int ALBUM_IS_FULL = 9;
	public static final int SERVER_ERROR = 10;
	public static final int BAD_DATA = 11;
	public static final int EPERM = 12;
	public static final int ALBUM_NOTFOUND = 13;
    public static final int BAD_PRODUCT = 14;
	public static final int REQUEST_TIMEOUT = 15;
	public static final int CAPTCHA_REQUIRED = 16;
    public static final int MAPI_LOW_BALANCE = 17;
    public static final int MAPI_PERMITION_DENIED = 18;
    public static final int MAPI_MODERATION_QUEUE = 19;
    public static final int MAPI_LEAKED_PASS = 20;
    public static final int MAPI_PASS_REQUIRED = 21;
    public static final int WARNING = 22;
	public static final int MAPI_REQUEST_IN_PROCESS = 23;
	public static final int MAPI_TOKEN_REQUIRED = 24;
	public static final int UNKNOWN_ERROR = -1;

	public static final int CUSTOM_ERR_ALBUM_IS_LOCKED = -10;
	public static final int CONNECTION_GONE = 100;
	
	public static final int WORKS_ON_SERVER = 1000;

	public final boolean ok;
	public final int errno;
	public final CharSequence strErr;
	public final String strServerResponse;
    public final JSONObject jsResponse;
	
	/**
	 * jsResponse is stored exactly as passed and may be null through this constructor; the other
	 * two constructors always set an empty JSONObject.
	 */
	public LPResponse(final int errno, final CharSequence strErr, final String strServerResponse, final JSONObject response){
		this.errno = errno;
		this.strErr = strErr;
		this.ok = errno == 0;
		this.strServerResponse = strServerResponse;
        this.jsResponse = response;
	}
	
	public LPResponse(final int errno, final CharSequence strErr, final String strServerResponse){
		this.errno = errno;
		this.strErr = strErr;
		this.ok = errno == 0;
		this.strServerResponse = strServerResponse;
        this.jsResponse = new JSONObject();
	}
	
	public LPResponse(){
		this.errno = OK;
		this.ok = true;
		this.strErr = null;
		this.strServerResponse = null;
        this.jsResponse = new JSONObject();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + errno;
		// 1231 and 1237 are the values Boolean.hashCode uses for true and false.
		result = prime * result + (ok ? 1231 : 1237);
		result = prime * result + ((strErr == null) ? 0 : strErr.hashCode());
		return result;
	}

	/**
	 * strServerResponse and jsResponse are ignored, so two responses with the same code and
	 * message compare equal even when their bodies differ. This agrees with hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LPResponse other = (LPResponse) obj;
		if (errno != other.errno)
			return false;
		if (ok != other.ok)
			return false;
		if (strErr == null) {
			if (other.strErr != null)
				return false;
		} else if (!strErr.equals(other.strErr))
			return false;
		return true;
	}
	 
}
