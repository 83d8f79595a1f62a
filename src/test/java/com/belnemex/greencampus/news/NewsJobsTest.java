/*
 * Drives the news screens under Robolectric against TestServer, starting each job from the
 * activity a user would start it at. Each test checks both what the screen shows and what the
 * server then holds. The helpers addComment and commentsOn reach the server through a
 * NewsHttpClient whose results are read straight from the returned objects, which lets tests seed
 * or inspect comments without the UI. Meanwhile send and the open helpers go through the screens,
 * and waitFor polls until their loads land. Tests that post comments register a user first; the
 * one that does not is sent to the login screen instead.
 */
package com.belnemex.greencampus.news;

import static com.belnemex.greencampus.Screens.adapterOf;
import static com.belnemex.greencampus.Screens.row;
import static com.belnemex.greencampus.Screens.waitFor;
import static com.belnemex.greencampus.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;
import com.belnemex.greencampus.news.activity.NewsDetailActivity;
import com.belnemex.greencampus.news.activity.NewsMyCommentActivity;
import com.belnemex.greencampus.news.activity.SchoolNewsActivity;
import com.belnemex.greencampus.news.adapter.NewsCommentAdapter;
import com.belnemex.greencampus.news.adapter.NewsDefaultStyleAdapter;
import com.belnemex.greencampus.news.adapter.NewsMyCommentAdapter;
import com.belnemex.greencampus.news.http.NewsHttpClient;
import com.belnemex.greencampus.news.http.data.NewsComment;
import com.belnemex.greencampus.news.http.data.NewsDetail;
import com.belnemex.greencampus.news.http.impl.NewsHttpClientFactory;
import com.belnemex.greencampus.news.http.params.AddingNewsCommentParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The news jobs against the server stand-in, each from the screen a user starts it at. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    private Context context;
    private NewsHttpClient http;

    @Before
    public void setUp() {
        // The server is started before the client is built, so every test begins with it running.
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        // Calls on this client hand back their results directly, so setup and checks need no
        // waiting.
        http = NewsHttpClientFactory.buildSynHttpClient(context);
    }

    private List<NewsComment> commentsOn(String newsId) {
        // Tests index into this list, and it must hold every comment a test made; after a comment
        // and its reply, the reply sits at 0 and the comment it answers at 1.
        return http.queryNewsComment(newsId, 1, 100).mData.data;
    }

    /**
     * When answered is given, the new comment is posted as a reply that carries that comment's id
     * and author.
     */
    private void addComment(String newsId, String content, NewsComment answered) {
        AddingNewsCommentParams params = new AddingNewsCommentParams();
        params.setNewsId(newsId);
        params.setContent(content);
        if (answered != null) {
            params.setCommentId(answered.id);
            params.setReplyUserId(answered.userId);
        }
        params.setAnonym(false);
        // Content plus nanoTime keeps the unique id distinct even when two calls post the same
        // text.
        params.setUniqueId(content + System.nanoTime());
        params.setRetry(false);
        // A result code of 1 is what these tests take as success, here and for removeNewsComment.
        assertEquals(1, http.publishNewsComment(params).mResultCode);
    }

    /**
     * An empty text is refused at once, but a sent comment lands later, so callers wait on the
     * adapter or a toast.
     */
    private void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.comment_edittext)).setText(text);
        activity.findViewById(R.id.comment_btn).performClick();
    }

    /** The school-news screen (the campus tab's "more" starts it with no extras), once its category tabs are in. */
    private SchoolNewsActivity openSchoolNews() {
        // setup() runs the activity through create, start and resume; the tabs fill only after the
        // categories load, so the wait is needed before any tab is touched.
        final SchoolNewsActivity activity = Robolectric.buildActivity(SchoolNewsActivity.class, new Intent()).setup().get();
        waitFor("the category tabs", () -> ((ViewGroup) activity.findViewById(R.id.news_tabs)).getChildCount() > 0);
        return activity;
    }

    /** Taps the category tab and gives the list of the news it shows. */
    private ListView showCategory(SchoolNewsActivity activity, int index) {
        ((ViewGroup) activity.findViewById(R.id.news_tabs)).getChildAt(index).performClick();
        // Idling the main looper runs the fragment change the tab click queued, before the
        // fragments are scanned.
        shadowOf(Looper.getMainLooper()).idle();
        // The category on show is the first fragment that is not hidden.
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return (ListView) f.getView().findViewById(R.id.news_list);
            }
        }
        throw new AssertionError("no category shown");
    }

    /** One tab per news category, the school's news with the category's banner; a row opens the news. */
    @Test
    public void schoolNewsShowsEachCategoryWithItsBanner() {
        // No user is registered here, so the comment tab later sends the user to login.
        UserDetailsManager.saveSchoolInfo(context, "1", "东湖大学", "1", "2013");
        SchoolNewsActivity activity = openSchoolNews();
        ViewGroup tabs = (ViewGroup) activity.findViewById(R.id.news_tabs);
        // The server gives two categories, and the second tab carries its title.
        assertEquals(2, tabs.getChildCount());
        assertEquals("教务通知", ((TextView) tabs.getChildAt(1)).getText().toString());

        final ListView campus = showCategory(activity, 0);
        // The campus list is ready once it has one row and two headers, the banner and its title
        // strip.
        waitFor("the campus news", () -> adapterOf(campus).getCount() == 1 && campus.getHeaderViewsCount() == 2);
        // The counter reads "1/2", the first of two banner items.
        assertEquals("1/2", ((TextView) campus.findViewById(R.id.banner_order)).getText().toString());
        NewsDefaultStyleAdapter rows = adapterOf(campus);
        assertEquals("B1", rows.getItem(0).id);
        int hits = rows.getItem(0).hits;
        // The last header starts nothing; if it did, the next started activity would not be B1 and
        // the check below would fail.
        campus.performItemClick(null, campus.getHeaderViewsCount() - 1, 0); // the banner's title strip: no row
        // Position equal to the header count is row 0.
        campus.performItemClick(null, campus.getHeaderViewsCount(), 0);
        NewsDetail opened = (NewsDetail) shadowOf(activity).getNextStartedActivity().getSerializableExtra("news");
        assertEquals("B1", opened.id);
        // The opened news has one more hit than its row showed, so opening counts the hit before
        // the detail starts.
        assertEquals(hits + 1, opened.hits);

        final ListView exams = showCategory(activity, 1);
        waitFor("the exam news", () -> adapterOf(exams).getCount() == 1);
        View row = row(exams, 0);
        // The exam news has no picture, so the layout without one is shown.
        assertEquals(View.VISIBLE, row.findViewById(R.id.layout_without_img).getVisibility());
        assertEquals("期中考试安排", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());

        // With nobody logged in, the comment tab leads to LoginActivity.
        activity.findViewById(R.id.tv_comment).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The news screen as a list row opens it, with its page "loaded" and its comments shown. */
    private NewsDetailActivity openNews(String id) {
        // Only the id is set, as a row would pass it; the screen loads the rest.
        NewsDetail news = new NewsDetail();
        news.id = id;
        final NewsDetailActivity activity = Robolectric.buildActivity(NewsDetailActivity.class,
                new Intent().putExtra("news", news)).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.discovery_content);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/stuunion/webview/news.html?newsId=" + id));
        // Robolectric's WebView loads nothing, so the test calls onPageFinished itself with the
        // URL the screen asked for.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        final RequestStateView state = (RequestStateView) activity.findViewById(R.id.request_state_view);
        // isSuccuessState is used as it stands; it turns true once the comments have come back.
        waitFor("the comments", () -> state.isSuccuessState());
        return activity;
    }

    /** The news page and comments; comment, reply, delete own (the last one: the list empties), share; no star. */
    @Test
    public void newsDetailCommentsRepliesDeletesAndShares() {
        // A registered user lets send post rather than redirect to login.
        TestServer.registerUser(context);
        NewsDetailActivity activity = openNews("B3");
        // The star is hidden on news.
        assertEquals(View.GONE, activity.findViewById(R.id.collection_image).getVisibility());
        final ListView list = (ListView) activity.findViewById(R.id.comment_list);
        final NewsCommentAdapter adapter = adapterOf(list);

        send(activity, "新馆的座位真多");
        waitFor("the comment", () -> adapter.getCount() == 1);
        TextView countTitle = (TextView) activity.findViewById(R.id.comment_count_title);
        // The count title is kb_comment formatted with 1.
        assertEquals(activity.getString(R.string.kb_comment, 1), countTitle.getText().toString());
        // Tapping a comment row puts the box in reply mode, which shows comment_reply_sb.
        row(list, 0).findViewById(R.id.comment_container).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_reply_sb).getVisibility());
        send(activity, "还有自习室");
        waitFor("the reply", () -> adapter.getCount() == 2);
        List<NewsComment> held = commentsOn("B3");
        // On the server the reply, at 0, points to the comment it answers, at 1.
        assertEquals(held.get(1).id, held.get(0).relativeComment.id);

        // One delete of the last row, confirmed in its dialog, empties both the list and the
        // server, so the reply goes with it.
        row(list, 1).findViewById(R.id.comment_container).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor("the deleted comments", () -> adapter.getCount() == 0);
        assertTrue(commentsOn("B3").isEmpty());
        // The count title hides at zero.
        assertEquals(View.GONE, countTitle.getVisibility());

        activity.findViewById(R.id.share_image).performClick();
        // The share menu is a popup window, found through the application's shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_pyq).performClick();
        // The transaction extra is "discovery" followed by the news id.
        assertEquals("discoveryB3", shadowOf(activity).getNextStartedActivity().getStringExtra("wxapi_resp_transaction"));
        activity.finish();
        // Finishing returns RESULT_OK and the news with its comment count after the deletes: 0.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, ((NewsDetail) shadowOf(activity).getResultIntent().getSerializableExtra("news")).commentCount);
    }

    /** Error paths: an empty comment, banned words, and a reply to a comment deleted meanwhile. */
    @Test
    public void newsCommentRefusedWhenEmptyBannedOrItsTargetIsGone() {
        TestServer.registerUser(context);
        // The comment is seeded before the screen opens, so row 0 exists for the reply.
        addComment("B1", "沙发", null);
        final NewsDetailActivity activity = openNews("B1");
        ListView list = (ListView) activity.findViewById(R.id.comment_list);
        int before = commentsOn("B1").size();

        send(activity, "");
        // An empty comment is refused on the spot, so the toast is read without waiting.
        assertEquals(activity.getString(R.string.comment_content_null), ShadowToast.getTextOfLatestToast());
        send(activity, "出售发票");
        // Banned words are refused only after the send, so the test waits for the toast.
        waitForToast(activity.getString(R.string.illegal_keywords));
        // Reply mode is set on row 0, then that comment is removed on the server, so the reply's
        // target is gone when it is sent.
        row(list, 0).findViewById(R.id.comment_container).performClick();
        assertEquals(1, http.removeNewsComment(commentsOn("B1").get(0).id).mResultCode);
        send(activity, "板凳");
        waitForToast(activity.getString(R.string.comment_not_exist));
        // Neither refused comment was stored and the seeded one was deleted: one fewer than
        // before.
        assertEquals(before - 1, commentsOn("B1").size());
    }

    /** The unread badge on the school-news screen, then my news comments: reply from a row, delete my own. */
    @Test
    public void myNewsCommentsWithUnreadBadgeReplyAndDelete() {
        UserDetail me = TestServer.registerUser(context);
        addComment("B2", "考场在哪看", null);
        TestServer.registerUser(context);
        addComment("B2", "教务网上有", commentsOn("B2").get(0));
        TestServer.logIn(context, me);

        final SchoolNewsActivity news = openSchoolNews();
        waitFor("the unread badge", () -> news.findViewById(R.id.red_dot).getVisibility() == View.VISIBLE);
        news.findViewById(R.id.tv_comment).performClick();
        // The screen is built from the intent the badge's tab started, so it gets the same extras.
        NewsMyCommentActivity activity = Robolectric.buildActivity(NewsMyCommentActivity.class,
                shadowOf(news).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.comment_list);
        final NewsMyCommentAdapter adapter = adapterOf(list);
        // Two rows, my comment and the reply to it, with the reply at 0.
        waitFor("my news comments", () -> adapter.getCount() == 2);
        assertEquals("教务网上有", adapter.getItem(0).content);
        // Opening the screen stores a refreshTime under newsMyComment; the server counts no
        // replies after it, so it was stored after the reply.
        String lastRead = PreferenceUtils.getString(context, "refreshTime", "newsMyComment", null);
        assertEquals("0", http.getUnreadedReplyCount(lastRead).mData);
        assertNull(PreferenceUtils.getString(context, "refreshTime", "aboutMeCommment", null)); // the articles' badge is not reset

        // The reply button on row 0 aims the box at the other user's reply.
        row(list, 0).findViewById(R.id.reply_img).performClick();
        send(activity, "谢谢");
        waitFor("the reply", () -> adapter.getCount() == 3);
        // The newest comment on B2 answers that reply.
        assertEquals("教务网上有", commentsOn("B2").get(0).relativeComment.content);
        // The box is cleared after a reply is sent.
        assertEquals("", ((EditText) activity.findViewById(R.id.comment_edittext)).getText().toString());

        // After this one delete B2 holds no comments at all.
        row(list, 2).findViewById(R.id.comment_container).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitForToast(activity.getString(R.string.remove_comment_success));
        assertTrue(commentsOn("B2").isEmpty());
    }
}
