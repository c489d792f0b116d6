/*
 * Wraps a message name and its JSON params as a Runnable, so a caller can queue it on the GL
 * thread, where run passes both to the native side.
 */
package org.cocos2dx.cpp;

import com.easyndk.classes.AndroidNDKHelper;

import org.json.JSONObject;

/** A message to the game, run on the GL thread: hands name and params to the native side. */
public class NDKHelperCocosFunc implements Runnable {
	private final String name;
	private final JSONObject params;

	public NDKHelperCocosFunc(String name, JSONObject params) {
		this.name = name;
		this.params = params;
	}

	@Override
	public void run() {
		AndroidNDKHelper.SendMessageWithParameters(name, params);
	}
}
