// Stand-in for the Umeng feedback SDK: the feedback service is outside, so the form keeps each sent
// message on the device (shared preferences "umeng_fb", key "messages", one after another) instead
// of sending it. sync() has no server to ask for replies.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

public class FeedbackAgent {
	private Context m_c;

	public FeedbackAgent(Context c) {
		m_c = c;
	}

	public void sync() {
	}

	public void startFeedbackActivity() {
		final EditText et = new EditText(m_c);
		et.setHint("说说你的意见");
		new AlertDialog.Builder(m_c).setTitle("意见反馈").setView(et)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SharedPreferences sp = m_c.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
						sp.edit().putString("messages", sp.getString("messages", "") + et.getText() + "\n").commit();
						Toast.makeText(m_c, "反馈已保存，谢谢！", Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("取消", null).show();
	}
}
