package com.velnotro.unity;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event for Unity: its pairs go to WAYI_UNITY_OBJECT's method of the same name as one JSON
 * object.
 */
public class UnityMessage {

	private final String name;
	private final JSONObject pairs = new JSONObject();

	public UnityMessage(String name) {
		this.name = name;
	}

	public void put(String key, String value) {
		try {
			pairs.put(key, value);
		} catch (JSONException e) {
			Log.e(WayiUnityInterface.TAG, "couldn't put " + key, e);
		}
	}

	public void send() {
		UnityPlayer.UnitySendMessage(WayiUnityInterface.WAYI_UNITY_OBJECT, name, pairs.toString());
	}
}
