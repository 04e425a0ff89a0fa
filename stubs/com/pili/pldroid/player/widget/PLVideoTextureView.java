// Stand-in for the video player (com.pili.pldroid.player), whose native decoders can't be had here: the
// player view. In place of decoding, it reads the source at the path, a file path or a URL, on a worker
// thread, and reports its end or its errors on the main thread. It draws nothing.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;

public class PLVideoTextureView extends FrameLayout {

    public static final int ASPECT_RATIO_PAVED_PARENT = 3;

    private static final int COMPLETED = 0;
    private static final int ERROR_OPEN_FAILED = -2;
    private static final int ERROR_IO = -3;
    private static final int ERROR_CONNECTION_REFUSED = -5;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private PLOnCompletionListener mOnCompletionListener;
    private PLOnErrorListener mOnErrorListener;
    private int mTimeout = 0;
    private String mPath;
    // Set by an error: start() then does nothing until setVideoPath() is called again.
    private boolean mFailed = false;
    // The read of mPath under way, null when none is: stopped, ended or failed.
    private Playback mPlayback;

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Nothing is drawn, so the ratio has no effect.
    public void setDisplayAspectRatio(int ratio) {
    }

    public void setAVOptions(AVOptions options) {
        mTimeout = options.getInteger(AVOptions.KEY_PREPARE_TIMEOUT, 0);
    }

    public void setVideoPath(String path) {
        stopPlayback();
        mPath = path;
        mFailed = false;
    }

    // Plays from where pause() stopped, or from the beginning when nothing is under way.
    public void start() {
        if (mFailed) {
            return;
        }
        if (mPlayback == null) {
            mPlayback = new Playback(mPath);
            mPlayback.start();
        } else {
            mPlayback.setPaused(false);
        }
    }

    public void pause() {
        if (mPlayback != null) {
            mPlayback.setPaused(true);
        }
    }

    public void stopPlayback() {
        if (mPlayback != null) {
            mPlayback.close();
            mPlayback = null;
        }
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        mOnErrorListener = listener;
    }

    private class Playback extends Thread {

        private final String mSource;
        private boolean mPaused = false;
        private boolean mClosed = false;

        Playback(String source) {
            mSource = source;
        }

        @Override
        public void run() {
            InputStream in;
            long length;
            try {
                if (mSource.contains("://")) {
                    URLConnection connection = new URL(mSource).openConnection();
                    connection.setConnectTimeout(mTimeout);
                    connection.setReadTimeout(mTimeout);
                    in = connection.getInputStream();
                    length = connection.getContentLengthLong();
                } else {
                    in = new FileInputStream(mSource);
                    length = new File(mSource).length();
                }
            } catch (ConnectException e) {
                report(ERROR_CONNECTION_REFUSED);
                return;
            } catch (IOException e) {
                report(ERROR_OPEN_FAILED);
                return;
            }
            try (InputStream source = in) {
                byte[] buffer = new byte[8192];
                long read = 0;
                for (int n = 0; n != -1; n = source.read(buffer)) {
                    read += n;
                    if (!awaitPlaying()) {
                        return;
                    }
                }
                // A source that ends before its announced length broke off.
                if (read < length) {
                    throw new EOFException();
                }
                report(COMPLETED);
            } catch (IOException e) {
                report(ERROR_IO);
            }
        }

        synchronized void setPaused(boolean paused) {
            mPaused = paused;
            notifyAll();
        }

        synchronized void close() {
            mClosed = true;
            notifyAll();
        }

        // Waits while paused. False once closed.
        private synchronized boolean awaitPlaying() {
            try {
                while (mPaused && !mClosed) {
                    wait();
                }
            } catch (InterruptedException e) {
                return false;
            }
            return !mClosed;
        }

        // Reports on the main thread, unless this read was stopped or replaced meanwhile.
        private void report(final int code) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mPlayback != Playback.this) {
                        return;
                    }
                    mPlayback = null;
                    if (code == COMPLETED) {
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion();
                        }
                    } else {
                        mFailed = true;
                        if (mOnErrorListener != null) {
                            mOnErrorListener.onError(code);
                        }
                    }
                }
            });
        }
    }
}
