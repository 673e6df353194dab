package com.tordevio.wkbase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The wk JSON conf: where the content server answers. "pub_url" is asked
 * for a book's pub info, "wfile_url" is followed by a wfile's name.
 */
public class WkConf {

	final JSONObject json;

	public WkConf(JSONObject json) {
		this.json = json;
	}

	public String getPubUrl() {
		// Returns an empty string when the conf has no "pub_url".
		return json.optString("pub_url");
	}

	public String parseWfileUrl(String wfile) {
		try {
			// The name is URL-encoded and appended, so "a b.jpg" becomes "a+b.jpg". wfile_url must
			// end ready for it, as in "/wfile?name=".
			return json.optString("wfile_url") + URLEncoder.encode(wfile, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}
}
