/*
 * Empty base class over ActionBarActivity, extended by screens such as GalleryFlipActivity.
 */
package com.zenlaro.TV_Chaser.common;

import android.support.v7.app.ActionBarActivity;

public class MyBaseActionBarActivity extends ActionBarActivity {
}
