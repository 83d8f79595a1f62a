package com.belnemex.greencampus.discovery;

import static com.belnemex.greencampus.discovery.ScreenSteps.adapterOf;
import static com.belnemex.greencampus.discovery.ScreenSteps.row;
import static com.belnemex.greencampus.discovery.ScreenSteps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.discovery.activity.DiscoveryDetailActivity;
import com.belnemex.greencampus.discovery.adapter.DiscoveryCommentAdapter;
import com.belnemex.greencampus.discovery.http.DiscoveryHttpClient;
import com.belnemex.greencampus.discovery.http.data.DiscoveryComment;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail;
import com.belnemex.greencampus.discovery.http.impl.DiscoveryHttpClientFactory;
import com.belnemex.greencampus.discovery.http.params.AddingDiscoveryCommentParams;
import com.belnemex.greencampus.discovery.http.params.QueryingDiscoveryParams;
import com.belnemex.greencampus.framework.widget.RequestStateView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs J25-J28 against the server stand-in, each from the screen a user starts it at. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // CustomApplication is built once #3 and #6 fill its gaps
public class DiscoveryJobsTest {

    private Context context;
    private DiscoveryHttpClient http;

    @Before
    public void setUp() {
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        http = DiscoveryHttpClientFactory.buildSynHttpClient(context);
    }

    private List<DiscoveryComment> commentsOn(String articleId) {
        return http.queryDiscoveryComment(articleId, 1, 100).mData.data;
    }

    private DiscoveryDetail article(String typeCode, String id) {
        QueryingDiscoveryParams params = new QueryingDiscoveryParams();
        params.setCategoryCode(typeCode);
        params.setPage(1);
        params.setRow(20);
        for (DiscoveryDetail detail : http.queryDiscoveryList(params).mData.data) {
            if (detail.id.equals(id)) {
                return detail;
            }
        }
        throw new AssertionError(id);
    }

    /** The detail screen as a list row opens it, with its page "loaded" and its comments shown. */
    private DiscoveryDetailActivity openDetail(DiscoveryDetail detail) {
        final DiscoveryDetailActivity activity = Robolectric.buildActivity(DiscoveryDetailActivity.class,
                new Intent().putExtra("discovery", detail)).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.discovery_content);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/stuunion/webview/discover.html?newsId=" + detail.id));
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        final RequestStateView state = (RequestStateView) activity.findViewById(R.id.request_state_view);
        waitFor(() -> state.isSuccuessState());
        return activity;
    }

    private void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.comment_edittext)).setText(text);
        activity.findViewById(R.id.comment_btn).performClick();
    }

    /** J26: the article's page and comments; comment, reply, delete own (the last one: the list empties), collect, share. */
    @Test
    public void articleDetailCommentsRepliesDeletesCollectsAndShares() {
        TestServer.registerUser(context);
        DiscoveryDetailActivity activity = openDetail(article("01", "A2"));
        final ListView list = (ListView) activity.findViewById(R.id.comment_list);
        final DiscoveryCommentAdapter adapter = adapterOf(list);

        send(activity, "周末终于能多待会儿");
        waitFor(() -> adapter.getCount() == 1 && "周末终于能多待会儿".equals(adapter.getItem(0).content));
        TextView countTitle = (TextView) activity.findViewById(R.id.comment_count_title);
        assertEquals(activity.getString(R.string.kb_comment, 1), countTitle.getText().toString());

        row(list, 0).findViewById(R.id.comment_container).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_reply_sb).getVisibility());
        send(activity, "同感");
        waitFor(() -> adapter.getCount() == 2);
        List<DiscoveryComment> held = commentsOn("A2");
        assertEquals("同感", held.get(0).content);
        assertEquals(held.get(1).id, held.get(0).relativeComment.id);
        assertEquals("", ((EditText) activity.findViewById(R.id.comment_edittext)).getText().toString());

        row(list, 1).findViewById(R.id.comment_container).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor(() -> adapter.getCount() == 0);
        assertTrue(commentsOn("A2").isEmpty());
        assertEquals(View.GONE, countTitle.getVisibility());
        assertEquals(activity.getString(R.string.remove_comment_success), ShadowToast.getTextOfLatestToast());

        final View star = activity.findViewById(R.id.collection_image);
        star.performClick();
        waitFor(() -> star.isSelected());
        assertFalse(article("01", "A2").collectId.isEmpty());
        star.performClick();
        waitFor(() -> !star.isSelected());
        assertTrue(article("01", "A2").collectId.isEmpty());

        activity.findViewById(R.id.share_image).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_weixin).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("discoveryA2", shared.getStringExtra("wxapi_resp_transaction"));

        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, ((DiscoveryDetail) shadowOf(activity).getResultIntent().getSerializableExtra("discovery")).commentNum);
    }

    /** J26 error paths: an empty comment, banned words, and a reply to a comment deleted meanwhile. */
    @Test
    public void articleCommentRefusedWhenEmptyBannedOrItsTargetIsGone() {
        TestServer.registerUser(context);
        AddingDiscoveryCommentParams params = new AddingDiscoveryCommentParams();
        params.setDiscoveryId("A1");
        params.setContent("先占个座");
        params.setAnonym(false);
        params.setUniqueId("seat-" + System.nanoTime());
        params.setRetry(false);
        assertEquals(1, http.addDiscoveryComment(params).mResultCode);
        DiscoveryDetailActivity activity = openDetail(article("01", "A1"));
        ListView list = (ListView) activity.findViewById(R.id.comment_list);
        final int before = commentsOn("A1").size();

        send(activity, "");
        assertEquals(activity.getString(R.string.comment_content_null), ShadowToast.getTextOfLatestToast());
        send(activity, "帮忙代考");
        waitFor(() -> activity.getString(R.string.illegal_keywords).equals(ShadowToast.getTextOfLatestToast()));

        row(list, 0).findViewById(R.id.comment_container).performClick();
        assertEquals(1, http.removeDiscoveryComment(commentsOn("A1").get(0).id).mResultCode);
        send(activity, "那我坐哪");
        waitFor(() -> activity.getString(R.string.comment_not_exist).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before - 1, commentsOn("A1").size());
    }
}
