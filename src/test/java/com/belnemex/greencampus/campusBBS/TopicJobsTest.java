/*
 * Exercises the forum tab, the publish screen and the topic detail in Robolectric against the
 * server that TestServer starts. Fixtures are made through the synchronous BBS client, and the
 * screens are then driven by clicks. waitFor polls until the asynchronous loads settle. Started
 * activities are only recorded, not launched, so each test builds the next screen from the
 * recorded intent and hands results back with receiveResult. Every topic text carries a random
 * tag, so that topics left on the shared server by other tests do not match.
 */
package com.belnemex.greencampus.campusBBS;

import static com.belnemex.greencampus.Screens.adapterOf;
import static com.belnemex.greencampus.Screens.waitFor;
import static com.belnemex.greencampus.Screens.waitForToast;
import static com.belnemex.greencampus.campusBBS.ForumTestSupport.addTopic;
import static com.belnemex.greencampus.campusBBS.ForumTestSupport.comment;
import static com.belnemex.greencampus.campusBBS.ForumTestSupport.contents;
import static com.belnemex.greencampus.campusBBS.ForumTestSupport.photo;
import static com.belnemex.greencampus.campusBBS.ForumTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.campusBBS.activity.PublishTopicActivity;
import com.belnemex.greencampus.campusBBS.activity.TopicDetailActivity;
import com.belnemex.greencampus.campusBBS.fragment.TopicFragment;
import com.belnemex.greencampus.campusBBS.http.BBSHttpClient;
import com.belnemex.greencampus.campusBBS.http.data.BBSCommentReply;
import com.belnemex.greencampus.campusBBS.http.data.Topic;
import com.belnemex.greencampus.campusBBS.http.impl.BBSHttpClientFactory;
import com.belnemex.greencampus.campusBBS.http.params.QueryingTopicParams;
import com.belnemex.greencampus.framework.photoselector.model.PhotoModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** The forum tab, publishing a topic, a topic's detail and comments, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {
    /**
     * Holds the generated photo and is removed after each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Context mContext;
    /**
     * The first eight characters of a random UUID, appended to every topic text so that lookups by
     * content find only this test's topics.
     */
    private String mTag;

    @Before
    public void setUp() {
        // This must come before any app code reads the URL factories, which read the server
        // properties only once.
        TestServer.start();
        mContext = RuntimeEnvironment.getApplication();
        mTag = UUID.randomUUID().toString().substring(0, 8);
    }

    /** Newest first, "hot" by comments, the sex filter, praise, collect and share of a row. */
    @Test
    public void topicListSortsFiltersPraisesCollectsShares() {
        // The first user writes both topics; the second registration makes another user the
        // viewer.
        TestServer.registerUser(mContext);
        BBSHttpClient other = http();
        String older = addTopic(other, "旧话题" + mTag);
        addTopic(other, "新话题" + mTag);
        // The single comment gives the older topic more comments than the newer one, which
        // reverses the order under "hot".
        comment(other, older, "顶");
        TestServer.registerUser(mContext);
        TopicFragment fragment = showForum();
        ListView list = (ListView) fragment.getView().findViewById(R.id.topic_listview);
        waitFor("the topic list", () -> contents(list).contains("旧话题" + mTag));
        // The default order is newest first.
        assertTrue(contents(list).indexOf("新话题" + mTag) < contents(list).indexOf("旧话题" + mTag));

        fragment.getView().findViewById(R.id.hot_topic).performClick();
        // The >= 0 check matters: while the older topic is missing, indexOf gives -1, which is
        // less than any index and would pass on its own.
        waitFor("the hot order", () -> contents(list).indexOf("旧话题" + mTag) >= 0
                && contents(list).indexOf("旧话题" + mTag) < contents(list).indexOf("新话题" + mTag));

        View row = row(list, "新话题" + mTag);
        row.findViewById(R.id.praise_count_view).performClick();
        // The praise count goes from 0 to 1.
        waitFor("the praise", () -> topic(list, "新话题" + mTag).goodNum == 1);
        row.findViewById(R.id.collect_image).performClick();
        // A non-empty collectId marks the topic as collected.
        waitFor("the collection", () -> topic(list, "新话题" + mTag).collectId != null
                && !topic(list, "新话题" + mTag).collectId.isEmpty());
        Topic onServer = http().queryTopicDetail(topic(list, "新话题" + mTag).id).mData;
        // The server reports praise as the string "1", while the list item holds the number
        // goodNum.
        assertEquals("1", onServer.praise);
        assertFalse(onServer.collectId.isEmpty());

        row(list, "新话题" + mTag).findViewById(R.id.share_image).performClick();
        // The share sheet is the latest popup, and the WeChat choice starts an activity on the
        // application.
        popup().getContentView().findViewById(R.id.share_weixin).performClick();
        Intent wx = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The transaction id is "schoolBBS_" followed by the topic id.
        assertEquals("schoolBBS_" + onServer.id, wx.getStringExtra("wxapi_resp_transaction"));

        fragment.getView().findViewById(R.id.tv_filter).performClick();
        View filter = popup().getContentView();
        filter.findViewById(R.id.male_sex).performClick();
        filter.findViewById(R.id.tv_confirm).performClick();
        // For this filter the server returns no topics, so the no-data text shows and the list
        // hides.
        waitFor("the male-only list, empty", () -> shown(fragment.getView(), R.id.no_data_text) && !list.isShown());
    }

    /** "+" on the forum, text with a smiley, anonymous, a photo; empty text and banned words refused. */
    @Test
    public void publishAnonymousTopicWithSmileyAndPhoto() throws Exception {
        TestServer.registerUser(mContext);
        TopicFragment fragment = showForum();
        Activity host = fragment.getActivity();
        // "+" starts the publish screen for a result, which is built by hand below.
        fragment.getView().findViewById(R.id.iv_add_topic).performClick();
        Intent publishIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        PublishTopicActivity publish = Robolectric.buildActivity(PublishTopicActivity.class, publishIntent).setup().get();

        publish.findViewById(R.id.confrim_btn).performClick();
        // Empty text is refused with a toast, and the screen stays open.
        waitForToast(mContext.getString(R.string.content_null));
        EditText text = (EditText) publish.findViewById(R.id.publish_edit_view);
        // This text contains a word that the app refuses with the illegal-keywords toast.
        text.setText("发票" + mTag);
        publish.findViewById(R.id.confrim_btn).performClick();
        waitForToast(mContext.getString(R.string.illegal_keywords));

        text.setText("今天食堂很好吃" + mTag);
        publish.findViewById(R.id.emoji_image).performClick();
        // Idling the main looper lets the emoji popup show before its grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) popup().getContentView().findViewById(R.id.expression_gridview);
        grid.performItemClick(null, 0, 0);
        // The first expression appends its code [$ee_1$] to the text.
        assertEquals("今天食堂很好吃" + mTag + "[$ee_1$]", text.getText().toString());
        publish.findViewById(R.id.anonymous_view).performClick();

        GridView images = (GridView) publish.findViewById(R.id.Image_list);
        // The last cell of the image grid opens the dialog that offers the local gallery.
        images.performItemClick(null, images.getAdapter().getCount() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.local_picture).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        PhotoModel photo = new PhotoModel();
        photo.setOriginalPath(photo(mFolder.getRoot(), "lunch.jpg"));
        photos.add(photo);
        // The picker's result is fed back as a list of PhotoModel under "photos", pointing at a
        // real 64x48 JPEG.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
        publish.findViewById(R.id.confrim_btn).performClick();
        // The screen finishes with RESULT_OK once the topic is published.
        waitFor("the publish screen to close", publish::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

        // Handing RESULT_OK to the host gets the fragment to load the list again.
        shadowOf(host).receiveResult(publishIntent, Activity.RESULT_OK, null);
        ListView list = (ListView) fragment.getView().findViewById(R.id.topic_listview);
        String content = "今天食堂很好吃" + mTag + "[$ee_1$]";
        waitFor("the new topic in the list", () -> contents(list).contains(content));
        Topic topic = topic(list, content);
        // Anonymity comes back from the server as the string "1".
        assertEquals("1", topic.isAnonym);
        assertEquals(1, topic.images.size());
        assertEquals(mContext.getString(R.string.anonymous),
                ((TextView) row(list, content).findViewById(R.id.name_view)).getText().toString());
    }

    /** A row opens the detail; comment, anonymous comment, reply, delete own, praise, collect; a deleted topic. */
    @Test
    public void topicDetailCommentsReplyDeletePraiseCollect() {
        // The same user writes and views the topic, so the user can delete their own comment
        // later.
        TestServer.registerUser(mContext);
        String id = addTopic(http(), "周末去爬山吗" + mTag);
        TopicFragment fragment = showForum();
        ListView list = (ListView) fragment.getView().findViewById(R.id.topic_listview);
        waitFor("the topic list", () -> contents(list).contains("周末去爬山吗" + mTag));
        // Item clicks take list positions, so the header count is added to the index from
        // contents.
        list.performItemClick(null, list.getHeaderViewsCount() + contents(list).indexOf("周末去爬山吗" + mTag), 0);
        Intent detailIntent = shadowOf(fragment.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(id, detailIntent.getStringExtra("topicId"));
        TopicDetailActivity detail = Robolectric.buildActivity(TopicDetailActivity.class, detailIntent).setup().get();
        ExpandableListView comments = (ExpandableListView) detail.findViewById(R.id.topic_comment_listveiw);
        waitFor("the topic", () -> ((TextView) detail.findViewById(R.id.content_view)).getText().toString().equals("周末去爬山吗" + mTag));

        EditText input = (EditText) detail.findViewById(R.id.comment_edittext);
        detail.findViewById(R.id.comment_btn).performClick();
        // An empty comment is refused with a toast before any request is sent.
        waitForToast(mContext.getString(R.string.comment_content_null));
        input.setText("我去");
        detail.findViewById(R.id.comment_btn).performClick();
        waitFor("the first comment", () -> groups(comments).size() == 1);
        input.setText("我也去");
        // The anonymous toggle applies to the second comment, which is shown under the anonymous
        // name.
        detail.findViewById(R.id.anonymous_view).performClick();
        detail.findViewById(R.id.comment_btn).performClick();
        waitFor("the anonymous comment", () -> groups(comments).size() == 2);
        View anonymousRow = groupView(comments, 1);
        assertEquals(mContext.getString(R.string.anonymous), ((TextView) anonymousRow.findViewById(R.id.tv_name)).getText().toString());

        // Clicking a comment's group makes the next send a reply to that comment, and the reply
        // hint appears.
        groupView(comments, 1).findViewById(R.id.group_layout).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.comment_reply_sb).getVisibility());
        input.setText("几点出发");
        detail.findViewById(R.id.comment_btn).performClick();
        waitFor("the reply", () -> groups(comments).get(1).replyList.size() == 1);
        View reply = comments.getExpandableListAdapter().getChildView(1, 0, true, null, comments);
        String replyText = ((TextView) reply.findViewById(R.id.child_Text)).getText().toString();
        // The reply reads as the reply label followed by the anonymous name of the comment it
        // answers, and ends with its text.
        assertTrue(replyText, replyText.contains(mContext.getString(R.string.tb_sb_reply_sb) + mContext.getString(R.string.anonymous))
                && replyText.endsWith("几点出发"));
        // 3 counts two comments plus one reply.
        assertEquals("3", ((TextView) detail.findViewById(R.id.comment_count_view)).getText().toString());

        // A long click on my own first comment offers deletion. That comment has no replies, so
        // the count drops from 3 to 2.
        groupView(comments, 0).findViewById(R.id.group_layout).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor("the deleted comment", () -> groups(comments).size() == 1);
        assertEquals("2", ((TextView) detail.findViewById(R.id.comment_count_view)).getText().toString());

        detail.findViewById(R.id.praise_count_view).performClick();
        waitFor("the praise", () -> "1".equals(((TextView) detail.findViewById(R.id.praise_count_view)).getText().toString()));
        detail.findViewById(R.id.collect_image).performClick();
        waitFor("the collection", () -> detail.findViewById(R.id.collect_image).isSelected());
        detail.finish();
        // On finish, the detail screen returns the updated topic under "topicdata", with 1 praise
        // and 2 comments.
        Topic returned = (Topic) shadowOf(detail).getResultIntent().getSerializableExtra("topicdata");
        assertEquals(1, returned.goodNum);
        assertEquals(2, returned.commentNum);
        assertEquals(2, http().queryTopicDetail(id).mData.commentNum);
        shadowOf(fragment.getActivity()).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        // This is checked without waiting, so the row takes its count from the returned topic and
        // not from a reload.
        assertEquals("2", ((TextView) row(list, "周末去爬山吗" + mTag).findViewById(R.id.comment_count_view)).getText().toString());

        input.setText("代考" + mTag);
        detail.findViewById(R.id.comment_btn).performClick();
        // The banned-word check also covers comments, with the same toast as for topics.
        waitForToast(mContext.getString(R.string.illegal_keywords));

        assertEquals(1, http().removeTopic(id).mResultCode);
        // Opening the detail again after removeTopic shows the deleted-topic text in its failed
        // state.
        TopicDetailActivity gone = Robolectric.buildActivity(TopicDetailActivity.class, detailIntent).setup().get();
        waitFor("the deleted-topic state", () -> failedText(gone).equals(mContext.getString(R.string.collect_deleted)));
    }

    /**
     * Gives false when the view does not exist, so a waitFor keeps polling until it is inflated.
     */
    private static boolean shown(View root, int id) {
        View view = root.findViewById(id);
        return view != null && view.isShown();
    }

    /** What the request state view says when it shows its failed state. */
    private static String failedText(Activity activity) {
        TextView text = (TextView) activity.findViewById(R.id.query_failed_text);
        // An empty string while the view is missing or hidden keeps the equals check in waitFor
        // false.
        return text != null && text.isShown() ? text.getText().toString() : "";
    }

    private BBSHttpClient http() {
        return BBSHttpClientFactory.buildSynHttpClient(mContext);
    }

    /** The forum tab as MainActivity shows it: TopicFragment added to an activity's content. */
    private static TopicFragment showForum() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TopicFragment fragment = new TopicFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    private static PopupWindow popup() {
        // Popups are tracked on the application, so this gives whichever one showed last.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        return popup;
    }

    private static Topic topic(ListView list, String content) {
        int position = contents(list).indexOf(content);
        // contents reads the adapter in order, so its index is also the adapter position; null
        // means the content is not listed.
        return position < 0 ? null : (Topic) adapterOf(list).getItem(position);
    }

    /**
     * Copies the comment groups in adapter order, so that size and get(i) can be checked.
     */
    private static List<BBSCommentReply.Comment> groups(ExpandableListView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<BBSCommentReply.Comment> groups = new ArrayList<BBSCommentReply.Comment>();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            groups.add((BBSCommentReply.Comment) adapter.getGroup(i));
        }
        return groups;
    }

    private static View groupView(ExpandableListView list, int position) {
        // Binds a new group view (null convertView, shown as expanded), so its clicks reach the
        // adapter's listeners.
        return list.getExpandableListAdapter().getGroupView(position, true, null, list);
    }
}
