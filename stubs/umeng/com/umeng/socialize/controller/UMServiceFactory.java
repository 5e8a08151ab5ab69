// Stand-in of the Umeng social SDK's service factory for this app: no WeChat here, so sign-in completes with the user named by the system properties wx.openid, wx.nickname, wx.headimgurl, wx.sex (cancelled when wx.openid is unset); callbacks on the main thread.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public abstract class UMServiceFactory {
	public static final int STATUS_OK = 200;
	public static final int STATUS_NO_USER = 40000;

	public static UMSocialService getUMSocialService(final String descriptor) {
		return new UMSocialService() {
			private final Handler mHandler = new Handler(Looper.getMainLooper());

			@Override
			public void doOauthVerify(Context context, final SHARE_MEDIA platform,
					final SocializeListeners.UMAuthListener listener) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onStart(platform);
						String openid = System.getProperty("wx.openid");
						if (TextUtils.isEmpty(openid)) {
							listener.onCancel(platform);
							return;
						}
						Bundle value = new Bundle();
						value.putString("openid", openid);
						value.putString("uid", openid);
						listener.onComplete(value, platform);
					}
				});
			}

			@Override
			public void getPlatformInfo(Context context, SHARE_MEDIA platform,
					final SocializeListeners.UMDataListener listener) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onStart();
						String openid = System.getProperty("wx.openid");
						if (TextUtils.isEmpty(openid)) {
							listener.onComplete(STATUS_NO_USER, null);
							return;
						}
						Map<String, Object> info = new HashMap<String, Object>();
						info.put("openid", openid);
						info.put("nickname", System.getProperty("wx.nickname", ""));
						info.put("headimgurl", System.getProperty("wx.headimgurl", ""));
						info.put("sex", Integer.valueOf(System.getProperty("wx.sex", "1")));
						listener.onComplete(STATUS_OK, info);
					}
				});
			}

			@Override
			public void deleteOauth(Context context, SHARE_MEDIA platform,
					final SocializeListeners.SocializeClientListener listener) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onStart();
						listener.onComplete(STATUS_OK, new SocializeEntity(descriptor));
					}
				});
			}
		};
	}
}
