/*
 * Prepares and opens the Umeng social share panel for a video, a gallery picture, a video
 * screenshot or a news item. Each public share method starts with init_umeng. That step gets the
 * controller for a share type, trims and orders the platform list, and registers one post
 * listener. The method then registers WeChat and WeChat Moments handlers with a target URL and
 * titles; all but the news share also register QQ. Finally it sets the media for each platform and
 * opens the panel from the given Activity. The listener shows a toast with the outcome, and on
 * success calls minus_download_count on the user info from GApp. The hosting Activity must forward
 * activity_result so that single-sign-on logins can finish.
 */
package com.zenlaro.TV_Chaser.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.zenlaro.TV_Chaser.GApp;
import com.zenlaro.TV_Chaser.News.News;
import com.zenlaro.TV_Chaser.common.Brief;
import com.zenlaro.TV_Chaser.common.CF;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.TencentWbShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMVideo;
import com.umeng.socialize.media.WeiXinShareContent;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.sso.UMWXHandler;

import java.io.File;

public class ShareManager {
	//application ids
	private static String weixin_app_id = "YOUR_WEIXIN_APP_ID";
	/**
	 * Handlers from the latest share; each share method replaces them.
	 */
	UMWXHandler wxHandler;
	UMWXHandler circleHandler;

	/**
	 * Stays null until the first share, so activity_result does nothing before then.
	 */
	public UMSocialService mController = null;
	private Context m_c;
	/**
	 * At most one listener is registered at a time. It is set back to null once unregistered.
	 */
	SocializeListeners.SnsPostListener snsListener = null;
	GApp g;

	/**
	 * The context is cast to Activity when QQ is set up and is used for toasts, so it must be the
	 * Activity that shows the share panel.
	 */
	public ShareManager(Context c)
	{
		g = GApp.getInstance();
		m_c = c;
	}

