/*
 * Sends profile updates through UploadManager's driver to the test GameServer, building each
 * request as the profile update does: a file upload when the image exists, otherwise a plain
 * request with the same params. upload() waits on the CountDownLatch in Result while idling the
 * main looper, so callbacks posted there can arrive, then returns what the callback recorded. The
 * tests compare that response with the server's hit counts: one post for a new avatar, no new post
 * when it is repeated, and four posts before a 500 failure is reported.
 */
package com.elverix.gluon.common.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import com.alibaba.sharkupload.core.UploadParams;
import com.alibaba.upload.UploadManager;
import com.alibaba.upload.UploadRequest;
import com.alibaba.upload.UploadResponse;
import com.alibaba.upload.callback.UploadCallback;
import com.elverix.gluon.feature.farmdata.UserManager;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.NetworkRequest;
import com.elverix.stubserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile update as GluonUserService sends it: through UploadManager's driver. */
@RunWith(RobolectricTestRunner.class)
public class AvatarUploadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Started for each test instance; hit counts are still compared as differences from a count
     * read first.
     */
    private final GameServer server = GameServer.start();

    @Before
    public void setUp() {
        // The uploaded profile belongs to user "42", which is also the key the server's stored
        // record is checked under.
        UserManager.getInstance().setUserId("42");
        // Runs before each test, ahead of any call to UploadManager.getDriver().
        UploaderInitializer.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void avatarReachesUserUpdateOnceThenAnswersFromHistory() throws Exception {
        File image = image("avatar.png", Bitmap.Config.ARGB_8888);
        int posts = server.hits("user/update");
        // The first post stores the profile: the response's user has the params' username and
        // gender 2, an avatar under the server's base URL, and matches the server's own record.
        Result first = upload("upload", image, "user/update");
        assertEquals(1, first.code);
        JSONObject user = new JSONObject(first.body).getJSONObject("user");
        assertEquals("Ann", user.getString("username"));
        assertEquals(2, user.getInt("gender"));
        assertTrue(user.getString("avatar").startsWith(server.baseUrl()));
        assertEquals(user.toString(), server.users.get("42").toString());
        assertEquals(posts + 1, server.hits("user/update"));

        // The same file and params again give the same body with no new post, so the answer comes
        // from the upload history.
        Result again = upload("upload", image, "user/update");
        assertEquals(1, again.code);
        assertEquals(first.body, again.body);
        assertEquals(posts + 1, server.hits("user/update"));
    }

    @Test
    public void serverErrorFailsAfterTheRetries() throws Exception {
        server.route("net/test/broken", req -> {
            throw new GameServer.HttpStatus(500);
        });
        int posts = server.hits("net/test/broken");
        Result result = upload("upload", image("other.png", Bitmap.Config.RGB_565), "net/test/broken");
        // A 500 on every try ends in onFailure with code 0 after four posts: the first try and the
        // retries.
        assertTrue(result.failed);
        assertEquals(0, result.code);
        assertEquals(posts + 4, server.hits("net/test/broken"));
    }

    @Test
    public void profileWithoutFileIsAFormPost() throws Exception {
        int posts = server.hits("user/update");
        // none.png is never written, so upload() takes the plain-request branch.
        Result result = upload("default", new File(tmp.getRoot(), "none.png"), "user/update");
        assertEquals(1, result.code);
        assertEquals("Ann", new JSONObject(result.body).getJSONObject("user").getString("username"));
        assertEquals(posts + 1, server.hits("user/update"));
    }

    private File image(String name, Bitmap.Config config) throws Exception {
        File file = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // An 8x8 bitmap compressed to PNG at quality 100 gives a small, valid image file.
            Bitmap.createBitmap(8, 8, config).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Builds the request as GluonUserService.updateProfile does and waits for its callback. */
    private Result upload(String serviceKey, File file, String path) throws Exception {
        UploadRequest request;
        // An existing file goes up as UploadParams carrying its path; a missing one becomes a
        // NetworkRequest with REQUEST_METHOD 1.
        if (file.exists()) {
            request = new UploadParams().setProperty("filepath", file.getAbsolutePath());
        } else {
            request = new NetworkRequest().setProperty("REQUEST_METHOD", 1);
        }
        request.setServiceKey(serviceKey);
        request.setServerUrl(ApiUrlBuilder.buildApiUrl(path));
        Map<String, String> params = new HashMap<>();
        params.put("user_id", "42");
        params.put("username", "Ann");
        params.put("gender", "2");
        params.put("filekey", "avatar");
        request.setParams(params);
        Result result = new Result();
        request.setCallback(result);
        UploadManager.getDriver().execute(request);
        // Up to 1000 rounds of 10 ms, about 10 s. Each round idles the main looper so the callback
        // can be delivered, and the loop stops as soon as the latch reaches 0.
        for (int i = 0; i < 1000 && result.done.getCount() > 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A count still at 1 means neither callback came within the wait, and the test fails here.
        assertEquals(0, result.done.getCount());
        return result;
    }

    /**
     * Either callback records the code and body and releases the latch; failed tells the two
     * apart, since a failure also carries a code.
     */
    static final class Result implements UploadCallback {
        final CountDownLatch done = new CountDownLatch(1);
        int code;
        String body;
        boolean failed;

        @Override
        public void onSuccess(UploadResponse response) {
            code = response.getResponseCode();
            body = response.getResponseBody();
            done.countDown();
        }

        @Override
        public void onFailure(UploadResponse response) {
            failed = true;
            code = response.getResponseCode();
            body = response.getResponseBody();
            done.countDown();
        }
    }
}
