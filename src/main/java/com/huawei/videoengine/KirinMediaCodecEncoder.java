/*
 * Wraps an Android MediaCodec H.264 or HEVC encoder in asynchronous mode and hands each encoded
 * frame to native code through procEncodedStream. Frames arrive either as GL textures through
 * processFrame, or as raw Y/UV byte planes through onFrame. For textures, a dedicated looper
 * thread scales each one and draws it onto the codec's input surface; for byte planes, onFrame
 * fills codec input buffers whose indices the codec callback queues. The output callback gathers
 * each frame into one direct buffer, putting the saved codec-config bytes in front of key frames.
 * In surface mode, parameter changes are posted to the looper thread so they run in order with
 * drawing, and callers block on the mHandlerWait handshake until the posted work signals. init
 * must run first because it creates the looper, then onEglContextChanged builds the EGL state, and
 * uninit tears everything down.
 */
package com.huawei.videoengine;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecInfo.CodecProfileLevel;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

public class KirinMediaCodecEncoder extends EglFrameCallback {
    /**
     * Name prefix that isHisiCodec looks for among installed codec names.
     */
    private static final String PREFIX_HISI = "OMX.hisi.video";
    private static final String TAG = "HmeKirinEncoder";
    /**
     * Capacity in bytes of streamBuffer, which must hold one whole encoded frame plus any config
     * bytes put in front; anything larger raises BufferOverflowException in the output callback
     * and triggers the rate cut-back.
     */
    private static final int ENC_OUT_BUFFER_SIZE = 1572864;
    /**
     * Capacity in bytes of mSpsBuffer, the copy of the most recent codec-config output.
     */
    private static final int SPS_BUFFER_SIZE = 300;
    /**
     * Nanoseconds per second, used to turn frame count and fps into surface presentation times.
     */
    private static final long ONE_BILLION = 1000000000L;
    /**
     * Numerator for onFrame's timestamps: with fps 30, frame 15 gets 2,000,000 * 15 / 30 =
     * 1,000,000 microseconds.
     */
    private static final long TWO_MILLION = 2000000;
    public static int sSupportMoreLTRF;  // Support More LTRF  0 : not support , 1 : support
    /**
     * Opaque pointer handed back to native code on every delivery; uninit zeroes it under
     * mUninitLock, and a zero value stops delivery.
     */
    private long mNativeObject;
    /**
     * Null whenever no codec is running; the callbacks test this under their locks before touching
     * it.
     */
    private MediaCodec encoder = null;
    private MediaFormat mediaFormat = null;
    /**
     * Holds the bytes of one encoded frame; its position is the length passed to native code, and
     * it is rewound after each delivery.
     */
    private ByteBuffer streamBuffer = null;
    /**
     * Keeps the last codec-config bytes so they can be put in front of a key frame that does not
     * directly follow a config buffer.
     */
    private ByteBuffer mSpsBuffer = null;
    /**
     * True once encoding may proceed; processFrame and updateEncoder read and write it under
     * mEglStreamLock, and the Inner parameter setters skip the codec while it is false.
     */
    private boolean started = false;
    /**
     * Input buffer indices the codec has reported free, oldest first; consumed by onFrame and
     * guarded by listLock.
     */
    private LinkedList<Integer> indexList = null;
    private ReentrantLock listLock = new ReentrantLock();
    /**
     * Serialises output-buffer handling against stopEncoder so a buffer is never read from a
     * released codec.
     */
    private ReentrantLock encoderLock = new ReentrantLock();
    /**
     * mUseOpenGl is the input mode the running codec was configured with (surface when true, byte
     * buffers when false); mUseOpenGlIn is the requested mode, copied into mUseOpenGl by
     * startEncoder, and a mismatch makes updateEncoder rebuild the codec.
     */
    private boolean mUseOpenGl = true;
    private boolean mUseOpenGlIn = true;
    /**
     * The EGL objects below are created, used and released on the EncHandler thread.
     */
    private EglCore mEglCore = null;
    private OffscreenSurface mOffScreenSurface = null;
    private WindowSurface mWindowSurface = null;
    private Surface mInputSurface = null;
    private FullFrameRect mFullFrameBlit = null;
    /**
     * Scratch matrices filled by getMVP on each draw.
     */
    private float[] mDisplayProjectionMatrix = new float[16];
    private float[] mProjectionM = new float[16];
    private float[] mModelViewM = new float[16];
    /**
     * Handler of the EncHandler looper thread, assigned from inside that thread; init polls until
     * it appears.
     */
    private Handler mHandler = null;

    /**
     * Vendor-specific keys passed to the codec in MediaFormat or setParameters bundles.
     */
    private static final String VENDOR_KEY_LOWBITRATE = "vendor.hisi.LowBitrate";
    private static final String VENDOR_KEY_SETLOWBITRATE = "vendor.hisi.SetLowBitrate";
    private static final String VENDOR_KEY_LTRPARAMS = "vendor.hisi.LTRParams";
    private static final String VENDOR_KEY_FPS = "vendor.hisi.FrameRate";
    private static final String VENDOR_KEY_VTMODE = "vendor.hisi.SceneMode";
    private static final String VENDOR_KEY_SETMAXLTRFFRAMENUM = "vendor.hisi.SetLTRFrameNum";
    /**
     * Requested frame size; updateEncoder may swap these to match the orientation of incoming
     * textures.
     */
    private int mWidthIn;
    private int mHeightIn;
    private int mType;
    private int mBitrate;
    private int mFps;
    private int mProfile;
    private int mCodecPNum;
    private int mEnableLowBr;
    /**
     * Size the codec is currently configured for; when it differs from mWidthIn/mHeightIn,
     * updateEncoder rebuilds the codec.
     */
    private int mTargetWidth;
    private int mTargetHeight;
    /**
     * 2 selects fill mode in getMVP (cover the window and crop); any other value fits the frame
     * inside with borders.
     */
    private int mAspectMode = 2;
    /**
     * Frames submitted so far; drives the presentation times in both input paths and is never
     * reset, so it keeps counting across codec rebuilds.
     */
    private int mFrameNum;
    /**
     * Handshake for posted work: the poster clears mHandlerWaitNotified, the runnable sets it and
     * calls notifyAll, and synHandlerWait blocks on it.
     */
    private final Object mHandlerWait = new Object();
    private boolean mHandlerWaitNotified = false;
    private boolean mEnableLtrf;
    private boolean mEncodecCBRMode = false;
    /**
     * Timestamp of the latest frame in 90 kHz ticks, taken in processFrame.
     */
    private long mCurrentTime = 0;
    private long mLastTime = 0;
    /**
     * Guards started between the thread calling processFrame and the EncHandler thread.
     */
    private final Object mEglStreamLock = new Object();
    /**
     * Counters for frames received and frames drawn, used only to throttle log lines.
     */
    private int mInCount = 0;
    private int mProcCount = 0;
    private EGLContext mSharedEglContext;
    private EglFrameBuffer mFrameBufferHalf = null;
    private EglFrameBuffer mFrameBufferQuarter = null;
    /**
     * When true, multiScaleTimes returns 1 so textures are drawn without the intermediate
     * downscales.
     */
    private boolean mEnableMipmap = false;
    private int mSenceMode = 1;
    /**
     * Last frame rate sent to the codec; markoruseLTRFrameInner resends it with every
     * reference-frame bundle.
     */
    private int lastFrameRate = 30;
    /**
     * mUseMoreLtr is the requested setting; mInitUseMoreLtr is the value the codec was last
     * rebuilt with in updateEncoder, so turning it on forces a rebuild.
     */
    private boolean mUseMoreLtr = false;
    private boolean mInitUseMoreLtr = false;
    /**
     * Held while calling native code and while zeroing mNativeObject, so uninit cannot clear the
     * pointer during a delivery.
     */
    private final Object mUninitLock = new Object();
    /**
     * Set after an overflow lowered the bitrate; the next key frame restores mBitrate and mFps and
     * clears it.
     */
    private boolean mIsRebuildKeyFrame = false;

