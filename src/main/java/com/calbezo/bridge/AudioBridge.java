/*
 * Plays game audio for native callers on Android: one streamed background track through
 * VorbisPlayer, and short effects preloaded into a SoundPool and looked up by asset path. The
 * static activity must be set, and init() called, before any effect is loaded or played, because
 * init creates the pool and the path map. Background state is shared through isPlaying, isPaused
 * and BGFile. playBackgroundMusic records the path and builds the player on the UI thread, the
 * stop listener replays the same path to loop it, pause only mutes, and resume restarts BGFile
 * when nothing is playing. playEffectAsBG can lower the track to 30% for as long as the effect
 * lasts, timed by getDurationOfSound.
 */
package com.calbezo.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;

import com.spotify.jni.annotations.UsedByNativeCode;

import java.io.InputStream;
import java.util.HashMap;

import org.cocos2dx.cpp.AppActivity;
import org.xiph.vorbis.player.VorbisPlayer;

public class AudioBridge {

    private static final String TAG = AudioBridge.class.getSimpleName();

    /**
     * Supplies assets, the UI thread and system services to every method here, so it must be
     * assigned before init() runs.
     */
    public static Activity activity = null;

    /**
     * Replaced on each new track; it is created inside the UI-thread runnable, so it is bound to
     * the main looper.
     */
    private Handler BGPlayerHandler = null;

    /**
     * Null when no track has been built or after onStop clears it; setters check for null before
     * touching it.
     */
    private VorbisPlayer BGPlayer = null;

    /**
     * Holds at most 10 effects sounding at once on the music stream.
     */
    private SoundPool FXPlayer = null;

    /**
     * Holds only paths whose load succeeded, so the play methods silently ignore any other path.
     */
    private HashMap<String,Integer> FXSounds;

    /**
     * Stays 0 until init() sets it to 1.0; new players copy it at start.
     */
    private float BGVolume = 0.0f;

    private float FXVolume = 0.0f;

    /**
     * Created lazily on the UI thread and reused by every duck-restore callback.
     */
    private Handler duckHandler = null;

    /**
     * The last non-empty path requested, kept even when playback was skipped, so resume can start
     * it later.
     */
    private String BGFile = null;

    /**
     * isPlaying is set before the UI-thread work is posted, so a second call made in the meantime
     * returns early instead of building a second player.
     */
    private boolean isPlaying = false;
    private boolean isPaused = false;

    @UsedByNativeCode
    public AudioBridge() {

    }

    @UsedByNativeCode
    public void init() {

        // Initial capacity 30 covers the 27 effects preloaded below.
        FXSounds = new HashMap<String, Integer>(30);
        // Must exist before the loadEffect calls below, which use both the pool and the map.
        FXPlayer = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
        FXVolume = 1.0f;
        BGVolume = 1.0f;

        loadEffect("sounds/fx/button_close.wav");
        loadEffect("sounds/fx/button_general.wav");
        loadEffect("sounds/fx/combo0.wav");
        loadEffect("sounds/fx/combo1.wav");
        loadEffect("sounds/fx/combo2.wav");
        loadEffect("sounds/fx/combo3.wav");
        loadEffect("sounds/fx/combo4.wav");
        loadEffect("sounds/fx/combo5.wav");
        loadEffect("sounds/fx/combo6.wav");
        loadEffect("sounds/fx/combo7.wav");
        loadEffect("sounds/fx/combo8.wav");
        loadEffect("sounds/fx/combo9.wav");
        loadEffect("sounds/fx/ingame_bomb-explosion.wav");
        loadEffect("sounds/fx/ingame_gummy-walk-1.wav");
        loadEffect("sounds/fx/ingame_gummy-walk-2.wav");
        loadEffect("sounds/fx/ingame_gummy-walk-3.wav");
        loadEffect("sounds/fx/ingame_gummy-walk-4.wav");
        loadEffect("sounds/fx/ingame_gummy-walk-5.wav");
        loadEffect("sounds/fx/ingame_gummy_ghostswitch.wav");
        loadEffect("sounds/fx/ingame_gummy_touch.wav");
        loadEffect("sounds/fx/ingame_gummy_touchup.wav");
        loadEffect("sounds/fx/ingame_iceblock-explode.wav");
        loadEffect("sounds/fx/ingame_trap_switch.wav");
        loadEffect("sounds/fx/win0.wav");
        loadEffect("sounds/fx/win1.wav");
        loadEffect("sounds/fx/win2.wav");
        loadEffect("sounds/fx/win3.wav");

    }

    @UsedByNativeCode
    public float getBackgroundMusicVolume() {

        return BGVolume;

    }

    @UsedByNativeCode
    public float getEffectsVolume() {

        return FXVolume;

    }

    /**
     * The player picks up the new level at once if one exists; otherwise the stored value is
     * applied when the next track starts.
     */
    @UsedByNativeCode
    public void setBackgroundMusicVolume(float vol) {

        BGVolume = vol;

        if (BGPlayer != null) {

            BGPlayer.setVolume(vol);

        }

    }

    /**
     * Only later play calls use the new level; sounds already playing keep theirs.
     */
    @UsedByNativeCode
    public void setEffectsVolume(float vol) {

        FXVolume = vol;

    }

    /**
     * Mutes instead of stopping, so the track keeps running silently; isPaused also blocks new
     * starts and the loop restart in onStop.
     */
    @UsedByNativeCode
    public void pauseBackgroundMusic() {

        isPaused = true;

        if (BGPlayer != null) {

            BGPlayer.setVolume(0.0f);

        }

    }

