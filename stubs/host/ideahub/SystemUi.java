/*
 * Stand-in for the phone's system side that the host lacks: the screen-capture consent dialog (SystemUI's media
 * projection permission), where the user allows the capture, and the audio policy service that lets the app capture
 * playback audio from that projection, with the phone's playback arriving in real time.
 */
package ideahub;

import android.content.Intent;
import android.media.AudioManager;
import android.media.audiopolicy.AudioPolicy;
import android.media.projection.IMediaProjection;
import android.os.Binder;
import android.os.IInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Proxy;

public final class SystemUi {
    private SystemUi() {
    }

    /**
     * The consent dialog's answer when the user allows: a projection token the app may take audio from.
     */
    public static Intent allowScreenCapture() {
        IMediaProjection projection = (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
            new Class<?>[] {IMediaProjection.class}, (proxy, method, args) -> method.getReturnType() == boolean.class);
        Binder token = new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return projection;
            }
        };
        Intent data = new Intent();
        data.putExtra("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        return data;
    }

    /**
     * The phone's playback audio as a capture reads it: silence, 48 kHz mono, in real time.
     */
    public static void playbackInRealTime() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                try {
                    Thread.sleep(sizeInShorts / 48);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        });
    }

    /**
     * The audio policy service: the playback-capture policy registers as the system would.
     */
    @Implements(AudioManager.class)
    public static class ShadowPlaybackCapture extends ShadowAudioManager {
        @Implementation
        protected static int registerAudioPolicyStatic(AudioPolicy policy) {
            policy.setRegistration("playbackCapture");
            return AudioManager.SUCCESS;
        }
    }
}