	public void release_listener()
	{ 
		// Later calls do nothing, because the listener has been cleared.
		if(mController!=null&&snsListener!=null)
		{
			mController.unregisterListener(snsListener);
			snsListener = null;
		}
	}
	private void init_umeng(String type)
	{
		//set the description for share content at each type
		// the old listener leaves the controller it was registered with, before mController changes
		if(snsListener!=null)
		{
			release_listener();
		}
		// The type string decides which controller the library returns. The callers pass video,
		// gallery, capture and news.
		mController = UMServiceFactory.getUMSocialService(type, RequestType.SOCIAL);

		mController.getConfig().removePlatform(SHARE_MEDIA.DOUBAN,
				SHARE_MEDIA.EMAIL,SHARE_MEDIA.SMS,
				SHARE_MEDIA.RENREN);

		// Sets the panel order to Moments, Sina Weibo, WeChat, QQ, then Qzone.
		mController.getConfig().setPlatformOrder( SHARE_MEDIA.WEIXIN_CIRCLE,SHARE_MEDIA.SINA,SHARE_MEDIA.WEIXIN , SHARE_MEDIA.QQ,SHARE_MEDIA.QZONE );

		snsListener = new SocializeListeners.SnsPostListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
				// The SDK reports 200 for a successful post; any other code counts as a failure.
				if (eCode == 200) {
					Toast.makeText(m_c, "分享成功", Toast.LENGTH_SHORT).show();
					Log.d("share", "成功");
					g.getUserinfo().minus_download_count();
				} else {
					Toast.makeText(m_c, "分享失败", Toast.LENGTH_SHORT).show();
					Log.d("share", "失败");
				}
				// Each listener handles one post. It unregisters itself whatever the result, and
				// the next share registers a new one.
				release_listener();
			}
		};

		mController.registerListener(snsListener);

	}
	/**
	 * Registers QQ with the brief's play URL as the link target. m_c must be an Activity, or the
	 * cast throws ClassCastException.
	 */
	private void init_qq(Brief b)
	{
		//qq app id
		String qqAppId = "YOUR_QQ_APP_ID";
		//qq APP Key replaced by content url

		String contentUrl = b.play_url;

		// 添加QQ支持, 并且设置QQ分享内容的target url
		mController.getConfig().supportQQPlatform((Activity)m_c, qqAppId, contentUrl);
	}
	private void init_weixin(Brief b)
	{
		//weixin app id
		String weixinAppId = weixin_app_id;
		//weixin APP Key replaced by content url
		String contentUrl = "http://app.xiaomi.com/detail/48587";
		// A null play URL keeps the fixed app download page as the target.
		if(b.play_url!=null)
			contentUrl = b.play_url;
		// 添加微信平台

		wxHandler = mController.getConfig().supportWXPlatform(m_c, weixinAppId, contentUrl);

		// The title reads like 《name》 S3 for season "3". Unlike the notification, the season is
		// not zero-padded here.
		wxHandler.setWXTitle("《"+b.name+"》 S"+b.ssn);



		circleHandler = mController.getConfig().supportWXCirclePlatform(m_c, weixinAppId, contentUrl);
		// 支持微信朋友圈
		circleHandler.setCircleTitle("《"+b.name+"》 S"+b.ssn);
	}
	
	public void umeng_share_video(Context c, String file_path, Brief b)
	{
		// file_path is not read as a file here; it only becomes the start of the share text.
		init_umeng("video");
		init_weixin(b);
		init_qq(b);
		String share_content = file_path + "  @demo_account 应用下载地址：http://app.xiaomi.com/detail/48587";
		// Clears media left over from a previous share before new media is set.
		mController.setShareMedia(null);
		// Video media is attached only when the play URL is longer than five characters; otherwise
		// the share is text only.
		if(b.play_url!=null&&b.play_url.length()>5)
		{
			UMVideo umVideo = new UMVideo(b.play_url);
			// vedio的title和thumb为可选参数
			if(b.poster_url!=null&&b.poster_url.length()>5)
				umVideo.setThumb(b.poster_url);

			umVideo.setTitle("《"+b.name+"》 S"+b.ssn+"  by @demo_account");
			mController.setShareMedia(umVideo);

			TencentWbShareContent tencentContent = new TencentWbShareContent(umVideo);
			// Tencent Weibo gets its own text, which mentions a different account.
			String tencent_share_content = file_path + " 应用下载地址：http://app.xiaomi.com/detail/48587  @demo_account_tx";
			tencentContent.setShareContent(tencent_share_content);
			mController.setShareMedia(tencentContent);
		}
		//set content for some platform
		mController.setShareContent(share_content);
		mController.openShare((Activity) c, false);
	}
	/**
	 * url is the WeChat and QQ link target, the picture source and the disk-cache key. content is
	 * used as both the title and the share text.
	 */
	public void umeng_share_gallery_pic(Context c, String url, String content)
	{
		init_umeng("gallery");
		// 添加微信平台
		String weixinAppId = weixin_app_id;
		//weixin APP Key replaced by content url
		String contentUrl = url;
		wxHandler = mController.getConfig().supportWXPlatform(m_c, weixinAppId, contentUrl);
		wxHandler.setWXTitle(content);

		circleHandler = mController.getConfig().supportWXCirclePlatform(m_c, weixinAppId, contentUrl);
		circleHandler.setCircleTitle(content);

		String qqAppId = "YOUR_QQ_APP_ID";
		mController.getConfig().supportQQPlatform((Activity)m_c, qqAppId, url);

		mController.setShareMedia(null);
		// The image at url is read from the ImageLoader disk cache. The path of that cached file is
		// read on the next line.
		File imgeFile = ImageLoader.getInstance().getDiscCache().get(url);//获取图片缓存文件
		// The cache returns a File for the key even if the picture has not been cached yet. In
		// that case decodeFile returns null.
		String path = imgeFile.getAbsolutePath();
		Bitmap org_poster = BitmapFactory.decodeFile(path);
		// Draws a watermark string onto the poster before it is shared. A picture not cached yet
		// is shared by its URL.
		Bitmap nPoster = org_poster == null ? null : CF.createBitmapWithString(org_poster,"@demo_account");
		UMImage mUMImgBitmap = nPoster == null ? new UMImage(c, url) : new UMImage(c, nPoster);

		// Each platform's content object wraps the same image; Sina also gets the text.
		WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
		mController.setShareMedia(weixinContent);

		QQShareContent qqMedia = new QQShareContent(mUMImgBitmap);
		mController.setShareMedia(qqMedia);

		CircleShareContent circleMedia = new CircleShareContent(mUMImgBitmap);
		mController.setShareMedia(circleMedia);

		SinaShareContent sinaMedia = new SinaShareContent(mUMImgBitmap);
		sinaMedia.setShareContent(content);
		mController.setShareMedia(sinaMedia);

		QZoneShareContent qzoneMedia = new QZoneShareContent(mUMImgBitmap);
		mController.setShareMedia(qzoneMedia);


		// Sets the same image and text as the general media and content.
		mController.setShareMedia(mUMImgBitmap);
		mController.setShareContent(content);
		mController.openShare((Activity) c, false);
	}
	
	public void umeng_share_video_pic(Context c, String file_path, Brief b, String share_content)
	{
		// Shares a screenshot decoded from file_path. Only WeChat and Moments get their own
		// content objects here.
		init_umeng("capture");
		init_weixin(b);
		init_qq(b);

		mController.setShareMedia(null);
		UMImage mUMImgBitmap = new UMImage(c, BitmapFactory.decodeFile(file_path));

		WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
		mController.setShareMedia(weixinContent);


		CircleShareContent circleMedia = new CircleShareContent(mUMImgBitmap);
		mController.setShareMedia(circleMedia);

		mController.setShareMedia(mUMImgBitmap);
		mController.setShareContent(share_content);
		mController.openShare((Activity) c, false);

	}

	public void umeng_share_news(Context c, News news){

		// news.link is both the WeChat target URL and part of the text. QQ is not registered for
		// this share type.
		init_umeng("news");
		// 添加微信平台
		String weixinAppId = weixin_app_id;
		//weixin APP Key replaced by content url
		String contentUrl = news.link;
		wxHandler = mController.getConfig().supportWXPlatform(m_c, weixinAppId, contentUrl);
		wxHandler.setWXTitle(news.title);

		circleHandler = mController.getConfig().supportWXCirclePlatform(m_c, weixinAppId, contentUrl);
		circleHandler.setCircleTitle(news.title);


		mController.setShareMedia(null);
		UMImage mUMImgBitmap = new UMImage(c, news.img_url);
		WeiXinShareContent weixinContent = new WeiXinShareContent(mUMImgBitmap);
		weixinContent.setShareContent(news.title+"  #美猎新闻#："+news.link);
		mController.setShareMedia(weixinContent);


		CircleShareContent circleMedia = new CircleShareContent(mUMImgBitmap);
		circleMedia.setShareContent(news.title+"  #美猎新闻#："+news.link);
		mController.setShareMedia(circleMedia);

		File imageFile = ImageLoader.getInstance().getDiscCache().get(news.img_url);
		// If the picture is already in the disk cache, the decoded local copy is set as the
		// general media in place of the URL image.
		if(imageFile!=null && imageFile.exists()){
			mController.setShareMedia(new UMImage(c, BitmapFactory.decodeFile(imageFile.getAbsolutePath())));
		}
		mController.setShareContent(news.title+"  #美猎新闻#："+news.link);
		mController.openShare((Activity) c, false);
	}

	/**
	 * Must be called from the hosting Activity's onActivityResult. The request code selects the
	 * SSO handler, and a code with no handler is ignored.
	 */
	public void activity_result(int requestCode, int resultCode, Intent data){
		if(mController!=null)
		{
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
			if(ssoHandler!=null)
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
