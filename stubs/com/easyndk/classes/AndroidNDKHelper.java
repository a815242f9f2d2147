package com.easyndk.classes;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

import org.json.JSONObject;

/**
 * Stand-in for the EasyNDK bridge. The engine's native side calls receiveCppMessage with a JSON text
 * {"method": NAME, "params": {...}}; the public method NAME of the registered receiver is called with the
 * params (an empty object when none are given). An unknown method or a call that throws is logged.
 */
public class AndroidNDKHelper {
	private static Object receiver;

	public static void SetNDKReciever(Object receiver) {
		AndroidNDKHelper.receiver = receiver;
	}

	public static void receiveCppMessage(String json) {
		try {
			JSONObject call = new JSONObject(json);
			JSONObject params = call.optJSONObject("params");
			receiver.getClass().getMethod(call.getString("method"), JSONObject.class)
					.invoke(receiver, params == null ? new JSONObject() : params);
		} catch (InvocationTargetException e) {
			Log.e("AndroidNDKHelper", "call failed: " + json, e.getCause());
		} catch (Exception e) {
			Log.e("AndroidNDKHelper", "call failed: " + json, e);
		}
	}
}
