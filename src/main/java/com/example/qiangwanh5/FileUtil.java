/*
 * Loads promotion and game identifiers at construction by reading the class-path resource
 * /META-INF/mch.properties and parsing its whole text as one JSON object. getStr returns the text,
 * initJson fills the five string fields, and the getters expose them. A missing resource, a read
 * error, invalid JSON or a missing key leaves all five as empty strings.
 */
package com.example.qiangwanh5;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {

	private String game_id = "";
	private String game_name = "";
	private String game_appid = "";
	private String promote_id = "";
	private String promote_account = "";
	private String is_test;
	private String version;

	public FileUtil() {

		String str = getStr();
		if (!TextUtils.isEmpty(str)) {
			initJson(str);
		}
	}

	public String getGameId() {
		return game_id;
	}

	public String getGameName() {
		return game_name;
	}

	public String getGameAppid() {
		return game_appid;
	}

	public String getPromoteId() {
		return promote_id;
	}

	public String getPromoteAccount() {
		return promote_account;
	}

	private void initJson(String str) {

		try {
			JSONObject js = new JSONObject(str);
			game_id = js.getString("game_id");
			game_name = js.getString("game_name");
			game_appid = js.getString("game_appid");
			promote_id = js.getString("promote_id");
			promote_account = js.getString("promote_account");

		} catch (JSONException e) {
			// Any missing key throws, so fields already read are reset too; either all five values
			// load or none do.
			game_id = "";
			game_name = "";
			game_appid = "";
			promote_id = "";
			promote_account = "";
		}
	}

	private String getStr() {

		StringBuilder sb = new StringBuilder();
		String line = null;

		BufferedReader reader = null;
		InputStream is = null;
		
		try {
			// The leading slash resolves the path from the class-path root rather than from this
			// class's package.
			String ccfpath = "/META-INF/mch.properties";
			is = getClass().getResourceAsStream(ccfpath);
			reader = new BufferedReader(new InputStreamReader(is));
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (Exception e) {
			// A missing resource makes getResourceAsStream return null; the reader then fails and
			// that error is caught here, so the constructor skips parsing.
			return "";
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return sb.toString();

	}
}
