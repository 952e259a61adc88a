/*
 * Plays short sounds through one SoundPool that the constructor builds for the running Android
 * version. loadSound puts raw resources into a fixed number of slots and returns a slot index, and
 * play takes that index and starts the sample at the current music volume. The stream count passed
 * in caps both the slots and the sounds playing at once. pause and resume act on every stream, and
 * release frees the pool.
 */
package gps.devineuf.game;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class SoundPlayer {
    /**
     * Set by the load listener when any sample finishes loading, whatever its status, and play
     * stays silent until then.
     */
    boolean loaded = false;
    SoundPool soundPool;
    private int streams[];
    private int streamCount;
    Context context;
    AudioManager audioManager;

    public SoundPlayer(int streamCount, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AudioAttributes attr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            soundPool = new SoundPool.Builder()
                    .setMaxStreams(streamCount)
                    .setAudioAttributes(attr)
                    .build();
        } else {
            soundPool = new SoundPool(streamCount, AudioManager.STREAM_MUSIC, 0);
        }
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId,
                                       int status) {
                loaded = true;
            }
        });
        this.context = context;
        streams = new int[streamCount];
        // From here on this field counts the slots filled by loadSound, not the pool's limit,
        // which lives on in streams.length.
        this.streamCount = 0;
        audioManager = (AudioManager) this.context
                .getSystemService(Context.AUDIO_SERVICE);
    }

    public void release() {
        soundPool.release();
    }

    // returns the index to pass to play(), or -1 when all slots are taken
    public int loadSound(int id) {
        if (streamCount == streams.length)
            return -1;
        // The slot keeps the sample id returned by the pool, so play must pass the slot index and
        // not the resource id.
        streams[streamCount] = soundPool.load(context, id, 1);
        streamCount++;
        return streamCount - 1;
    }

    public void play(int id) {
        // The volume is a share of the music stream's maximum, for example 5 out of 15 gives about
        // 0.33 on both channels.
        float value = (float) audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC)
                / (float) audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        if (loaded == true)
            soundPool.play(streams[id], value, value, 1, 0, 1);
    }

    public void pause()
    {
        soundPool.autoPause();
    }
    public void resume()
    {
        soundPool.autoResume();
    }
}
