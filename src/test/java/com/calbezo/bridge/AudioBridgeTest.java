/*
 * Drives AudioBridge under Robolectric, with two shadows in place of the audio platform.
 * FxSoundPool hands out effect ids and records plays, and Durations answers every duration query
 * with one settable value. start resets this static state, builds AppActivity so that the bridges
 * get their activity and the game counts as visible, and then creates and inits the bridge. stop
 * pauses the music and releases any held track. Tests read the bridge's private music player and
 * its volume by reflection, and waitFor polls while idling the main looper so that posted
 * callbacks run.
 */
package com.calbezo.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.os.PowerManager;

import java.io.FileDescriptor;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Effects and background music, from the start. The music is a short Ogg Vorbis test asset; the
 * AudioTrack's data listener counts the decoded bytes and can hold the track until it may end.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AudioBridgeTest.FxSoundPool.class, AudioBridgeTest.Durations.class })
public class AudioBridgeTest {

    /**
     * Gives ids to effects loaded from asset descriptors and records each play as { id, volume }.
     */
    @Implements(SoundPool.class)
    public static class FxSoundPool extends ShadowSoundPool {
        /**
         * Static, so start resets it before each test; each load returns the next count, making
         * ids 1, 2, 3 in load order.
         */
        static int loads;
        static final List<float[]> played = new ArrayList<float[]>();

        @Implementation
        protected int load(AssetFileDescriptor afd, int priority) {
            return ++loads;
        }

        @Implementation
        protected int _play(int soundID, float leftVolume, float rightVolume, int priority, int loop, float rate, int playerIId) {
            // Only the id and left volume are kept, and the returned stream id is always 1.
            played.add(new float[] { soundID, leftVolume });
            return 1;
        }
    }

    /**
     * Every sound lasts `duration` ms; null stands for a file without duration metadata.
     */
    @Implements(MediaMetadataRetriever.class)
    public static class Durations extends ShadowMediaMetadataRetriever {
        /**
         * Returned as is for every key; start sets it to "2500", and a test can set it to null.
         */
        static String duration;

        @Implementation
        protected void setDataSource(FileDescriptor fd, long offset, long length) {
        }

        @Implementation
        protected String extractMetadata(int keyCode) {
            return duration;
        }
    }

    private static final String MUSIC = "sounds/tone.ogg";
    // Grows on whatever thread writes to the AudioTrack, so it is atomic.
    private static final AtomicInteger written = new AtomicInteger();
    // A count of zero lets the writer pass at once. A test that must hold a track installs a latch
    // of 1, and stop counts it down, which leaves a released latch for later tests. It is volatile
    // because the writing thread reads it.
    private static volatile CountDownLatch trackEnd = new CountDownLatch(0);

    private AppActivity activity;
    private AudioBridge bridge;

