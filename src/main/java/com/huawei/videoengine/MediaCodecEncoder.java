/*
 * Wraps an Android MediaCodec H.264/HEVC encoder in asynchronous mode and passes each encoded
 * frame to native code through procEncodedStream. Frames arrive in one of two ways. onFrame takes
 * raw Y and UV planes and copies them into codec input buffers whose indices the codec callback
 * queues. processFrame takes GL textures and renders them onto the codec's input surface on a
 * dedicated "EncHandler" looper thread. Output callbacks gather config data and frames in a shared
 * direct buffer, and the flag started gates both input paths between init, rebuilds and uninit.
 */
package com.huawei.videoengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The inherited texture fields mTextureId, mTextureWidth, mTextureHeight, mOrientation and
 * mTimeStamp feed the GL path in processFrame, updateEncoder and getMVP.
 */
public class MediaCodecEncoder extends EglFrameCallback {
    private static final String TAG = "HmeKirinEncoder";
    /**
     * Capacity of the saved codec config copy. Its limit is restored to this before each refill
     * because the key-frame flip shrinks it.
     */
    private static final int SPS_BUFFER_SIZE = 300;
    /**
     * Factor applied to the requested bitrate in CBR mode on most hardware; see
     * setMediaFormatParams.
     */
    private static final double BITRATE_COEFFICIENT = 0.6;
    /**
     * 1 MiB must hold one encoded frame plus any config bytes in front of it. A larger output
     * makes put throw, and the output callback's catch then rebuilds the codec.
     */
    private static final int ENC_OUT_BUFFER_SIZE = 1024 * 1024;
    private static final int KBPS_TO_BPS = 1000;
    /**
     * Long, so the presentation-time product in onFrame is computed in 64-bit arithmetic.
     */
    private static final long ONE_MILLION = 1000 * 1000;
    /**
     * Frame count sent with the vendor LTR key at configure time when LTR or more-LTR is enabled.
     */
    private static final int MAX_LTR_FFRAMENUM = 10;
    private static final String PREFIX_HISI = "OMX.hisi.video";
    private static final String VENDOR_KEY_SETMAXLTRFFRAMENUM = "vendor.hisi.SetLTRFrameNum";
    private static final String VENDOR_KEY_LTRPARAMS = "vendor.hisi.LTRParams";
    private static final String VENDOR_KEY_FPS = "vendor.hisi.FrameRate";
    private static final String VENDOR_KEY_VTMODE = "vendor.hisi.SceneMode";
    private static final String VENDOR_SUPPORT_MORELTRF = "vendor.hisi.SupportMoreLTRF";
    private static final String VENDOR_USE_MORELTRF = "vendor.hisi.UseMoreLTRF";
    private static final String VENDOR_KEY_SETLOWBITRATE = "vendor.hisi.SetLowBitrate";
    private static final String VENDOR_KEY_LOWBITRATE = "vendor.hisi.LowBitrate";
    /**
     * QP bounds pushed by setQp right after each codec start.
     */
    private static final int MIN_QP = 12;
    private static final int MAX_QP = 37;
    /**
     * Static: written by the probe supportLowBitRateFeature from the codec's reported output
     * format.
     */
    private static int mSupportMoreLTRF = 0;

    private MediaCodec encoder = null;
    private MediaFormat mediaFormat = null;
    /**
     * Collects one output unit. Its position is the length handed to native code, and it is
     * rewound after each delivery.
     */
    private ByteBuffer streamBuffer = null;
    private ByteBuffer mSpsBuffer = null;
    /**
     * Gates onFrame and processFrame. It is cleared while the codec is rebuilt so no input reaches
     * a stopped codec.
     */
    private boolean started = false;
    /**
     * Native peer handle; zero means detached, and callbacks then skip native calls. It is cleared
     * under mUninitLock.
     */
    private long mNativeObject = 0;

    /**
     * Free input buffer indices reported by the codec callback and consumed oldest first by
     * onFrame, guarded by listLock.
     */
    private LinkedList<Integer> indexList = null;
    private ReentrantLock listLock = new ReentrantLock();
    /**
     * Held by stopEncoder and the output callback so output is never read from a codec being
     * released.
     */
    private ReentrantLock encoderLock = new ReentrantLock();

    private int mType;
    private int mFrameNum;
    private int mWidthIn;
    private int mHeightIn;
    private int mTargetWidth;
    private int mTargetHeight;
    /**
     * Bitrate in kbps; it is multiplied by KBPS_TO_BPS when sent to the codec.
     */
    private int mBitrate = 5500;
    private int mFps;
    private int mProfile;
    private int mCodecPNum;
    private boolean mEnableLtrf;
    private int mEnableLowBr;
    private int mERcType;
    /**
     * Requested input mode. startEncoder copies it into mUseOpenGl, the mode the running codec was
     * configured with.
     */
    private boolean mUseOpenGlIn = false;
    private EglCore mEglCore = null;
    private WindowSurface mWindowSurface = null;
    private OffscreenSurface mOffScreenSurface = null;
    /**
     * Codec-owned input surface, created only in GL mode and wrapped by mWindowSurface.
     */
    private Surface mInputSurface = null;
    private FullFrameRect mFullFrameBlit = null;
    private float[] mDisplayProjectionMatrix = new float[16];
    private float[] mProjectionM = new float[16];
    private float[] mModelViewM = new float[16];
    /**
     * Handler of the EncHandler looper thread. All EGL/GL work runs on it, and so do codec
     * parameter changes while GL input is active.
     */
    private Handler mHandler = null;
    private final Object mHandlerWait = new Object();
    /**
     * Completion handshake between a posted job and the thread waiting on mHandlerWait.
     */
    private boolean mHandlerWaitNotified = false;
    /**
     * 2 selects cover-and-crop scaling in getMVP; any other value fits the whole texture inside
     * the surface.
     */
    private int mAspectMode = 2;

    private boolean mUseOpenGl = false;

    /**
     * Timestamps in 90 kHz units: mCurrentTime is set per frame in processFrame, and mLastTime is
     * the value last sent to the surface.
     */
    private long mCurrentTime = 0;
    private long mLastTime = 0;

    private EGLContext mSharedEglContext;
    private final Object mEglStreamLock = new Object();

    /**
     * Frame counters used only to throttle logging.
     */
    private int mInCount = 0;
    private int mProcCount = 0;
    /**
     * Intermediate render targets for stepwise downscaling, resized on each use.
     */
    private EglFrameBuffer mFrameBufferHalf = null;
    private EglFrameBuffer mFrameBufferQuarter = null;

