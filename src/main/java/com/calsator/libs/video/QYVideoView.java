/*
 * Wraps one MediaPlayer drawing into a TextureView; the int state field decides what startVideo
 * and pause do, and setState also shows or hides the cover and the start button. setUp releases
 * any old player and stores the URL and listener. startVideo creates the player and prepares it
 * asynchronously, and onPrepared plays only if the state is still preparing. While playing,
 * progressTask reports progress every 100 ms on the main looper until the state leaves playing.
 * The static list lets the static pause, resume and release methods reach every live player.
 */
package com.calsator.libs.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.calsator.libs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one video URL with MediaPlayer, with a cover image over it until playback starts and a
 * start button while it is not playing. The static goOnPlayOnPause/goOnPlayOnResume/releaseAllVideos
 * act on every player that has been started and not released.
 */
public class QYVideoView extends FrameLayout implements View.OnClickListener, TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener {

    /**
     * Only these six values are used; the state decides what startVideo, pause and
     * goOnPlayOnResume do.
     */
    private static final int STATE_NORMAL = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 5;
    private static final int STATE_PAUSE = 6;
    private static final int STATE_COMPLETE = 7;
    private static final int STATE_ERROR = 8;
    /**
     * Milliseconds between progress ticks.
     */
    private static final long PROGRESS_INTERVAL = 100;

    /**
     * A player is added when startVideo creates its MediaPlayer and removed in releasePlayer.
     */
    private static final List<QYVideoView> players = new ArrayList<>();

    /**
     * Public so the static goOnPlayOnResume can check each player for the pause state.
     */
    public int state = STATE_NORMAL;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FrameLayout container;
    private final ImageView coverView;
    private final ImageButton startButton;
    private final TextureView textureView;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    /**
     * Set in onPrepared and cleared in releasePlayer; startVideo uses it to choose between playing
     * now and waiting for preparation.
     */
    private boolean prepared;
    /**
     * Kept so a player created later by startVideo gets the chosen volume.
     */
    private boolean soundOpen = true;
    private String url;
    private OnVideoCallbackListener listener;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // A tick posted before a pause or completion stops here, ending the loop.
            if (state != STATE_PLAYING) return;
            int duration = mediaPlayer.getDuration();
            int position = mediaPlayer.getCurrentPosition();
            // the seconds left are rounded up, so a countdown shows 5s to 1s for 5 seconds
            listener.onProgress(duration > 0 ? position * 100 / duration : 0, (duration - position + 999) / 1000, duration / 1000);
            // the listener may have paused or released the player
            if (state == STATE_PLAYING) {
                // Removing before reposting keeps at most one tick pending even if play posted
                // another.
                handler.removeCallbacks(this);
                handler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public QYVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The TextureView is created in code and centred in the container so onVideoSizeChanged
        // can resize it inside the container.
        LayoutInflater.from(context).inflate(R.layout.qys_my_video_view, this, true);
        container = findViewById(R.id.video_container);
        coverView = findViewById(R.id.iv_conver);
        startButton = findViewById(R.id.bn_start);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        container.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Taps on the container count as ad clicks; the start button starts or resumes playback.
        container.setOnClickListener(this);
        startButton.setOnClickListener(this);
    }

    public ImageView getCoverView() {
        return coverView;
    }

    public void setUp(String url, OnVideoCallbackListener listener) {
        // Releasing first lets setUp be called again to switch to another URL.
        releasePlayer();
        this.url = url;
        this.listener = listener;
        setState(STATE_NORMAL);
    }

