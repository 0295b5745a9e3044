/*
 * Captures playback audio from other apps (media, game and unknown usages) through a
 * MediaProjection as 48 kHz mono 16-bit PCM and hands framed chunks to the AudioSender.
 * createCaptureService starts the service with an internal action, and on Android Q and above
 * onStartCommand builds a capture thread and starts it. The thread reads fixed-size frames until
 * AppConfig reports that pre-sharing or audio is off. It prefixes each frame with a 12-byte header
 * carrying a 16-bit sequence number and queues delivery on a single-thread executor. The static
 * capturing flag, set by startCaptureService and cleared by createCaptureService and
 * stopCaptureService, decides whether queued chunks are actually sent.
 */
package com.huawei.ideashare.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioPlaybackCaptureConfiguration;
import android.media.AudioRecord;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.huawei.airpresenceservice.AudioSender;
import com.huawei.airpresenceservice.app.AirBaseApp;
import com.huawei.airpresenceservice.service.CameraEventSink;
import com.huawei.airpresenceservice.log.Logger;
import com.huawei.ideashare.app.AppConfig;
import com.huawei.ideashare.app.ShareSessionHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class AudioCaptureService extends Service {
    public static final String ACTION_AUDIO_RECORD_START = "com.huawei.ideashare.service.ACTION_AUDIO_RECORD_START";

    public static final String ACTION_AUDIO_RECORD_STOP = "com.huawei.ideashare.service.ACTION_AUDIO_RECORD_STOP";

    /**
     * audio声道
     */
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;

    /**
     * 短帧的数量
     */
    private static final int SMALL_FRAME_COUNT = 10;

    /**
     * 大帧的数量
     */
    private static final int LARGE_FRAME_COUNT = 60;

    /**
     * 采样率
     */
    private static final int SAMPLE_RATE = 48000;

    /**
     * 内部状态码：开始采集Audio
     */
    private static final String ACTION_RECORD_CREATED = "com.huawei.ideashare.service.ACTION_AUDIO_RECORD_CREATED";

    private static final String TAG = "AudioCaptureService";

    /**
     * 音频编码信息
     */
    private static final int ENCODING = AudioFormat.ENCODING_PCM_16BIT;

    /**
     * Volatile because it is written by static callers on any thread and read on the executor
     * thread in deliverAudio.
     */
    private static volatile boolean capturing;

    private AudioSender audioSender;

    private AudioRecord audioRecord;

    /**
     * Replaced by a fresh counter in every startRecording, so numbering restarts at 0 for each
     * recording.
     */
    private AtomicInteger sequenceNumber;

    /**
     * Compared with SMALL_FRAME_COUNT to pick frameSize: 10 gives 960 bytes (480 samples, 10 ms at
     * 48 kHz mono 16-bit), and any other value gives 11520 bytes (5760 samples, 120 ms).
     */
    private int frameDurationMs = SMALL_FRAME_COUNT;

    private int minBufferSize;

    private int frameSize;

    private Thread captureThread;

    private void writeSequenceNumber(int sequenceNumber, byte[] data) {
        // Keeps only the low 16 bits and stores the low byte at index 2 and the high byte at index
        // 3. Example: 0x1234 gives data[2] = 0x34 and data[3] = 0x12, and 65536 wraps to 0.
        byte[] sequenceNumberBytes = intToBigEndianBytes(sequenceNumber);

        // 头部第2、3字节存放序号
        data[2] = sequenceNumberBytes[1];
        data[3] = sequenceNumberBytes[0];
    }

    /**
     * 构建AudioRecord
     *
     * @param mediaProjection MediaProjection
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private AudioRecord buildAudioRecord(MediaProjection mediaProjection) {
        Logger.debug(TAG + ".buildAudioRecorder");
        // Only playback tagged media, unknown or game usage is captured; sounds with other usages
        // are not recorded.
        AudioPlaybackCaptureConfiguration config =
                new AudioPlaybackCaptureConfiguration.Builder(mediaProjection).addMatchingUsage(
                        AudioAttributes.USAGE_MEDIA)
                    .addMatchingUsage(AudioAttributes.USAGE_UNKNOWN)
                    .addMatchingUsage(AudioAttributes.USAGE_GAME)
                    .build();

        AudioFormat format = new AudioFormat.Builder().setEncoding(ENCODING)
            .setSampleRate(SAMPLE_RATE)
            .setChannelMask(CHANNEL_CONFIG)
            .build();
        // The record buffer is exactly the platform minimum for this rate, channel and encoding;
        // the value is also logged.
        minBufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, ENCODING);
        return new AudioRecord.Builder().setAudioPlaybackCaptureConfig(config)
            .setBufferSizeInBytes(minBufferSize)
            .setAudioFormat(format)
            .build();
    }

    public static void createCaptureService() {
        // Clears the flag so no chunk is sent until startCaptureService sets it again.
        AudioCaptureService.capturing = false;
        Logger.debug(TAG + ".createCaptureService()");
        Intent recordService = new Intent(AirBaseApp.getInstance(), AudioCaptureService.class);
        recordService.setAction(ACTION_RECORD_CREATED);

        AirBaseApp.getInstance().startService(recordService);
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug(TAG + ".onBind");
        // Returning null makes the service start-only; it runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(TAG + ".onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG + ".onDestroy");
    }

    /**
     * Called by the system every time a client explicitly starts the service by calling
     *
     * @param intent  intent
     * @param flags   flags
     * @param startId startId
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();

            // The stop action matches case-insensitively, while the created action must match
            // exactly.
            if (ACTION_AUDIO_RECORD_STOP.equalsIgnoreCase(action)) {
                Logger.debug(TAG + ".ACTION_AUDIO_RECORD_STOP");

                stopRecording();
            } else if (ACTION_RECORD_CREATED.equals(action)) {
                // Below Q the created action does nothing and falls through to the default return.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    createRecording();
                    startRecording();
                    // START_NOT_STICKY: the system does not recreate the service on its own after
                    // killing it.
                    return START_NOT_STICKY;
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * createRecording
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void createRecording() {
        // If the permission, audio-enabled or projection check fails, captureThread keeps its old
        // value. startRecording starts it only in the NEW state, so a thread that has already run
        // is never restarted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
            Logger.debug(TAG + ".Permission RECORD_AUDIO PERMISSION_GRANTED = false");
            return;
        }

        AppConfig appConfig = AppConfig.getInstance();
        Logger.debug(
                TAG + ".createRecording.enableAudioOS:" + AppConfig.getInstance().isAudioOsEnabled()
                    + " enableAudioUser:" + AppConfig.getInstance().isAudioUserEnabled()
                    + " enablePermission:" + AppConfig.getInstance().hasAudioPermission());

        if (!appConfig.isAudioEnabled()) {
            Logger.debug(TAG + ".createRecording.enableAudio false");
            return;
        }
        MediaProjection mediaProjection = appConfig.getMediaProjection();
        if (mediaProjection == null) {
            Logger.debug(TAG + ".createRecording mediaProjection == null");
            return;
        }

        // frameSize must be set before the thread starts, because recordLoop derives its read size
        // from it.
        frameSize = frameDurationMs == SMALL_FRAME_COUNT ? 960 : 11520;
        // Releases any previous AudioRecord before the new thread builds its own.
        if (audioRecord != null) {
            audioRecord.release();
            audioRecord = null;
            Logger.debug(TAG + ".createRecording.mAudioRecord != null");
        }
        ShareSessionHelper.getInstance().prepare();

        // Only created here; startRecording starts it.
        captureThread = new Thread(() -> recordLoop(mediaProjection, appConfig));
    }

    /**
     * An all-zero frame, or a null or empty one, counts as silent.
     */
    private boolean isSilent(byte[] data) {
        if (data == null || data.length == 0) {
            return true;
        }
        for (byte b : data) {
            if (b != 0) {
                return false;
            }
        }
        return true;
    }

    private void sendAudioChunk(short[] shortData) {
        // The number is taken before the enabled check, so frames dropped here still use up
        // sequence numbers.
        int sequence = sequenceNumber.getAndIncrement();
        AppConfig appConfig = AppConfig.getInstance();
        if (!appConfig.isAudioEnabled()) {
            return;
        }
        byte[] chunk = toBytes(shortData);
        int realDataLength = chunk.length;

        boolean isSilent = isSilent(chunk);
        // 前12字节为头部，音频数据紧随其后
        byte[] byteAudioData = new byte[realDataLength + 12];
        System.arraycopy(chunk, 0, byteAudioData, 12, realDataLength);
        writeSequenceNumber(sequence, byteAudioData);
        // Delivery runs on the single-thread executor, keeping the read loop free and the chunks
        // in order.
        executor.execute(() -> deliverAudio(appConfig, byteAudioData, sequence, isSilent));
    }

    private void recordLoop(MediaProjection mediaProjection, AppConfig appConfig) {
        try {
            // 音频采集线程使用最高优先级
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            audioRecord = buildAudioRecord(mediaProjection);
            if (audioRecord == null) {
                Logger.error(TAG + ".createRecording.buildAudioRecorder == null");
                return;
            }
            logRecordingState();
            // An AudioRecord that failed to initialize is released and the thread ends without
            // reading.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                audioRecord.release();
                audioRecord = null;
                Logger.error(TAG + ".createRecording.AudioRecorder is uninitialized");
                return;
            }
            audioRecord.startRecording();
            Logger.debug(TAG + ".mAudioRecorder.startRecording()");
            boolean audioPreSharing;
            boolean audioAble;

            // Both AppConfig flags are checked again before every frame, so switching either one
            // off ends capture after the current read.
            while (true) {
                audioPreSharing = appConfig.isAudioPreSharing();
                audioAble = appConfig.isAudioEnabled();
                if (!audioPreSharing || !audioAble) {
                    break;
                }
                // Half the byte size, because each 16-bit sample is one short: 960 bytes gives 480
                // shorts.
                int sampleSize = frameSize / 2;

                short[] shortData = new short[sampleSize];
                try {
                    // Error codes are only logged and that frame is dropped; any other return
                    // passes the whole array on.
                    int real = audioRecord.read(shortData, 0, sampleSize);
                    switch (real) {
                        case AudioRecord.ERROR_BAD_VALUE:
                            Logger.error("Error ERROR_BAD_VALUE");
                            break;
                        case AudioRecord.ERROR_INVALID_OPERATION:
                            Logger.error("Error ERROR_INVALID_OPERATION");
                            break;
                        default:
                            sendAudioChunk(shortData);
                            break;
                    }
                } catch (Exception e) {
                    Logger.error(TAG + ".audioRecord record:" + e.getMessage());
                }
            }
            Logger.error(TAG + ".audioRecord.audioPreSharing." + audioPreSharing + " audioAble." + audioAble);
            // After the loop the recorder is released and the executor shut down; tasks already
            // queued still run, but no new ones are accepted.
            if (audioRecord != null) {
                audioRecord.release();
                audioRecord = null;
                Logger.error(TAG + ".mAudioRecorder = null");
            }
            if (executor != null) {
                executor.shutdown();
                executor = null;
                Logger.error(TAG + ".mScheduleService.shutdown()");
            }
        } catch (Exception e) {
            Logger.error(TAG + ".audioRecord:" + e.getMessage());
        }
    }

    /**
     * Send-time checks: pre-sharing, audio enabled, a trackMode of 0 and the capturing flag must
     * all hold, otherwise the chunk is dropped.
     */
    private void deliverAudio(AppConfig appConfig, byte[] byteAudioData, int sequence, boolean isSilent) {
        if (audioSender == null) {
            audioSender = appConfig.audioSender;
        }
        boolean audioPreSharing = appConfig.isAudioPreSharing();
        int mediaModeTrack = CameraEventSink.trackMode;

        if (audioPreSharing && appConfig.isAudioEnabled() && mediaModeTrack == 0) {
            if (capturing) {
                audioSender.sendAudio(byteAudioData, sequence, isSilent);
            }
        }
    }

    /**
     * 执行executor执行线程
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    // 打印日志
    private void logRecordingState() {
        // Builds one debug line with the format constants, buffer sizes and, when a recorder
        // exists, its state and frame capacity.
        StringBuilder sb = new StringBuilder();
        sb.append(TAG).append(".");
        sb.append("sampleInHz:")
            .append(SAMPLE_RATE)
            .append(" ")
            .append("channelConfig:")
            .append(CHANNEL_CONFIG)
            .append(" ")
            .append("encoded:")
            .append(ENCODING)
            .append(" ")
            .append("bufferSizeInBytes:")
            .append(minBufferSize)
            .append(" ")
            .append("minBufferSize:")
            .append(frameSize)
            .append(" ");
        if (audioRecord != null) {
            int bufferSizeInFrames = audioRecord.getBufferSizeInFrames();
            sb.append("audioRecord state:")
                .append(audioRecord.getState())
                .append(" ")
                .append("bufferSizeInFrames:")
                .append(bufferSizeInFrames)
                .append(" ");
        }
        Logger.debug(sb.toString());
    }

    /**
     * Writes each sample low byte first, so 0x1234 becomes 0x34, 0x12 and -2 becomes 0xFE, 0xFF.
     * It also zeroes the input array as it goes.
     */
    private byte[] toBytes(short[] shortData) {
        if (shortData == null) {
            return new byte[0];
        }
        int length = shortData.length;
        byte[] bytes = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            bytes[i * 2] = (byte) (shortData[i] & 0xFF);
            bytes[i * 2 + 1] = (byte) (shortData[i] >> 8);
            shortData[i] = 0;
        }
        return bytes;
    }

    /**
     * Setting the flag lets deliverAudio start sending chunks that are queued from now on.
     */
    public static synchronized void startCaptureService() {
        Logger.debug(TAG + ".startCaptureService()");
        AudioCaptureService.capturing = true;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private void startRecording() {
        // When audio is disabled, the thread is not started and no start notification is sent.
        boolean enableAudio = AppConfig.getInstance().isAudioEnabled();
        Logger.debug(TAG + ".startRecording.enableAudio." + enableAudio);
        if (!enableAudio) {
            return;
        }
        if (sequenceNumber != null) {
            sequenceNumber = null;
        }
        sequenceNumber = new AtomicInteger();

        if (captureThread != null && captureThread.getState() == Thread.State.NEW) {
            Logger.debug(TAG + ".startRecording.start");
            captureThread.start();
        }
        // Sent whenever audio is enabled, even if the thread was not in the NEW state and so was
        // not started.
        AppConfig.notifyRecordingStarted();
    }

    public static void stopCaptureService() {
        // Clearing the flag first makes deliveries already queued drop their chunks before the
        // stop intent is handled.
        AudioCaptureService.capturing = false;
        Logger.debug(TAG + ".stopCaptureService()");
        Intent recordService = new Intent(AirBaseApp.getInstance(), AudioCaptureService.class);
        recordService.setAction(ACTION_AUDIO_RECORD_STOP);
        AirBaseApp.getInstance().startService(recordService);
    }

    public void stopRecording() {
        Logger.debug(TAG + ".stopRecording");
        // Stops the service only; the capture thread ends only when the AppConfig flags turn off.
        stopSelf();
    }

    /**
     * Returns the low 16 bits high byte first: i = 0 shifts by 8 and i = 1 by 0. Example: 300 =
     * 0x012C gives [0x01, 0x2C].
     */
    public static byte[] intToBigEndianBytes(int value) {
        byte[] dst = new byte[2];
        for (int i = 0; i < 2; i++) {
            dst[i] = (byte) ((value >>> (8 * (1 - i))) & 0xff);
        }

        return dst;
    }
}
