/*
 * Robolectric tests that drive the moments screens of the main activity against a test game
 * server: the friends feed on tab 0, the own wall on tab 4, the compose and picture-edit screens,
 * the full-size preview and the feed cache. Each test signs in as a fresh user and seeds users,
 * friendships and posts straight on the server through SocialPaths or call. It then opens the
 * screen and alternates UI actions with waitFor, which pumps the main looper until the server's
 * answers reach the views. Picked pictures are files in the app's files directory, reached through
 * content Uris that MediaStoreImages answers from the shared PICTURES map, and pick hands them
 * back as the system picker's result.
 */
package com.elverix.gluon.feature.moments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.framework.utils.PayloadUtils;
import com.elverix.framework.registry.picker.ImagePicker;
import com.elverix.gluon.StartApp;
import com.elverix.gluon.common.db.UserInfoManager;
import com.elverix.gluon.feature.farmdata.GameProfile;
import com.elverix.gluon.feature.main.MainActivity;
import com.elverix.gluon.feature.moments.post.CreatePostActivity;
import com.elverix.gluon.feature.moments.post.EditPostPIcActivity;
import com.elverix.stubserver.GameServer;
import com.elverix.stubserver.SocialPaths;
import com.uc.gluon.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The moments jobs from the main screen's tabs 0 and 4 against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest extends SocialTestSupport {

    @Test
    public void feedShowsFriendsPostsLoadsTheNextPageAndRefreshes() throws Exception {
        logIn("Ann", 2);
        String bob = newUser("Bob", 1);
        String cat = newUser("Cat", 2);
        String dan = newUser("Dan", 1);
        SocialPaths.befriend(server, me, bob);
        // Dan is not Ann's friend, so his post must stay out of her feed; only Bob's posts count
        // below.
        SocialPaths.post(server, dan, dan, "not a friend");
        // 21 older posts plus sunny day make 22, two more than the 20 the first page holds, so a
        // second page is needed.
        for (int i = 1; i <= 21; i++) {
            SocialPaths.post(server, bob, bob, "old " + i);
        }
        JSONObject sunny = SocialPaths.post(server, bob, bob, "sunny day",
                server.putFile("a.png", png()), server.putFile("b.png", png()));
        // An empty uid makes this a plain comment; in a reply, uid holds the user replied to, as
        // likeUnlikeCommentAndReply checks.
        call(cat, "post/addlike", "post_id=" + sunny.getString("post_id") + "&like_status=1");
        call(cat, "post/addcomment", "post_id=" + sunny.getString("post_id") + "&uid=&text=nice");

        MomentsView feed = (MomentsView) openTab(startMain(), 0);
        MomentListView list = feed.momentList;
        waitFor("the first page", () -> list.adapter.getDataSize() == 20);
        // a reload that the tab started lands before the scroll
        StartApp.settle(1000);
        // Adapter position 1 holds the newest post; the tests never read position 0 as a post.
        View row = row(list.recyclerView, 1);
        assertEquals("sunny day", text(row, R.id.tvMessage));
        assertEquals("1", text(row, R.id.tvLikeNum));
        assertEquals(2, ((RecyclerView) row.findViewById(R.id.pic_layout)).getAdapter().getItemCount());
        // A comment line reads as the writer's name, a colon, then the text.
        assertEquals("Cat: nice", ((TextView) ((ViewGroup) row.findViewById(R.id.llCommentList)).getChildAt(0)).getText().toString());

        // Reaching the last item is what asks for page 2.
        list.recyclerView.smoothScrollToPosition(list.adapter.getItemCount() - 1);
        // 22 posts of Bob's, none of Dan's
        waitFor("the next page", () -> list.adapter.getDataSize() == 22);

        // This post is added after the feed loaded, so only a refresh can show it.
        SocialPaths.post(server, bob, bob, "fresh news");
        list.recyclerView.scrollToPosition(0);
        idle();
        pull(list);
        // A refresh reloads page 1 only: 23 posts on the server give 20 entries again, headed by
        // fresh news.
        waitFor("the refreshed feed", () -> list.adapter.getDataSize() == 20
                && "fresh news".equals(text(row(list.recyclerView, 1), R.id.tvMessage)));
    }

    @Test
    public void likeUnlikeCommentAndReply() throws Exception {
        logIn("Ann", 2);
        String bob = newUser("Bob", 1);
        String cat = newUser("Cat", 2);
        SocialPaths.befriend(server, me, bob);
        // The returned JSONObject is read again below, where the test expects its like_num and
        // comments to follow the server.
        JSONObject post = SocialPaths.post(server, bob, bob, "hello");
        call(cat, "post/addcomment", "post_id=" + post.getString("post_id") + "&uid=&text=hey");
        MomentListView list = ((MomentsView) openTab(startMain(), 0)).momentList;
        waitFor("the post", () -> list.adapter.getDataSize() == 1);
        View row = row(list.recyclerView, 1);

        // The count is asserted straight after the click, before the server's like_num is awaited,
        // so the row must show it on the click itself.
        row.findViewById(R.id.ivLike).performClick();
        assertEquals("1", text(row, R.id.tvLikeNum));
        waitFor("the like", () -> post.optInt("like_num") == 1);
        row.findViewById(R.id.ivLike).performClick();
        assertEquals("0", text(row, R.id.tvLikeNum));
        waitFor("the unlike", () -> post.optInt("like_num") == 0);

        row.findViewById(R.id.ivComment).performClick();
        // The comment box opens as a popup window, found as the application's latest popup.
        View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText edit = input.findViewById(R.id.etInput);
        View send = input.findViewById(R.id.ivSend);
        // Blank text with tap rather than performClick: a disabled send button ignores a real
        // touch, so the post keeps only Cat's comment.
        edit.setText("   ");
        tap(send);
        assertFalse(send.isEnabled());
        assertEquals(1, post.getJSONArray("comments").length());
        edit.setText("Nice one");
        tap(send);
        waitFor("the comment", () -> comments(row).contains("Ann: Nice one"));

        TextView catsComment = (TextView) ((ViewGroup) row.findViewById(R.id.llCommentList)).getChildAt(0);
        Spanned spanned = (Spanned) catsComment.getText();
        // Clicking the link span in Cat's comment reopens the box in reply mode, hinted with her
        // name.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(catsComment);
        input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("Reply @Cat", ((EditText) input.findViewById(R.id.etInput)).getHint().toString());
        ((EditText) input.findViewById(R.id.etInput)).setText("hi Cat");
        tap(input.findViewById(R.id.ivSend));
        // A reply line reads writer ▸ replied-to user, a colon, then the text.
        waitFor("the reply", () -> comments(row).contains("Ann \u25b8 Cat: hi Cat"));
        // Index 2 is the reply, after Cat's comment and Ann's; uid holds the user replied to and
        // user_id the writer.
        JSONObject reply = post.getJSONArray("comments").getJSONObject(2);
        assertEquals(cat, reply.getString("uid"));
        assertEquals(me, reply.getString("user_id"));
    }

    @Test
    public void aFreshCommentBoxSendsNothing() throws Exception {
        logIn("Ann", 2);
        String bob = newUser("Bob", 1);
        SocialPaths.befriend(server, me, bob);
        JSONObject post = SocialPaths.post(server, bob, bob, "hello");
        MomentListView list = ((MomentsView) openTab(startMain(), 0)).momentList;
        waitFor("the post", () -> list.adapter.getDataSize() == 1);
        // Send is tapped before any text has been typed.
        row(list.recyclerView, 1).findViewById(R.id.ivComment).performClick();
        View send = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ivSend);
        tap(send);
        // The settle gives a stray request time to arrive, so an empty comments array means
        // nothing was sent.
        StartApp.settle(300);
        assertFalse(send.isEnabled());
        assertEquals(0, post.getJSONArray("comments").length());
    }

    @Test
    public void ownWallShowsTheHeaderAndMessagesLeftOnIt() throws Exception {
        logIn("Ann", 2);
        String bob = newUser("Bob", 1);
        SocialPaths.befriend(server, me, bob);
        // Bob writes on Ann's wall, so the row names the writer, then the wall owner.
        SocialPaths.post(server, bob, me, "Hi Ann!");
        MomentsView wall = (MomentsView) openTab(startMain(), 4);
        waitFor("the wall", () -> wall.momentList.adapter.getDataSize() == 1);
        View row = row(wall.momentList.recyclerView, 1);
        assertEquals("Hi Ann!", text(row, R.id.tvMessage));
        assertEquals("Bob \u25b8 Ann", text(row, R.id.tvUserName));
        assertEquals("Ann", text(wall, R.id.tvNickName));
        // The ID line holds me because newUser sets short_id to the uid.
        assertEquals("AajaFrenz ID: " + me, text(wall, R.id.tvUserId));
        assertEquals(View.VISIBLE, wall.findViewById(R.id.ivGender).getVisibility());

        // The wall header has its own input for leaving a message.
        View leave = wall.findViewById(R.id.flHeaderLeaveView);
        ((EditText) leave.findViewById(R.id.etInput)).setText("Welcome friends");
        leave.findViewById(R.id.ivSend).performClick();
        // The new message is listed first, at position 1, and the count goes from 1 to 2.
        waitFor("the message", () -> wall.momentList.adapter.getDataSize() == 2
                && "Welcome friends".equals(text(row(wall.momentList.recyclerView, 1), R.id.tvMessage)));
    }

    /** A one-pixel GIF, which the compressor passes back as it is. */
    private static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0,
            (byte) 0xff, (byte) 0xff, (byte) 0xff, '!', (byte) 0xf9, 4, 1, 0, 0, 0, 0, ',', 0, 0, 0, 0, 1, 0, 1, 0, 0,
            2, 2, 'D', 1, 0, ';'};

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void composeWithPicturesPostsToTheFeed() throws Exception {
        logIn("Ann", 2);
        MainActivity main = startMain();
        MomentsView feed = (MomentsView) openTab(main, 0);
        // openCompose lands on the picker, which pick then answers.
        CreatePostActivity compose = openCompose(main, feed);
        // a picture a little taller than wide, and wider than half the screen, and a GIF
        pick(compose, picture("one.png", png(200, 210)), picture("two"), picture("three.GIF", GIF));
        assertEquals(3, ((RecyclerView) compose.findViewById(R.id.pic_layout)).getAdapter().getItemCount());
        ((EditText) compose.findViewById(R.id.edit_text)).setText("my garden");
        compose.findViewById(R.id.post_btn).performClick();
        // Posting ends the compose activity, which reports RESULT_OK to its caller.
        waitFor("the post", compose::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(compose).getResultCode());

        // The feed started empty, so one entry is the new post.
        waitFor("the post in the feed", () -> feed.momentList.adapter.getDataSize() == 1);
        View row = row(feed.momentList.recyclerView, 1);
        assertEquals("my garden", text(row, R.id.tvMessage));
        assertEquals(3, ((RecyclerView) row.findViewById(R.id.pic_layout)).getAdapter().getItemCount());
        // The data field of the answer is an encoded payload; PayloadUtils.decode turns it back
        // into JSON with the posts under output.
        JSONObject answer = new JSONObject(PayloadUtils.decode(new JSONObject(
                call(me, "post/getinfo", "uid=" + me + "&feed_type=0&page=1&page_size=20")).getString("data")));
        JSONArray pictures = answer.getJSONObject("output").getJSONArray("posts").getJSONObject(0).getJSONArray("pic_list");
        assertEquals(3, pictures.length());
        // The pictures were uploaded and are referred to by the server's URLs.
        assertTrue(pictures.getJSONObject(0).getString("pic_url").startsWith(server.baseUrl()));
        // it is sent scaled down to fit half the screen's width
        BitmapFactory.Options sent = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to read the sent width.
        sent.inJustDecodeBounds = true;
        try (InputStream in = new URL(pictures.getJSONObject(0).getString("pic_url")).openStream()) {
            BitmapFactory.decodeStream(in, null, sent);
        }
        assertTrue(sent.outWidth > 0 && sent.outWidth <= Resources.getSystem().getDisplayMetrics().widthPixels / 2);
        try (InputStream in = new URL(pictures.getJSONObject(2).getString("pic_url")).openStream()) {
            // The GIF reaches the server byte for byte as picked.
            assertArrayEquals(GIF, in.readAllBytes());
        }
    }

    @Test
    public void editThePickedPicturesAndPreviewOneFullSize() throws Exception {
        logIn("Ann", 2);
        String bob = newUser("Bob", 1);
        SocialPaths.befriend(server, me, bob);
        byte[] photo = png();
        // The photo bytes are kept to compare with the downloaded file.
        SocialPaths.post(server, bob, bob, "look", server.putFile("look.png", photo));
        MainActivity main = startMain();
        MomentsView feed = (MomentsView) openTab(main, 0);
        waitFor("the post", () -> feed.momentList.adapter.getDataSize() == 1);

        RecyclerView pictures = row(feed.momentList.recyclerView, 1).findViewById(R.id.pic_layout);
        // The inner RecyclerView needs a layout pass before it has child views to click.
        layOut(pictures);
        pictures.getChildAt(0).performClick();
        // The click only queues an intent; the preview activity is built from it here.
        Intent previewing = started(PreviewActivity.class);
        // The download writes to external storage, so the permission is granted before the
        // activity is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, previewing).setup().get();
        idle();
        assertTrue(preview.findViewById(R.id.image_view) instanceof it.sephiroth.android.library.imagezoom.ImageViewTouch);
        preview.findViewById(R.id.preview_download).performClick();
        File dir = new File(Environment.getExternalStorageDirectory(), "predownload");
        // Success shows as the toast text; the file then lies in predownload on external storage.
        waitFor("the saved picture", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Download success"));
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The saved file is exactly the server's picture bytes.
        assertArrayEquals(photo, Files.readAllBytes(saved[0].toPath()));

        CreatePostActivity compose = openCompose(main, feed);
        Uri one = picture("one");
        Uri two = picture("two");
        Uri three = picture("three");
        pick(compose, one, two);
        RecyclerView grid = compose.findViewById(R.id.pic_layout);
        layOut(grid);
        grid.getChildAt(0).performClick();
        // A click on a grid picture opens the edit screen for a result, with request code 121.
        ShadowActivity.IntentForResult editing = shadowOf(compose).getNextStartedActivityForResult();
        assertEquals(121, editing.requestCode);
        EditPostPIcActivity edit = Robolectric.buildActivity(EditPostPIcActivity.class, editing.intent).setup().get();
        RecyclerView editList = edit.findViewById(R.id.edit_pic_layout);
        layOut(editList);
        // Deleting the first entry drops one; the add button reopens the picker (request 120,
        // checked in pick) and three is appended.
        editList.getChildAt(0).findViewById(R.id.delete_btn).performClick();
        edit.findViewById(R.id.add_pic_layout).performClick();
        pick(edit, three);
        // Back returns the edited list as the result under KEY_EDIT.
        edit.findViewById(R.id.iv_back).performClick();
        Intent edited = shadowOf(edit).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The edit result is handed to compose explicitly; its grid then shows two pictures.
        shadowOf(compose).receiveResult(editing.intent, Activity.RESULT_OK, edited);
        ArrayList<Uri> now = edited.getParcelableArrayListExtra("KEY_EDIT");
        // After the edit the order is two, then three.
        assertEquals(java.util.Arrays.asList(two, three), now);
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void theFeedIsCachedApartFromTheUsersProfile() throws Exception {
        logIn("Ann", 2);
        // One post by Ann to herself is the whole feed.
        SocialPaths.post(server, me, me, "cached");
        String profile = user(me).toString();
        // The profile is saved as detail first, so the test can check that caching the feed leaves
        // it untouched.
        UserInfoManager.saveDetail(me, profile);
        List<MomentPost> loaded = new ArrayList<>();
        // A one-element array lets the anonymous callback count answers; only onMomentsLoaded
        // counts, failures are ignored.
        int[] answers = {0};
        MomentRepository.MomentsCallback callback = new MomentRepository.MomentsCallback() {
            @Override
            public void onMomentsLoaded(List<MomentPost> moments, List<GameProfile> visitors, int type) {
                loaded.addAll(moments);
                answers[0]++;
            }

            @Override
            public void onMomentsFailed() {
            }
        };
        new MomentDataLoader().loadFeedPage(1, me, 0, callback);
        // The load is done once the post has arrived and leaveCache has been written for Ann.
        waitFor("the feed", () -> loaded.size() == 1 && UserInfoManager.findByUserId(me).leaveCache != null);
        // The feed goes to leaveCache, while detail still holds the saved profile.
        assertEquals(profile, UserInfoManager.findByUserId(me).detail);

        // A reload that the server refuses keeps the last feed in the cache.
        server.route("post/getinfo", req -> {
            throw new GameServer.ApiError(-1, "down");
        });
        try {
            new MomentDataLoader().loadFeedPage(1, me, 0, callback);
            // A second onMomentsLoaded, not onMomentsFailed, answers the refused reload.
            waitFor("the refusal", () -> answers[0] == 2);
            StartApp.settle(1000);
        } finally {
            // The finally block restores the normal routes even when the wait fails, for later
            // tests that share the server.
            SocialPaths.register(server);
        }
        // Cleared so only the next answer is counted.
        loaded.clear();
        new MomentDataLoader().loadFeedAsync(me, callback);
        waitFor("the cached feed", () -> loaded.size() == 1);
        // The post keeps its text through the refused reload.
        assertEquals("cached", loaded.get(0).text);
    }

    /** The list header's picture button: the compose screen opens straight into the picker. */
    private static CreatePostActivity openCompose(MainActivity main, MomentsView feed) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // An ImagePicker may not yet be registered in ObjectRegistry when the main screen opens,
        // so the click waits for it.
        waitFor("the picker", () -> ObjectRegistry.Holder.get().get(ImagePicker.class) != null);
        // The list header has to be laid out before its ivSend button can be found.
        layOut(feed.momentList.recyclerView);
        feed.momentList.findViewById(R.id.ivSend).performClick();
        // started skips intents queued earlier for other activities.
        return Robolectric.buildActivity(CreatePostActivity.class, started(CreatePostActivity.class)).setup().get();
    }

    /** Answers the open system picker (request 120) with the pictures, as it answers. */
    private static void pick(Activity activity, Uri... uris) {
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The request code and the action together confirm that the pending request is the picture
        // picker.
        assertEquals(120, picker.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        Intent data = new Intent();
        // The first Uri seeds the ClipData, so at least one is required; the others are appended
        // in order.
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++) {
            clip.addItem(new ClipData.Item(uris[i]));
        }
        data.setClipData(clip);
        // The activity that asked gets RESULT_OK with the ClipData; idle lets it process the
        // pictures.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, data);
        idle();
    }

    /**
     * Maps a content Uri string to its file path; picture fills it and MediaStoreImages.query
     * reads it, and it is static because the provider instance has no other link to the test.
     */
    private static final Map<String, String> PICTURES = new HashMap<>();

    /** A picture in the device's media store: a content Uri whose _data column is the file. */
    private static Uri picture(String name) throws Exception {
        // An 8x8 PNG named after name with .png added.
        return picture(name + ".png", png());
    }

    private static Uri picture(String name, byte[] bytes) throws Exception {
        // Registers MediaStoreImages under the media authority on each call, so the app's content
        // resolver reaches it.
        Robolectric.setupContentProvider(MediaStoreImages.class, "media");
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // The Uri's last segment is the file name, so the same name twice overwrites both the file
        // and the map entry.
        Uri uri = Uri.parse("content://media/external/images/media/" + name);
        PICTURES.put(uri.toString(), file.getAbsolutePath());
        return uri;
    }

    /** The media store as the picked Uris' paths are read from it. */
    public static final class MediaStoreImages extends ReadOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One _data column, with one row for a known Uri and none otherwise; the other
            // arguments are ignored.
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            if (PICTURES.containsKey(uri.toString())) {
                cursor.addRow(new Object[]{PICTURES.get(uri.toString())});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every picture is reported as PNG, the GIF included.
            return "image/png";
        }
    }

    /**
     * Joins every comment line with a trailing newline, so tests can check a line with contains.
     */
    private static String comments(View row) {
        ViewGroup lines = row.findViewById(R.id.llCommentList);
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < lines.getChildCount(); i++) {
            all.append(((TextView) lines.getChildAt(i)).getText()).append('\n');
        }
        return all.toString();
    }
}
