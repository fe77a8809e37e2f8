/*
 * Checks FileDownloader.download against the local GameServer. The server serves registered bytes
 * and counts hits per path. Each download waits on the listener's latch for up to 10 seconds. The
 * tests then check the file length, the last progress value, the absence of a leftover temp file,
 * a second fetch after deletion, and failure for a file the server lacks.
 */
package com.elverix.gluon.common.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elverix.stubserver.GameServer;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The server is started for each test instance; putFile returns the URL it serves the bytes
     * at.
     */
    private final GameServer server = GameServer.start();

    @Test
    public void downloadsIntoThePathWithProgressAndAgainAfterItFinished() throws Exception {
        String url = server.putFile("sound.mp3", new byte[3000]);
        File path = new File(tmp.getRoot(), "sound.mp3");
        Outcome first = download(url, path);
        assertTrue(first.success);
        assertEquals(3000, first.progress);
        assertEquals(3000, path.length());
        // After a successful download no file with the path plus ".gluon_temp" remains.
        assertFalse(new File(path + ".gluon_temp").exists());

        // After deleting the file, a second download fetches again, and the server counts two hits
        // for the file.
        assertTrue(path.delete());
        assertTrue(download(url, path).success);
        assertEquals(3000, path.length());
        assertEquals(2, server.hits("files/sound.mp3"));
    }

    @Test
    public void missingFileReportsFailure() throws Exception {
        File path = new File(tmp.getRoot(), "none.png");
        Outcome outcome = download(server.fileUrl("none.png"), path);
        assertFalse(outcome.success);
        // A failed download leaves nothing at the target path.
        assertFalse(path.exists());
    }

    private static Outcome download(String url, File path) throws InterruptedException {
        Outcome outcome = new Outcome();
        FileDownloader.download(url, path.getAbsolutePath(), outcome);
        // await returns false after 10 seconds without a callback, so a stuck download fails the
        // test instead of hanging it.
        assertTrue(outcome.done.await(10, TimeUnit.SECONDS));
        return outcome;
    }

    static final class Outcome implements FileDownloader.DownloadListener {
        /**
         * The latch is counted down by either onSuccess or onFailure; onProgress only keeps the
         * latest byte count, which ends at 3000.
         */
        final CountDownLatch done = new CountDownLatch(1);
        boolean success;
        long progress;

        @Override
        public void onFailure(String url) {
            done.countDown();
        }

        @Override
        public void onSuccess(String url, String path) {
            success = true;
            done.countDown();
        }

        @Override
        public void onProgress(long bytes, long total) {
            progress = bytes;
        }
    }
}
