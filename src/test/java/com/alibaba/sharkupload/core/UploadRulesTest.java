/*
 * Checks the rules the upload core keeps, under Robolectric: how a segment's start and size follow
 * from the recorded history, when a history counts as complete, how a file's key hash is chosen,
 * how many retries a policy grants, and that the scheduler runs one task per key at a time. Before
 * each test, setUp writes a fresh 250000-byte file and a FileKey for it, and the TemporaryFolder
 * rule removes the file afterwards.
 */
package com.alibaba.sharkupload.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.sharkupload.core.exception.UploadException;
import com.alibaba.sharkupload.core.history.HistoryManager;
import com.alibaba.sharkupload.core.history.model.FileKey;
import com.alibaba.sharkupload.core.history.model.FileSegment;
import com.alibaba.sharkupload.core.history.storage.HistoryRecorder;
import com.alibaba.sharkupload.core.executor.MainThreadExecutor;
import com.alibaba.sharkupload.core.segment.DefaultSegmentProvider;
import com.alibaba.sharkupload.core.util.AppContextHolder;
import com.alibaba.sharkupload.core.util.FileMd5Util;
import com.elverix.framework.utils.HashUtils;
import com.elverix.gluon.common.upload.retry.LimitedRetryPolicy;
import com.elverix.gluon.common.upload.size.MaxSizeDecisionStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules an upload rests on: segments, history, file key, retries, the per-file queue. */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file;
    private FileKey key;

    @Before
    public void setUp() throws Exception {
        // The upload classes read the application from AppContextHolder, so it is set to this
        // run's application before anything else.
        AppContextHolder.setApplication(RuntimeEnvironment.getApplication());
        file = tmp.newFile("a.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 250000 zero bytes: with a 100000-byte maximum the file ends in a partial segment,
            // which the first test relies on.
            out.write(new byte[250000]);
        }
        // The md5 part is a fixed literal, not the content hash, and histories are looked up by
        // this key.
        key = new FileKey("http://s/v1/user/update", file.getAbsolutePath(), "md5");
    }

    @Test
    public void segmentIsTheRestOfTheFileUpToTheMaximum() {
        HistoryManager history = new HistoryManager(new HistoryRecorder());
        DefaultSegmentProvider segments = new DefaultSegmentProvider(new MaxSizeDecisionStrategy(100000), history);
        FileSegment first = segments.createSegment(key);
        assertEquals(100000, first.size);
        assertEquals(0, first.startPosition);
        assertEquals(0, first.index);
        history.startRecord(first);
        history.endRecord(first);
        // Sets the sent byte count straight to 180000, which is not a multiple of the segment
        // size, so the next segment starts there and takes 250000 - 180000 = 70000 bytes, below
        // the 100000 maximum.
        history.getHistory(key).uploadedSize = 180000;
        FileSegment next = segments.createSegment(key);
        assertEquals(70000, next.size);
        assertEquals(180000, next.startPosition);
        assertEquals(1, next.index);
        // The app's strategy (maximum 2^31-1) sends the whole file as one segment.
        assertEquals(250000, new DefaultSegmentProvider(new MaxSizeDecisionStrategy(Integer.MAX_VALUE),
                new HistoryManager(new HistoryRecorder())).createSegment(key).size);
    }

    @Test
    public void historyIsCompleteOnlyWithAllBytesAndAResult() {
        HistoryManager history = new HistoryManager(new HistoryRecorder());
        // No history exists yet for this key, so the check answers false rather than throwing.
        assertFalse(history.isUploadComplete(key));
        FileSegment whole = new FileSegment(key);
        // A single segment covering the whole file, so ending it records all 250000 bytes as sent.
        whole.size = file.length();
        history.startRecord(whole);
        history.endRecord(whole);
        history.getHistory(key).uploadResult = "{\"user\":{}}";
        assertTrue(history.isUploadComplete(key));
        // The same bytes at the same server (another path) find the same history and its result.
        FileKey sameBytes = new FileKey(key.serverUrl, "/other/path.jpg", key.fileMd5);
        assertEquals("{\"user\":{}}", history.getHistory(sameBytes).uploadResult);

        // All bytes sent but no result: the history is dropped and 65442 thrown.
        history.getHistory(key).uploadResult = "";
        try {
            history.isUploadComplete(key);
            // isUploadComplete must throw here; returning normally reaches fail().
            fail();
        } catch (UploadException e) {
            // After the throw, the same key has a reset history with 0 bytes sent.
            assertEquals(0, history.getHistory(key).uploadedSize);
        }
    }

    @Test
    public void fileKeyIsContentMd5UpTo20MbThenLengthAndPath() throws Exception {
        File small = tmp.newFile("s.txt");
        try (FileOutputStream out = new FileOutputStream(small)) {
            out.write("hello".getBytes("UTF-8"));
        }
        // Below the size cutoff the key is the hash of the content, here the five bytes of
        // "hello".
        assertEquals(HashUtils.hash("hello"), FileMd5Util.getMd5(small));
        File big = tmp.newFile("big.mp4");
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // 20 MiB plus one byte, 20971521 bytes, one past the cutoff; setLength grows the file
            // without writing data.
            raf.setLength(20 * 1024 * 1024 + 1);
        }
        // Above the cutoff the key is the hash of the length followed by the absolute path, for
        // example "20971521" then the temporary path.
        assertEquals(HashUtils.hash(big.length() + big.getAbsolutePath()), FileMd5Util.getMd5(big));

        UploadParams params = new UploadParams();
        params.setProperty("filepath", small.getAbsolutePath());
        params.setServerUrl("http://s/v1/user/update");
        // UploadParams derives the key from the "filepath" property and the server URL, and the
        // assertSame below shows that a second call returns the same object.
        FileKey fileKey = params.getFileKey();
        assertEquals(HashUtils.hash("hello"), fileKey.fileMd5);
        assertSame(fileKey, params.getFileKey());
    }

    @Test
    public void retryPolicyAllowsThreeImmediateRetriesUnlessCanceled() {
        UploadParams params = new UploadParams();
        LimitedRetryPolicy policy = new LimitedRetryPolicy(params, 3);
        // With a limit of 3, each of the first three calls returns 0, an immediate retry, and the
        // fourth returns -1, no more retries.
        assertEquals(0, policy.getSpeed());
        assertEquals(0, policy.getSpeed());
        assertEquals(0, policy.getSpeed());
        assertEquals(-1, policy.getSpeed());
        UploadParams canceled = new UploadParams();
        canceled.cancel();
        // A canceled upload gets -1 on its very first call, before using any of its 3 retries.
        assertEquals(-1, new LimitedRetryPolicy(canceled, 3).getSpeed());
    }

    @Test
    public void schedulerRunsOneTaskPerFileAtATime() throws Exception {
        LinkedBlockingQueue<Runnable> started = new LinkedBlockingQueue<>();
        // Tasks the scheduler hands to the main-thread executor land in this queue instead of
        // running, so the order in which they start can be read back.
        MainThreadExecutor.getInstance().delegate = started::add;
        DefaultScheduler scheduler = new DefaultScheduler();
        KeyedTask first = new KeyedTask("same");
        KeyedTask second = new KeyedTask("same");
        KeyedTask other = new KeyedTask("other");
        scheduler.onProgress(first, 0);
        scheduler.onProgress(second, 0);
        scheduler.onProgress(other, 0);
        // The first "same" task and the "other" task start, while the second "same" task waits, so
        // nothing more arrives within 200 ms.
        assertSame(first, started.poll(5, TimeUnit.SECONDS));
        assertSame(other, started.poll(5, TimeUnit.SECONDS));
        assertNull(started.poll(200, TimeUnit.MILLISECONDS));
        // After onStart is called with the first task, the waiting second task with the same key
        // starts.
        scheduler.onStart(first);
        assertSame(second, started.poll(5, TimeUnit.SECONDS));
    }

    /**
     * An UploadTask whose key is given at construction and whose execute does nothing, so only the
     * scheduler's ordering is observed.
     */
    static final class KeyedTask extends UploadTask<String> {
        private final String key;

        KeyedTask(String key) {
            super(new UploadParams(), null, null, null, null, null, null, null, null);
            this.key = key;
        }

        @Override
        protected void execute() {
        }

        @Override
        public String getKey() {
            return key;
        }
    }
}
