/*
 * Empty activity that inherits all callback handling from the social library's WXCallbackActivity.
 */
package com.zenlaro.TV_Chaser.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
