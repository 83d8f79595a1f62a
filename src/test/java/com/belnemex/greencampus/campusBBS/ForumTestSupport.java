package com.belnemex.greencampus.campusBBS;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.belnemex.greencampus.framework.http.data.UserDetail;
import com.belnemex.greencampus.framework.http.impl.FrameworkHttpClientFactory;
import com.belnemex.greencampus.framework.http.params.LoginParams;
import com.belnemex.greencampus.framework.utils.UserDetailsManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** For the lost-and-found and forum job tests: waiting for the screens' worker threads, a photo on disk. */
public final class ForumTestSupport {

    private ForumTestSupport() {
    }

    /**
     * Runs the main looper, its clock moving on as on a device (so frames are laid out), until done
     * holds; the screens answer through Handlers fed by worker threads.
     */
    public static void waitFor(String what, BooleanSupplier done) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** A small JPEG, as the camera or the gallery leaves one. */
    public static String photo(File dir, String name) throws IOException {
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file.getPath();
    }

    /** Logs a user of TestServer.registerUser (password "pw") in again and stores it, as LoginActivity does. */
    public static void logInAs(Context context, UserDetail user) {
        LoginParams params = new LoginParams();
        params.setAccount(user.phone);
        params.setPassword("pw");
        UserDetailsManager.saveUserDetails(context, FrameworkHttpClientFactory.buildSynHttpClient(context).login(params).mData);
    }

    /** The screen's own adapter behind a list with header and footer views. */
    public static Adapter adapterOf(ListView list) {
        Adapter adapter = list.getAdapter();
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }
}
