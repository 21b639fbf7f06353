// Stand-in for the Umeng social SDK: a platform's single sign-on handler.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
	public void authorizeCallBack(int request_code, int result_code, Intent data) {
	}
}
