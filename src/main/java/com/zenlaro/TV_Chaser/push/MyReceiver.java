/*
 * Handles broadcasts from the JPush library. Registration, notification and rich-push events are
 * only logged, and a tap on a pushed notification opens MainActivity with the push extras. A
 * custom message is turned into an app-built notification. Its JSON extras are parsed into a Brief
 * and its poster is loaded through the shared image loader. The brief's source list is then filled
 * on a background task, and the result is posted as a notification keyed by the season id. The
 * context, message text and poster bitmap are kept in fields so these later asynchronous steps can
 * reach them.
 */
package com.zenlaro.TV_Chaser.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import cn.jpush.android.api.JPushInterface;

import com.zenlaro.TV_Chaser.MainActivity;
import com.zenlaro.TV_Chaser.R;
import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.CF;
import com.zenlaro.TV_Chaser.common.Parse_Jason_Brief;
import com.zenlaro.TV_Chaser.video.VideoActivity;
import com.zenlaro.TV_Chaser.video.VideoUrlParser;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";
	/**
	 * Fetched on the first broadcast and kept for later ones; show_notification looks up its own
	 * manager instead of using this one.
	 */
	private NotificationManager nm;
	/**
	 * These three fields hold the context, message text and poster of the most recent custom
	 * message. The image-loader callback and the AsyncTask read them when they finish, so each
	 * step sees whatever the latest broadcast stored.
	 */
	Context m_c;
	String message;
	Bitmap m_poster;
	/**
	 * Dispatches on the intent action. The bundle must be non-null, since printBundle and every
	 * branch read from it.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		m_c = context;
		if(nm==null)
			nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		Bundle bundle = intent.getExtras();
		Log.d(TAG, "onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收Registration Id : " + regId);
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "接收UnRegistration Id : " + regId);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
			int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "接收到推送下来的通知的ID: " + notifactionId);
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
			//打开自定义的Activity
			Intent i = new Intent(context, MainActivity.class);
			// Passes the whole push payload on, so MainActivity can read the notification's
			// extras.
			i.putExtras(bundle);
			// A receiver's context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else if(JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())){
			Log.d(TAG, "用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Writes one line per key. The notification id is stored as an int and is read with
		// getInt. Every other value is read with getString, so a value that is not a String prints
		// as null.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// parse the pushed brief, load its poster, then build a notification
	private void processCustomMessage(Context context, Bundle bundle) {

		Brief brief = new Brief();
		// Kept in a field because show_notification uses it as the notification text.
		// show_notification is reached only after the poster load and the background task finish.
		message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// If the extras are not valid JSON, the flow stops here and no notification is built.
		try {
			JSONObject j_obj = new JSONObject(extras);
			Parse_Jason_Brief parser = new Parse_Jason_Brief();
			parser.parse_brief(j_obj, brief);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		// The notification is built only from the loader's completion callback. A brief with no
		// poster URL, or a load that fails or is cancelled, produces no notification.
		if(brief.poster_url!=null&&brief.poster_url.length()>0){
			CF.get_image_loader(context).loadImage( brief.poster_url, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String s, View view) {
				}
				@Override
				public void onLoadingFailed(String s, View view, FailReason failReason) {
				}
				@Override
				public void onLoadingComplete(String s, View view, Bitmap bitmap) {
					// Stored for show_notification, which reads it from the field once the
					// background task finishes.
					m_poster = bitmap;
					get_src_list(brief);
				}
				@Override
				public void onLoadingCancelled(String s, View view) {

				}
			} );
		}
	}
	/**
	 * Runs VideoUrlParser.parse_src_list off the main thread. onPostExecute then shows the
	 * notification on the main thread, using the stored context and poster.
	 */
	private void get_src_list(Brief b){
		new AsyncTask<Object,Void,Brief>(){

			@Override
			protected Brief doInBackground(Object... objects) {
				Brief brief;
				try{
					// The brief arrives as the single execute argument. If the cast fails, null is
					// returned to onPostExecute.
					brief = (Brief) objects[0];
				}catch (Exception e){
					e.printStackTrace();
					return null;
				}
				// Fills the brief in place and hands the same object on to onPostExecute.
				VideoUrlParser.parse_src_list(brief);
				return brief;

			}
			protected void onPostExecute(Brief brief)
			{
				super.onPostExecute(brief);
				show_notification(m_c, m_poster,brief);
			}

		}.execute(b);
	}

	/**
	 * Builds a notification that plays the default sound. Its custom layout shows the poster, the
	 * show name and a zero-padded season/episode code. Tapping it opens VideoActivity on top of a
	 * MainActivity back stack.
	 */
	private void show_notification(Context context, Bitmap bitmap, Brief brief)
	{
		final String msgTitle = "美剧猎人";
		//终端常规选项定义
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)
						.setDefaults(Notification.DEFAULT_SOUND)
						.setAutoCancel(true)
						.setContentTitle(msgTitle)
						.setSmallIcon(R.drawable.icon)
						.setContentText(message);

		// 以ssn_id为key生成pendingIntent，这样如果有同season的notification来到，会被Update，保证每个season只有最新的一条消息
		Intent resultIntent = new Intent(context, VideoActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// VideoActivity receives a type tag, the source page URL and the whole brief.
		resultIntent.putExtra("type","notification_video");
		resultIntent.putExtra("html_url",brief.org_url);
		resultIntent.putExtra("brief",brief);



		TaskStackBuilder stackBuilder =
				TaskStackBuilder.create(context);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(MainActivity.class);
		stackBuilder.addNextIntent(resultIntent);
		// The request code is the season id as a number. FLAG_UPDATE_CURRENT overwrites the extras
		// of an existing PendingIntent with that code. ssn_id must parse as an int, or
		// Integer.valueOf throws NumberFormatException.
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(Integer.valueOf(brief.ssn_id), PendingIntent.FLAG_UPDATE_CURRENT );



		RemoteViews contentView = new RemoteViews(context.getPackageName(),R.layout.notification_view);
		contentView.setImageViewBitmap(R.id.image_1, bitmap);

		contentView.setTextViewText(R.id.text_name_1, brief.name);
		// A one-character season or episode gets a leading zero. For example, ssn "3" with eps
		// "12" gives "S03E12". Both values must be non-null.
		String ssn = brief.ssn;
		if(ssn.length()==1)
			ssn = "0"+ssn;
		String eps = brief.eps;
		if(eps.length()==1)
			eps = "0"+eps;
		contentView.setTextViewText(R.id.text_ssn_1,"S"+ssn+"E"+eps);
		mBuilder.setContent(contentView);

		mBuilder.setContentIntent(resultPendingIntent);
		// Notifying again with the same season id replaces that season's earlier notification
		// instead of adding a second one.
		NotificationManager mNotificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 以ssn_id为key


		// mId allows you to update the notification later on.

		mNotificationManager.notify(Integer.valueOf(brief.ssn_id), mBuilder.build());
	}
}