    /**
     * Does nothing, and leaves isPaused set, unless the screen is on and AppActivity.isVisible is
     * true.
     */
    @UsedByNativeCode
    public void resumeBackgroundMusic() {

        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

        if (powerManager.isScreenOn() && AppActivity.isVisible) {

            // Cleared before playBackgroundMusic is called, because that method returns early
            // while isPaused is set.
            isPaused = false;

            // If the track ended or failed while paused, it is rebuilt from BGFile; a null BGFile
            // makes that call return at once.
            if (!isPlaying) {

                playBackgroundMusic(BGFile);

            }

            if (BGPlayer != null) {

                BGPlayer.setVolume(BGVolume);

            }

        }

    }

    /**
     * A null or empty path is ignored and leaves BGFile unchanged. While a track is playing or
     * paused, a new path only updates BGFile and the current track keeps going.
     */
    @UsedByNativeCode
    public void playBackgroundMusic(final String path) {

        if (path == null || path.isEmpty()) {

            return;

        }

        BGFile = path;

        if (isPlaying || isPaused) {

            return;

        }

        isPlaying = true;

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                // Any previous player is stopped before a new one is built, so two tracks never
                // overlap.
                BGPlayerHandler = null;

                if (BGPlayer != null) {

                    BGPlayer.stop();
                    BGPlayer = null;

                }

                try {

                    BGPlayerHandler = new Handler();

                    InputStream is = activity.getAssets().open(path);

                    BGPlayer = new VorbisPlayer(is, BGPlayerHandler);

                    BGPlayer.setListener(new VorbisPlayer.VorbisPlayerListener() {

                        @Override
                        public void onStop(int result) {

                            // State is cleared first so the replay call below is not blocked by
                            // isPlaying.
                            isPlaying = false;
                            BGPlayer = null;

                            // Loop the track when it finished normally
                            if (!isPaused && result == 0) {

                                playBackgroundMusic(path);

                            }

                        }

                    });

                    // The volume is applied before start, so the track begins at the stored level.
                    BGPlayer.setVolume(BGVolume);

                    BGPlayer.start();

                } catch (Exception e) {

                    Log.e(TAG, "Error Playing: " + path);
                    Log.e(TAG, "Exception: " + e);
                    e.printStackTrace();
                    // Reset so that a later call, such as a resume, can try again after a missing
                    // asset or decoder error.
                    isPlaying = false;

                }

            }

        });

    }

    /**
     * SoundPool loads in the background, so an effect played right after this may be silent.
     * Loading the same path again stores a new id over the old one.
     */
    @UsedByNativeCode
    public void loadEffect(String path) {
        try {

            AssetFileDescriptor fd = activity.getAssets().openFd(path);

            int id = FXPlayer.load(fd, 1);

            fd.close();

            FXSounds.put(path,id);

        } catch (Exception e) {

            Log.d(TAG, "Exception: " + e);
            e.printStackTrace();

        }

    }

    /**
     * Plays once at FXVolume on both channels, with priority 1, no repeat (loop 0) and normal
     * rate.
     */
    @UsedByNativeCode
    public void playEffect(String path, boolean duck, final float ducktime) {

        if (FXSounds.containsKey(path)) {

            int id = FXSounds.get(path);
            FXPlayer.play(id, FXVolume, FXVolume, 1, 0, 1.0f);

        }

    }

    /**
     * Plays at the music volume. With duck set, the track drops to 30% of BGVolume (1.0 gives 0.3)
     * and is restored after the effect's length in milliseconds. A length of 0 from
     * getDurationOfSound skips ducking entirely.
     */
    @UsedByNativeCode
    public void playEffectAsBG(final String path, boolean duck, final float ducktime) {

        if (FXSounds.containsKey(path)) {

            int id = FXSounds.get(path);
            FXPlayer.play(id, BGVolume, BGVolume, 1, 0, 1.0f);
            if (duck) {

                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Captured when the runnable runs, so a volume change made during the duck
                        // is overwritten by the restore.
                        final float oldVolume = BGVolume;
                        float len = getDurationOfSound(path);

                        if (len != 0) {

                            if (BGPlayer != null) {

                                BGPlayer.setVolume(oldVolume * 0.30f);

                            }

                            if (duckHandler == null) {

                                duckHandler = new Handler();

                            }

                            duckHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {

                                    // The restore is skipped while paused or hidden, so it does
                                    // not undo pause's muting.
                                    if (!isPaused) {

                                        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);

                                        if (powerManager.isScreenOn() &&AppActivity.isVisible) {

                                            if (BGPlayer != null) {

                                                BGPlayer.setVolume(oldVolume);

                                            }

                                        }

                                    }

                                }
                            }, (int) len);

                        }

                    }

                });

            }

        }

    }

    /**
     * Returns the asset's duration in milliseconds, for example "1250" gives 1250. Any failure
     * returns 0, including a missing duration key, because parseFloat(null) throws.
     */
    public float getDurationOfSound(String path) {
        float length = 0.0f;
        AssetFileDescriptor fd = null;
        MediaMetadataRetriever mmr = null;
        try {

            fd = activity.getAssets().openFd(path);

            mmr = new MediaMetadataRetriever();

            mmr.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());

            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            length = Float.parseFloat(duration);

        } catch (Exception e) {

            Log.d(TAG, "Exception: " + e);
            e.printStackTrace();

        } finally {

            // Both resources are released here on success and on failure; each is null-checked
            // because either open step may have thrown.
            try {
                if (fd != null) fd.close();
                if (mmr != null) mmr.release();
            } catch (Exception e) {
                Log.d(TAG, "Exception: " + e);
            }

        }

        return length;

    }

}
