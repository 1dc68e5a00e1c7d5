/*
 * Stand-in for Unity's UnityPlayer, which the game engine provides at run time. Unity is not
 * rebuilt here: this holds only what the SDK calls, for the build, the tests and the example. It
 * is compiled with the main code but left out of the built jar.
 */
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	/** The game's activity, which Unity sets before it calls the SDK. */
	public static Activity currentActivity;

	/** Every message sent to Unity, in order, as "gameObject|method|message". */
	public static final List<String> messages = new ArrayList<String>();

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "|" + method + "|" + message;
		System.out.println("UnitySendMessage: " + line);
		synchronized (messages) {
			messages.add(line);
		}
	}
}
