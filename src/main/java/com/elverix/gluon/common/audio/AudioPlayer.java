/*
 * Plays one audio source, either a raw resource or a Uri, through a single MediaPlayer tied to an
 * Activity. start prepares the source asynchronously on first use, and playback begins in
 * onPrepared. Later calls resume a prepared player, or restart it through a fresh prepare if it is
 * playing. The MediaPlayer callbacks are posted to the main thread before they change state. The
 * object registers for activity lifecycle events and releases the player when its own activity is
 * destroyed, or on completion when releaseOnComplete is set; after that, player is null and the
 * public methods return early.
 */
package com.elverix.gluon.common.audio;

import android.app.Activity;
import android.app.Application;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.i.MainThreadUtil;

import java.io.IOException;

public final class AudioPlayer implements Application.ActivityLifecycleCallbacks, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {
    public MediaPlayer player;
    private Activity activity;
    private Uri uri;
    /**
     * -1 marks that there is no raw resource, and start then falls back to uri.
     */
    private int rawResId = -1;
    /**
     * Set on the main thread once prepareAsync finishes; while it is false, start prepares the
     * source again instead of calling MediaPlayer.start.
     */
    private boolean prepared = false;
    private boolean looping = false;
    public boolean releaseOnComplete = false;

    public AudioPlayer(Activity activity, int rawResId) {
        this(activity, rawResId, false);
    }

    public AudioPlayer(Activity activity, int rawResId, boolean looping) {
        if (activity == null) {
            throw new NullPointerException("activity can not be null");
        }
        this.looping = looping;
        this.activity = activity;
        this.rawResId = rawResId;
        this.player = new MediaPlayer();
        this.player.setLooping(looping);
        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        GluonApplication.instance.registerActivityLifecycleCallbacks(this);
    }

    public AudioPlayer(Activity activity, Uri uri) {
        if (activity == null) {
            throw new NullPointerException("activity can not be null");
        }
        this.activity = activity;
        // A Uri source always loops, unlike the resource constructor, which lets the caller
        // choose.
        this.looping = true;
        this.uri = uri;
        this.player = new MediaPlayer();
        this.player.setLooping(true);
        this.player.setOnPreparedListener(this);
        this.player.setOnCompletionListener(this);
        GluonApplication.instance.registerActivityLifecycleCallbacks(this);
    }

    /**
     * Returns the new state: false after pausing or once released, true after handing off to
     * start. A paused player that is still prepared resumes where it stopped.
     */
    public final boolean togglePlayback() {
        if (this.player == null) {
            return false;
        }
        if (this.player.isPlaying()) {
            this.player.pause();
            return false;
        }
        start();
        return true;
    }

    public final void setSource(Uri uri) {
        this.uri = uri;
        // Clearing the resource id makes start take the Uri branch, and clearing prepared forces
        // the new source to be prepared.
        this.rawResId = -1;
        this.prepared = false;
        start();
    }

    public final void start() {
        if (this.player == null) {
            return;
        }
        // Calling start while playing therefore restarts: it stops, resets and prepares the source
        // again, and onPrepared plays it from the beginning.
        if (this.player.isPlaying()) {
            this.player.stop();
            // A stopped player must be prepared again before it can start.
            this.prepared = false;
        }
        if (this.prepared) {
            this.player.start();
            return;
        }
        try {
            if (this.rawResId != -1) {
                // A true result means the resource descriptor was null, so nothing is prepared and
                // playback does not begin.
                if (prepareFromRawResource()) {
                    return;
                }
            } else if (this.uri != null) {
                prepareFromUri();
            }
            // Preparation is asynchronous and playback starts in handlePrepared. Errors while
            // opening the source are only logged.
            this.player.prepareAsync();
        } catch (IOException e) {
            Log.d("AudioPlayer", "create failed:", e);
        } catch (IllegalArgumentException e2) {
            Log.d("AudioPlayer", "create failed:", e2);
        } catch (SecurityException e3) {
            Log.d("AudioPlayer", "create failed:", e3);
        }
    }

    private boolean prepareFromUri() throws IOException {
        this.player.reset();
        this.player.setDataSource(this.activity, this.uri);
        return true;
    }

    // Returns true when the raw resource could not be opened.
    private boolean prepareFromRawResource() throws IOException {
        AssetFileDescriptor openRawResourceFd = this.activity.getResources().openRawResourceFd(this.rawResId);
        if (openRawResourceFd == null) {
            return true;
        }
        // reset returns the player to idle so a new data source can be set, including after an
        // earlier stop.
        this.player.reset();
        if (Build.VERSION.SDK_INT >= 21) {
            AudioAttributes build = new AudioAttributes.Builder().build();
            this.player.setAudioAttributes(build);
        }
        this.player.setDataSource(openRawResourceFd.getFileDescriptor(), openRawResourceFd.getStartOffset(), openRawResourceFd.getLength());
        // The descriptor can be closed as soon as setDataSource returns, because the player has
        // already taken it.
        openRawResourceFd.close();
        return false;
    }

    public final void pause() {
        if (this.player == null) {
            return;
        }
        if (this.player.isPlaying()) {
            this.player.pause();
        }
    }

    @Override
    public final void onPrepared(MediaPlayer mediaPlayer) {
        // Posts the work to the main thread, so prepared is only written there.
        MainThreadUtil.runOnMainThread(() -> handlePrepared(mediaPlayer));
    }

    private void handlePrepared(MediaPlayer mediaPlayer) {
        this.prepared = true;
        if (mediaPlayer == null) {
            return;
        }
        mediaPlayer.start();
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Only the activity passed at construction triggers the release, and events from other
        // activities are ignored.
        if (activity == this.activity) {
            release();
            GluonApplication.instance.unregisterActivityLifecycleCallbacks(this);
        }
    }

    private void release() {
        if (this.player == null) {
            return;
        }
        if (this.player.isPlaying()) {
            this.player.stop();
        }
        this.player.release();
        this.player.setOnPreparedListener(null);
        this.player = null;
        this.activity = null;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        MainThreadUtil.runOnMainThread(() -> this.handleCompletion(mediaPlayer));
    }

    private void handleCompletion(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return;
        }
        // With releaseOnComplete the player is freed after one play, so later calls to start do
        // nothing. Otherwise a looping player is started again.
        if (this.releaseOnComplete) {
            release();
            GluonApplication.instance.unregisterActivityLifecycleCallbacks(this);
        } else if (this.looping) {
            mediaPlayer.start();
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }
}
