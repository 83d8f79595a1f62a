/*
 * Drives the discovery screens under Robolectric against the server that TestServer starts, and
 * checks each user action twice: once on screen, and once by reading the server's state back
 * through a synchronous DiscoveryHttpClient. setUp starts the server and builds that client before
 * every test. Helpers then open the detail screen, host the discovery tab in a bare activity,
 * switch category tabs and post comments directly. Screen requests finish asynchronously, so every
 * step waits with Screens.waitFor or waitForToast on a visible condition before asserting. Tests
 * that comment, praise or collect register a user through TestServer first, and the last test
 * switches users with TestServer.logIn.
 */
package com.belnemex.greencampus.discovery;

import static com.belnemex.greencampus.Screens.adapterOf;
import static com.belnemex.greencampus.Screens.row;
import static com.belnemex.greencampus.Screens.waitFor;
import static com.belnemex.greencampus.Screens.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.discovery.activity.AboutMeCommentActivity;
import com.belnemex.greencampus.discovery.activity.DiscoveryDetailActivity;
import com.belnemex.greencampus.discovery.activity.SingleCategoryActivity;
import com.belnemex.greencampus.discovery.adapter.AboutMeCommentAdapter;
import com.belnemex.greencampus.discovery.adapter.DefaultStyleAdapter;
import com.belnemex.greencampus.discovery.adapter.DiscoveryCommentAdapter;
import com.belnemex.greencampus.discovery.adapter.TextStyleAdapter;
import com.belnemex.greencampus.discovery.http.DiscoveryHttpClient;
import com.belnemex.greencampus.discovery.http.data.DiscoveryComment;
import com.belnemex.greencampus.discovery.http.data.DiscoveryDetail;
import com.belnemex.greencampus.discovery.http.impl.DiscoveryHttpClientFactory;
import com.belnemex.greencampus.discovery.http.params.AddingDiscoveryCommentParams;
import com.belnemex.greencampus.discovery.http.params.QueryingDiscoveryParams;
import com.belnemex.greencampus.discovery.fragment.CategoryStyleFragment;
import com.belnemex.greencampus.discovery.fragment.DefaultStyleFragment;
import com.belnemex.greencampus.discovery.fragment.DiscoveryFragment;
import com.belnemex.greencampus.discovery.fragment.PinterestStyleFragment;
import com.belnemex.greencampus.discovery.fragment.TextStyleFragment;
import com.belnemex.greencampus.framework.activities.LoginActivity;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;
import com.belnemex.greencampus.framework.widget.RequestStateView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.AppServer;

