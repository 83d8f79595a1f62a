package com.belnemex.greencampus.campusBBS;

import static com.belnemex.greencampus.Screens.adapterOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;

import com.belnemex.greencampus.Screens;
import com.belnemex.greencampus.campusBBS.http.BBSHttpClient;
import com.belnemex.greencampus.campusBBS.http.data.Topic;
import com.belnemex.greencampus.campusBBS.http.params.AddingTopicParams;
import com.belnemex.greencampus.campusBBS.http.params.CommentingTopicParams;
import com.belnemex.greencampus.lostFound.http.data.LostFound;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

/** For the lost-and-found and forum job tests: a photo on disk, topics and comments on the server, the posts a list shows. */
public final class ForumTestSupport {

    private ForumTestSupport() {
    }

    /** A small JPEG, as the camera or the gallery leaves one. */
    public static String photo(File dir, String name) throws IOException {
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    /** A topic written by http's user, not anonymous; its id. */
    public static String addTopic(BBSHttpClient http, String content) {
        AddingTopicParams params = new AddingTopicParams();
        params.setContent(content);
        params.setAnonym(false);
        params.setSortRule(Collections.<String>emptyList());
        params.setUniqueId(UUID.randomUUID().toString());
        params.setRetry(false);
        String id = http.addTopic(params).mData;
        assertNotNull(id);
        return id;
    }

    /** A comment of http's user on the topic, not anonymous. */
    public static void comment(BBSHttpClient http, String topicId, String content) {
        CommentingTopicParams params = new CommentingTopicParams();
        params.setTopicId(topicId);
        params.setContent(content);
        params.setAnonym(false);
        params.setUniqueId(UUID.randomUUID().toString());
        params.setRetry(false);
        assertEquals(1, http.commentTopic(params).mResultCode);
    }

    /** The contents of the topics or lost-and-found posts of the list, in its order. */
    public static List<String> contents(ListView list) {
        Adapter adapter = adapterOf(list);
        List<String> contents = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object post = adapter.getItem(i);
            contents.add(post instanceof Topic ? ((Topic) post).content : ((LostFound) post).content);
        }
        return contents;
    }

    /** The row of the post with this content, as the list binds it. */
    public static View row(ListView list, String content) {
        int position = contents(list).indexOf(content);
        assertTrue(content, position >= 0);
        View row = Screens.row(list, position);
        assertNotNull(row);
        return row;
    }
}
