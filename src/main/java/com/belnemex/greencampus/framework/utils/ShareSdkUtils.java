/*
 * Shares a web page link to WeChat, either to a single chat or to the timeline. shareUrlToWX
 * rejects the share with a toast when WeChat is missing, its API is unsupported, or it cannot post
 * to the timeline. Otherwise it builds the request and lets fillWenxinContent attach the page,
 * text and optional thumbnail before sending.
 */
package com.belnemex.greencampus.framework.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.belnemex.greencampus.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;

/**
 * 微信分享的工具类
 *
 */
public class ShareSdkUtils {

	/**
	 * 分享的内容是一个网页的具体地址
	 */
	public static void shareUrlToWX(Context context, String transaction, boolean isWXTimeLine, String webUrl, String title, String content, String imagePath) {
		IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
		if (!wxapi.isWXAppInstalled()) {
			ToastUtils.showToast(context, R.string.weixin_not_installed);
			return;
		}
		// 判断API版本是否过低
		if (!wxapi.isWXAppSupportAPI()) {
			ToastUtils.showToast(context, R.string.weixin_verson_too_low);
			return;
		}
		//判断版本是否支持朋友圈
		if (isWXTimeLine && wxapi.getWXAppSupportAPI() < 0x21020001) {
			Toast.makeText(context, R.string.weixin_timeline_supported, Toast.LENGTH_LONG).show();
			return;
		}
		// init req
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// transaction is passed through unchanged so that the caller can match the later response
		// to this request.
		req.transaction = transaction;

		req.scene = isWXTimeLine ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

		fillWenxinContent(context, webUrl, title, content, imagePath, req);

		wxapi.sendReq(req);
	}

	/**
	 * 填充微信具体分享的内容
	 */
	private static void fillWenxinContent(Context context, String webUrl, String title, String content, String imagePath, SendMessageToWX.Req req) {
		WXWebpageObject mediaObject = new WXWebpageObject();
		mediaObject.webpageUrl = webUrl;
		WXMediaMessage msg = new WXMediaMessage(mediaObject);
		if (!StringUtils.isNullOrEmpty(title)) {
			// Expression tokens such as "[$ee_12$]" become the localized expression text; the
			// description is set only when a title exists.
			String temp = title.replaceAll("\\[\\$e{2}_\\d+\\$\\]", context.getString(R.string.expression));
			msg.title = temp;
			msg.description = StringUtils.getLegalString(content);
		}
		// The thumbnail is added only for an existing file at imagePath, and is loaded at 150 by
		// 150.
		if (!StringUtils.isNullOrEmpty(imagePath) && new File(imagePath).exists()) {
			// 设置缩略图
			Bitmap thumbBmp = ImageLoader.loadBitmapWithoutCache(imagePath, 150, 150);

			msg.thumbData = ImageLoader.bitmapToByteArray(thumbBmp);

			// The bitmap is recycled only after its bytes have been copied into thumbData.
			thumbBmp.recycle();
		}
		req.message = msg;
	}
}
