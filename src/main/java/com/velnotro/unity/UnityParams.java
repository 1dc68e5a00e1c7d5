package com.velnotro.unity;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The JSON object that Unity passes to an entry point. Text that is not one gives empty params,
 * so every key keeps its default.
 */
public class UnityParams {

	private final JSONObject json;

	private UnityParams(JSONObject json) {
		this.json = json;
	}

	public static UnityParams parse(String params, String errorText) {
		try {
			return new UnityParams(new JSONObject(params));
		} catch (JSONException | NullPointerException e) {
			Log.e(WayiUnityInterface.TAG, errorText, e);
			return new UnityParams(new JSONObject());
		}
	}

	public boolean hasString(String key) {
		return json.has(key) && !json.isNull(key);
	}

	public String getString(String key) {
		return json.optString(key, "");
	}
}
