/*
 * Drives the lost-and-found screens against the test server, creating and reading posts through a
 * synchronous LostFoundHttpClient. setUp registers a fresh user and picks an eight-character
 * random tag that is appended to every post text, so matching lists by content finds only this
 * test's posts. Started activities are captured from shadows and built by hand from the captured
 * intents, and their result intents are fed back with receiveResult, which is what refreshes the
 * host lists. The tests cover the three tabs and the Lost cache, publishing with a photo and a
 * refused keyword, and editing an own post, removing its photo and deleting it.
 */
package com.belnemex.greencampus.lostFound;

import static com.belnemex.greencampus.Screens.waitFor;
import static com.belnemex.greencampus.Screens.waitForToast;
import static com.belnemex.greencampus.campusBBS.ForumTestSupport.contents;
import static com.belnemex.greencampus.campusBBS.ForumTestSupport.photo;
import static com.belnemex.greencampus.campusBBS.ForumTestSupport.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belnemex.greencampus.R;
import com.belnemex.greencampus.TestServer;
import com.belnemex.greencampus.framework.http.data.ImagePath;
import com.belnemex.greencampus.framework.photoselector.model.PhotoModel;
import com.belnemex.greencampus.framework.photoselector.ui.PhotoPreviewActivity;
import com.belnemex.greencampus.framework.photoselector.ui.PhotoSelectorActivity;
import com.belnemex.greencampus.framework.utils.PreferenceUtils;
import com.belnemex.greencampus.lostFound.activity.LostFoundActivity;
import com.belnemex.greencampus.lostFound.activity.LostFoundEditorActvity;
import com.belnemex.greencampus.lostFound.activity.PublishActivity;
import com.belnemex.greencampus.lostFound.http.LostFoundHttpClient;
import com.belnemex.greencampus.lostFound.http.data.LostFound;
import com.belnemex.greencampus.lostFound.http.impl.LostFoundHttpClientFactory;
import com.belnemex.greencampus.lostFound.http.params.AddingLostParams;
import com.belnemex.greencampus.lostFound.http.params.QueryingLostListParams;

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
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/** The lost and found screens against the server stand-in, for a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class LostFoundJobsTest {
    /**
     * Holds the generated photo files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    private Context mContext;
    /**
     * Synchronous client used to create posts and to check the server's state directly.
     */
    private LostFoundHttpClient mHttp;
    private String mTag;

    @Before
    public void setUp() {
        TestServer.start();
        mContext = RuntimeEnvironment.getApplication();
        // Registers the user that the posts below belong to.
        TestServer.registerUser(mContext);
        mHttp = LostFoundHttpClientFactory.buildSynHttpClient(mContext);
        // The first 8 characters of a random UUID, for example "3f2a9c1e", which makes this test's
        // post texts unique.
        mTag = UUID.randomUUID().toString().substring(0, 8);
    }

    /** The Lost, Found and my-posts tabs each show their own posts; the Lost tab caches its own. */
    @Test
    public void tabsShowLostFoundAndMyPosts() {
        // Type 0 posts show on the Lost tab and type 1 posts on the Found tab, as the list checks
        // below confirm.
        addPost(0, "丢了校园卡" + mTag, Collections.<String>emptyList());
        addPost(1, "捡到雨伞" + mTag, Collections.<String>emptyList());
        LostFoundActivity activity = Robolectric.buildActivity(LostFoundActivity.class).setup().get();

        // Only the Lost tab's fragment exists yet, so it is index 0.
        ListView lost = list(activity, 0);
        waitFor("the lost list", () -> contents(lost).contains("丢了校园卡" + mTag));
        assertFalse(contents(lost).contains("捡到雨伞" + mTag));
        // The edit icon shows on the user's own post.
        assertEquals(View.VISIBLE, row(lost, "丢了校园卡" + mTag).findViewById(R.id.edit_image).getVisibility());
        // The Lost tab saves its list as a string under DataCache and lostCache, holding the lost
        // post but not the found one.
        String cache = PreferenceUtils.getString(activity, "DataCache", "lostCache", "");
        assertTrue(cache.contains("丢了校园卡" + mTag) && !cache.contains("捡到雨伞" + mTag));

        activity.findViewById(R.id.find_things).performClick();
        // Choosing Found adds its fragment as index 1.
        ListView found = list(activity, 1);
        waitFor("the found list", () -> contents(found).contains("捡到雨伞" + mTag));
        assertFalse(contents(found).contains("丢了校园卡" + mTag));

        activity.findViewById(R.id.my_find_lost).performClick();
        // My posts is the third fragment added, so it is index 2, and it lists both posts.
        ListView mine = list(activity, 2);
        waitFor("my posts", () -> contents(mine).size() == 2);
        TextView content = (TextView) row(mine, "丢了校园卡" + mTag).findViewById(R.id.content_view);
        // In my posts, a lost post's content is prefixed with the 【失物】 label.
        assertEquals("【失物】丢了校园卡" + mTag, content.getText().toString());
    }

    /** "+" on the Lost tab, text, a photo from the selector, upload, then the post; empty text and banned words refused. */
    @Test
    @SuppressWarnings("unchecked")
    public void publishLostPostWithPhoto() throws Exception {
        LostFoundActivity host = Robolectric.buildActivity(LostFoundActivity.class).setup().get();
        // The "+" button on the Lost fragment starts PublishActivity for result with publish type
        // 0.
        host.getFragmentManager().getFragments().get(0).getView().findViewById(R.id.iv_add_content).performClick();
        Intent publishIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(0, publishIntent.getIntExtra(PublishActivity.KEY_PUBLISH_TYPE, -1));
        PublishActivity publish = Robolectric.buildActivity(PublishActivity.class, publishIntent).setup().get();

        // Confirming with no text is refused with the content_null toast.
        publish.findViewById(R.id.tv_confirm).performClick();
        waitForToast(mContext.getString(R.string.content_null));

        GridView grid = (GridView) publish.findViewById(R.id.Image_list);
        // The last grid cell is the add-photo cell; it opens a dialog whose local_picture choice
        // starts the selector.
        grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.local_picture).performClick();
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        assertEquals(PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
        // The selector allows up to 9 photos.
        assertEquals(9, pick.getIntExtra("maxCount", 0));
        ArrayList<PhotoModel> photos = new ArrayList<PhotoModel>();
        photos.add(photoModel(photo(mFolder.getRoot(), "cup.jpg")));
        // Returns one picked photo in the photos extra, as the selector would.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", photos));

        ((EditText) publish.findViewById(R.id.publish_edit_view)).setText("帮忙代考" + mTag);
        // This confirm is refused with illegal_keywords, yet the photo already reports Success, so
        // the upload runs before the text check.
        publish.findViewById(R.id.tv_confirm).performClick();
        waitForToast(mContext.getString(R.string.illegal_keywords));
        assertEquals(PhotoModel.UploadImageState.Success, ((PhotoModel) grid.getAdapter().getItem(0)).getUploadState());

        ((EditText) publish.findViewById(R.id.publish_edit_view)).setText("在图书馆丢了蓝色水杯" + mTag);
        ((EditText) publish.findViewById(R.id.tv_contact_people)).setText("小王");
        ((EditText) publish.findViewById(R.id.tv_contact_number)).setText("13800000000");
        // With acceptable text and contact details filled in, confirm publishes.
        publish.findViewById(R.id.tv_confirm).performClick();
        // A successful publish finishes the screen with RESULT_OK.
        waitFor("the publish screen to close", publish::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(publish).getResultCode());

        // Reads the post from the server's type 0 list to check its contact name, its single image
        // and lostType 0.
        LostFound post = find(lostList(0), "在图书馆丢了蓝色水杯" + mTag);
        assertEquals("小王", post.contactName);
        assertEquals(1, post.images.size());
        assertEquals(0, post.lostType);

        // Passing the result back makes the host reload the Lost list.
        shadowOf(host).receiveResult(publishIntent, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
        waitFor("the refreshed lost list", () -> contents(list(host, 0)).contains("在图书馆丢了蓝色水杯" + mTag));
    }

    /** A row of my posts opens the editor; a photo removed in the preview and new text reach the server; delete asks first. */
    @Test
    @SuppressWarnings("unchecked")
    public void editThenDeleteMyPost() throws Exception {
        // Uploads a real file first so that the Found post starts with a server image path.
        ImagePath image = mHttp.uploadLostThingImage(photo(mFolder.getRoot(), "umbrella.jpg")).mData;
        addPost(1, "捡到黑色雨伞" + mTag, Collections.singletonList(image.imagePath));
        LostFoundActivity host = Robolectric.buildActivity(LostFoundActivity.class).setup().get();
        host.findViewById(R.id.my_find_lost).performClick();
        // Here my posts is only the second fragment opened, so its index is 1, unlike in the tabs
        // test.
        ListView mine = list(host, 1);
        waitFor("my posts", () -> contents(mine).contains("捡到黑色雨伞" + mTag));

        // Flat position is the header row count plus the row's index among the contents.
        mine.performItemClick(null, mine.getHeaderViewsCount() + contents(mine).indexOf("捡到黑色雨伞" + mTag), 0);
        Intent editIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        LostFoundEditorActvity editor = Robolectric.buildActivity(LostFoundEditorActvity.class, editIntent).setup().get();
        // The editor shows the post's type, here the find_things label.
        assertEquals(mContext.getString(R.string.find_things), ((TextView) editor.findViewById(R.id.tv_publish_type)).getText().toString());

        GridView grid = (GridView) editor.findViewById(R.id.Image_list);
        // Cell 0 is the existing photo; clicking it starts PhotoPreviewActivity for result.
        grid.performItemClick(null, 0, 0);
        Intent previewIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, previewIntent).setup().get();
        // photo_state deselects the shown photo, and the editor, given the preview's result,
        // leaves it out, as the server check below confirms.
        preview.findViewById(R.id.photo_state).performClick();
        preview.finish();
        shadowOf(editor).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());

        ((EditText) editor.findViewById(R.id.publish_edit_view)).setText("捡到黑色长柄雨伞" + mTag);
        editor.findViewById(R.id.tv_confirm).performClick();
        waitFor("the editor to close", editor::isFinishing);
        // The saved post has the new text and no images.
        LostFound post = find(myList(), "捡到黑色长柄雨伞" + mTag);
        assertEquals(0, post.images.size());

        shadowOf(host).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // The reloaded list shows the edited text.
        waitFor("the reloaded posts", () -> contents(mine).contains("捡到黑色长柄雨伞" + mTag));
        row(mine, "捡到黑色长柄雨伞" + mTag).findViewById(R.id.delete_image).performClick();
        // Delete asks first; the post is removed only after confirm_button is clicked.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        waitFor("the post to leave the list", () -> !contents(mine).contains("捡到黑色长柄雨伞" + mTag));
        // The post is gone on the server as well.
        assertNull(find(myList(), "捡到黑色长柄雨伞" + mTag));
    }

    /**
     * Creates a post through the HTTP client with fixed contact details and a fresh uniqueId, and
     * requires result code 1.
     */
    private void addPost(int type, String content, List<String> imagePaths) {
        AddingLostParams params = new AddingLostParams();
        params.setType(type);
        params.setContent(content);
        params.setContactName("小李");
        params.setContactWay("13900000000");
        params.setCategoryCode("02");
        params.setImages(new ArrayList<String>(imagePaths));
        params.setUniqueId(UUID.randomUUID().toString());
        params.setRetry(false);
        assertEquals(1, mHttp.addLostFound(params).mResultCode);
    }

    /**
     * Reads only page 1 with up to 20 rows of the given type, so find sees only those rows.
     */
    private List<LostFound> lostList(int type) {
        QueryingLostListParams params = new QueryingLostListParams();
        params.setType(type);
        params.setPage(1);
        params.setRow(20);
        return mHttp.queryLostFoundList(params).mData.data;
    }

    /**
     * Reads the same first page of 20 rows from the current user's own posts, with no type set.
     */
    private List<LostFound> myList() {
        QueryingLostListParams params = new QueryingLostListParams();
        params.setPage(1);
        params.setRow(20);
        return mHttp.queryPrivateLostFound(params).mData.data;
    }

    /**
     * Matches the content exactly and returns null when no post matches, which the delete test
     * relies on.
     */
    private static LostFound find(List<LostFound> posts, String content) {
        for (LostFound post : posts) {
            if (content.equals(post.content)) {
                return post;
            }
        }
        return null;
    }

    /**
     * Builds a model that carries only the file's original path.
     */
    private static PhotoModel photoModel(String path) {
        PhotoModel model = new PhotoModel();
        model.setOriginalPath(path);
        return model;
    }

    /** The list of the index-th tab opened so far (tabs are added the first time they are chosen). */
    private static ListView list(Activity activity, int index) {
        Fragment fragment = activity.getFragmentManager().getFragments().get(index);
        return (ListView) fragment.getView().findViewById(R.id.find_lost_listview);
    }
}
