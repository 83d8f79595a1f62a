/*
 * Drives the personal topic screens in Robolectric against the server that TestServer starts, with
 * fixtures made in setUp through the synchronous BBS client. setUp registers a first user who
 * writes two topics. It then registers a second user who comments on and praises the first topic
 * and writes a third one, and finally logs the first user in again, so that both tests act as the
 * first user. The first test covers the my-topics list, deleting, the unread mark and the
 * collected topics. The second covers the messages about my topics. Every topic text carries a
 * random tag, so that topics left on the shared server by other tests never match.
 */
package com.belnemex.greencampus.campusBBS;

import static com.belnemex.greencampus.Screens.adapterOf;
import static com.belnemex.greencampus.Screens.waitFor;
import static com.belnemex.greencampus.campusBBS.ForumTestSupport.addTopic;
import static com.belnemex.greencampus.campusBBS.ForumTestSupport.comment;
import static com.belnemex.greencampus.campusBBS.ForumTestSupport.contents;
import static com.belnemex.greencampus.campusBBS.ForumTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.campusBBS.activity.CollectTopicActivity;
import com.belnemex.greencampus.campusBBS.activity.MyTopicActivity;
import com.belnemex.greencampus.campusBBS.activity.MyTopicCommentActivity;
import com.belnemex.greencampus.campusBBS.activity.TopicDetailActivity;
import com.belnemex.greencampus.campusBBS.adapter.TopicAdapter;
import com.belnemex.greencampus.campusBBS.http.BBSHttpClient;
import com.belnemex.greencampus.campusBBS.http.data.TopicMessage;
import com.belnemex.greencampus.campusBBS.http.impl.BBSHttpClientFactory;
import com.belnemex.greencampus.campusBBS.http.params.QueryingTopicParams;
import com.belnemex.greencampus.framework.http.data.UserDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

