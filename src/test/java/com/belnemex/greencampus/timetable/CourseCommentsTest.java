/*
 * Drives the evaluation tab of a course's details screen through Robolectric, starting from a
 * fresh database and a logged-in student. The test posts a comment, a reply to it, an anonymous
 * comment and a refused text, deletes its own comments by long press, then casts a like and a
 * dislike. Each step clicks real views and then polls with waitFor, because the screen's server
 * calls finish later. serverThreads asks the server for its own count, independent of the list.
 * The steps build on each other in order: the reply needs the first comment listed, and the
 * deletions need both top-level comments present.
 */
package com.belnemex.greencampus.timetable;

import static com.belnemex.greencampus.Screens.idle;
import static com.belnemex.greencampus.timetable.TimetableTests.row;
import static com.belnemex.greencampus.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.timetable.activity.CourseDetailsActivty;
import com.belnemex.greencampus.timetable.http.data.KcbCommentReply;
import com.belnemex.greencampus.timetable.http.impl.KcbHttpClientFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Comments and praise of a course, on its details' evaluation tab (CousreCommentFragment). */
@RunWith(RobolectricTestRunner.class)
public class CourseCommentsTest {

    /**
     * Set by the test before send is called; send reads all its views from here.
     */
    private Activity activity;

    /**
     * Focuses the input and clicks the anonymous toggle before typing when asked. It then clicks
     * send and waits until the send button is enabled again, which the test treats as the request
     * having finished.
     */
    private void send(String text, boolean anonymous) throws Exception {
        EditText edit = activity.findViewById(R.id.comment_edittext);
        edit.requestFocus();
        if (anonymous) {
            activity.findViewById(R.id.anonymous_view).performClick();
        }
        edit.setText(text);
        activity.findViewById(R.id.comment_btn).performClick();
        waitFor("the comment sent", () -> activity.findViewById(R.id.comment_btn).isEnabled());
    }

    /**
     * Reads the count field of page 1 (up to 20 items) of C202's comments from a synchronous
     * client. After two top-level comments, one reply and one refused text the test expects 2, so
     * neither the reply nor the refused text is in this count.
     */
    private int serverThreads() {
        return KcbHttpClientFactory.buildSynHttpClient(RuntimeEnvironment.getApplication()).queryCourseComment("C202", 1, 20).mData.count;
    }

    @Test
    public void commentReplyAnonymousDeleteAndPraise() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Both run before the activity is built, so the screen starts with an empty local store
        // and a user whose nickname the rows must show.
        TimetableTests.freshDatabase(app);
        UserDetail me = TimetableTests.student(app);
        Intent intent = new Intent(app, CourseDetailsActivty.class).putExtra(CourseDetailsActivty.KEY_SCHEDULE_ID, "C202")
                .putExtra(CourseDetailsActivty.KEY_IS_CUSTOM, 0).putExtra(CourseDetailsActivty.KEY_COURSE_NAME, "数据结构");
        activity = Robolectric.buildActivity(CourseDetailsActivty.class, intent).setup().get();
        // Switches to the evaluation tab; idle lets the work it posts run before the list is
        // looked up.
        activity.findViewById(R.id.teacher_evaluation_textview).performClick();
        idle();
        ListView list = activity.findViewById(R.id.other_comment_listveiw);
        // A like count of zero confirms the course starts with no votes.
        waitFor("the praise counts", () -> "好评(0)".equals(((TextView) activity.findViewById(R.id.tv_like)).getText().toString()));

        send("老师讲得好", false);
        waitFor("the comment listed", () -> row(list, "老师讲得好") != null);
        // Not anonymous, so a row carries the student's nickname.
        assertNotNull(row(list, me.nickName));
        // a reply to it, from a tap on the comment
        row(list, "老师讲得好").findViewById(R.id.group_layout).performClick();
        assertEquals("回复 " + me.nickName, ((TextView) activity.findViewById(R.id.comment_reply_sb)).getText().toString());
        send("同意", false);
        waitFor("the reply listed", () -> row(list, "同意") != null);
        // The student replied to their own comment, hence the same nickname on both sides of "回复".
        assertTrue(((TextView) row(list, "同意").findViewById(R.id.child_Text)).getText().toString()
                .startsWith(me.nickName + " 回复 " + me.nickName));
        // an anonymous one shows no name
        send("作业太多", true);
        waitFor("the anonymous comment listed", () -> row(list, "作业太多") != null);
        assertEquals("匿名用户", ((TextView) row(list, "作业太多").findViewById(R.id.tv_name)).getText().toString());
        send("代考联系我", false);
        // This text is refused with the sensitive-word toast, and the count of 2 just after shows
        // it was not stored.
        assertEquals("内容含有敏感词，请修改", ShadowToast.getTextOfLatestToast());
        assertEquals(2, serverThreads());

        // delete own comments by a long press, down to none
        for (String text : new String[] {"作业太多", "老师讲得好"}) {
            // The anonymous comment goes first, then the first comment, which carries the reply;
            // each needs the confirm button of the dialog the long press opens.
            row(list, text).findViewById(R.id.group_layout).performLongClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
            waitFor("the comment gone", () -> row(list, text) == null);
        }
        // Both deletions reached the server, not only the list.
        assertEquals(0, serverThreads());

        activity.findViewById(R.id.like_layout).performClick();
        TextView like = activity.findViewById(R.id.tv_like);
        // The like both raises the count to 1 and marks the view selected.
        waitFor("the like counted", () -> "好评(1)".equals(like.getText().toString()) && like.isSelected());
        activity.findViewById(R.id.dislike_layout).performClick();
        // A dislike after a like is refused with "你已经评价过了" and leaves the dislike count at 0.
        waitFor("the already-voted toast", () -> "你已经评价过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("差评(0)", ((TextView) activity.findViewById(R.id.tv_dislike)).getText().toString());
    }
}