    /**
     * When true, multiScaleTimes returns 1 and the texture is drawn in a single pass.
     */
    private boolean mEnableMipmap = false;
    /**
     * Scene mode sent with the vendor key; the constructor maps anything but 7 to 1.
     */
    private int mSenceMode = 1;
    /**
     * Last fps given to setRateInner, resent with each LTR parameter update.
     */
    private int lastFrameRate = 30;
    private boolean mUseMoreLtr = false;
    /**
     * The mUseMoreLtr value the current codec was built with, compared in updateEncoder.
     */
    private boolean mInitUseMoreLtr = false;
    private final Object mUninitLock = new Object();
    /**
     * Consecutive onFrame calls that found no free input buffer; 30 in a row trigger a native
     * reset.
     */
    private int mIndexListErrCnt = 0;

    /**
     * Any scene mode other than 7 is stored as 1. The shared EGL context starts as the device
     * default and is replaced by onEglContextChanged.
     */
    public MediaCodecEncoder(long nativeObject, int senceMode) {
        mNativeObject = nativeObject;
        if (senceMode != 7) {
            senceMode = 1;
        }
        mSenceMode = senceMode;
        mSharedEglContext = DeviceInfo.getEglContext();
        VideoLog.iLog(TAG, "Enter KirinMediaCodecEncoder,mSharedEglContext" + mSharedEglContext);
    }

