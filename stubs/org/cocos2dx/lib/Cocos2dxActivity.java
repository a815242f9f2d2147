package org.cocos2dx.lib;

import android.app.Activity;

/** Stand-in for cocos2d-x's engine activity: a plain Activity; with no GL thread here, runOnGLThread runs the task. */
public class Cocos2dxActivity extends Activity {
	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}
}
