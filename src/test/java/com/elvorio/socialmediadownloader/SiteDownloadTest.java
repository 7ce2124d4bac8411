/*
 * Serves a temporary media folder through SiteServer, points the app's two static API addresses at
 * that server's port, and then drives each site screen by typing a link into its field and
 * clicking download. Results are read from three places: the requests queued on the shadow
 * DownloadManager, a file written straight into DownloadHelper.likeeDir, and the latest toast or
 * failure dialog. Each test gets its own folder and server from setUp and loses the server in
 * tearDown. The helpers poll through TestFiles.waitFor because results only appear some time after
 * the click.
 */
package com.elvorio.socialmediadownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.elvorio.socialmediadownloader.activity.FacebookActivity;
import com.elvorio.socialmediadownloader.activity.InstagramActivity;
import com.elvorio.socialmediadownloader.activity.LikeeActivity;
import com.elvorio.socialmediadownloader.activity.RoposoActivity;
import com.elvorio.socialmediadownloader.activity.ShareChatActivity;
import com.elvorio.socialmediadownloader.activity.TikTokActivity;
import com.elvorio.socialmediadownloader.activity.TwitterActivity;
import com.elvorio.socialmediadownloader.download.DownloadHelper;
import com.elvorio.socialmediadownloader.util.ApiConfig;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sites.SiteServer;