    @Before
    public void start() {
        FxSoundPool.loads = 0;
        FxSoundPool.played.clear();
        Durations.duration = "2500";
        written.set(0);
        // Counts the bytes, then blocks the writer until trackEnd opens, so a held track cannot
        // end on its own.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            written.addAndGet(data.length);
            try {
                trackEnd.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // setup runs onCreate and onResume, which store the activity in AudioBridge.activity and
        // set AppActivity.isVisible before the bridge exists.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        bridge = new AudioBridge();
        bridge.init();
    }

    @After
    public void stop() {
        // Pausing before releasing the latch means the track that then ends is not looped into the
        // next test.
        bridge.pauseBackgroundMusic();
        trackEnd.countDown();
    }

    @Test
    public void initLoadsEffectsAndPlaysKnownOnes() {
        assertEquals(27, FxSoundPool.loads);
        bridge.setEffectsVolume(0.5f);
        bridge.playEffect("sounds/fx/combo0.wav", false, 0);
        bridge.playEffect("sounds/fx/unknown.wav", false, 0);
        assertEquals(1, FxSoundPool.played.size());
        // Ids count loads from 1, so id 3 means combo0.wav was the third effect init loaded. The
        // unknown file plays nothing, and the volume is the 0.5 effects volume.
        assertEquals(3f, FxSoundPool.played.get(0)[0], 0);
        assertEquals(0.5f, FxSoundPool.played.get(0)[1], 0);
    }

    @Test
    public void musicLoopsWhenItEndsAndIgnoresOtherRequests() {
        // A null or empty name starts no player.
        bridge.playBackgroundMusic(null);
        bridge.playBackgroundMusic("");
        ShadowLooper.idleMainLooper();
        assertNull(player());

        bridge.playBackgroundMusic(MUSIC);
        ShadowLooper.idleMainLooper();
        Object first = player();
        assertNotNull(first);
        // A different name while music plays keeps the same player.
        bridge.playBackgroundMusic("sounds/other.ogg");
        ShadowLooper.idleMainLooper();
        assertSame(first, player());

        // Waits until the first track ends and a fresh player replaces it, which is the loop.
        waitFor(() -> player() != null && player() != first);
        assertTrue(written.get() > 2400 * 2);
    }

    @Test
    public void undecodableMusicDoesNotLoop() {
        // A .wav effect cannot be decoded as music; the player goes back to null and is not
        // restarted even after the looper runs.
        bridge.playBackgroundMusic("sounds/fx/win0.wav");
        waitFor(() -> player() == null);
        ShadowLooper.idleMainLooper();
        assertNull(player());
    }

    @Test
    public void pauseMutesAndResumeNeedsScreenAndVisibility() {
        trackEnd = new CountDownLatch(1);
        bridge.setBackgroundMusicVolume(0.8f);
        bridge.playBackgroundMusic(MUSIC);
        ShadowLooper.idleMainLooper();
        Object first = player();

        bridge.pauseBackgroundMusic();
        // Pausing mutes the player through its volume rather than dropping it.
        assertEquals(0f, volume(first), 0);
        // With the game hidden, resume leaves the volume at 0.
        activity.appNextVideoShown();
        bridge.resumeBackgroundMusic();
        assertEquals(0f, volume(first), 0);
        AppActivity.isVisible = true;
        ShadowPowerManager power = shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE));
        // Visible but with a non-interactive screen, resume still leaves the volume at 0; only
        // both together restore 0.8.
        power.setIsInteractive(false);
        bridge.resumeBackgroundMusic();
        assertEquals(0f, volume(first), 0);
        power.setIsInteractive(true);
        bridge.resumeBackgroundMusic();
        assertEquals(0.8f, volume(first), 0);

        // a track that ends while paused is not looped, and resume restarts it
        bridge.pauseBackgroundMusic();
        // Releasing the held track while paused lets it end; resume must then build a new player
        // rather than unmute the old one.
        trackEnd.countDown();
        waitFor(() -> player() == null);
        bridge.resumeBackgroundMusic();
        ShadowLooper.idleMainLooper();
        assertNotSame(first, player());
        assertNotNull(player());
    }

    @Test
    public void effectAsBackgroundDucksTheMusicForItsDuration() {
        trackEnd = new CountDownLatch(1);
        bridge.setBackgroundMusicVolume(0.8f);
        bridge.playBackgroundMusic(MUSIC);
        ShadowLooper.idleMainLooper();
        Object music = player();

        bridge.playEffectAsBG("sounds/fx/win0.wav", true, 0);
        // The effect plays at the music volume 0.8, not the effects volume.
        assertEquals(0.8f, FxSoundPool.played.get(0)[1], 0);
        // 0.8 × 0.3 = 0.24, so the music drops to 30% while the effect plays.
        assertEquals(0.24f, volume(music), 1e-6);
        // Idling 2500 ms, the Durations value, runs the delayed restore back to 0.8.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(0.8f, volume(music), 0);

        // not restored while the game is hidden
        bridge.playEffectAsBG("sounds/fx/win0.wav", true, 0);
        activity.appNextVideoShown();
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        // Hidden when the delay runs out, the music stays at 0.24.
        assertEquals(0.24f, volume(music), 1e-6);

        // no duration, no ducking
        AppActivity.isVisible = true;
        bridge.setBackgroundMusicVolume(0.8f);
        // Without a duration the effect still plays, but the music volume is left at 0.8.
        Durations.duration = null;
        bridge.playEffectAsBG("sounds/fx/win0.wav", true, 0);
        assertEquals(0.8f, volume(music), 0);
    }

    // The bridge's private BGPlayer field, which is null while no music is playing.
    private Object player() {
        return ReflectionHelpers.getField(bridge, "BGPlayer");
    }

    private static float volume(Object player) {
        return ReflectionHelpers.getField(player, "volume");
    }

    // Polls for up to 10 seconds, idling the main looper every 5 ms so that posted callbacks can
    // change what the condition reads, and fails with "timed out" at the deadline.
    private static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
