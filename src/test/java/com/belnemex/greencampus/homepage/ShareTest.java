/*
 * Opens each of three share pickers on a bare host Activity, after setting its content to an
 * article, a news item or a topic. The test taps the WeChat chat or timeline button and checks
 * that WXEntryActivity is started. Building that activity from the started intent shows the
 * share_success toast and finishes it.
 */
package com.belnemex.greencampus.homepage;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.PopupWindow;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.campusBBS.dialog.ShareTopicPicker;
import com.belnemex.greencampus.campusBBS.http.data.Topic;
import com.belnemex.greencampus.discovery.dialog.SharePicker;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail;
import com.belnemex.greencampus.news.dialog.ShareNewsPicker;
import com.belnemex.greencampus.news.http.data.NewsDetail;
import com.belnemex.greencampus.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An article, a news item and a topic shared to WeChat (chat or timeline); WXEntryActivity shows the result. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Test
	public void sharesThroughEachPickerToWeChat() {
		// A plain Activity is enough as the host: the pickers are built from it, and the
		// activities they start are recorded on its shadow.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		DiscoveryDetail article = new DiscoveryDetail();
		article.id = "A1";
		article.title = "开学第一周指南";
		article.subTitle = "新生必读";
		SharePicker articlePicker = new SharePicker(host);
		articlePicker.setData(article);
		share(host, articlePicker, R.id.share_weixin);

		NewsDetail news = new NewsDetail();
		news.id = "N1";
		news.title = "运动会通知";
		ShareNewsPicker newsPicker = new ShareNewsPicker(host);
		newsPicker.setData(news);
		share(host, newsPicker, R.id.share_pyq);

		Topic topic = new Topic();
		topic.id = "T1";
		topic.content = "周末一起去爬山[$ee_3$]";
		ShareTopicPicker topicPicker = new ShareTopicPicker(host);
		topicPicker.setTopicData(topic);
		share(host, topicPicker, R.id.share_weixin);
	}

	// taps the picker's button, lets WeChat answer through WXEntryActivity and checks its toast
	private static void share(Activity host, PopupWindow picker, int button) {
		Application app = RuntimeEnvironment.getApplication();
		// Clearing the toasts means the latest toast comes from this share, not the one before.
		ShadowToast.reset();
		picker.getContentView().findViewById(button).performClick();
		Intent answer = shadowOf(host).getNextStartedActivity();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		// The started intent becomes WXEntryActivity's launch intent, and the screen reads its
		// result from it.
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		assertEquals(app.getString(R.string.share_success), ShadowToast.getTextOfLatestToast());
		assertTrue(entry.isFinishing());
	}
}
