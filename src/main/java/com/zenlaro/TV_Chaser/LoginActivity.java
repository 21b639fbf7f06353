/*
 * Signs the user in through a social platform in steps. A button starts OAuth for its platform; a
 * uid in the result leads to fetching the platform profile; status 200 starts Thread_Login with
 * the platform name, screen name and uid. init_fav ends the flow: it reports failure if no user is
 * present, otherwise it turns a parked season into a favourite and closes the screen. Each failed
 * step shows a short toast and leaves the screen open.
 */
package com.zenlaro.TV_Chaser;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.CF;
import com.zenlaro.TV_Chaser.push.PushManager;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

/**
 * 登录: the user picks a platform, the social service signs in, Thread_Login gets the server ucode
 * and calls init_fav.
 */
public class LoginActivity extends Activity {
	private GApp g;
	private UMSocialService m_controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		g = CF.get_g(this);
		// One service instance serves both the OAuth request and the profile request on this
		// screen.
		m_controller = UMServiceFactory.getUMSocialService("com.umeng.login", RequestType.SOCIAL);
		set_button(R.id.btn_sina, SHARE_MEDIA.SINA);
		set_button(R.id.btn_qq, SHARE_MEDIA.QQ);
		set_button(R.id.btn_weixin, SHARE_MEDIA.WEIXIN);
	}

	private void set_button(int id, final SHARE_MEDIA platform) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(platform);
			}
		});
	}

	private void login(final SHARE_MEDIA platform) {
		m_controller.doOauthVerify(this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA p) {
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA p) {
				// Without a uid there is nothing to sign in with, so the flow stops here with a
				// toast.
				if (value != null && value.getString("uid") != null)
					get_info(platform, value.getString("uid"));
				else
					Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void get_info(final SHARE_MEDIA platform, final String uid) {
		m_controller.getPlatformInfo(this, platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(int status, Map<String, Object> info) {
				// Only status 200 with a non-null map starts the server login, on its own thread.
				if (status == 200 && info != null)
					new Thread_Login(LoginActivity.this, platform.toString(),
							info.get("screen_name").toString(), uid).start();
				else
					Toast.makeText(LoginActivity.this, "获取用户信息失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Called by Thread_Login on the UI thread: the season parked by a favourite request becomes a
	 * favourite of the signed-in user.
	 */
	public void init_fav() {
		if (!g.getUserinfo().has_user()) {
			Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
			return;
		}
		Brief b = g.getFav_b();
		// When no season is parked, this was a plain sign-in and only finish runs.
		if (b != null) {
			g.getUserinfo().add_fav(b);
			g.getUserinfo().add_fav_2_list(b);
			// Push tags are sent from the whole favourite list after the new season has been added
			// to it.
			PushManager.add_tags(g, g.getUserinfo().get_fav_list());
			g.setFav_b(null);
		}
		finish();
	}
}
