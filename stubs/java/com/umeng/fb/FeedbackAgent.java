// Stand-in for the Umeng feedback SDK: the feedback service is outside, so nothing is sent.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {
	public FeedbackAgent(Context c) {
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
	}
}
