// Stand-in for the native Vorbis player that came with the engine (not available here): decodes an
// Ogg Vorbis stream with JOrbis on its own thread and writes the PCM to an AudioTrack at the set
// volume. The listener hears onStop through the handler: 0 at the end of the stream, non-zero after
// stop() or a decoding error.
package org.xiph.vorbis.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.util.Log;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

import java.io.IOException;
import java.io.InputStream;

public class VorbisPlayer {

    public interface VorbisPlayerListener {
        void onStop(int result);
    }

    private static final int RESULT_STOPPED = 1;
    private static final int RESULT_ERROR = -1;

    private final InputStream input;
    private final Handler handler;
    private final SyncState sync = new SyncState();
    private final StreamState stream = new StreamState();
    private final Page page = new Page();
    private final Packet packet = new Packet();
    private VorbisPlayerListener listener;
    private volatile float volume = 1.0f;
    private volatile boolean stopped = false;
    private AudioTrack track;

    public VorbisPlayer(InputStream input, Handler handler) {
        this.input = input;
        this.handler = handler;
    }

    public void setListener(VorbisPlayerListener listener) {
        this.listener = listener;
    }

    public synchronized void setVolume(float volume) {
        this.volume = volume;
        if (track != null) {
            track.setVolume(volume);
        }
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result;
                try {
                    play();
                    result = stopped ? RESULT_STOPPED : 0;
                } catch (Exception e) {
                    Log.e("VorbisPlayer", "Decoding failed: " + e);
                    result = RESULT_ERROR;
                }
                final int stopResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStop(stopResult);
                    }
                });
            }
        }, "VorbisPlayer").start();
    }

    public void stop() {
        stopped = true;
    }

    private void play() throws IOException {
        sync.init();
        if (!nextPage()) {
            throw new IOException("Not an Ogg stream");
        }
        stream.init(page.serialno());
        stream.pagein(page);
        Info info = new Info();
        Comment comment = new Comment();
        info.init();
        comment.init();
        for (int i = 0; i < 3; i++) {
            if (!nextPacket() || info.synthesis_headerin(comment, packet) < 0) {
                throw new IOException("Not a Vorbis stream");
            }
        }
        DspState dsp = new DspState();
        dsp.synthesis_init(info);
        Block block = new Block(dsp);
        int channels = info.channels;
        int config = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        int size = Math.max(AudioTrack.getMinBufferSize(info.rate, config, AudioFormat.ENCODING_PCM_16BIT), 8192);
        synchronized (this) {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, info.rate, config, AudioFormat.ENCODING_PCM_16BIT, size, AudioTrack.MODE_STREAM);
            track.setVolume(volume);
        }
        track.play();
        float[][][] pcm = new float[1][][];
        int[] index = new int[channels];
        byte[] buffer = new byte[0];
        try {
            while (!stopped && nextPacket()) {
                if (block.synthesis(packet) == 0) {
                    dsp.synthesis_blockin(block);
                }
                int samples;
                while (!stopped && (samples = dsp.synthesis_pcmout(pcm, index)) > 0) {
                    int length = samples * channels * 2;
                    if (buffer.length < length) {
                        buffer = new byte[length];
                    }
                    for (int c = 0; c < channels; c++) {
                        for (int s = 0; s < samples; s++) {
                            int value = (int) (pcm[0][c][index[c] + s] * 32767);
                            value = Math.max(-32768, Math.min(32767, value));
                            int at = (s * channels + c) * 2;
                            buffer[at] = (byte) value;
                            buffer[at + 1] = (byte) (value >> 8);
                        }
                    }
                    track.write(buffer, 0, length);
                    dsp.synthesis_read(samples);
                }
            }
        } finally {
            track.stop();
            track.release();
            input.close();
        }
    }

    /**
     * The next Ogg page of the input, false at its end.
     */
    private boolean nextPage() throws IOException {
        while (true) {
            int result = sync.pageout(page);
            if (result == 1) {
                return true;
            }
            if (result == 0) {
                int at = sync.buffer(4096);
                int read = input.read(sync.data, at, 4096);
                if (read <= 0) {
                    return false;
                }
                sync.wrote(read);
            }
        }
    }

    /**
     * The next packet of the stream, false at the input's end.
     */
    private boolean nextPacket() throws IOException {
        while (true) {
            int result = stream.packetout(packet);
            if (result == 1) {
                return true;
            }
            if (result == 0) {
                if (!nextPage()) {
                    return false;
                }
                stream.pagein(page);
            }
        }
    }
}