    public native void procEncodedStream(long nativeObj, int width,
                                         int height, int length,
                                         boolean keyFrame, long timeStamp);
    public native void resetEncoder(long nativeObj);
    /**
     * Builds the MediaFormat from the fields set by setParams, then creates, configures and starts
     * the codec. It returns 0 on success, -1 if the AVC codec cannot be created, -2 for HEVC, and
     * -3 if configure or start throws. Only mType 0 (AVC) and 1 (HEVC) build a format. Callers
     * stop any previous codec first and set started themselves.
     */
    private int startEncoder() {
        VideoLog.iLog(TAG, "Enter startEncoder");

        // Commits the requested input mode; the color format and createInputSurface below depend
        // on it.
        mUseOpenGl = mUseOpenGlIn;
        if (mType == 0) {
            mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mWidthIn, mHeightIn);
            // Profile values 66, 77 and 100 select Baseline, Main and High; any other value leaves
            // the profile unset.
            if (mProfile == 66) {
                mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
            } else if (mProfile == 77) {
                mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileMain);
            } else if (mProfile == 100) {
                mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
            }
            mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel1);
            mediaFormat.setInteger("vendor.hisi.EnablePowerControlPerFrame", 1);
            try {
                encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            } catch (IOException e) {
                VideoLog.eLog(TAG, "startEncoder. createEncoderByType failed");
                e.printStackTrace();
                return -1;
            } catch (IllegalArgumentException e) {
                VideoLog.eLog(TAG, "startEncoder. invalid para");
                return -1;
            }
        } else if (mType == 1) {
            mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_HEVC, mWidthIn, mHeightIn);
            mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.HEVCProfileMain);
            mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel1);

            if (mEnableLtrf) {
                mediaFormat.setInteger(VENDOR_KEY_SETMAXLTRFFRAMENUM, MAX_LTR_FFRAMENUM);
            }

            try {
                encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_HEVC);
            } catch (IOException e) {
                VideoLog.eLog(TAG, "startEncoder. createEncoderByType failed " + e.getMessage());
                e.printStackTrace();
                return -2;
            } catch (IllegalArgumentException e) {
                VideoLog.eLog(TAG, "startEncoder, invalid para2 " + e.getMessage());
                return -2;
            }
        }

        // Before Android P without LTR, a legacy vendor key turns the mode on. Otherwise the scene
        // mode from the constructor is sent.
        if (!mEnableLtrf && Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            mediaFormat.setInteger("HISIExt-enc-vtMode", 1);
        } else {
            mediaFormat.setInteger(VENDOR_KEY_VTMODE, mSenceMode);
        }
        VideoLog.eLog(TAG, "startEncoder mEnableLowBr=" + mEnableLowBr);

        setMediaFormatParams();

        try {
            // More-LTR mode needs its flag in the format at configure time and the frame count
            // pushed through setParameters afterwards.
            if (mUseMoreLtr) {
                mediaFormat.setInteger(VENDOR_USE_MORELTRF, 1);
                encoder.configure(mediaFormat, null, null,
                        MediaCodec.CONFIGURE_FLAG_ENCODE);
                Bundle params = new Bundle();
                params.putInt(VENDOR_KEY_SETMAXLTRFFRAMENUM, MAX_LTR_FFRAMENUM);
                VideoLog.iLog(TAG, "setUseMoreLTR.");
                encoder.setParameters(params);
            } else {
                encoder.configure(mediaFormat, null, null,
                        MediaCodec.CONFIGURE_FLAG_ENCODE);
            }
            // createInputSurface is only valid after configure and before start.
            if (mUseOpenGl) {
                mInputSurface = encoder.createInputSurface();
            }
            encoder.start();
            setQp(MAX_QP, MIN_QP);
        } catch (Exception e) {
            VideoLog.eLog(TAG, "startEncoder. configure|start failed" + e.getMessage());
            return -3;
        }

        return 0;
    }

    /**
     * Stops and releases the codec under encoderLock. A concurrent output callback therefore
     * either finishes first or later sees encoder null and returns. Queued input indices belong to
     * the released codec, so they are cleared. Errors are only logged, and 0 is returned in every
     * case.
     */
    private int stopEncoder() {
        VideoLog.iLog(TAG, "Enter stopEncoder");
        encoderLock.lock();
        try {
            encoder.stop();
            encoder.release();
            encoder = null;
            indexList.clear();
        } catch (Exception e) {
            VideoLog.eLog(TAG, "stopEncoder failed" + e.getMessage());
            e.printStackTrace();
        } finally {
            encoderLock.unlock();
        }

        return 0;
    }

    /**
     * Reads width×height RGBA pixels from the current GL framebuffer into an ARGB_8888 bitmap at 4
     * bytes per pixel; for example, 1280×720 needs 3,686,400 bytes. Rows arrive bottom-up because
     * glReadPixels starts at the lower-left origin.
     */
    private Bitmap readBufferPixelToBitmap(int width, int height) {
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);

        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        buf.rewind();

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(buf);
        saveBitmapFile(bitmap);
        return bitmap;
    }

    public void saveBitmapFile(Bitmap bitmap) {
        VideoLog.iLog(TAG, "saveBitmapFile: ===");
    }

    /**
     * Creates an EGL core sharing mSharedEglContext and makes a small offscreen surface current,
     * so GL objects can be created before the codec window surface exists. It must run on the
     * handler thread, which then owns the context. Exceptions are only logged and can leave the
     * fields partly set.
     */
    private void eglInit() {
        try {
            VideoLog.iLog(TAG, "Enter eglInit");
            mEglCore = new EglCore(mSharedEglContext, 1);
            mOffScreenSurface = new OffscreenSurface(mEglCore, 1080, 180);
            mOffScreenSurface.makeCurrent();
            VideoLog.iLog(TAG, "Enter eglInit mFullFrameBlit Not Init");
            mFrameBufferHalf = new EglFrameBuffer(960, 540, false);
            mFrameBufferQuarter = new EglFrameBuffer(480, 270, false);
            VideoLog.iLog(TAG, "leave eglInit");
        } catch (Exception e) {
            VideoLog.eLog(TAG, "eglInit : failed message =" + e.getMessage());
        }
    }

    /**
     * Releases GL objects while the context is still current, then detaches the context before
     * destroying the surface and the core. The null checks make a repeated call harmless.
     */
    private void eglUninit() {
        VideoLog.iLog(TAG, "Enter eglUninit");
        if (mFullFrameBlit != null) {
            mFullFrameBlit.release(true);
            mFullFrameBlit = null;
        }
        if (mFrameBufferHalf != null) {
            mFrameBufferHalf.destroy();
            mFrameBufferQuarter.destroy();
            mFrameBufferHalf = null;
            mFrameBufferQuarter = null;
        }
        // Nothing may be current on this thread when the surface and core below are released.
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
        VideoLog.iLog(TAG, "leave elgUinit");
    }

    /**
     * A non-null surface is wrapped in a WindowSurface and made current, so later draws go to the
     * codec. Null switches the context back to the offscreen surface before the window surface is
     * released, which keeps a valid surface current. It runs only on the handler thread.
     */
    private void eglUpdateSurface(Surface surface) {
        VideoLog.iLog(TAG, "eglUpdateSurface " + surface);
        if (null != surface) {
            mWindowSurface = new WindowSurface(mEglCore, surface, false);
            mWindowSurface.makeCurrent();
        } else {
            VideoLog.iLog(TAG, "eglUpdateSurface: mOffScreenSurface=" + mOffScreenSurface);
            if (null != mOffScreenSurface) {
                mOffScreenSurface.makeCurrent();
                mWindowSurface.release();
                mWindowSurface = null;
            }
        }
    }

    /**
     * Runs on the handler thread before each GL draw and rebuilds the codec when the output size,
     * input mode or more-LTR setting has changed. The output dimensions are first swapped to match
     * the rotated texture's orientation. Example: a 1280×720 texture at orientation 90 is portrait
     * 720×1280, so a configured 640×360 output becomes 360×640. It returns 0 when nothing changed,
     * otherwise startEncoder's result.
     */
    private int updateEncoder() {
        int targetWidth = mTextureWidth;
        int targetHeight = mTextureHeight;

        if (mOrientation % 180 != 0) {
            targetWidth = mTextureHeight;
            targetHeight = mTextureWidth;
        }

        boolean textureLandscape = targetWidth >= targetHeight;
        boolean outputLandscape = mWidthIn >= mHeightIn;

        if (textureLandscape != outputLandscape) {
            // A square side passes both tests. So a 720×720 texture with 360×640 output passes the
            // first check but not this one, and is not swapped.
            if ((targetWidth <= targetHeight) != (mWidthIn <= mHeightIn)) {
                int tmp = mWidthIn;
                mWidthIn = mHeightIn;
                mHeightIn = tmp;
            }
        }

        // Once the codec was built with more-LTR on, switching mUseMoreLtr off alone does not
        // rebuild it.
        if ((mTargetWidth == mWidthIn && mTargetHeight == mHeightIn) && mUseOpenGl == mUseOpenGlIn
                && (mInitUseMoreLtr == mUseMoreLtr || mInitUseMoreLtr)) {
            return 0;
        }

        // Cleared first so onFrame and processFrame reject input while the codec is rebuilt.
        synchronized (mEglStreamLock) {
            started = false;
        }

        mTargetWidth = mWidthIn;
        mTargetHeight = mHeightIn;
        mInitUseMoreLtr = mUseMoreLtr;
        VideoLog.iLog(TAG, "updateEncoder to " + mTargetWidth + " x " + mTargetHeight);

        // The window surface wraps the old codec's input surface. It is dropped before the codec
        // stops, and the new input surface is wrapped after the restart.
        eglUpdateSurface(null);
        stopEncoder();
        int ret = startEncoder();
        eglUpdateSurface(mInputSurface);

        synchronized (mEglStreamLock) {
            started = ret == 0;
        }

        return ret;
    }

    /**
     * Chooses how many passes processFrame uses: 1 draws directly, 2 goes via the half buffer, 3
     * via half then quarter. Sizes are compared in landscape form, and only sources of at least
     * 1280×720 qualify. The smaller of the two ceiling ratios decides. Example: 1920×1080 to
     * 640×360 gives 3 and 3, so 2; 3840×2160 gives 6, so 3; 1280×720 gives 2, so 1.
     */
    private int multiScaleTimes(int srcW, int srcH, int dstW, int dstH) {
        if (mEnableMipmap) {
            return 1;
        }

        if (srcW < srcH) {
            int tmp = srcW;
            srcW = srcH;
            srcH = tmp;
        }

        if (dstW < dstH) {
            int tmp = dstW;
            dstW = dstH;
            dstH = tmp;
        }

        int wScale;
        int hScale;

        if (srcW >= 1280 && srcH >= 720) {
            wScale = (srcW + dstW - 1) / dstW;
            hScale = (srcH + dstH - 1) / dstH;
            int scale = wScale < hScale ? wScale : hScale;
            if (scale > 4)
                return 3;

            if (scale > 2)
                return 2;
        }
        return 1;
    }

    /**
     * Pushes the LTR frame count to a started codec. Calls made before start are dropped, and
     * codec errors are only logged.
     */
    private void setLTRFFrameNumInner(int frameNum) {
        VideoLog.iLog(TAG, "setLTRFFrameNumInner " + frameNum);
        try {
            if (encoder != null && started) {
                Bundle params = new Bundle();
                params.putInt(VENDOR_KEY_SETMAXLTRFFRAMENUM, frameNum);
                encoder.setParameters(params);
            }
        } catch (Exception e) {
            VideoLog.eLog(TAG, "setLTRFFrameNum exception");
        }
    }

    /**
     * Packs the LTR request into one integer. Marking sets bit 24, and using a reference adds the
     * POC plus 1<<16. Example: both flags with POC 5 give 0x1000000 + 0x10000 + 5 = 0x1010005. The
     * last fps is resent with it under the key for the running Android version, and only while
     * started.
     */
    private void markoruseLTRFrameInner(boolean isLTRF, boolean isUseLTRF, int LTRFramePoc) {
        int ltrParam = 0;
        if (isLTRF) {
            ltrParam |= 0x1000000;
        }

        if (isUseLTRF) {
            ltrParam += (LTRFramePoc + (1 << 16));
        }

        Bundle params = new Bundle();
        params.putInt(VENDOR_KEY_LTRPARAMS, ltrParam);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.putInt(VENDOR_KEY_FPS, lastFrameRate);
        } else {
            params.putInt("HISIExt-video-fps", lastFrameRate);
        }
        try {
            if (encoder != null && started) {
                encoder.setParameters(params);
            }
        } catch (Exception e) {
            VideoLog.eLog(TAG, "markoruseLTRFrame exception");
        }
    }

    /**
     * Asks a started codec for a sync frame; before start the request is dropped.
     */
    private void requestKeyFrameInner() {
        VideoLog.iLog(TAG, "requestKeyFrameInner");
        if (encoder != null && started) {
            Bundle bundle = new Bundle();
            bundle.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            encoder.setParameters(bundle);
        }
    }

    /**
     * Converts kbps to bps (800 becomes 800,000) and sends it together with fps. lastFrameRate is
     * updated even when no codec is running, so the next LTR update carries the new rate.
     */
    private void setRateInner(int bitrate, int fps) {
        VideoLog.iLog(TAG, "setRateInner");
        Bundle params = new Bundle();
        bitrate *= KBPS_TO_BPS;
        params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.putInt(VENDOR_KEY_FPS, fps);
            VideoLog.iLog(TAG, "HME_setRate:sdk bitRate:" + bitrate + " fps:" + fps + " width:" + mWidthIn + " height:" + mHeightIn);
        } else {
            params.putInt("HISIExt-video-fps", fps);
            VideoLog.iLog(TAG, "HME_setRate: bitRate:" + bitrate + "fps:" + fps + " width:" + mWidthIn + " height:" + mHeightIn);
        }

        try {
            if (encoder != null && started) {
                encoder.setParameters(params);
            }
        } catch (Exception e) {
            VideoLog.eLog(TAG, "setRate exception");
        }
        lastFrameRate = fps;
    }

    /**
     * Fills the low-bitrate, P-frame, rate-control, bitrate, frame-rate, key-frame and color
     * settings before configure. In CBR mode (mERcType 0), the bitrate is scaled by 0.6 except on
     * the two named hardware/board values, so 5500 kbps becomes 3,300,000 bps instead of
     * 5,500,000. The key-frame interval of 30*60 is 1800 seconds, so sync frames come mostly from
     * explicit requests.
     */
    private void setMediaFormatParams() {
        // 1 and 2 select two different vendor low-bitrate keys; other values set neither.
        if (mEnableLowBr == 1) {
            mediaFormat.setInteger(VENDOR_KEY_LOWBITRATE, 1);
        } else if (mEnableLowBr == 2) {
            VideoLog.eLog(TAG, "HME_setLowBitRate Feature 2. ");
            mediaFormat.setInteger(VENDOR_KEY_SETLOWBITRATE, 1);
        }

        mediaFormat.setInteger("HISIExt-IpPmode", mCodecPNum);
        if (mERcType == 0) {
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        } else {
            mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        }

        String hardName = Build.HARDWARE;
        String boardName = Build.BOARD;
        VideoLog.iLog(TAG, "hardName = " + hardName + "boardName = " + boardName);
        if (hardName.equals("kirin710") || boardName.equals("kona")) {
            VideoLog.iLog(TAG, "no multi coefficient");
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate * KBPS_TO_BPS);
        } else {
            if (mERcType == 0) {
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int) (mBitrate * KBPS_TO_BPS * BITRATE_COEFFICIENT));
            } else {
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate * KBPS_TO_BPS);
            }
        }
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFps);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 30 * 60);
        // GL input needs COLOR_FormatSurface. Byte input uses semi-planar YUV, matching onFrame's
        // Y-then-UV copy.
        if (mUseOpenGl) {
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        } else {
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        }
        // MediaCodec runs asynchronously only if the callback is set before configure, which
        // follows this call in startEncoder.
        addAsyncCallback();
    }

    /**
     * Copies the configuration into fields without touching the codec. Setting mTargetWidth/Height
     * to the same size keeps updateEncoder from treating the next GL frame as a size change.
     */
    private void setParams(int type, int widthIn, int heightIn, int bitrate, int fps, int profile, int codecPNum,
                           boolean enableLtrf, int enablelowbr, boolean useMoreLtr, int eRcType) {
        mERcType = eRcType;
        mType = type;
        mWidthIn = widthIn;
        mHeightIn = heightIn;
        mBitrate = bitrate;
        mFps = fps;
        mProfile = profile;
        mCodecPNum = codecPNum;
        mEnableLtrf = enableLtrf;
        mEnableLowBr = enablelowbr;

        mTargetWidth = widthIn;
        mTargetHeight = heightIn;
        mUseMoreLtr = useMoreLtr;
    }

    /**
     * Sends the QP bounds and the current rate-control mode. It needs only a created codec, not a
     * started one.
     */
    public void setQp(int maxQp, int minQp) {
        Bundle bundle = new Bundle();
        bundle.putInt("vendor.hisi.MaxQP", MAX_QP);
        bundle.putInt("vendor.hisi.MinQP", MIN_QP);
        if (mERcType == 0) {
            bundle.putInt(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        } else {
            bundle.putInt(MediaFormat.KEY_BITRATE_MODE, MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        }

        try {
            if (encoder != null) {
                VideoLog.iLog(TAG, "setQp vendor.hisi.MaxQP" + maxQp + "setQp vendor.hisi.MinQP" + minQp);
                encoder.setParameters(bundle);
            }
        } catch (Exception e) {
            VideoLog.eLog(TAG, "setQp exception");
        }
    }

    /**
     * Allocates the output buffers, starts the codec, then starts the EncHandler looper thread
     * and, in GL mode, sets up EGL on it. It returns 0 at once if already started. Error codes:
     * -10 for buffer allocation, -11 if the handler is not ready within about one second, -12 if
     * GL setup failed or timed out, or startEncoder's negative code.
     */
    public int init(int type, int widthIn, int heightIn, int bitrate, int fps, int profile, int codecPNum,
                    boolean enableLtrf, int enablelowbr, int eRcType) {
        int ret;
        // Keeps whatever mode is already active, so a first call defaults to byte input.
        mUseOpenGlIn = mUseOpenGl;
        VideoLog.iLog(TAG, "mUseOpenGl " + mUseOpenGl);
        VideoLog.iLog(TAG, "Enter init. type" + type + "width " + widthIn + "  height " + heightIn + " bitrate "
                + bitrate + " fps " + fps + " profile " + profile + " pNum " + codecPNum + " enableLTRF " + enableLtrf + ",lowBR:" + enablelowbr + ", eRcType: " + eRcType);

        if (started) {
            return 0;
        }

        try {
            streamBuffer = ByteBuffer.allocateDirect(ENC_OUT_BUFFER_SIZE);
            mSpsBuffer = ByteBuffer.allocateDirect(SPS_BUFFER_SIZE);
            mSpsBuffer.rewind();
        } catch (IllegalArgumentException e) {
            VideoLog.eLog(TAG, "Allocate buffer failed");
            mSpsBuffer = null;
            return -10;
        }

        indexList = new LinkedList<>();
        streamBuffer.rewind();
        // mUseMoreLtr is passed back unchanged because init has no parameter for it.
        setParams(type, widthIn, heightIn, bitrate, fps, profile, codecPNum, enableLtrf, enablelowbr, mUseMoreLtr, eRcType);
        ret = startEncoder();
        if (ret != 0) {
            return ret;
        }

        // The handler field is published from the new thread, and the loop below polls for it.
        Thread t = new Thread() {
            public void run() {
                Looper.prepare();
                mHandler = new Handler(Looper.myLooper());
                Looper.loop();
            }
        };

        t.setName("EncHandler");
        t.start();

        // wait handler
        for (int i = 0; i < 100; i++) {
            // Up to 100 checks 10 ms apart, about one second in total.
            if (mHandler != null) {
                break;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                VideoLog.eLog(TAG, "sleep message =" + e.getMessage());
            }
        }

        if (mHandler == null) {
            VideoLog.eLog(TAG, "Create handler failed");
            return -11;
        }

        if (mUseOpenGl) {
            synchronized (mHandlerWait) {
                mHandlerWaitNotified = false;
            }

            // eglInit and eglUpdateSurface run on the looper thread so the EGL context stays
            // current there for the later draws.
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

            // Waits at most one second. The flag is set after the first wait, so the loop makes
            // one pass whether or not the job finished. started then shows whether setup
            // succeeded.
            try {
                synchronized (mHandlerWait) {
                    while (!mHandlerWaitNotified) {
                        mHandlerWait.wait(1000);
                        mHandlerWaitNotified = true;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (!started) {
                VideoLog.eLog(TAG, "init timeout or failed");
                return -12;
            }
        }

        // For byte input, the codec is running at this point.
        started = true;
        return 0;
    }

    /**
     * With useOpenGl, the new size, rate and LTR values are only stored on the looper thread, and
     * the next processFrame's updateEncoder rebuilds the codec. Otherwise the codec is rebuilt
     * synchronously in byte mode, and GL is torn down on the looper thread if it was in use. It
     * returns startEncoder's result or 0.
     */
    public int reinit(int type, int widthIn, int heightIn, int bitrate, int fps, int profile, int pNum,
                      boolean enableLTRFrame, int enablelowbr, boolean useOpenGl, boolean useMoreLtr, int eRcType) {
        VideoLog.eLog(TAG, "Enter reinit. type" + type + "width " + widthIn + "  height " + heightIn + " bitrate "
                + bitrate + " fps " + fps + " profile " + profile + " pNum " + pNum + " enableLTRF " + enableLTRFrame
                + " lowBr " + enablelowbr + " useOpenGl " + useOpenGl + " useMoreLtr " + useMoreLtr + " eRcType " + eRcType);
        // A key-frame flip can leave the config buffer's limit below capacity. Restoring it lets
        // the next config be stored in full.
        if (mSpsBuffer.limit() < SPS_BUFFER_SIZE) {
            mSpsBuffer.limit(SPS_BUFFER_SIZE);
        }

        if (useOpenGl) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWidthIn = widthIn;
                    mHeightIn = heightIn;
                    mUseOpenGlIn = true;
                    mBitrate = bitrate;
                    mFps = fps;
                    mUseMoreLtr = useMoreLtr;
                    mUseMoreLtr = useMoreLtr;
                }
            });
        } else {
            int ret;
            setParams(type, widthIn, heightIn, bitrate, fps, profile, pNum, enableLTRFrame, enablelowbr, useMoreLtr, eRcType);

            // GL resources are released asynchronously; the codec below is stopped without waiting
            // for that.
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
            mUseOpenGlIn = false;
            mUseOpenGl = false;
            ret = startEncoder();
            synchronized (mEglStreamLock) {
                if (ret == 0) {
                    started = true;
                }

                return ret;
            }
        }

        return 0;
    }

    /**
     * Stops input and detaches native code so no callback calls into it afterwards. It then
     * releases EGL on the looper thread, waiting up to one second, quits the looper, and finally
     * stops the codec.
     */
    public void uninit() {
        VideoLog.eLog(TAG, "Enter uninit");
        started = false;

        // Same lock as the procEncodedStream call, so once this block ends no native delivery is
        // running or can start.
        synchronized (mUninitLock) {
            mNativeObject = 0;
        }

        if (mHandler != null) {
            synchronized (mHandlerWait) {
                mHandlerWaitNotified = false;
            }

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

            try {
                synchronized (mHandlerWait) {
                    while (!mHandlerWaitNotified) {
                        mHandlerWait.wait(1000);
                        mHandlerWaitNotified = true;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            mHandler.removeMessages(0, null);
            mHandler.removeCallbacks(null);
            // quitSafely lets messages that are already due run before the looper ends.
            mHandler.getLooper().quitSafely();
        }

        stopEncoder();
    }

    /**
     * Byte-input path: takes the oldest free input buffer, copies the Y plane and then the UV
     * plane into it, and queues size bytes. It returns -1 when no buffer is free and 0 otherwise,
     * including when not started. The presentation time counts frames at the configured rate:
     * frame 45 at 30 fps is 1,000,000*45/30 = 1,500,000 µs.
     */
    public int onFrame(ByteBuffer yPlane, ByteBuffer uvPlane, int size, long timeStamp, int keyFrame) {
        long presentationTimeUs;

        if (!started) {
            VideoLog.eLog(TAG, "onFrame not start yet");
            return 0;
        }

        int index;
        listLock.lock();
        try {
            if (indexList.size() == 0) {
                VideoLog.eLog(TAG, "onFrame indexList size = 0");
                mIndexListErrCnt++;
                // After 30 misses in a row, native code is asked to reset the encoder. The counter
                // restarts, so the reset fires at most once per 30 misses.
                if (mIndexListErrCnt >= 30 && mNativeObject != 0) {
                    mIndexListErrCnt = 0;
                    VideoLog.eLog(TAG, "resetEncoder mIndexListErrCnt [onFrame]!");
                    resetEncoder(mNativeObject);
                }
                return -1;
            } else {
                mIndexListErrCnt = 0;
                index = indexList.remove();
            }
        } finally {
            listLock.unlock();
        }

        try {
            // Any non-zero keyFrame requests a sync frame before this input is queued.
            if (keyFrame != 0) {
                VideoLog.eLog(TAG, "onFrame enc key frame");
                Bundle params = new Bundle();
                params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
                encoder.setParameters(params);
            }
            ByteBuffer inputBuffer = encoder.getInputBuffer(index);
            inputBuffer.clear();
            yPlane.rewind();
            inputBuffer.put(yPlane);
            uvPlane.rewind();
            inputBuffer.put(uvPlane);

            presentationTimeUs = ONE_MILLION * mFrameNum / mFps;
            encoder.queueInputBuffer(index, 0, size,
                    presentationTimeUs, 0);
            mFrameNum++;
       } catch (Exception e) {
           e.printStackTrace();
           VideoLog.eLog(TAG, "onFrame exception, restart encode " + e.getMessage());
           reinit(mType, mWidthIn, mHeightIn, mBitrate, mFps, mProfile, mCodecPNum, mEnableLtrf,
                   mEnableLowBr, mUseOpenGl, mUseMoreLtr, mERcType);
           if (mNativeObject != 0) {
               VideoLog.eLog(TAG, "resetEncoder exception [onFrame]!");
               resetEncoder(mNativeObject);
           }
            return 0;
        }

        return 0;
    }

    @Override
    public int onEglContextChanged(EGLContext eglContext, boolean enableMipmap) {
        VideoLog.iLog(TAG, "enter onEglContextChanged");
        if (mSharedEglContext == eglContext) {
            return 0;
        }

        started = false;
        mSharedEglContext = eglContext == null ? DeviceInfo.getEglContext() : eglContext;
        mEnableMipmap = enableMipmap;
        if (mUseOpenGl) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        eglUpdateSurface(null);
                        eglUninit();
                    } catch (Exception e) {
                        e.printStackTrace();
                        VideoLog.eLog(TAG, "processFrame post failed:" + e.getMessage());
                    }
                }
            });
        } else {
            mUseOpenGl = true;
            mUseOpenGlIn = true;
            stopEncoder();
            startEncoder();
        }

        if (mSharedEglContext!= null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        eglInit();
                        eglUpdateSurface(mInputSurface);
                        started = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        VideoLog.eLog(TAG, "processFrame post : failed message =" + e.getMessage());
                    }
                }
            });
        }

        return 0;
    }

    public boolean isUsingGl() {
        return mUseOpenGl;
    }

    @Override
    public void processFrame() {

        VideoLog.iLog(TAG, "come in Java.processFrame");
        if (0 == mTimeStamp ) {
            mCurrentTime = System.currentTimeMillis() * 90;
        } else {
            mCurrentTime = mTimeStamp;
        }

        mInCount++;
        if (mInCount % 500 == 1) {
            VideoLog.iLog(TAG, "mInCount " + mInCount);
        }

        synchronized (mEglStreamLock) {
            if (!started) {
                VideoLog.eLog(TAG, "encoder not started ");
                return;
            }
        }

        // Reset before posting so the wait below ends only on this frame's notify or on the
        // timeout.
        synchronized (mHandlerWait) {
            mHandlerWaitNotified = false;
        }

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProcCount++;
                if (mProcCount % 100 == 1) {
                    VideoLog.iLog(TAG, "mProcCount " + mProcCount);
                }
                try {
                    updateEncoder();

                    // Equal stamps would give the codec two frames with the same time, so a repeat
                    // is moved 90 ticks (1 ms at 90 kHz) later.
                    if (mLastTime == mCurrentTime) {
                        mLastTime =  mCurrentTime + 90;
                    } else {
                        mLastTime = mCurrentTime;
                    }

                    int textureId = mTextureId;
                    int times = multiScaleTimes(mTextureWidth, mTextureHeight, mWidthIn, mHeightIn);
                    // Each step draws into a framebuffer half the previous size and uses its
                    // texture as the next source.
                    if (times > 1) {
                        int w = mTextureWidth / 2;
                        int h = mTextureHeight / 2;
                        mFrameBufferHalf.resize(w, h);
                        mFrameBufferHalf.bind();
                        GLES20.glViewport(0, 0, w, h);
                        mFullFrameBlit.drawFrame(textureId, GlUtil.getIDENTITY_MATRIX(), GlUtil.getIDENTITY_MATRIX());
                        mFrameBufferHalf.unbind();
                        textureId = mFrameBufferHalf.getTextureId();
                        if (times > 2) {
                            w = mTextureWidth / 4;
                            h = mTextureHeight / 4;
                            mFrameBufferQuarter.resize(w, h);
                            mFrameBufferQuarter.bind();
                            GLES20.glViewport(0, 0, w, h);
                            mFullFrameBlit.drawFrame(textureId, GlUtil.getIDENTITY_MATRIX(), GlUtil.getIDENTITY_MATRIX());
                            mFrameBufferQuarter.unbind();
                            textureId = mFrameBufferQuarter.getTextureId();
                        }
                    }

                    mWindowSurface.makeCurrent();
                    int width = mWindowSurface.getWidth();
                    int height = mWindowSurface.getHeight();
                    // Skips drawing when the surface reports a zero size.
                    if (width == 0 || height == 0) {
                        return;
                    }

                    getMVP(mDisplayProjectionMatrix, width, height);

                    GLES20.glViewport(0, 0, width, height);
                    mFullFrameBlit.drawFrame(textureId, mDisplayProjectionMatrix, GlUtil.getIDENTITY_MATRIX());
                    // Set the presentation time stamp. mLastTime is in 90Khz timebase
                    mWindowSurface.setPresentationTime(mLastTime * 1000);
                    // Submit it to the encoder.
                    mWindowSurface.swapBuffers();
                    GlUtil.checkGlError("draw done");
                } catch (Exception e) {
                    e.printStackTrace();
                    VideoLog.eLog(TAG, "processFrame post : failed message =" + e.getMessage());
                }

                synchronized (mHandlerWait) {
                    mHandlerWaitNotified = true;
                    mHandlerWait.notifyAll();
                }
            }
        });

        // Bounded at 300 ms, and the loop exits after one wait.
        try {
            synchronized (mHandlerWait) {
                while (!mHandlerWaitNotified) {
                    mHandlerWait.wait(300);
                    mHandlerWaitNotified = true;
                }
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds projection × model-view so the texture is drawn centred on a width×height surface.
     * texWidth/texHeight give the quad size before rotation. Mode 2 covers the surface and crops;
     * other modes fit inside it. Example at 0 degrees with a 1280×720 texture on a 640×640
     * surface: mode 2 gives 1137.8×640, cropped left and right, while other modes give 640×360
     * with bars above and below.
     */
    private void getMVP(float[] displayProjectionMatrix, int width, int height) {
        float texWidth;
        float texHeight;

        if (mOrientation % 180 != 0) {
            // At 90 or 270 degrees the axes swap. Example: 1280×720 on a 360×640 surface, where
            // 1280*360 equals 720*640, gives texWidth 640 and texHeight 360, which after rotation
            // fill 360×640 exactly.
            if (mAspectMode == 2) {
                if (mTextureWidth * width > mTextureHeight * height) {
                    texWidth = (float)(mTextureWidth * width) / mTextureHeight;
                    texHeight = width;
                } else {
                    texWidth = height;
                    texHeight = (float)(mTextureHeight * height) / mTextureWidth;
                }
            } else {
                if (mTextureWidth * width <= mTextureHeight * height) {
                    texWidth = (float)(mTextureWidth * width) / mTextureHeight;
                    texHeight = width;
                } else {
                    texWidth = height;
                    texHeight = (float)(mTextureHeight * height) / mTextureWidth;
                }
            }
        } else {
            if (mAspectMode == 2) {
                if (mTextureWidth * height > mTextureHeight * width) {
                    texWidth = (float)(mTextureWidth * height) / mTextureHeight;
                    texHeight = height;
                } else {
                    texWidth = width;
                    texHeight = (float)(mTextureHeight * width) / mTextureWidth;
                }
            } else {
                if (mTextureWidth * height > mTextureHeight * width) {
                    texWidth = width;
                    texHeight = (float)(mTextureHeight * width) / mTextureWidth;
                } else {
                    texWidth = (float)(mTextureWidth * height) / mTextureHeight;
                    texHeight = height;
                }
            }
        }

        // Pixel-space projection with the origin at the lower left. The quad is then moved to the
        // surface centre, flipped about the x axis, rotated by mOrientation and scaled by half its
        // size on each axis.
        Matrix.orthoM(mProjectionM, 0, 0, width, 0, height, -1, 1);
        Matrix.setIdentityM(mModelViewM, 0);
        Matrix.translateM(mModelViewM, 0, (float)width / 2, (float)height / 2, 0);

    	Matrix.rotateM(mModelViewM, 0, 180, 1, 0, 0);

        Matrix.rotateM(mModelViewM, 0, mOrientation, 0, 0, 1);
        Matrix.scaleM(mModelViewM, 0, texWidth / 2, texHeight / 2, 1);
        Matrix.multiplyMM(displayProjectionMatrix, 0, mProjectionM, 0, mModelViewM, 0);
    }

    /**
     * Scans encoders and decoders alike and stops at the first name carrying the vendor prefix
     * constant.
     */
    public static boolean isHisiCodec() {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] codecInfo = mediaCodecList.getCodecInfos();
        for (MediaCodecInfo codec : codecInfo) {
            if (codec.getName().startsWith(PREFIX_HISI)) {
                 return true;
            }
        }
        return false;
    }

    //判断是否支持硬编
    public static boolean supportHwEncode(int type) {
        // Type 0 maps to AVC, 1 to HEVC, and anything else is unsupported. Any encoder in the full
        // list that names the MIME type counts, hardware or software.
        String mime = null;
        if (type == 0) {
            mime = MediaFormat.MIMETYPE_VIDEO_AVC;
        } else if (type == 1) {
            mime = MediaFormat.MIMETYPE_VIDEO_HEVC;
        } else {
            return false;
        }

        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        for (MediaCodecInfo codec : mediaCodecList.getCodecInfos()) {
            if (codec.isEncoder()) {
                String[] supportedTypes = codec.getSupportedTypes();
                for (String supportedType : supportedTypes) {
                    if (supportedType.equalsIgnoreCase(mime)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Probes a throwaway 640×480 encoder: configures it with the vendor keys and reads back the
     * low-bitrate value from its output format. It also records the more-LTR flag in
     * mSupportMoreLTRF. It returns 0 when the vendor prefix is absent or creation fails, -1 on an
     * invalid argument, and otherwise the reported value. Any type but 0 probes HEVC.
     */
    public static int supportLowBitRateFeature(int type) {
        if (!isHisiCodec()) {
            return 0;
        }
        int outLowBitRate = 0;
        MediaCodec codec = null;

        String coderType;
        if (type == 0) {
            coderType = MediaFormat.MIMETYPE_VIDEO_AVC;
        } else {
            coderType = MediaFormat.MIMETYPE_VIDEO_HEVC;
        }

        try {
            codec = MediaCodec.createEncoderByType(coderType);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        } catch (IllegalArgumentException e) {
            return -1;
        }

        MediaFormat outTestFormat =
                MediaFormat.createVideoFormat(coderType, 640, 480);

        if (type == 0) {
            outTestFormat.setInteger(MediaFormat.KEY_PROFILE,
            MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline);
            outTestFormat.setInteger(MediaFormat.KEY_LEVEL,
            MediaCodecInfo.CodecProfileLevel.AVCLevel1);

        } else {
            outTestFormat.setInteger(MediaFormat.KEY_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.HEVCProfileMain);
            outTestFormat.setInteger(MediaFormat.KEY_LEVEL,
                    MediaCodecInfo.CodecProfileLevel.HEVCMainTierLevel1);
        }

        outTestFormat.setInteger(VENDOR_KEY_VTMODE, 7);
        outTestFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
        outTestFormat.setInteger(MediaFormat.KEY_BIT_RATE, 500000);
        outTestFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        outTestFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        outTestFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 30 * 180);
        outTestFormat.setInteger(VENDOR_KEY_LOWBITRATE, 0);
        try {
            outTestFormat.setInteger(VENDOR_USE_MORELTRF, 1);

            codec.configure(outTestFormat, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            MediaFormat outputFormat = codec.getOutputFormat();

            try {
                // Read in its own try so a missing more-LTR key does not skip the low-bitrate read
                // below.
                mSupportMoreLTRF = outputFormat.getInteger(VENDOR_SUPPORT_MORELTRF);
                VideoLog.iLog(TAG, "#Is supportMoreLTRF:" + mSupportMoreLTRF);
            } catch(Exception e) {
                VideoLog.eLog(TAG, "getMoreLTR exception");
            }

            VideoLog.iLog(TAG, "#LowBitRateFeature outFormat.tostring:" + outputFormat.toString());
            // getInteger throws NullPointerException when the key is absent. The catch and the
            // finally return then leave the result at 0.
            outLowBitRate = outputFormat.getInteger(VENDOR_KEY_LOWBITRATE);
            VideoLog.iLog(TAG, "#LowBitRateFeature find:" + outLowBitRate);
        } catch (NullPointerException e) {
            VideoLog.eLog(TAG, "#LowBitRateFeature no find");
        } finally {
            // any other failure is swallowed and the current result returned
            codec.release();
            return outLowBitRate;
        }
    }

    /**
     * In GL mode, parameter changes are posted to the looper thread so they run in order with
     * frame rendering and codec rebuilds there. In byte mode they run directly on the caller.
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

    /**
     * Bitrate is in kbps; dispatched the same way as requestKeyFrame.
     */
    public void setRate(int bitrate, int fps) {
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
     * Dispatched the same way as requestKeyFrame; see markoruseLTRFrameInner for the packing.
     */
    public void markoruseLTRFrame(boolean isLTRF, boolean isUseLTRF, int LTRFramePoc) {
        if (mUseOpenGl) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                   markoruseLTRFrameInner(isLTRF, isUseLTRF, LTRFramePoc);
                }
            });
        } else {
            markoruseLTRFrameInner(isLTRF, isUseLTRF, LTRFramePoc);
        }
    }

    /**
     * Dispatched the same way as requestKeyFrame.
     */
    public void setLTRFFrameNum(int LTRFramenum) {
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
     * Returns the default display's real pixel width when width is true, otherwise its height,
     * including system decoration areas.
     */
    public static int getDisplay(Context ctx, boolean width) {
        VideoLog.iLog(TAG, "getDisplay in");
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getRealMetrics(dm);

        int res;
        if (width) {
            res = dm.widthPixels;
        } else {
            res = dm.heightPixels;
        }
        VideoLog.iLog(TAG, "getDisplay out: res :" + res);

        return res;
    }

    /**
     * Registers async callbacks on the current codec. Free input indices are queued for onFrame
     * while the codec exists, and output buffers go to getOutputBufferAvailable. Codec errors ask
     * an attached native peer to reset, and format changes do nothing.
     */
    private void addAsyncCallback() {
        VideoLog.iLog(TAG, "Enter addAsyncCallback===" + encoder);
        encoder.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                listLock.lock();
                try {
                    // A null encoder means stopEncoder has run, so indices from the released codec
                    // are dropped.
                    if (encoder != null) {
                        indexList.add(index);
                    }
                } finally {
                    listLock.unlock();
                }
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo bufferInfo) {
                getOutputBufferAvailable(index, bufferInfo);
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                VideoLog.eLog(TAG, "encoder error -->" + e.getMessage());
                e.printStackTrace();
                if (mNativeObject != 0) {
                    VideoLog.eLog(TAG, "resetEncoder [addAsyncCallback]!");
                    resetEncoder(mNativeObject);
                }
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {

            }
        });
    }

    /**
     * Appends one output buffer to streamBuffer and, for a frame, hands the gathered bytes to
     * native code. Config output is kept in both buffers and returned without delivery, so it
     * travels ahead of the next frame. A key frame that starts an empty streamBuffer gets the
     * saved copy prepended. Flags are compared with ==, so only buffers carrying exactly that flag
     * take each branch. Errors rebuild the codec through reinit.
     */
    private void getOutputBufferAvailable(int index, MediaCodec.BufferInfo bufferInfo) {
        boolean iFrame = false;

        encoderLock.lock();
        try {
            if (null == encoder) {
                VideoLog.eLog(TAG, "onOutputBufferAvailable failed encoder is null");
                return;
            }

            ByteBuffer outputBuffer = encoder.getOutputBuffer(index);
            if (null == outputBuffer) {
                VideoLog.eLog(TAG, "onOutputBufferAvailable failed outputBuffer is null");
                return;
            }

            if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                // The put leaves outputBuffer at its limit. The flip below moves position back to
                // 0 with the same limit, so the bytes can be copied a second time.
                streamBuffer.put(outputBuffer);
                mSpsBuffer.rewind();
                outputBuffer.flip();

                if (mSpsBuffer.limit() < SPS_BUFFER_SIZE) {
                    VideoLog.eLog(TAG, "Spslimit " + mSpsBuffer.limit() + "outputlimit " + outputBuffer.limit());
                    mSpsBuffer.limit(SPS_BUFFER_SIZE);
                }

                mSpsBuffer.put(outputBuffer);
                encoder.releaseOutputBuffer(index, false);
                return;
            }

            if (bufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
                // A non-empty buffer already holds the config bytes from the branch above, so they
                // are not added twice.
                if (streamBuffer.position() == 0) {
                    // flip limits the copy to the stored bytes; a 30-byte config gives limit 30.
                    // The limit is restored on the next config or in reinit.
                    mSpsBuffer.flip();
                    streamBuffer.put(mSpsBuffer);
                }
                iFrame = true;
            }

            streamBuffer.put(outputBuffer);
            encoder.releaseOutputBuffer(index, false);
        } catch (Exception e) {
            VideoLog.eLog(TAG, "onOutputBufferAvailable failed reinit encoder -->" + e.getMessage());
            e.printStackTrace();
            reinit(mType, mWidthIn, mHeightIn, mBitrate, mFps, mProfile, mCodecPNum,
                    mEnableLtrf, mEnableLowBr, mUseOpenGl, mUseMoreLtr, mERcType);
            return;
        } finally {
            encoderLock.unlock();
        }

        // Delivered outside encoderLock but under mUninitLock, so uninit cannot detach the native
        // peer during the call.
        synchronized (mUninitLock) {
            if (mNativeObject != 0) {
                procEncodedStream(mNativeObject, mTargetWidth, mTargetHeight, streamBuffer.position(), iFrame, bufferInfo.presentationTimeUs);
            }
        }
        // Only the position resets; the next output buffer overwrites the old bytes.
        streamBuffer.rewind();
    }
}
