/*
 * Downloads a URL to a local file over OkHttp and passes the outcome to every listener waiting on
 * the same URL and target path. download registers the caller's listener in the shared
 * listenersByUrl map under the url+path key. Only the first caller for a key deletes any leftover
 * temp file and starts the request; later callers just join its listener list. The body streams
 * into path plus ".gluon_temp" and is renamed to path at the end. notifySuccess or notifyFailure
 * then removes the key and calls each listener, so a new call for that key starts a fresh
 * download.
 */
package com.elverix.gluon.common.network;

import android.text.TextUtils;

import com.elverix.framework.utils.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class FileDownloader {

    /**
     * Callbacks run on the thread handling the OkHttp response while the listener map's lock is
     * held. onProgress gets the Content-Length value as total and is never called when that header
     * is absent or unparsable.
     */
    public interface DownloadListener {
        void onFailure(String url);

        void onSuccess(String url, String path);
        void onProgress(long bytes, long total);
    }

    /**
     * Keyed by url concatenated with path, not by url alone; each list holds the listeners of one
     * running download. Every access synchronizes on this map.
     */
    private static final Map<String, List<DownloadListener>> listenersByUrl = new HashMap<String, List<DownloadListener>>();

    public static void download(final String url, final String path, final DownloadListener downloadListener) {
        final String key = url + path;

        // Bytes land here first, so path appears only after the whole body was read.
        final String tempPath = path + ".gluon_temp";

        // A download already running for the same url and target only gets the extra listener.
        synchronized (listenersByUrl) {
            if (listenersByUrl.containsKey(key)) {
                listenersByUrl.get(key).add(downloadListener);
                return;
            }

            List<DownloadListener> listeners = new ArrayList<DownloadListener>();
            listeners.add(downloadListener);
            listenersByUrl.put(key, listeners);
        }

        // Only after the in-progress check, so a running download keeps its temp file.
        boolean tempPathExists = false;
        if (!TextUtils.isEmpty(tempPath)) {
            File file = new File(tempPath);
            tempPathExists = file.exists();
        }

        if (tempPathExists) {
            FileUtils.delete(new File(tempPath));
        }

        // enqueue returns at once; the callbacks below run later on an OkHttp worker thread and
        // close over key, url, path and tempPath.
        new OkHttpClient.Builder().build().newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyFailure();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    response.close();
                    notifyFailure();
                    return;
                }

                // A missing header makes Long.valueOf(null) throw, which is swallowed, so
                // contentLength stays -1 and notifyProgress then reports nothing.
                long contentLength = -1;
                try {
                    contentLength = Long.valueOf(response.header("Content-Length"));
                } catch (final Throwable err) {

                }

                FileOutputStream fos = null;
                InputStream fis = null;
                try {
                    fos = new FileOutputStream(tempPath);

                    fis = response.body().source().inputStream();
                    byte[] buf = new byte[1024];

                    int readBytes;
                    long bytesReaded = 0;
                    // Progress is reported before each write with the running total; for example,
                    // a 2500-byte body read in full 1024-byte chunks reports 1024, 2048, then
                    // 2500.
                    while ((readBytes = fis.read(buf)) != -1) {
                        bytesReaded += readBytes;
                        notifyProgress(bytesReaded, contentLength);

                        fos.write(buf, 0, readBytes);
                    }

                    // A final report with both values equal marks completion.
                    notifyProgress(contentLength, contentLength);

                    File file = new File(tempPath);
                    file.renameTo(new File(path));
                } catch (IOException e) {
                    // The return skips notifySuccess; the finally block still closes both streams.
                    notifyFailure();
                    return;
                } finally {
                    try {
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }

                notifySuccess();
            }

            private void notifySuccess() {
                synchronized (listenersByUrl) {
                    // remove, not get, ends this download's registration, so the key can start
                    // anew.
                    List<DownloadListener> listeners = listenersByUrl.remove(key);
                    if (listeners != null) {
                        for (DownloadListener listener : listeners) {
                            listener.onSuccess(url, path);
                        }
                    }
                }
            }

            private void notifyFailure() {
                synchronized (listenersByUrl) {
                    List<DownloadListener> listeners = listenersByUrl.remove(key);
                    if (listeners != null) {
                        for (DownloadListener listener : listeners) {
                            listener.onFailure(url);
                        }
                    }
                }
            }

            private void notifyProgress(final long bytesReaded, final long total) {
                if (total == -1) {
                    return;
                }

                synchronized (listenersByUrl) {
                    // get rather than remove, because the download is still running.
                    List<DownloadListener> listeners = listenersByUrl.get(key);
                    if (listeners != null) {
                        for (DownloadListener listener : listeners) {
                            listener.onProgress(bytesReaded, total);
                        }
                    }
                }
            }
        });
    }
}