/** The seven link downloads, driven through their screens against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SiteDownloadTest {
    /**
     * Gives each test a fresh directory. It holds the served media and, in one test, a plain file
     * used as a parent folder that cannot take children.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set anew in setUp for every test, and stopped in tearDown.
     */
    SiteServer server;
    /**
     * Every host in a test is addressed on this one port, through site() and the two API
     * addresses.
     */
    int port;

    @Before
    public void setUp() throws Exception {
        // The layout the tests expect under /media/: clip.mp4 with bytes 1 to 5, which the Likee
        // test reads back; album with the three items of a carousel post; and folder 42 with two
        // videos for tweet 42.
        File media = tmp.newFolder("media");
        Files.write(new File(media, "clip.mp4").toPath(), new byte[]{1, 2, 3, 4, 5});
        Files.write(new File(media, "pic.jpg").toPath(), new byte[]{9});
        File album = new File(media, "album");
        album.mkdir();
        Files.write(new File(album, "a.jpg").toPath(), new byte[]{1});
        Files.write(new File(album, "b.mp4").toPath(), new byte[]{2});
        Files.write(new File(album, "c.jpg").toPath(), new byte[]{3});
        File tweet = new File(media, "42");
        tweet.mkdir();
        Files.write(new File(tweet, "1.mp4").toPath(), new byte[]{3});
        Files.write(new File(tweet, "2.mp4").toPath(), new byte[]{4});
        server = new SiteServer(media, 0);
        // The port is read back from the server rather than fixed.
        port = server.getPort();
        // ApiConfig's fields are static and outlive a test, so setting both here undoes the
        // unreachable address that tikTokFallsBackToPageWhenApiFails puts into apiUrl.
        ApiConfig.apiUrl = "http://downloader-api.example:" + port + "/ccprojects/tiktok/api/getContent/";
        ApiConfig.twitterApiUrl = "http://twittervideodownloaderpro.com:" + port + "/twittervideodownloadv2/index.php";
        // Storage read and write are granted to the application before any screen is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    String site(String host) {
        return "http://" + host + ":" + port;
    }

    <T extends Activity> T download(Class<T> screen, String link) {
        // setupActivity takes the screen through create, start and resume before the link is
        // typed. The screen is returned so that callers can inspect its field or wait for what the
        // click started.
        T activity = Robolectric.setupActivity(screen);
        ((EditText) activity.findViewById(R.id.etUrl)).setText(link);
        activity.findViewById(R.id.btnDownload).performClick();
        return activity;
    }

    /** The "url -> destination" of each DownloadManager request, waiting for count of them. */
    static List<String> requests(int count) throws InterruptedException {
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // Polls until at least count requests are queued. With count 0 it passes at once and
        // returns whatever is queued so far.
        TestFiles.waitFor(() -> shadowOf(dm).getRequestCount() >= count);
        List<String> out = new ArrayList<>();
        // Request ids are scanned upward from 0, and ids with no request are skipped. The scan
        // stops once as many requests as the shadow reports have been found, or at id 100 as an
        // upper bound.
        for (long id = 0; out.size() < shadowOf(dm).getRequestCount() && id < 100; id++) {
            DownloadManager.Request r = shadowOf(dm).getRequest(id);
            if (r != null) {
                // The "url -> path" form is what assertRequest matches and what the Instagram test
                // splits on.
                out.add(shadowOf(r).getUri() + " -> " + shadowOf(r).getDestination().getPath());
            }
        }
        return out;
    }

    static void assertRequest(String line, String url, String folder, String suffix) {
        // Requiring " -> " right after the URL makes the URL match in full, so a shorter prefix of
        // the real URL does not pass.
        assertTrue(line, line.startsWith(url + " -> "));
        // The destination must lie in the app's folder for that site, for example ".../Social
        // Media Downloader/Instagram/...".
        assertTrue(line, line.contains("/Social Media Downloader/" + folder + "/"));
        // suffix is usually an extension, but for Twitter it is the whole file name "2.mp4".
        assertTrue(line, line.endsWith(suffix));
    }

    /** Waits for the failure dialog a screen shows, checks its message and closes it. */
    static void assertFailureShown(String message) throws InterruptedException {
        // Only a support AlertDialog that is still showing counts, so a dialog dismissed by an
        // earlier call cannot satisfy a later wait.
        TestFiles.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        TextView text = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(message, text.getText().toString());
        // Dismissing is what makes the next assertFailureShown in the same test wait for a new
        // dialog.
        ShadowDialog.getLatestDialog().dismiss();
    }

    @Test
    public void instagramSinglePostAndCarousel() throws Exception {
        String ig = site("www.instagram.com");
        // The ?igshid query stays on the link, and post "clip" must still resolve to
        // /media/clip.mp4.
        download(InstagramActivity.class, ig + "/p/clip/?igshid=x");
        assertRequest(requests(1).get(0), ig + "/media/clip.mp4", "Instagram", ".mp4");
        download(InstagramActivity.class, ig + "/p/album/");
        // The carousel adds three requests after the single post's one, so they sit at indexes 1
        // to 3 in the album's order a, b, c, and each keeps its own extension.
        List<String> all = requests(4);
        assertRequest(all.get(1), ig + "/media/album/a.jpg", "Instagram", ".jpg");
        assertRequest(all.get(2), ig + "/media/album/b.mp4", "Instagram", ".mp4");
        assertRequest(all.get(3), ig + "/media/album/c.jpg", "Instagram", ".jpg");
        // Two images of one post, queued within the same second, get names of their own.
        assertNotEquals(all.get(1).split(" -> ")[1], all.get(3).split(" -> ")[1]);
    }

    @Test
    public void facebookReadsOgVideo() throws Exception {
        String fb = site("www.facebook.com");
        // The watch link must yield the clip's URL on the facebook host.
        download(FacebookActivity.class, fb + "/watch/clip");
        assertRequest(requests(1).get(0), fb + "/media/clip.mp4", "Facebook", ".mp4");
    }

    @Test
    public void twitterTakesLastVideoOfTheTweet() throws Exception {
        // The link is on twitter.com itself, not on the server. The download URL comes from the
        // twitterApiUrl host.
        download(TwitterActivity.class, "https://twitter.com/someone/status/42?s=20");
        // Folder 42 holds 1.mp4 and 2.mp4, and only 2.mp4, the last one, is queued.
        assertRequest(requests(1).get(0), site("twittervideodownloaderpro.com") + "/media/42/2.mp4", "Twitter", "2.mp4");
    }

    @Test
    public void tikTokFromApi() throws Exception {
        download(TikTokActivity.class, site("www.tiktok.com") + "/@someone/video/clip");
        // The URL is on the API host, not on the tiktok host, which shows that the link came from
        // apiUrl.
        assertRequest(requests(1).get(0), site("downloader-api.example") + "/media/clip.mp4", "TikTok", ".mp4");
    }

    @Test
    public void tikTokFallsBackToPageWhenApiFails() throws Exception {
        // Port 1 on the API host gets no answer. The expected URL on the tiktok host then shows
        // that the page itself was read.
        ApiConfig.apiUrl = "http://downloader-api.example:1/unreachable/";
        String tt = site("www.tiktok.com");
        download(TikTokActivity.class, tt + "/@someone/video/clip");
        assertRequest(requests(1).get(0), tt + "/media/clip.mp4", "TikTok", ".mp4");
    }

    @Test
    public void likeeStreamsTheFile() throws Exception {
        // No DownloadManager request is checked here. The file is written straight into likeeDir
        // under the name clip.mp4.
        download(LikeeActivity.class, site("likee.video") + "/@someone/video/clip");
        File saved = new File(DownloadHelper.likeeDir, "clip.mp4");
        // The success toast is awaited before the file is read, so the bytes are complete when
        // compared with media/clip.mp4.
        TestFiles.waitFor(() -> "Downloaded Successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5}, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void likeeReportsAFileItCouldNotSave() throws Exception {
        // likeeDir is a static field seen by later tests, so it is saved here and restored in
        // finally.
        File kept = DownloadHelper.likeeDir;
        // The parent is a regular file from tmp, so the Likee folder cannot be created under it
        // and saving fails.
        DownloadHelper.likeeDir = new File(tmp.newFile("not-a-folder"), "Likee");
        try {
            download(LikeeActivity.class, site("likee.video") + "/@someone/video/clip");
            assertFailureShown("Sorry! Unable to download media!");
            // The latest toast is still the start message, so no success toast followed the
            // failure.
            assertEquals("Downloading Started...", ShadowToast.getTextOfLatestToast());
        } finally {
            DownloadHelper.likeeDir = kept;
        }
    }

    @Test
    public void shareChatAndRoposoReadTheirMetaTags() throws Exception {
        download(ShareChatActivity.class, site("sharechat.com") + "/video/clip");
        assertRequest(requests(1).get(0), site("sharechat.com") + "/media/clip.mp4", "ShareChat", ".mp4");
        download(RoposoActivity.class, site("www.roposo.com") + "/story/clip");
        // requests asks for 2 because the ShareChat request stays queued in the same
        // DownloadManager, which puts Roposo's request at index 1.
        assertRequest(requests(2).get(1), site("www.roposo.com") + "/media/clip.mp4", "Roposo", ".mp4");
    }

    @Test
    public void emptyForeignAndSchemelessLinksAreRefusedOnTheField() {
        // All seven link screens are checked against the same three inputs.
        Class<?>[] screens = {InstagramActivity.class, FacebookActivity.class, TwitterActivity.class,
                TikTokActivity.class, LikeeActivity.class, ShareChatActivity.class, RoposoActivity.class};
        for (Class<?> screen : screens) {
            // The unchecked cast lets download accept a Class<?> from the array.
            @SuppressWarnings("unchecked")
            Activity a = download((Class<Activity>) screen, "https://example.com/p/clip/");
            EditText field = a.findViewById(R.id.etUrl);
            // The screen's simple name in the message identifies which screen failed to set an
            // error for a foreign host.
            assertNotNull(screen.getSimpleName(), field.getError());
            assertTrue(field.getError().toString().startsWith("Invalid"));
            field.setText("www.example.com/p/clip/");
            // Main-looper work due within the next second runs before the button is clicked again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            a.findViewById(R.id.btnDownload).performClick();
            assertTrue(screen.getSimpleName(), field.getError().toString().startsWith("Invalid"));
            // Likee is checked only for the two "Invalid" cases. The other screens must also
            // answer an empty field with an error starting "Enter".
            if (screen != LikeeActivity.class) {
                field.setText("");
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                a.findViewById(R.id.btnDownload).performClick();
                assertTrue(screen.getSimpleName(), field.getError().toString().startsWith("Enter"));
            }
        }
    }

    @Test
    public void linksWithoutMediaQueueNothingAndSaySo() throws Exception {
        // Each "nothing" link names media that is absent from the served folder.
        download(InstagramActivity.class, site("www.instagram.com") + "/p/nothing/");
        assertFailureShown("Sorry! Unable to dowmload media!");
        // Status 7 has no folder on the server. The Twitter screen reports this by toast rather
        // than by dialog.
        download(TwitterActivity.class, "https://twitter.com/someone/status/7");
        TestFiles.waitFor(() -> "No Media on Tweet or Invalid Link".equals(ShadowToast.getTextOfLatestToast()));
        download(TikTokActivity.class, site("www.tiktok.com") + "/@someone/video/nothing");
        assertFailureShown("Sorry! Unable to download media!");
        download(FacebookActivity.class, site("www.facebook.com") + "/watch/nothing");
        assertFailureShown("Sorry! Unable to download media!");
        download(ShareChatActivity.class, site("sharechat.com") + "/video/nothing");
        assertFailureShown("Sorry! Unable to download media!");
        download(RoposoActivity.class, site("www.roposo.com") + "/story/nothing");
        assertFailureShown("Sorry! Unable to download media!");
        download(LikeeActivity.class, site("likee.video") + "/@someone/video/nothing");
        assertFailureShown("Sorry! Unable to download media!");
        // requests(0) returns at once, and an empty list means that none of the seven links queued
        // a DownloadManager request.
        assertTrue(requests(0).isEmpty());
    }
}