/** The discovery jobs against the server stand-in, each from the screen a user starts it at. */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryJobsTest {

    private Context context;
    private DiscoveryHttpClient http;

    @Before
    public void setUp() {
        // The server is started before the client is built; the returned AppServer is not kept
        // here.
        TestServer.start();
        context = RuntimeEnvironment.getApplication();
        // A synchronous client returns each response directly, so server state can be read back on
        // the test thread without waiting.
        http = DiscoveryHttpClientFactory.buildSynHttpClient(context);
    }

    /**
     * Page 1 with up to 100 rows is taken as the article's whole comment list, which is more than
     * these tests ever create. The tests below rely on its order being newest first.
     */
    private List<DiscoveryComment> commentsOn(String articleId) {
        return http.queryDiscoveryComment(articleId, 1, 100).mData.data;
    }

    /**
     * Re-reads the category's first 20 articles on every call, so collectId and goodNum reflect
     * the latest toggles. An id outside those 20 fails with an AssertionError carrying the id.
     */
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
        // The article goes in as the Serializable "discovery" extra, the key the list screens also
        // use. setup() runs the screen through create, start and resume.
        final DiscoveryDetailActivity activity = Robolectric.buildActivity(DiscoveryDetailActivity.class,
                new Intent().putExtra("discovery", detail)).setup().get();
        WebView page = (WebView) activity.findViewById(R.id.discovery_content);
        // The page must be the discover.html path with the article id as newsId; the assertion
        // message shows the actual URL.
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/stuunion/webview/discover.html?newsId=" + detail.id));
        // Robolectric's WebView loads nothing, so the page-finished callback is invoked by hand
        // with the URL just loaded, before the wait for comments.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        final RequestStateView state = (RequestStateView) activity.findViewById(R.id.request_state_view);
        waitFor("the comments", () -> state.isSuccuessState());
        return activity;
    }

    /**
     * The same comment box and send button serve first comments and replies. The text is sent as
     * given, so an empty string reaches the empty-content check.
     */
    private void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.comment_edittext)).setText(text);
        activity.findViewById(R.id.comment_btn).performClick();
    }

    /** The article's page and comments; comment, reply, delete own (the last one: the list empties), collect, share. */
    @Test
    public void articleDetailCommentsRepliesDeletesCollectsAndShares() {
        // A logged-in user is needed for commenting and collecting; without one these taps open
        // the login screen instead, as textCardPraisesAndCollects shows.
        TestServer.registerUser(context);
        DiscoveryDetailActivity activity = openDetail(article("01", "A2"));
        final ListView list = (ListView) activity.findViewById(R.id.comment_list);
        final DiscoveryCommentAdapter adapter = adapterOf(list);

        send(activity, "周末终于能多待会儿");
        // A2 starts with no comments, so a single item with this content means the comment was
        // posted and the list reloaded.
        waitFor("the comment", () -> adapter.getCount() == 1 && "周末终于能多待会儿".equals(adapter.getItem(0).content));
        TextView countTitle = (TextView) activity.findViewById(R.id.comment_count_title);
        // The title is kb_comment formatted with the count; with one comment it must equal
        // getString(kb_comment, 1).
        assertEquals(activity.getString(R.string.kb_comment, 1), countTitle.getText().toString());

        // Tapping a row's container makes that comment the reply target, which shows the reply bar
        // comment_reply_sb.
        row(list, 0).findViewById(R.id.comment_container).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.comment_reply_sb).getVisibility());
        send(activity, "同感");
        waitFor("the reply", () -> adapter.getCount() == 2);
        // Newest first: the reply is at index 0, and its relativeComment points at the original
        // comment, now at index 1.
        List<DiscoveryComment> held = commentsOn("A2");
        assertEquals("同感", held.get(0).content);
        assertEquals(held.get(1).id, held.get(0).relativeComment.id);
        assertEquals("", ((EditText) activity.findViewById(R.id.comment_edittext)).getText().toString());

        // Row 1 is the original comment. Once it is deleted, both the adapter and the server hold
        // zero comments, so its reply goes with it.
        row(list, 1).findViewById(R.id.comment_container).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor("the deleted comments", () -> adapter.getCount() == 0);
        assertTrue(commentsOn("A2").isEmpty());
        // With no comments left, the count title is hidden rather than showing zero.
        assertEquals(View.GONE, countTitle.getVisibility());
        assertEquals(activity.getString(R.string.remove_comment_success), ShadowToast.getTextOfLatestToast());

        // The star is selected once the collect call succeeds, and the article then has a
        // non-empty collectId; a second tap clears both.
        final View star = activity.findViewById(R.id.collection_image);
        star.performClick();
        waitFor("the collection", () -> star.isSelected());
        assertFalse(article("01", "A2").collectId.isEmpty());
        star.performClick();
        waitFor("the taken-back collection", () -> !star.isSelected());
        assertTrue(article("01", "A2").collectId.isEmpty());

        activity.findViewById(R.id.share_image).performClick();
        // Choosing share_weixin in the popup starts an activity whose transaction extra is
        // "discovery" followed by the article id.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.share_weixin).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("discoveryA2", shared.getStringExtra("wxapi_resp_transaction"));

        // Finishing returns RESULT_OK with the updated detail. Its commentNum is 0 because one
        // comment and one reply were added and both removed.
        activity.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(0, ((DiscoveryDetail) shadowOf(activity).getResultIntent().getSerializableExtra("discovery")).commentNum);
    }

    /** Error paths: an empty comment, banned words, and a reply to a comment deleted meanwhile. */
    @Test
    public void articleCommentRefusedWhenEmptyBannedOrItsTargetIsGone() {
        TestServer.registerUser(context);
        // Posts a comment directly so A1 has a row to reply to. uniqueId gets System.nanoTime() so
        // each post carries a fresh id, and an mResultCode of 1 is the success value these tests
        // check.
        AddingDiscoveryCommentParams params = new AddingDiscoveryCommentParams();
        params.setDiscoveryId("A1");
        params.setContent("先占个座");
        params.setAnonym(false);
        params.setUniqueId("seat-" + System.nanoTime());
        params.setRetry(false);
        assertEquals(1, http.addDiscoveryComment(params).mResultCode);
        DiscoveryDetailActivity activity = openDetail(article("01", "A1"));
        ListView list = (ListView) activity.findViewById(R.id.comment_list);
        // The count is taken before the refused attempts, so the last assertion shows that none of
        // them added a row.
        final int before = commentsOn("A1").size();

        // An empty text is refused with a toast at once. The banned-word refusal arrives later,
        // hence waitForToast.
        send(activity, "");
        assertEquals(activity.getString(R.string.comment_content_null), ShadowToast.getTextOfLatestToast());
        send(activity, "帮忙代考");
        waitForToast(activity.getString(R.string.illegal_keywords));

        // Row 0 is chosen as the reply target. That comment, the newest on the server, is then
        // deleted directly, so the reply is refused with comment_not_exist.
        row(list, 0).findViewById(R.id.comment_container).performClick();
        assertEquals(1, http.removeDiscoveryComment(commentsOn("A1").get(0).id).mResultCode);
        send(activity, "那我坐哪");
        waitForToast(activity.getString(R.string.comment_not_exist));
        // Only the direct deletion changed the count: before minus one.
        assertEquals(before - 1, commentsOn("A1").size());
    }

    /** MainActivity's discovery tab: DiscoveryFragment in an activity, once its category tabs are in. */
    private DiscoveryFragment showDiscoveryTab(Activity host) {
        // commitNow makes the fragment's view exist on return. The tab strip fills asynchronously,
        // so the helper waits until news_tabs has at least one child.
        final DiscoveryFragment tab = new DiscoveryFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        waitFor("the category tabs", () -> ((ViewGroup) tab.getView().findViewById(R.id.news_tabs)).getChildCount() > 0);
        return tab;
    }

    /** Taps the category tab and gives the category fragment it shows. */
    @SuppressWarnings("unchecked")
    private <T extends Fragment> T showCategory(DiscoveryFragment tab, int index) {
        ((ViewGroup) tab.getView().findViewById(R.id.news_tabs)).getChildAt(index).performClick();
        // Idling the main looper runs the tab switch. The shown category is the first child
        // fragment not hidden; the unchecked cast means a wrong type fails at the caller's
        // assignment.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : tab.getChildFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return (T) f;
            }
        }
        throw new AssertionError("no category shown");
    }

    private static ListView listOf(Fragment f) {
        return (ListView) f.getView().findViewById(R.id.discovery_list);
    }

    /** One tab per category, each in its style; a row or tile opens the detail, a sub-category its own screen. */
    @Test
    public void discoveryTabShowsEachCategoryInItsStyle() {
        // A bare Activity hosts the tab, so activities started from the tab are read from this
        // host's shadow.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DiscoveryFragment tab = showDiscoveryTab(host);
        ViewGroup tabs = (ViewGroup) tab.getView().findViewById(R.id.news_tabs);
        // Four category tabs; the last, at index 3, is titled 专题.
        assertEquals(4, tabs.getChildCount());
        assertEquals("专题", ((TextView) tabs.getChildAt(3)).getText().toString());

        final DefaultStyleFragment chosen = showCategory(tab, 0);
        final ListView rows = listOf(chosen);
        // The default-style list has two header views, the banner and its title strip, ahead of
        // two article rows.
        waitFor("the chosen articles", () -> adapterOf(rows).getCount() == 2 && rows.getHeaderViewsCount() == 2);
        assertEquals("开学第一周指南", ((TextView) rows.findViewById(R.id.banner_title)).getText().toString());
        assertEquals("1/1", ((TextView) rows.findViewById(R.id.banner_order)).getText().toString());
        DefaultStyleAdapter chosenAdapter = adapterOf(rows);
        // Hits is read before the tap. Opening an article passes a detail with hits raised by one,
        // so the started intent carries hits + 1.
        int hits = chosenAdapter.getItem(0).hits;
        // performItemClick counts header views, so headerCount - 1 is the last header and
        // headerCount is the first row. The header tap starts nothing, so the next started
        // activity comes from the row.
        rows.performItemClick(null, rows.getHeaderViewsCount() - 1, 0); // the banner's title strip: no row
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        DiscoveryDetail opened = (DiscoveryDetail) shadowOf(host).getNextStartedActivity().getSerializableExtra("discovery");
        assertEquals("A2", opened.id);
        assertEquals(hits + 1, opened.hits);

        final PinterestStyleFragment pictures = showCategory(tab, 1);
        // Each row here holds tiles as child views; tapping the first child of row 0 opens the A3
        // detail.
        waitFor("the pictures", () -> adapterOf(listOf(pictures)).getCount() == 1);
        ((ViewGroup) row(listOf(pictures), 0)).getChildAt(0).performClick();
        assertEquals("A3", ((DiscoveryDetail) shadowOf(host).getNextStartedActivity().getSerializableExtra("discovery")).id);

        final TextStyleFragment jokes = showCategory(tab, 2);
        waitFor("the jokes", () -> adapterOf(listOf(jokes)).getCount() == 1);
        assertEquals("A4", ((TextStyleAdapter) adapterOf(listOf(jokes))).getItem(0).id);

        // In the topic grid, the item second from the end is tapped. The SingleCategoryActivity it
        // starts is built here from that intent and shows the sub-category's name and articles.
        CategoryStyleFragment topics = showCategory(tab, 3);
        GridView grid = (GridView) topics.getView().findViewById(R.id.category_list);
        grid.getAdapter().getView(grid.getAdapter().getCount() - 2, null, grid).findViewById(R.id.root_layout).performClick();
        Intent sub = shadowOf(host).getNextStartedActivity();
        SingleCategoryActivity single = Robolectric.buildActivity(SingleCategoryActivity.class, sub).setup().get();
        assertEquals("考研", ((TextView) single.findViewById(R.id.category_name)).getText().toString());
        final ListView subRows = (ListView) single.findViewById(R.id.discovery_list);
        waitFor("the sub-category's articles", () -> adapterOf(subRows).getCount() == 1);
        assertEquals("A5", ((DefaultStyleAdapter) adapterOf(subRows)).getItem(0).id);
    }

    /** A text card's praise and collect toggle on the server; logged out, or refused log-in, they open the login screen only. */
    @Test
    public void textCardPraisesAndCollects() {
        // The user is kept so its token can be spoiled and saved later in the test.
        UserDetail user = TestServer.registerUser(context);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TextStyleFragment jokes = showCategory(showDiscoveryTab(host), 2);
        final ListView list = listOf(jokes);
        final TextStyleAdapter cards = adapterOf(list);
        waitFor("the text cards", () -> cards.getCount() == 1);
        // goodNum is read from the card before tapping; the server's count for A4 must rise by one
        // and then return to it.
        int likes = cards.getItem(0).goodNum;

        row(list, 0).findViewById(R.id.tv_praise).performClick();
        waitFor("the praise", () -> row(list, 0).findViewById(R.id.tv_praise).isSelected());
        assertEquals(likes + 1, article("03", "A4").goodNum);
        row(list, 0).findViewById(R.id.tv_praise).performClick();
        waitFor("the taken-back praise", () -> !row(list, 0).findViewById(R.id.tv_praise).isSelected());
        assertEquals(likes, article("03", "A4").goodNum);

        row(list, 0).findViewById(R.id.tv_collection).performClick();
        waitFor("the collection", () -> row(list, 0).findViewById(R.id.tv_collection).isSelected());
        // After collecting, the card's collectId matches the one the server reports for A4.
        assertEquals(cards.getItem(0).collectId, article("03", "A4").collectId);
        row(list, 0).findViewById(R.id.tv_collection).performClick();
        // Un-collecting is confirmed by a toast, after which the icon is unselected and the
        // server's collectId is empty.
        waitForToast(context.getString(R.string.kb_discollection_ok));
        assertFalse(row(list, 0).findViewById(R.id.tv_collection).isSelected());
        assertTrue(article("03", "A4").collectId.isEmpty());

        // A saved bad token plus expired server sessions makes the next praise fail
        // authentication. The screen answers by starting LoginActivity with no toast, checked
        // after ShadowToast.reset clears earlier toasts.
        user.token = "unknown";
        UserDetailsManager.saveUserDetails(context, user);
        TestServer.start().expireSessions();
        ShadowToast.reset();
        row(list, 0).findViewById(R.id.tv_praise).performClick();
        waitFor("the login screen", () -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // With no user stored at all, the collect tap opens the login screen at once, without
        // waiting.
        UserDetailsManager.removeUserDetails(context);
        row(list, 0).findViewById(R.id.tv_collection).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Posts as the currently logged-in user. A non-null answered turns the post into a reply,
     * carrying that comment's id and author as the target.
     */
    private void addComment(String articleId, String content, DiscoveryComment answered) {
        AddingDiscoveryCommentParams params = new AddingDiscoveryCommentParams();
        params.setDiscoveryId(articleId);
        params.setContent(content);
        if (answered != null) {
            params.setCommentId(answered.id);
            params.setReplyUserId(answered.userId);
        }
        params.setAnonym(false);
        params.setUniqueId(content + System.nanoTime());
        params.setRetry(false);
        assertEquals(1, http.addDiscoveryComment(params).mResultCode);
    }

    /** The unread badge on the discovery tab, then comments about me: reply from a row, delete my own. */
    @Test
    public void commentsAboutMeWithUnreadBadgeReplyAndDelete() {
        // me posts, a second user replies to that post, and me logs back in, so the reply is an
        // unread comment about me.
        UserDetail me = TestServer.registerUser(context);
        addComment("A5", "有没有一起复习的", null);
        TestServer.registerUser(context);
        addComment("A5", "算我一个", commentsOn("A5").get(0));
        TestServer.logIn(context, me);

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final DiscoveryFragment tab = showDiscoveryTab(host);
        // The red dot on the tab shows while that reply is unread.
        waitFor("the unread badge", () -> tab.getView().findViewById(R.id.red_dot).getVisibility() == View.VISIBLE);
        tab.getView().findViewById(R.id.tv_comment).performClick();
        AboutMeCommentActivity activity = Robolectric.buildActivity(AboutMeCommentActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.comment_list);
        final AboutMeCommentAdapter adapter = adapterOf(list);
        // Two entries about me, with the other user's reply first.
        waitFor("the comments about me", () -> adapter.getCount() == 2);
        assertEquals("算我一个", adapter.getItem(0).content);
        // Opening the list stores a refresh time under refreshTime/aboutMeCommment. Unread replies
        // since then are "0", so viewing the list marks them read.
        String lastRead = PreferenceUtils.getString(context, "refreshTime", "aboutMeCommment", null);
        assertEquals("0", http.getUnreadedReplyCount(lastRead).mData);

        // reply_img on row 0 targets the other user's reply. After sending, the list holds three
        // entries and the server's newest A5 comment refers to 算我一个.
        row(list, 0).findViewById(R.id.reply_img).performClick();
        send(activity, "那周六图书馆见");
        waitFor("the reply", () -> adapter.getCount() == 3);
        assertEquals("算我一个", commentsOn("A5").get(0).relativeComment.content);
        assertEquals("", ((EditText) activity.findViewById(R.id.comment_edittext)).getText().toString());

        // Deleting row 2, one of my own, leaves A5 with no comments on the server, so the replies
        // are removed with it.
        row(list, 2).findViewById(R.id.comment_container).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitForToast(activity.getString(R.string.remove_comment_success));
        assertTrue(commentsOn("A5").isEmpty());
    }
}