    private static final String VENDOR_SUPPORT_MORELTRF = "vendor.hisi.SupportMoreLTRF";

    private static final String VENDOR_USE_MORELTRF = "vendor.hisi.UseMoreLTRF";

    /**
     * Only scene mode 7 is kept; every other value becomes 1. The shared EGL context starts as the
     * one DeviceInfo provides.
     */
    public KirinMediaCodecEncoder(long nativeObject, int senceMode) {
        mNativeObject = nativeObject;
        mSenceMode = senceMode == 7 ? senceMode : 1;

        mSharedEglContext = DeviceInfo.getEglContext();

        LogFile.i(TAG, "Enter KirinMediaCodecEncoder" + ", mSharedEglContext" + mSharedEglContext);
    }

    /**
     * Returns true as soon as any installed codec name starts with the prefix; false if the list
     * is empty or none match.
     */
    public static boolean isHisiCodec() {
        boolean hisiCodec = false;
        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            if (MediaCodecList.getCodecInfoAt(i).getName().startsWith(PREFIX_HISI)) {
                hisiCodec = true;
                break;
            }
        }

        return hisiCodec;
    }

    /**
     * Configures a throwaway 640x480 encoder (type 0 AVC, any other value HEVC) and returns the
     * low-bitrate value the codec reports in its output format. Returns 0 when no matching codec
     * name exists, when creation throws IOException, or when configure or the readback throws; -1
     * if creation rejects the MIME type. As a side effect it stores the more-LTR support flag in
     * sSupportMoreLTRF, which stays unchanged if the key is absent.
     */
    public static int supportLowBitRateFeature(int type) {
        if (!isHisiCodec()) {
            return 0;
        }

        String mime = (type == 0) ? MediaFormat.MIMETYPE_VIDEO_AVC : MediaFormat.MIMETYPE_VIDEO_HEVC;
        MediaCodec codec = null;
        int lowbitrate = 0;
        try {
            codec = MediaCodec.createEncoderByType(mime);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } catch (IllegalArgumentException ex) {
            LogFile.i(TAG, "supportLowBR, invalid para2");
            return -1;
        }

        MediaFormat format = MediaFormat.createVideoFormat(mime, 640, 480);
        if (type == 0) {
            format.setInteger(MediaFormat.KEY_PROFILE, CodecProfileLevel.AVCProfileBaseline);
            format.setInteger(MediaFormat.KEY_LEVEL, CodecProfileLevel.AVCLevel1);
        } else {
            format.setInteger(MediaFormat.KEY_PROFILE, CodecProfileLevel.HEVCProfileMain);
            format.setInteger(MediaFormat.KEY_LEVEL, CodecProfileLevel.HEVCMainTierLevel1);
        }
        format.setInteger(VENDOR_KEY_VTMODE, 1); // VC
        format.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 500000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5400);
        // set to support
        format.setInteger(VENDOR_KEY_LOWBITRATE, 0);
        try {
            format.setInteger(VENDOR_USE_MORELTRF, 1);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            MediaFormat outputFormat = codec.getOutputFormat();
            try {
                // A missing key throws here and is only logged, so the low-bitrate read below
                // still runs.
                sSupportMoreLTRF = outputFormat.getInteger(VENDOR_SUPPORT_MORELTRF);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Throws if the codec omits the key, and the outer catch then leaves the result at 0.
            lowbitrate = outputFormat.getInteger(VENDOR_KEY_LOWBITRATE);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The probe codec is released on every path after it was created, failures included.
            codec.release();
        }

        return lowbitrate;
    }

    /**
     * Only type 0 (AVC) and 1 (HEVC) are recognised. Returns true if any codec flagged as an
     * encoder lists the MIME type, compared case-insensitively; decoders are skipped.
     */
    public static boolean supportHwEncode(int type) {
        String mime = null;
        if (type == 0) {
            mime = MediaFormat.MIMETYPE_VIDEO_AVC;
        } else if (type == 1) {
            mime = MediaFormat.MIMETYPE_VIDEO_HEVC;
        } else {
            return false;
        }

        for (int i = 0; i < MediaCodecList.getCodecCount(); i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }

            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mime)) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Registers the async callbacks; MediaCodec requires this before configure, which is why
     * setMediaFormatParams calls it before startEncoder configures. Input indices are queued for
     * onFrame, output buffers go to getOutputBufferAvailable, errors are only logged, and format
     * changes are ignored.
     */
    private void addAsyncCallback() {
        LogFile.i(TAG, "Enter addAsyncCallback===" + encoder);

        encoder.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                listLock.lock();
                try {
                    // Indices arriving after stopEncoder nulled the codec belong to the old
                    // instance and are dropped.
                    if (encoder != null) {
                        indexList.add(index);
                    }
                } finally {
                    listLock.unlock();
                }
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index,
                                                MediaCodec.BufferInfo info) {
                getOutputBufferAvailable(index, info);
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                e.printStackTrace();
                LogFile.e(TAG, "addAsyncCallback onError" + e.getMessage());
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
            }
        });

    }

    /**
     * Must run on the EncHandler thread. The offscreen surface gives the context something to be
     * current on before the codec's input surface is attached; the two framebuffers start at
     * 960x540 and 480x270 and are resized per frame in fullFrameBlitDrawScale.
     */
    private void eglInit() {
        LogFile.i(TAG, "Enter eglInit");

        mEglCore = new EglCore(mSharedEglContext, 1);
        mOffScreenSurface = new OffscreenSurface(mEglCore, 1080, 180);
        mOffScreenSurface.makeCurrent();

        mFullFrameBlit = new FullFrameRect(new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_2D));
        mFrameBufferHalf = new EglFrameBuffer(960, 540, false);
        mFrameBufferQuarter = new EglFrameBuffer(480, 270, false);

        LogFile.i(TAG, "leave eglInit");
    }

    /**
     * GL objects are released first while the context is still current, then the context is
     * detached before its surface and the core are destroyed. The quarter buffer is created
     * together with the half buffer in eglInit, so it is released under the same check.
     */
    private void eglUninit() {
        LogFile.i(TAG, "Enter eglUninit");

        if (mFullFrameBlit != null) {
            mFullFrameBlit.release(true);
            mFullFrameBlit = null;
        }

        if (mFrameBufferHalf != null) {
            mFrameBufferHalf.destroy();
            mFrameBufferHalf = null;

            mFrameBufferQuarter.destroy();
            mFrameBufferQuarter = null;
        }

        if (mEglCore != null) {
            mEglCore.makeNothingCurrent();
        }

        if (mOffScreenSurface != null) {
            mOffScreenSurface.release();
            mOffScreenSurface = null;
        }

        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }

        LogFile.i(TAG, "leave elgUinit");
    }

    /**
     * A non-null surface is wrapped as the window surface and made current so draws reach the
     * codec. Null switches back to the offscreen surface first, so the window surface is not
     * current when it is released.
     */
    private void eglUpdateSurface(Surface surface) {
        LogFile.i(TAG, "eglUpdateSurface " + surface);
        if (surface != null) {
            mWindowSurface = new WindowSurface(mEglCore, surface, false);
            mWindowSurface.makeCurrent();
        } else {
            LogFile.i(TAG, "eglUpdateSurface: mOffScreenSurface=" + mOffScreenSurface);
            if (mOffScreenSurface != null) {
                mOffScreenSurface.makeCurrent();
                mWindowSurface.release();
                mWindowSurface = null;
            }
        }
    }

    /**
     * Runs on the EncHandler thread for each frame posted by processFrame: rebuilds the codec if
     * needed, downscales the texture, draws it fitted to the input surface, stamps and swaps it,
     * then wakes the waiting caller.
     */
    private void fullFrameBlitDrawFrame() {
        ++mProcCount;
        if (mProcCount % 100 == 1) {
            LogFile.i(TAG, "mProcCount " + mProcCount);
        }
        int textureId = 0;

        try {
            // Checks for a size or mode change before drawing so the frame lands on a surface of
            // the right size.
            updateEncoder();

            // Timestamps are in 90 kHz units.
            if (mLastTime == mCurrentTime) {
                // A repeated timestamp is stored 90 ticks (1 ms at 90 kHz) past the current one.
                mLastTime = mCurrentTime + 90;
            } else {
                mLastTime = mCurrentTime;
            }

            // mTextureWidth, mTextureHeight, mTextureId and mOrientation are inherited from
            // EglFrameCallback.
            int times = multiScaleTimes(mTextureWidth, mTextureHeight, mWidthIn, mHeightIn);
            textureId = fullFrameBlitDrawScale(mTextureId, times);

            mWindowSurface.makeCurrent();
            int targetWidth = mWindowSurface.getWidth();
            int targetHeight = mWindowSurface.getHeight();

            if (targetWidth == 0 || targetHeight == 0) {
                LogFile.e(TAG, "width or height incorrect, targetWidth = " +
                        targetWidth + " targetHeight = " + targetHeight);
                return;
            }

            getMVP(mDisplayProjectionMatrix, targetWidth, targetHeight);

            GLES20.glViewport(0, 0, targetWidth, targetHeight);
            mFullFrameBlit.drawFrame(textureId, mDisplayProjectionMatrix,
                    GlUtil.getIdentityMatrix());

            // Presentation time in nanoseconds from the frame count: at 30 fps, frame 60 gets
            // 1,000,000,000 * 60 / 30 = 2,000,000,000 ns. An mFps of 0 throws here, and the catch
            // below only logs it.
            long time = ONE_BILLION * mFrameNum / mFps;
            mWindowSurface.setPresentationTime(time);
            mWindowSurface.swapBuffers();

            mFrameNum++;

            GlUtil.checkGlError("draw done");
        } catch (Exception e) {
            e.printStackTrace();
            LogFile.e(TAG, "processFrame post : " + "failed message =" + e.getMessage());
        }

        // Signals even when drawing threw, so processFrame stops waiting; the early return above
        // for a zero-sized surface skips this signal, so the caller then waits out its timeout.
        synchronized (mHandlerWait) {
            mHandlerWaitNotified = true;
            mHandlerWait.notifyAll();
        }
    }

    /**
     * Picks the number of downscale passes before the final draw: 1 means none, 2 one halving, 3 a
     * halving and a quartering. Mipmap mode, and sources with a long side under 1280 or a short
     * side under 720, get 1. Otherwise the smaller of the rounded-up long-side and short-side
     * ratios maps above 4 to 3, 3 or 4 to 2, else 1. Example: 1920x1080 to 640x360 gives ratios 3
     * and 3, so 2; 3840x2160 to 640x360 gives 6 and 6, so 3.
     */
    private int multiScaleTimes(int framew, int frameh, int width, int height) {
        int times = 1;
        if (mEnableMipmap) {
            return times;
        }
        int longSide = framew;
        int shortSide = frameh;
        if (framew < frameh) {
            longSide = frameh;
            shortSide = framew;
        }

        int targetLongSide = width;
        int targetShortSide = height;
        if (width < height) {
            targetLongSide = height;
            targetShortSide = width;
        }

        if (longSide < 1280 || shortSide < 720) {
            return times;
        }

        int times1 = (longSide + targetLongSide - 1) / targetLongSide;
        int times2 = (shortSide + targetShortSide - 1) / targetShortSide;
        times = (times1 < times2) ? times1 : times2;
        times = times > 4 ? 3 : (times > 2 ? 2 : 1);
        return times;
    }

    /**
     * Returns the texture to draw from: times 2 renders the source into the half buffer at half
     * the texture size; times 3 also renders that result into the quarter buffer at a quarter
     * size. Each pass binds its framebuffer, sets the viewport to its size and unbinds before the
     * next use.
     */
    private int fullFrameBlitDrawScale(int textureId, int times) {
        if (times > 1) {
            int texW = mTextureWidth / 2;
            int texH = mTextureHeight / 2;
            mFrameBufferHalf.resize(texW, texH);
            mFrameBufferHalf.bind();

            GLES20.glViewport(0, 0, texW, texH);
            mFullFrameBlit.drawFrame(textureId, GlUtil.getIdentityMatrix(),
                    GlUtil.getIdentityMatrix());

            mFrameBufferHalf.unbind();
            textureId = mFrameBufferHalf.getTextureId();

            if (times > 2) {
                texW = mTextureWidth / 4;
                texH = mTextureHeight / 4;
                mFrameBufferQuarter.resize(texW, texH);
                mFrameBufferQuarter.bind();

                GLES20.glViewport(0, 0, texW, texH);
                mFullFrameBlit.drawFrame(textureId, GlUtil.getIdentityMatrix(),
                        GlUtil.getIdentityMatrix());

                mFrameBufferQuarter.unbind();
                textureId = mFrameBufferQuarter.getTextureId();
            }
        }

        return textureId;
    }

    /**
     * Builds in m the matrix that maps the texture quad onto a winW x winH window, rotated by
     * mOrientation. For 90 or 270 degrees the comparisons use the window axes swapped, since the
     * quad is turned. Fill mode scales so the quad covers the window; otherwise it fits inside.
     * Example, orientation 0, texture 1280x720, window 640x640: 1280*640 > 640*720, so fill gives
     * about 1137.8 x 640 and fit gives 640 x 360.
     */
    private void getMVP(float[] m, int winW, int winH) {
        float scaleX;
        float scaleY;
        if (mOrientation % 180 != 0) {
            //  Rotate 1,3
            // Fill the window by default
            if (mAspectMode == 2) {
                if (mTextureWidth * winW > winH * mTextureHeight) {
                    scaleX = (float) (mTextureWidth * winW) / (float) (mTextureHeight);
                    scaleY = winW;
                } else {
                    scaleX = winH;
                    scaleY = (float) (mTextureHeight * winH) / (float) (mTextureWidth);
                }
            }
            // Else put black border to fit the window
            else {
                if (mTextureWidth * winW > winH * mTextureHeight) {
                    scaleX = winH;
                    scaleY = (float) (mTextureHeight * winH) / (float) (mTextureWidth);
                } else {
                    scaleX = (float) (mTextureWidth * winW) / (float) (mTextureHeight);
                    scaleY = winW;
                }
            }
        } else {
            // Rotate 2,4 or NO_OFFSET
            // Fill the window by default
            if (mAspectMode == 2) {
                if (mTextureWidth * winH > winW * mTextureHeight) {
                    scaleX = (float) (mTextureWidth * winH) / (float) (mTextureHeight);
                    scaleY = winH;
                } else {
                    scaleX = winW;
                    scaleY = (float) (mTextureHeight * winW) / (float) (mTextureWidth);
                }
            }
            // Else put black border to fit the window
            else {
                if (mTextureWidth * winH > winW * mTextureHeight) {
                    scaleX = winW;
                    scaleY = (float) (mTextureHeight * winW) / (float) (mTextureWidth);
                } else {
                    scaleX = (float) (mTextureWidth * winH) / (float) (mTextureHeight);
                    scaleY = winH;
                }
            }
        }

        // Orthographic projection in window pixels with the origin at the bottom-left.
        Matrix.orthoM(mProjectionM, 0, 0, winW, 0, winH, -1, 1);

        Matrix.setIdentityM(mModelViewM, 0);
        Matrix.translateM(mModelViewM, 0, winW / 2.0f, winH / 2.0f, 0);
        // Order matters: the model matrix moves the quad to the window centre, flips it about X,
        // rotates it by mOrientation about Z, and scales it by half the computed size on each
        // axis.
        Matrix.rotateM(mModelViewM, 0, 180, 1, 0, 0);
        Matrix.rotateM(mModelViewM, 0, mOrientation, 0, 0, 1);
        Matrix.scaleM(mModelViewM, 0, scaleX / 2, scaleY / 2, 1);

        Matrix.multiplyMM(m, 0, mProjectionM, 0, mModelViewM, 0);
    }

    /**
     * Output callback handler. Codec-config output is stored both at the start of streamBuffer and
     * in mSpsBuffer, then the method returns without delivering, so the config stays in front of
     * the next frame. Other outputs are appended, then delivered to native code with their length
     * and key-frame flag, and streamBuffer is rewound.
     */
    private void getOutputBufferAvailable(int index, MediaCodec.BufferInfo info) {
        encoderLock.lock();
        boolean keyFrame = false;
        ByteBuffer outputBuffer = null;
        try {
            if (encoder == null) {
                return;
            }
            // Get output from the MediaCodec
            outputBuffer = encoder.getOutputBuffer(index);
            if (outputBuffer != null) {
                // Flags are compared with ==, so only a buffer carrying exactly this one flag
                // takes each branch.
                if (info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                    streamBuffer.put(outputBuffer);
                    mSpsBuffer.rewind();
                    // The put above moved outputBuffer's position to its end; flip sets the limit
                    // there and the position to 0 so the same bytes can be copied again into
                    // mSpsBuffer.
                    outputBuffer.flip();
                    mSpsBuffer.put(outputBuffer);
                    return;
                } else if (info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                    keyFrame = true;

                    // Restore the normal rate after an overflow forced a new key frame
                    if (mIsRebuildKeyFrame) {
                        setRate(mBitrate, mFps);
                        mIsRebuildKeyFrame = false;
                    }

                    // Set sps，pps, IDR to buffer.
                    if (streamBuffer.position() == 0) {
                        mSpsBuffer.flip();
                        streamBuffer.put(mSpsBuffer);
                    }
                }

                streamBuffer.put(outputBuffer);
            } else {
                return;
            }
        } catch (Exception e) {
            // A frame larger than the remaining space drops that frame, cuts the rate to 4000 on
            // setRate's kbps scale, forces a key frame and marks the rate for restoring on that
            // key frame.
            if (e instanceof BufferOverflowException) {
                setRate(4000, mFps); // 4Mbps
                requestKeyFrame();
                mIsRebuildKeyFrame = true;
            }
            LogFile.e(TAG, "onOutputBufferAvailable failed");
            return;
        } finally {
            // Returns the codec buffer on every path that obtained one, the config and overflow
            // returns included, while still holding encoderLock.
            if (encoder != null && outputBuffer != null) {
                releaseOutputBufferForAll(index, info);
            }
            encoderLock.unlock();
        }

        // Runs after encoderLock is released; mUninitLock keeps mNativeObject from being zeroed
        // mid-call.
        synchronized (mUninitLock) {
            if (mNativeObject != 0) {
                // Transfer DIF
                procEncodedStream(mNativeObject, mTargetWidth, mTargetHeight,
                        streamBuffer.position(), keyFrame, info.presentationTimeUs);
            }
        }

        streamBuffer.rewind();
    }

    /**
     * Starts the EncHandler thread, which creates mHandler on its own looper and runs that looper
     * until quit; init waits for mHandler to become non-null.
     */
    private void initLooperThread() {
        Thread thread = new Thread() {
            public void run() {
                Looper.prepare();

                mHandler = new Handler();

                Looper.loop();
            }
        };

        thread.setName("EncHandler");
        thread.start();

        thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                LogFile.i(TAG, "uncaughtException: " + e.getMessage());
            }
        });
    }

    /**
     * Posts EGL setup to the EncHandler thread; started becomes true only if setup completes, and
     * the finally block wakes the waiter either way.
     */
    private void initOpenGlStaff() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    eglInit();
                    eglUpdateSurface(mInputSurface);

                    synchronized (mEglStreamLock) {
                        started = true;
                    }
                } finally {
                    synchronized (mHandlerWait) {
                        mHandlerWaitNotified = true;
                        mHandlerWait.notifyAll();
                    }
                }
            }
        });
    }

    /**
     * Packs the reference-frame request into one int: bit 24 marks the current frame, bit 16 asks
     * to use a reference, and the POC is added in the low bits. Example: mark, use and POC 5 give
     * 16777216 + 65536 + 5 = 16842757. A POC of 65536 or more would carry into the flag bits. The
     * last frame rate goes along, under the vendor key from API 28 (P) and the older key before
     * it.
     */
    private void markoruseLTRFrameInner(boolean isLTRFrame, boolean useLTRF, int LTRFramePoc) {
        int ltrf = 0;
        if (isLTRFrame) {
            // LTRFlags (0:auto unmark)  => (bit0:mark ltrf) => (bit1:use ltrf)
            // LTRIdx (0 765 6 5...0)(use ltrf / marklossltrflist)
            ltrf += (1 << 24);
        }
        if (useLTRF) {
            ltrf += (1 << 16);
            ltrf += LTRFramePoc;
        }

        Bundle parameter = new Bundle();
        parameter.putInt(VENDOR_KEY_LTRPARAMS, ltrf);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            parameter.putInt(VENDOR_KEY_FPS, lastFrameRate);
        } else {
            parameter.putInt("HISIExt-video-fps", lastFrameRate);
        }
        try {
            if (encoder != null && started) {
                encoder.setParameters(parameter);
            }
        } catch (Exception e) {
            LogFile.e(TAG, "markoruseLTRFrame exception");
        }
    }

    /**
     * Returns the output buffer without rendering it; a null info skips the release.
     */
    private void releaseOutputBufferForAll(int index, MediaCodec.BufferInfo info) {
        if (encoder != null && info != null) {
            encoder.releaseOutputBuffer(index, false);
        }
    }

    /**
     * Asks the running codec for a sync frame and does nothing before start or after stop;
     * exceptions from setParameters reach the caller.
     */
    private void requestKeyFrameInner() {
        LogFile.i(TAG, "requestKeyFrameInner");
        if (encoder != null && started) {
            Bundle parameter = new Bundle();
            parameter.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            encoder.setParameters(parameter);
        }
    }

    /**
     * Sends the reference-frame count to a running codec; failures are only logged.
     */
    private void setLTRFFrameNumInner(int framenum) {
        LogFile.i(TAG, "setLTRFFrameNumInner " + framenum);
        try {
            if (encoder != null && started) {
                Bundle parameter = new Bundle();
                parameter.putInt(VENDOR_KEY_SETMAXLTRFFRAMENUM, framenum);
                encoder.setParameters(parameter);
            }
        } catch (Exception e) {
            LogFile.e(TAG, "setLTRFFrameNum exception");
        }
    }

    /**
     * Creates the AVC video format and sets its profile and level.
     */
    private void setMediaCreateVideoFormat() {
        String type = MediaFormat.MIMETYPE_VIDEO_AVC;
        mediaFormat = MediaFormat.createVideoFormat(type, mWidthIn, mHeightIn);

        // mProfile holds the H.264 profile_idc: 66 baseline, 77 main, 100 high
        if (mProfile == 66) {
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, CodecProfileLevel.AVCProfileBaseline);
        } else if (mProfile == 77) {
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, CodecProfileLevel.AVCProfileMain);
        } else if (mProfile == 100) {
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, CodecProfileLevel.AVCProfileHigh);
        }
        mediaFormat.setInteger(MediaFormat.KEY_LEVEL, CodecProfileLevel.AVCLevel1);

        mediaFormat.setInteger("vendor.hisi.EnablePowerControlPerFrame", 1);
    }

    /**
     * Sets the rate, bitrate mode and color format on the media format and registers the callback.
     */
    private void setMediaFormatParams() {
        // 1 turns on the low-bitrate key and 2 the SetLowBitrate key; other values set neither.
        if (mEnableLowBr == 1) {
            mediaFormat.setInteger(VENDOR_KEY_LOWBITRATE, 1);
        } else if (mEnableLowBr == 2) {
            LogFile.i(TAG, "HME_setLowBitRate Feature 2. ");
            mediaFormat.setInteger(VENDOR_KEY_SETLOWBITRATE, 1);
        }
        mediaFormat.setInteger("HISIExt-IpPmode", mCodecPNum);
        // mBitrate is in kbps, so 800 becomes 800000 bits per second.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate * 1000);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
        // A key-frame interval of 1800 seconds, so key frames come mostly from explicit requests.
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1800);
        if (mEncodecCBRMode) {
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        } else {
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
                    MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        }
        // Surface input needs COLOR_FormatSurface so createInputSurface can be used; byte input
        // uses flexible YUV420, which onFrame fills.
        if (mUseOpenGl) {
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        } else {
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        }
        addAsyncCallback();
    }

    /**
     * Sends bitrate (kbps times 1000) and frame rate to a running codec, with the fps key chosen
     * by API level as in markoruseLTRFrameInner. lastFrameRate is updated even when the codec is
     * absent or the call fails.
     */
    private void setRateInner(int bitrate, int fps) {
        LogFile.i(TAG, "setRateInner");
        Bundle parameter = new Bundle();
        parameter.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate * 1000);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            parameter.putInt(VENDOR_KEY_FPS, fps);
            LogFile.i(TAG, "HME_setRate:" + "sdk bitrate:" + bitrate + "fps:" + fps);
        } else {
            parameter.putInt("HISIExt-video-fps", fps);
            LogFile.i(TAG, "HME_setRate: bitrate:" + bitrate + "fps:" + fps);
        }

        try {
            if (encoder != null && started) {
                encoder.setParameters(parameter);
            }
        } catch (Exception e) {
            LogFile.e(TAG, "setRateInner: " + Log.getStackTraceString(e));
            LogFile.e(TAG, "setRate exception");
        }

        lastFrameRate = fps;
    }

    /**
     * Builds the format for mType (0 AVC, 1 HEVC), then creates, configures and starts the codec.
     * Returns 0 on success, -1 or -2 when creating the AVC or HEVC codec fails, and -3 when
     * configure, input-surface creation or start throws. In surface mode mInputSurface is replaced
     * by the new codec's surface.
     */
    private int startEncoder() {
        LogFile.i(TAG, "Enter startEncoder");

        // The requested input mode takes effect here, so every rebuild follows it.
        mUseOpenGl = mUseOpenGlIn;

        if (mType == 0) {
            setMediaCreateVideoFormat();
            try {
                encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            } catch (Exception e) {
                LogFile.i(TAG, "createEncoderByType AVC exception, e = " + e.getMessage());
                e.printStackTrace();
                return -1;
            }
        } else if (mType == 1) {
            mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC,
                    mWidthIn, mHeightIn);
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, CodecProfileLevel.HEVCProfileMain);
            mediaFormat.setInteger(MediaFormat.KEY_LEVEL, CodecProfileLevel.HEVCMainTierLevel1);

            if (mEnableLtrf) {
                mediaFormat.setInteger(VENDOR_KEY_SETMAXLTRFFRAMENUM, 10);
            }

            try {
                encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
            } catch (Exception e) {
                LogFile.i(TAG, "createEncoderByType HEVC exception, e = " + e.getMessage());
                e.printStackTrace();
                return -2;
            }
        }

        setMediaFormatParams();

        try {
            // The more-LTR key must be in the format before configure; the reference-frame count
            // is then sent as a runtime parameter.
            if (mUseMoreLtr) {
                mediaFormat.setInteger(VENDOR_USE_MORELTRF, 1);
                encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                Bundle parameters = new Bundle();
                parameters.putInt(VENDOR_KEY_SETMAXLTRFFRAMENUM, 10);
                LogFile.e(TAG, "setUseMoreLTR.");
                encoder.setParameters(parameters);
            } else {
                encoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            }

            if (mUseOpenGl) {
                // MediaCodec allows createInputSurface only between configure and start.
                mInputSurface = encoder.createInputSurface();
            }
            encoder.start();

            return 0;
        } catch (Exception e) {
            LogFile.i(TAG, Log.getStackTraceString(e));
            LogFile.e(TAG, "startEncoder. configure|start failed");
        }

        return -3;
    }

    /**
     * Stops and releases the codec under encoderLock and clears queued input indices, which belong
     * to the old instance. Errors are logged, and the return is 0 in all cases.
     */
    private int stopEncoder() {
        LogFile.i(TAG, "Enter stopEncoder");
        encoderLock.lock();
        try {
            encoder.stop();
            encoder.release();
            encoder = null;

            indexList.clear();
        } catch (Exception e) {
            LogFile.e(TAG, "stopEncoder failed");
            e.printStackTrace();
        } finally {
            encoderLock.unlock();
        }

        return 0;
    }

    /**
     * Waits on mHandlerWait until the posted runnable signals or one wait of millis elapses: the
     * flag is set true after the first wait returns, so the loop never waits twice. Returns at
     * once if the flag is already true.
     */
    private void synHandlerWait(int millis) {
        try {
            synchronized (mHandlerWait) {
                while (!mHandlerWaitNotified) {
                    mHandlerWait.wait(millis);
                    mHandlerWaitNotified = true;
                }
            }
        } catch (Exception e) {
            LogFile.e(TAG, "synHandlerWait exception, e = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Posts EGL teardown to the EncHandler thread and signals mHandlerWait when done, even if
     * teardown throws.
     */
    private void unInitOpenGlStaff() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    eglUpdateSurface(null);
                    eglUninit();
                } finally {
                    synchronized (mHandlerWait) {
                        mHandlerWaitNotified = true;
                        mHandlerWait.notifyAll();
                    }
                }
            }
        });
    }

    /**
     * Called on the EncHandler thread before each draw. Aligns the requested size with the
     * orientation of incoming frames, and rebuilds the codec when the size, input mode or more-LTR
     * setting changed. Returns startEncoder's code after a rebuild, or 0 when nothing changed.
     */
    private int updateEncoder() {
        boolean needReconfig;
        int inW = mTextureWidth;
        int inH = mTextureHeight;
        if (mOrientation % 180 != 0) {
            inW = mTextureHeight;
            inH = mTextureWidth;
        }

        // Swaps only when one side is strictly landscape and the other strictly portrait, so
        // square frames never cause a swap. Example: requested 640x360 with an upright 720x1280
        // texture becomes 360x640.
        if (((inW >= inH) != (mWidthIn >= mHeightIn))
                && ((inW <= inH) != (mWidthIn <= mHeightIn))) {
            int temp = mWidthIn;
            mWidthIn = mHeightIn;
            mHeightIn = temp;
        }

        if ((mTargetWidth != mWidthIn
                || mTargetHeight != mHeightIn) || (mUseOpenGl != mUseOpenGlIn)
                || (!mInitUseMoreLtr && mUseMoreLtr)) {
            needReconfig = true;
        } else {
            needReconfig = false;
        }

        if (!needReconfig) {
            return 0;
        }

        // Clearing started first makes processFrame skip frames while the codec is rebuilt.
        synchronized (mEglStreamLock) {
            started = false;
        }

        mTargetWidth = mWidthIn;
        mTargetHeight = mHeightIn;
        mInitUseMoreLtr = mUseMoreLtr;

        LogFile.i(TAG, "updateEncoder " + "to " + mTargetWidth + " x " + mTargetHeight);

        // Detaches from the old codec's surface before stopping it, then attaches to the new
        // codec's surface after the restart.
        eglUpdateSurface(null);
        stopEncoder();

        int ret = startEncoder();
        eglUpdateSurface(mInputSurface);

        synchronized (mEglStreamLock) {
            if (ret == 0) {
                started = true;
            } else {
                started = false;
            }

            return ret;
        }
    }


    /* JNI interface for DIF */
    public native void procEncodedStream(long nativePointer, int width, int height, int offset,
                                         boolean keyFrame, long ptsUs);

    /**
     * Initialize the video engine.
     *
     * @param type       Param for type   0 : avc  1 : hevc.
     * @param width      Param for width.
     * @param height     Param for height.
     * @param bitrate    Param for bitrate.
     * @param fps        Param for fps.
     * @param profile    Param for profile.
     * @param codecPType Param for codecPType.
     * @return 0 if success, or error code otherwise.
     */
    public int init(int type, int width, int height, int bitrate, int fps, int profile,
                    int codecPType, boolean enableLTRF, int enableLowBitRate, boolean enableCBR) {
        // Copies the current input mode into the requested one, so startEncoder below keeps it
        // (surface input for a fresh object).
        mUseOpenGlIn = mUseOpenGl;

        LogFile.i(TAG, "Enter init." + " type  " + type + "width " + width
                + "  height " + height + " bitrate " + bitrate + " fps " + fps +
                " profile " + profile + " pNum " + codecPType + " enableLTRF " + enableLTRF +
                " lowBR " + enableLowBitRate + "enableCBR" + enableCBR);

        // A second init while running is ignored and reports success without changing settings.
        if (started) {
            LogFile.e(TAG, "started is true! return");
            return 0;
        }

        try {
            // An allocation failure returns -10.
            streamBuffer = ByteBuffer.allocateDirect(ENC_OUT_BUFFER_SIZE);
            mSpsBuffer = ByteBuffer.allocateDirect(SPS_BUFFER_SIZE);
            mSpsBuffer.rewind();
        } catch (Exception e) {
            LogFile.e(TAG, "Allocate buffer" + " failed! e = " + e.getMessage());
            mSpsBuffer = null;
            return -10;
        }

        indexList = new LinkedList<Integer>();
        streamBuffer.rewind();

        mType = type;
        mWidthIn = width;
        mHeightIn = height;
        mBitrate = bitrate;
        mFps = fps;
        mProfile = profile;
        mCodecPNum = codecPType;
        mEnableLtrf = enableLTRF;
        mEnableLowBr = enableLowBitRate;
        // The target size starts equal to the requested size, so the first draw does not rebuild
        // the codec.
        mTargetWidth = width;
        mTargetHeight = height;
        mEncodecCBRMode = enableCBR;

        int retEnc = startEncoder();
        if (retEnc != 0) {
            LogFile.e(TAG, "startEncoder incorrect! ret = " + retEnc);
            return retEnc;
        }

        // No EGL state is built here; that happens when onEglContextChanged runs initOpenGlStaff.
        initLooperThread();

        // If mHandler was not created, wait for 10ms.
        for (int i = 0; i < 100; i++) {
            if (mHandler != null) {
                break;
            }

            try {
                Thread.sleep(10);
            } catch (Exception e) {
                LogFile.e(TAG, "sleep" + " message =" + e.getMessage());
            }
        }

        // Create handler failed
        if (mHandler == null) {
            LogFile.i(TAG, "Create handler failed");
            return -11;
        }

        started = true;
        return 0;
    }

    public boolean isUsingGl() {
        return mUseOpenGl;
    }

    /**
     * In surface mode the request is posted to the EncHandler thread so it runs in order with
     * drawing and codec rebuilds; in buffer mode it runs on the caller's thread.
     */
    public void markoruseLTRFrame(boolean isLTRFrame, boolean useLTRF, final int LTRFramePoc) {
        if (mUseOpenGl) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    markoruseLTRFrameInner(isLTRFrame, useLTRF, LTRFramePoc);
                }
            });
        } else {
            markoruseLTRFrameInner(isLTRFrame, useLTRF, LTRFramePoc);
        }
    }

    /**
     * Rebuilds EGL state on a new shared context; a null context falls back to DeviceInfo's. In
     * surface mode teardown is posted; in buffer mode the codec is restarted in surface mode. If a
     * context exists, setup is posted after the teardown (the looper runs posts in order) and the
     * caller waits up to one second, returning -12 if started did not become true. Returns 0 at
     * once when the context is unchanged.
     */
    @Override
    public int onEglContextChanged(EGLContext shareContext, boolean enableMipmap) {
        LogFile.i(TAG, "enter onEglContextChanged");
        if (mSharedEglContext == shareContext) {
            return 0;
        }

        started = false;

        mSharedEglContext = shareContext == null ? DeviceInfo.getEglContext() : shareContext;
        mEnableMipmap = enableMipmap;

        if (mUseOpenGl) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        eglUpdateSurface(null);
                        eglUninit();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        LogFile.e(TAG, "processFrame post : " +
                                "failed message =" + exception.getMessage());
                    }
                }
            });
        } else { // Restart encoder
            // It didn't check the return value here
            mUseOpenGl = true;
            // Switching to surface mode before startEncoder makes it create an input surface for
            // the GL path.
            mUseOpenGlIn = true;
            stopEncoder();
            startEncoder();
        }

        if (mSharedEglContext != null) {
            synchronized (mHandlerWait) {
                // Cleared before posting so synHandlerWait waits for this setup rather than for an
                // earlier signal.
                mHandlerWaitNotified = false;
            }

            initOpenGlStaff();
            synHandlerWait(1000);
            if (!started) {
                LogFile.e(TAG, "init timeout or failed");
                return -12;
            }
        }

        return 0;
    }

    /**
     * Feeds a raw frame (Y and UV planes) into the encoder.
     */
    public int onFrame(final byte[] y, final byte[] uv, final int size, final long timestamp,
                       int keyFrame) {
        // Buffer-mode input. Returns 0 while not started, and -1 with the frame dropped when the
        // codec has no free input buffer; otherwise 0, with codec errors only logged.
        if (!started) {
            LogFile.i(TAG, "onFrame not start yet");
            return 0;
        }

        int buffIndex;
        listLock.lock();

        try {
            if (indexList.size() == 0) {
                LogFile.e(TAG, "onFrame indexList size = 0");
                return -1;
            }

            // The index is taken out under listLock and used after the unlock; MediaCodec does not
            // report the same index again until it has been queued.
            buffIndex = indexList.remove();
        } finally {
            listLock.unlock();
        }

        try {
            if (keyFrame != 0) {
                LogFile.i(TAG, "onFrame enc key frame");
                Bundle parameter = new Bundle();
                parameter.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                encoder.setParameters(parameter);
            }

            ByteBuffer inputBuffer = encoder.getInputBuffer(buffIndex);
            inputBuffer.clear();
            // Y then UV are copied back to back; the size argument, not the copied length, is what
            // the codec is told to read.
            inputBuffer.put(y);
            inputBuffer.put(uv);

            long ptsUsec = TWO_MILLION * mFrameNum / mFps;
            encoder.queueInputBuffer(buffIndex, 0, size, ptsUsec, 0);

            mFrameNum++;
        } catch (Exception e) {
            LogFile.e(TAG, "onFrame exception, e = " + e.getMessage());
        }

        return 0;
    }

    /**
     * Called with each new texture; blocks until the EncHandler thread has drawn it or 300 ms
     * pass, so frames are encoded one at a time in arrival order. Frames arriving while started is
     * false are skipped.
     */
    @Override
    protected void processFrame() {
        // A zero mTimeStamp falls back to wall-clock milliseconds times 90, which gives 90 kHz
        // ticks.
        mCurrentTime = (mTimeStamp == 0) ? System.currentTimeMillis() * 90 : mTimeStamp;
        ++mInCount;
        if (mInCount % 500 == 1) {
            LogFile.i(TAG, "mInCount " + mInCount);
        }

        synchronized (mEglStreamLock) {
            if (!started) {
                LogFile.i(TAG, "started is false");
                return;
            }
        }

        // Cleared before posting so the wait below ends on this frame's signal.
        synchronized (mHandlerWait) {
            mHandlerWaitNotified = false;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                fullFrameBlitDrawFrame();
            }
        });
        synHandlerWait(300);
    }

    /**
     * Change type and profile when the video engine running.
     *
     * @param type       Param for type   0 : avc  1 : hevc.
     * @param width      Param for width.
     * @param height     Param for height.
     * @param bitrate    Param for bitrate.
     * @param fps        Param for fps.
     * @param profile    Param for profile.
     * @param enableLTRF Param for enableLTRF.
     * @return 0 if success, or error code otherwise
     */
    public int reinit(final int type, final int width, final int height, final int bitrate,
                      final int fps, final int profile, final int codecPType,
                      final boolean enableLTRF, final int enableLowBitRate,
                      final boolean needRunInHandler, final boolean enableUseMoreLtr) {
        // With needRunInHandler, only size, rate and the more-LTR flag are posted along with a
        // request for surface input, and 0 is returned; updateEncoder rebuilds on the next drawn
        // frame only if size, mode or more-LTR differ. Otherwise every setting is applied, EGL
        // teardown is posted in surface mode, and the codec is stopped and restarted in buffer
        // mode. It then returns startEncoder's code, with started set on success.
        LogFile.i(TAG, "Enter" + " t:" + type + " w:" + width + " h:"
                + height + " b:" + bitrate + " f:" + fps + " p:" + profile +
                " p:" + codecPType + " e:" + enableLTRF + " l:" +
                enableLowBitRate + " u:" + needRunInHandler + " u:" + enableUseMoreLtr);

        if (needRunInHandler) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWidthIn = width;
                    mHeightIn = height;
                    mUseOpenGlIn = true;
                    mBitrate = bitrate;
                    mFps = fps;
                    mUseMoreLtr = enableUseMoreLtr;
                }
            });

            return 0;
        } else {
            mType = type;
            mWidthIn = width;
            mHeightIn = height;
            mBitrate = bitrate;
            mFps = fps;
            mProfile = profile;
            mCodecPNum = codecPType;
            mEnableLtrf = enableLTRF;
            mEnableLowBr = enableLowBitRate;
            // Setting the target equal to the request keeps updateEncoder from rebuilding again.
            mTargetWidth = width;
            mTargetHeight = height;
            mUseMoreLtr = enableUseMoreLtr;

            if (mUseOpenGl) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        eglUpdateSurface(null);
                        eglUninit();
                    }
                });
            }
            stopEncoder();
        }

        // Both flags are false so startEncoder configures byte-buffer input and updateEncoder sees
        // no mode mismatch.
        mUseOpenGlIn = false;
        mUseOpenGl = false;

        int ret = startEncoder();
        synchronized (mEglStreamLock) {
            if (ret == 0) {
                started = true;
            }

            return ret;
        }
    }

    /**
     * Same dispatch as markoruseLTRFrame: posted in surface mode, run directly otherwise.
     */
    public void requestKeyFrame() {
        if (mUseOpenGl) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    requestKeyFrameInner();
                }
            });
        } else {
            requestKeyFrameInner();
        }
    }

    public void setLTRFFrameNum(final int LTRFramenum) {
        if (mUseOpenGl) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setLTRFFrameNumInner(LTRFramenum);
                }
            });
        } else {
            setLTRFFrameNumInner(LTRFramenum);
        }
    }

    /**
     * Sends the maximum and minimum QP directly on the caller's thread in either mode, provided a
     * codec exists; failures are only logged.
     */
    void setQp(int maxQp, int minQp) {
        Bundle msgParam = new Bundle();
        msgParam.putInt("vendor.hisi.MaxQP", maxQp);
        msgParam.putInt("vendor.hisi.MinQP", minQp);

        try {
            if (encoder != null) {
                LogFile.e(TAG, "setQp vendor.hisi.MaxQP" + maxQp +
                        "setQp vendor.hisi.MinQP" + minQp);
                encoder.setParameters(msgParam);
            }
        } catch (Exception e) { // Handle exception.
            LogFile.e(TAG, "setQp exception, e = " + e.getMessage());
        }
    }

    /**
     * Set bitrate and fps when the video engine running.
     *
     * @param bitrate Param for bitrate
     * @param fps     Param for fps
     */
    public void setRate(final int bitrate, final int fps) {
        // bitrate is in kbps; posting in surface mode keeps the change ordered with codec rebuilds
        // on the EncHandler thread.
        if (mUseOpenGl) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setRateInner(bitrate, fps);
                }
            });
        } else {
            setRateInner(bitrate, fps);
        }
    }

    /**
     * Stops GL submission, cuts off native delivery, tears down EGL on the looper thread with up
     * to one second's wait, quits the looper, and finally stops the codec.
     */
    public void uninit() {
        LogFile.i(TAG, "Enter uninit");

        started = false;
        synchronized (mUninitLock) {
            mNativeObject = 0;
        }

        if (mHandler != null) {
            synchronized (mHandlerWait) {
                mHandlerWaitNotified = false;
            }

            unInitOpenGlStaff();
            synHandlerWait(1000);

            mHandler.removeMessages(0, null);
            mHandler.removeCallbacks(null);
            // quitSafely lets messages already due finish before the looper exits.
            mHandler.getLooper().quitSafely();
        }

        stopEncoder();
    }
}