/**
 * My topics (mine, collected, delete) and the messages about them, as PersonalInfoActivity
 * opens them; another user comments on, praises and writes the topics that get collected.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTopicJobsTest {

    /**
     * The application context: registerUser and logIn store the current user here, and http()
     * builds each client from it.
     */
    private Context mContext;
    /**
     * The first eight characters of a random UUID, for example "3f2a9c1b", appended to each topic
     * text this test writes.
     */
    private String mTag;
    /**
     * Id of my first topic. It is the one the other user comments on and praises, so the message
     * rows point at it.
     */
    private String mMine;
    private String mTheirs;

    /** I write two topics; someone else comments on and praises the first and writes one I collect. */
    @Before
    public void setUp() {
        // This must come first: the URL factories read the host and port properties only once.
        TestServer.start();
        mContext = RuntimeEnvironment.getApplication();
        mTag = UUID.randomUUID().toString().substring(0, 8);
        // The first user is kept so that logIn can find its phone number through its userId later.
        UserDetail me = TestServer.registerUser(mContext);
        // A new client is built for each call, from the context as it stands after the latest
        // registerUser or logIn.
        mMine = addTopic(http(), "我的第一个话题" + mTag);
        addTopic(http(), "我的第二个话题" + mTag);
        // Registering stores the second user, so the comment, praise and topic below are made by
        // someone else.
        TestServer.registerUser(mContext);
        comment(http(), mMine, "写得好");
        // The comment and the praise give the two unread messages that both tests expect.
        assertEquals(1, http().praiseTopic(mMine).mResultCode);
        mTheirs = addTopic(http(), "别人的话题" + mTag);
        // The collection has to be made after this login, so that it belongs to me and not to the
        // other user.
        TestServer.logIn(mContext, me);
        assertEquals(1, http().collectTopic(mTheirs).mResultCode);
    }

    /** My topics with delete, the unread mark, and the collected topics behind the filter. */
    @Test
    public void myTopicsDeleteAndCollectedTopics() {
        // setup() runs the activity through create, start and resume, so its first query starts
        // here.
        MyTopicActivity activity = Robolectric.buildActivity(MyTopicActivity.class).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.my_topic_listview);
        // Only my two topics are listed, not the other user's one, so the count settles at exactly
        // 2.
        waitFor("my topics", () -> contents(list).size() == 2);
        View row = row(list, "我的第二个话题" + mTag);
        // Delete is offered on each of my own topics.
        assertEquals(View.VISIBLE, row.findViewById(R.id.delete_image).getVisibility());
        TextView remind = (TextView) activity.findViewById(R.id.tv_remind);
        waitFor("the unread mark", remind::isShown);
        // The count of 2 is the one comment plus the one praise made in setUp.
        assertEquals(mContext.getString(R.string.bbs_new_message_count, 2), remind.getText().toString());

        row.findViewById(R.id.delete_image).performClick();
        // Deleting only goes ahead after the confirm button of the dialog is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor("the deleted topic", () -> !contents(list).contains("我的第二个话题" + mTag));
        // The server now holds 1 of the 2 topics.
        assertEquals(1, http().queryPersonalTopic(page()).mData.count);

        activity.findViewById(R.id.filter_image).performClick();
        // The filter popup is the latest popup of the whole application, not only of the activity.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.filter_collect_topic).performClick();
        Intent collectIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CollectTopicActivity.class.getName(), collectIntent.getComponent().getClassName());
        // Robolectric records the start but does not launch it, so the collected screen is built
        // from the recorded intent.
        CollectTopicActivity collected = Robolectric.buildActivity(CollectTopicActivity.class, collectIntent).setup().get();
        ListView collectedList = (ListView) collected.findViewById(R.id.topic_listview);
        waitFor("collected topics", () -> contents(collectedList).contains("别人的话题" + mTag));
        View collectedRow = row(collectedList, "别人的话题" + mTag);
        // A selected collect image marks a topic as collected; clicking it takes the collection
        // back.
        assertTrue(collectedRow.findViewById(R.id.collect_image).isSelected());
        collectedRow.findViewById(R.id.collect_image).performClick();
        waitFor("the taken-back collection", () -> ((TopicAdapter) adapterOf(collectedList)).getOperated());
        // The server confirms that no collection is left.
        assertEquals(0, http().queryCollectedTopic(page()).mData.count);
        collected.finish();
        // After a collection is taken back, the collected screen finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(collected).getResultCode());

        activity.findViewById(R.id.tv_remind).performClick();
        Intent messages = shadowOf(activity).getNextStartedActivity();
        // The unread count of 2 is passed on to the messages screen.
        assertEquals(2, messages.getIntExtra(MyTopicCommentActivity.KEY_UNREAD_COUNT, 0));
        activity.finish();
        // After a topic is deleted, my-topics finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /** The comment and the praise on my topic, a message opens its topic, clear empties the list. */
    @Test
    public void messagesAboutMyTopicsOpenAndClear() {
        // The screen is started with the same extra that the unread mark passes.
        Intent intent = new Intent(mContext, MyTopicCommentActivity.class).putExtra(MyTopicCommentActivity.KEY_UNREAD_COUNT, 2);
        MyTopicCommentActivity activity = Robolectric.buildActivity(MyTopicCommentActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.my_bbs_list);
        // the rows the list itself counts, besides its pull header and load-more footer
        waitFor("the messages", () -> list.isShown() && list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        // Each getView is given a null convertView, so it binds a new row. The praise, made after
        // the comment in setUp, is at position 0.
        View praised = adapterOf(list).getView(0, null, list);
        View commented = adapterOf(list).getView(1, null, list);
        assertEquals(View.VISIBLE, praised.findViewById(R.id.collect_image).getVisibility());
        assertEquals("写得好", ((TextView) commented.findViewById(R.id.conment_content)).getText().toString());

        // The header count is added because performItemClick takes list positions; +1 is the
        // comment row.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The message opens the topic it is about, my first topic.
        assertEquals(mMine, opened.getStringExtra("topicId"));

        activity.findViewById(R.id.collection_clrear).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor("the cleared list", () -> adapterOf(list).getCount() == 0);
        // This is page 1 with 20 rows.
        TopicMessage.TopicMessageListData left = http().queryMyTopicMessage(1, 20);
        assertEquals(0, left.mData.count);
        // A new screen confirms that the clearing happened on the server and not only in the
        // adapter.
        MyTopicCommentActivity again = Robolectric.buildActivity(MyTopicCommentActivity.class, intent).setup().get();
        waitFor("the no-messages state", () -> again.findViewById(R.id.no_data_text).isShown());
    }

    private BBSHttpClient http() {
        return BBSHttpClientFactory.buildSynHttpClient(mContext);
    }

    /**
     * One page of 20 rows is enough for these counts, since each user here has at most two topics.
     */
    private static QueryingTopicParams page() {
        QueryingTopicParams params = new QueryingTopicParams();
        params.setPage(1);
        params.setRows(20);
        return params;
    }
}
