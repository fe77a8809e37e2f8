/*
 * Watches device-wide outgoing traffic while chunks upload and tracks, per segment, how long
 * sending has been idle. All work runs on one background HandlerThread that watch creates lazily.
 * Adding the first segment starts a 500 ms sampling loop, and each tick compares total transmitted
 * bytes with the last sample. Removing the last segment stops the loop and schedules the thread to
 * quit a minute later. The lock guards the handler field, which the quit message sets to null, and
 * watch does nothing while enabled is false.
 */
package com.alibaba.sharkupload.core.traffic;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.alibaba.sharkupload.core.history.model.FileSegment;
import com.alibaba.upload.log.Logger;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 此Wather用于检查每一个FileSegment的上传情况
 */
public final class TrafficWatcher {

    private static final int MSG_WHAT_PART_FINISHED = 0xd0d0f00c;
    public static final int MSG_WHAT_PART_ADDED = 0xd0d0f00c - 1;
    private static final int MSG_WHAT_RECORD = 0xd0d0f00c - 2;
    private static final int MSG_WHAT_QUIT = 0xdeadbeef;
    private static final int RECORD_INTERVAL = 500;//ms
    /**
     * A tick that sends fewer than 50 bytes in total counts as idle.
     */
    private static final long THREASHOLD = 50;//bytes
    /**
     * 6 * 10000 = 60000 ms, the delay before an idle worker thread quits.
     */
    private static final long MAX_EXPIRE_TIME = 6 * 10000l;//1分钟
    public static TrafficWatcher instance = new TrafficWatcher();
    public boolean enabled;
    /**
     * Keyed by segment instance, since FileSegment does not override equals.
     */
    public Map<FileSegment, TrafficRecord> counters;
    public Handler handler;
    public final Object lock = new Object();
    /**
     * Total transmitted bytes at the previous tick, read and written on the worker thread.
     */
    private long lastTxBytes;

    public static final class TrafficRecord {
        /**
         * Idle time in ms, grown by 500 on each quiet tick and reset to 0 by a busy one; e.g.
         * three quiet ticks give 1500.
         */
        public long idleMillis;
        /**
         * Set to idleMillis plus one interval on each quiet tick, e.g. 2000 after three.
         */
        public long checkpoint;

    }

    private TrafficWatcher() {
        enabled = false;
        counters = Collections.synchronizedMap(new HashMap<FileSegment, TrafficRecord>());
        lastTxBytes = 0;
    }

    public static TrafficWatcher getInstance() {
        return instance;
    }

    /**
     * 发送分片结束的消息，停止对该分片的统计
     */
    public final void watch(FileSegment segment) {
        if (!enabled) {
            return;
        }
        synchronized (lock) {
            if (null == handler) {
                //创建一个工作线程
                HandlerThread thread = new HandlerThread("TrafficWatcher", Process.THREAD_PRIORITY_BACKGROUND);
                thread.start();
                handler = new WatcherHandler(thread.getLooper());
            }
            Message message = handler.obtainMessage(MSG_WHAT_PART_FINISHED);
            message.obj = segment;
            // Drops any still-pending finish message for this same segment, so each segment is
            // removed once.
            handler.removeMessages(MSG_WHAT_PART_FINISHED, segment);
            handler.sendMessageDelayed(message, 0);
        }
    }

    public final class WatcherHandler extends Handler {
        public WatcherHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WHAT_RECORD:
                    try {
                        //当前流量数
                        long newTxBytes = TrafficStats.getTotalTxBytes();
                        // Bytes sent by the whole device since the last tick, about 500 ms
                        // earlier.
                        long txbps = newTxBytes - lastTxBytes;
                        Logger.getInstance();

                        if (txbps < THREASHOLD) {
                            Logger.getInstance();
                            for (TrafficRecord record : counters.values()) {
                                record.idleMillis += RECORD_INTERVAL;
                                record.checkpoint = record.idleMillis + RECORD_INTERVAL;
                            }
                        } else {
                            // 流量达到阈值，清零各分片的空闲时间
                            for (TrafficRecord record : counters.values()) {
                                record.idleMillis = 0;
                            }
                        }
                        lastTxBytes = newTxBytes;
                    } catch (Exception e) {
                        Log.w("TrafficWatcher", "An exception occured during recordInner()!", e);
                    }
                    // Reschedules even after an exception caught above; the loop ends when handler
                    // is null or pending RECORD messages are removed.
                    synchronized (lock) {
                        if (null != handler) {
                            Message message = handler.obtainMessage(MSG_WHAT_RECORD);
                            handler.sendMessageDelayed(message, RECORD_INTERVAL);
                        }
                    }
                    break;
                case MSG_WHAT_PART_FINISHED:
                    FileSegment segment = (FileSegment) msg.obj;

                    counters.remove(segment);//先清了掉

                    // When the last segment leaves, sampling stops and a quit is scheduled 60000
                    // ms later.
                    if (counters.isEmpty()) {
                        synchronized (lock) {
                            if (null != handler) {
                                Logger.getInstance();
                                //停
                                handler.removeMessages(MSG_WHAT_RECORD);
                                //一分钟后退出工作线程
                                Message quit = handler.obtainMessage(MSG_WHAT_QUIT);
                                handler.sendMessageDelayed(quit, MAX_EXPIRE_TIME);
                            }
                        }
                    }
                    break;
                case MSG_WHAT_PART_ADDED:
                    FileSegment newSegment = (FileSegment) msg.obj;
                    // A repeated add of the same instance keeps its existing record.
                    if (!counters.containsKey(newSegment)) {
                        TrafficRecord record = new TrafficRecord();
                        counters.put(newSegment, record);
                    }
                    if (counters.size() == 1) {//第一个分片加入时开始统计
                        synchronized (lock) {
                            if (null != handler) {
                                Logger.getInstance();
                                handler.removeMessages(MSG_WHAT_RECORD);
                                Message newMsg = handler.obtainMessage(MSG_WHAT_RECORD);
                                // Resetting the baseline keeps the first tick from counting
                                // traffic sent before sampling started.
                                lastTxBytes = TrafficStats.getTotalTxBytes();//更新至最新流量值
                                handler.sendMessageDelayed(newMsg, RECORD_INTERVAL);
                            }
                        }
                    }
                    break;
                case MSG_WHAT_QUIT:
                    synchronized (lock) {
                        if (null != handler) {
                            Logger.getInstance();
                            // Quitting the looper ends the worker thread; nulling handler makes
                            // the next watch create a new one and stops the RECORD loop from
                            // rescheduling.
                            handler.getLooper().quit();
                            handler = null;
                        }
                    }
                    break;

            }
        }
    }
}