    public void setSoundOpen(boolean open) {
        soundOpen = open;
        if (mediaPlayer != null) {
            float volume = open ? 1f : 0f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    /**
     * Prepares the URL and plays it; resumes a paused player and replays a finished one.
     */
    public void startVideo() {
        // Ignored while preparing or playing. With an existing prepared player it resumes (from
        // pause) or replays (after completion); if the player is not prepared yet, for example it
        // was paused during preparation, the state goes back to preparing so onPrepared will play.
        if (state == STATE_PREPARING || state == STATE_PLAYING) return;
        if (mediaPlayer != null) {
            if (prepared) {
                play();
            } else {
                setState(STATE_PREPARING);
            }
            return;
        }
        // The state is preparing before prepareAsync so onPrepared sees it and starts playback.
        setState(STATE_PREPARING);
        players.add(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        try {
            mediaPlayer.setDataSource(url);
            // The surface may not exist yet; onSurfaceTextureAvailable attaches it later.
            if (surface != null) mediaPlayer.setSurface(surface);
            // Applies the remembered volume to the new player.
            setSoundOpen(soundOpen);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(String.valueOf(e.getMessage()));
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public static void goOnPlayOnPause() {
        // Iterates over a copy because releasePlayer, reached from listener callbacks or
        // releaseAllVideos, removes entries from the list.
        for (QYVideoView player : new ArrayList<>(players)) {
            player.pause();
        }
    }

    public static void goOnPlayOnResume() {
        for (QYVideoView player : new ArrayList<>(players)) {
            // Only paused players resume; completed, failed or idle ones stay as they are.
            if (player.state == STATE_PAUSE) player.startVideo();
        }
    }

    public static void releaseAllVideos() {
        for (QYVideoView player : new ArrayList<>(players)) {
            player.releasePlayer();
            // The normal state shows the cover and the start button again.
            player.setState(STATE_NORMAL);
        }
    }

    private void play() {
        // The state is set before onStart, so the listener sees isPlaying return true.
        mediaPlayer.start();
        setState(STATE_PLAYING);
        listener.onStart();
        // Removing before posting prevents two progress loops running after a resume.
        handler.removeCallbacks(progressTask);
        handler.post(progressTask);
    }

    private void pause() {
        // While playing, pausing stops the ticks and calls onPause; while preparing it only
        // changes the state, without a listener call.
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            handler.removeCallbacks(progressTask);
            setState(STATE_PAUSE);
            listener.onPause();
        } else if (state == STATE_PREPARING) {
            // not playing yet: it stays paused once prepared
            setState(STATE_PAUSE);
        }
    }

    private void fail(String msg) {
        // Releasing first removes the player from the list and drops the MediaPlayer, so tapping
        // start afterwards builds a new one.
        releasePlayer();
        setState(STATE_ERROR);
        listener.onError(msg);
    }

    private void releasePlayer() {
        handler.removeCallbacks(progressTask);
        // Removing a player that is not in the list has no effect.
        players.remove(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    private void setState(int state) {
        this.state = state;
        // The cover is hidden only in the states where the video surface has a picture; the start
        // button shows except while preparing or playing, so e.g. in the error state both are
        // visible.
        boolean shown = state == STATE_PLAYING || state == STATE_PAUSE || state == STATE_COMPLETE;
        coverView.setVisibility(shown ? GONE : VISIBLE);
        startButton.setVisibility(state == STATE_PREPARING || state == STATE_PLAYING ? GONE : VISIBLE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // prepared is set even when paused meanwhile, so a later startVideo plays through the
        // prepared branch.
        prepared = true;
        listener.onVideoLoadSuccess();
        // If a pause arrived during preparation the state is pause, and playback waits for
        // startVideo.
        if (state == STATE_PREPARING) play();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The loop is stopped first so the final 100 percent tick below is the last one.
        handler.removeCallbacks(progressTask);
        setState(STATE_COMPLETE);
        listener.onProgress(100, 0, mp.getDuration() / 1000);
        listener.onCompletion();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail("what=" + what + ", extra=" + extra);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call
        // onCompletion.
        return true;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        listener.onVideoSize(width, height);
        int containerWidth = container.getWidth();
        int containerHeight = container.getHeight();
        // Skipped while the container is not measured yet or the video reports a zero size.
        if (width > 0 && height > 0 && containerWidth > 0 && containerHeight > 0) {
            // the whole picture in the container, keeping its aspect ratio
            LayoutParams params = (LayoutParams) textureView.getLayoutParams();
            // Example: a 1920x1080 video in a 1080x1920 container compares 1920*1920 with
            // 1080*1080, so the width becomes 1080 and the height 1080*1080/1920 = 607.
            if (width * containerHeight > height * containerWidth) {
                params.width = containerWidth;
                params.height = containerWidth * height / width;
            } else {
                params.width = containerHeight * width / height;
                params.height = containerHeight;
            }
            textureView.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before setUp are ignored.
        if (listener == null) return;
        if (v.getId() == R.id.bn_start) {
            startVideo();
        } else {
            listener.onClick();
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The new surface is attached at once if a player already exists; otherwise startVideo
        // attaches it.
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) mediaPlayer.setSurface(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player is detached before the surface is released so it never draws into a released
        // surface.
        if (mediaPlayer != null) mediaPlayer.setSurface(null);
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
