/*
 * Sends a string message to a named method on the fixed Unity receiver object.
 */
package com.bellaren.my;

import com.unity3d.player.UnityPlayer;

public class Utils {
	public static void CallUnity(String method, String message) {
		UnityPlayer.UnitySendMessage(ConstValue.UNITY_OBJECT, method, message);
	}
}
