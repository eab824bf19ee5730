/*
 * Captures the screen into an H.264 hardware encoder and streams its output over a WebSocket from
 * a dedicated thread. Settings come from setUp or setUpByJson and the socket from setWss, then
 * start launches or restarts the thread. run builds the codec and capture, sends an init message
 * with the size, and polls encoded buffers while the state allows. A static state shared by every
 * instance drives the loop: stopEncode and threadStop move it to Stopping, and start moves a live
 * thread to Restarting, which the loop answers by tearing down and rebuilding the codec.
 */
package com.galbero.webcontrol.VideoEncoder;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Range;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.java_websocket.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@SuppressLint("LogNotTimber")
public class VideoEncoderManager extends Thread {
    //region V-Params
    public static volatile EncoderState state = EncoderState.Stopping;
    public final boolean DEBUG = false;
    protected int mWidth;
    protected int mHeight;
    protected int mFrameRate;
    protected int mBitRate;
    /**
     * Key-frame interval in seconds, as passed to KEY_I_FRAME_INTERVAL.
     */
    protected int mFrameInterval;
    private static final int RESTART_ENCODER_MESSAGE = 1;
    //endregion
    private static volatile VideoEncoderManager mVideoEncoderManager = null;
    /**
     * Counts consecutive encoded outputs that found the socket still holding unsent data; reset by
     * any output that finds the queue empty and at each start.
     */
    private int s32WebSocketWaitCount = 0;

    MediaCodec mediaCodec;
    private Surface mInputSurface;

    /**
     * MediaProjection 用于录屏的工具类
     */
    private final MediaProjectionHelper mMediaProjectionHelper = new MediaProjectionHelper();

    WebSocket wss;
    private boolean mIsInited = false;
    /**
     * Milliseconds of the last encoded output or the last resend of codec config data; drives the
     * one-second resend in encoderProcessor.
     */
    private long oldTime = 0;
    boolean lock = false;

    public VideoEncoderManager() {
        super();
    }

    /**
     * 单例
     *
     * @return 视频编码单例
     */
    public static VideoEncoderManager getInstance() {
        // Double-checked locking; the volatile field means a thread skipping the lock sees a fully
        // built instance. start may later swap in a successor outside this lock.
        if (mVideoEncoderManager == null) {
            synchronized (VideoEncoderManager.class) {
                if (mVideoEncoderManager == null) {
                    mVideoEncoderManager = new VideoEncoderManager();
                }
            }
        }
        return mVideoEncoderManager;
    }

    public void setUp(int width, int height, int frameRate, int frameInterval, int bitRate) {
        this.mWidth = width;
        this.mHeight = height;
        this.mFrameRate = frameRate;
        this.mFrameInterval = frameInterval;
        this.mBitRate = bitRate;
    }

    /**
     * Maps the size and rate strings to pixel size, frame rate and a bitrate proportional to pixel
     * count; unknown strings fall back to 1024x600 at 30 fps. A missing key throws JSONException
     * before any field changes.
     */
    public void setUpByJson(JSONObject vinfo) throws JSONException {
        String size = vinfo.getString("size");
        String rate = vinfo.getString("rate");
        switch (size) {
            case "480p":
                mWidth = 800;
                mHeight = 480;
                break;
            case "720p":
                mWidth = 1280;
                mHeight = 720;
                break;
            case "1080p":
                mWidth = 1920;
                mHeight = 1080;
                break;
            default:
                mWidth = 1024;
                mHeight = 600;
        }
        switch (rate) {
            case "Low":
                mFrameRate = 20;
                // For "480p" this gives 800*480*1.5 = 576000 bits per second at 20 fps.
                mBitRate = (int) (mWidth * mHeight * 1.5);
                break;
            case "High":
                mFrameRate = 30;
                // For "720p" this gives 1280*720*4 = 3686400 bits per second.
                mBitRate = mWidth * mHeight * 4;
                break;
            case "Extra":
                mFrameRate = 60;
                // For "1080p" this gives 1920*1080*5 = 10368000 bits per second.
                mBitRate = mWidth * mHeight * 5;
                break;
            default:
                mFrameRate = 30;
                mBitRate = mWidth * mHeight * 4;
        }
        mFrameInterval = 2;
    }

    public void setWss(WebSocket wss) {
        // Writes to the current singleton, not to the receiver, so getInstance must have run
        // first.
        mVideoEncoderManager.wss = wss;
    }

    /**
     * Builds an encoder fed from an input surface and points screen capture at that surface; the
     * codec is left configured but not started, which encoderProcessorStart does next.
     */
    public void setUpEncoder() {
        MediaCodecList mediaCodecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        MediaCodecInfo[] codecInfos = mediaCodecList.getCodecInfos();
        for (MediaCodecInfo codecInfo : codecInfos) {
            if (codecInfo.isEncoder()) {
                // Only the first type each codec lists is checked, and this loop only logs
                // capabilities; it does not choose the codec created below.
                if (codecInfo.getSupportedTypes()[0].equals(MediaFormat.MIMETYPE_VIDEO_AVC)) {
                    MediaCodecInfo.CodecCapabilities avcCapabilities =
                            codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
                    Range<Integer> videoCapabilitiesHeightRange = avcCapabilities.getVideoCapabilities().getSupportedHeights();
                    Range<Integer> videoCapabilitiesWidthRange = avcCapabilities.getVideoCapabilities().getSupportedWidths();
                    Timber.d(MediaFormat.MIMETYPE_VIDEO_AVC + " heightRange: [" + videoCapabilitiesHeightRange.getLower() + " -- " + videoCapabilitiesHeightRange.getUpper() + "]");
                    Timber.d(MediaFormat.MIMETYPE_VIDEO_AVC + " widthRange: [" + videoCapabilitiesWidthRange.getLower() + " -- " + videoCapabilitiesWidthRange.getUpper() + "]");
                    // The frame-rate range is queried for a fixed 1280x800, not the configured
                    // size.
                    Range<Double> videoCapabilitiesFpsRange = avcCapabilities.getVideoCapabilities().getSupportedFrameRatesFor(1280, 800);
                    Timber.d("j_tag fps range: [" + videoCapabilitiesFpsRange.getLower() + " -- " + videoCapabilitiesFpsRange.getUpper() + "]");
                    Range<Integer> videoCapabilitiesBitrateRange = avcCapabilities.getVideoCapabilities().getBitrateRange();
                    Timber.d(MediaFormat.MIMETYPE_VIDEO_AVC + " bitrateRange: [" + videoCapabilitiesBitrateRange.getLower() + " -- " + videoCapabilitiesBitrateRange.getUpper() + "]");
                }
            }
        }

        // Set before the codec exists; the catch below clears it again if setup fails.
        mIsInited = true;
        oldTime = System.currentTimeMillis();
        Timber.d("H264EncoderCfg [mWidth:"+ mWidth
                +  " mHeight:" + mHeight
                +  " mFrameRate:" + mFrameRate
                +  " mBitRate:" + mBitRate
                +  " mFrameInterval:" + mFrameInterval);

        try {
        /*====== 编码器 ======*/
            mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            //视频格式配置
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, mWidth, mHeight);
            // Surface colour format makes the encoder take frames from the input surface rather
            // than from queued byte buffers.
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE , mFrameRate);
            //关键帧间隔时间 单位s
            mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, mFrameInterval);
            mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
            mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            // MediaCodec allows createInputSurface only after configure and before start.
            mInputSurface = mediaCodec.createInputSurface();
        } catch (IOException | RuntimeException e) {
            Timber.e("EncoderError %s", Thread.currentThread().getStackTrace()[1].getLineNumber());
            // A codec that was created but refused its format is released here.
            if (mediaCodec != null) mediaCodec.release();
            // Moving to Stopping makes encoderProcessorStart skip mediaCodec.start and ends the
            // run loop.
            stopEncode();
            mIsInited = false;
            e.printStackTrace();
            return;
        }
        /*====== 投影器 ======*/
        mMediaProjectionHelper.stopRecord();
        mMediaProjectionHelper.setUpMediaProjection();
        // Capture renders into this encoder's new input surface at the same size as the encoded
        // frames.
        mMediaProjectionHelper.setSurface(getInputSurface());
        mMediaProjectionHelper.setScreenDensity(320);
        mMediaProjectionHelper.setSize(mWidth, mHeight);
        mMediaProjectionHelper.startScreenCapture();
    }

    /**
     * Tears down codec, surface and capture only if they were set up, so a second call just
     * updates the state. A pending restart is handed to the main-thread handler 50 ms later;
     * otherwise the state becomes Stopped.
     */
    private void encoderProcessorStop() {
        Timber.d("encoderProcessorStop");
        if (mIsInited) {
            mediaCodec.stop();
            Timber.d("mediaCodec.stop");
            mMediaProjectionHelper.stopRecord();
            Timber.d("H264Encoder release");
            mediaCodec.release();
            mInputSurface.release();
            mIsInited = false;
        }
        lock = false;
        if (state == EncoderState.Restarting) {
            // The handler starts the singleton only if its thread is not alive by then; during an
            // in-loop restart the loop carries on itself.
            mHandler.sendEmptyMessageDelayed(RESTART_ENCODER_MESSAGE, 50);
        } else {
            changeState(EncoderState.Stopped);
        }
    }

    /**
     * Turns Restarting into Starting, sets up and starts the codec, and sends the init message.
     * Any stopEncode along the way moves the state to Stopping, so the later checks skip the codec
     * start and the switch to Running.
     */
    private void encoderProcessorStart() {
        if (state == EncoderState.Restarting) {
            changeState(EncoderState.Starting);
        }
        if (state == EncoderState.Starting) {
            if (!mIsInited)
                setUpEncoder();
            else
                stopEncode();
        }
        if (state == EncoderState.Starting)
            mediaCodec.start();
        try {
            if (wss.isOpen()) {
                // The client gets the frame width and height as JSON before any frame data.
                wss.send(videoInfo());
            } else {
                stopEncode();
            }
        } catch (Exception e) {
            Timber.e("EncoderError %s", Thread.currentThread().getStackTrace()[1].getLineNumber());
            stopEncode();
            e.printStackTrace();
            return;
        }
        s32WebSocketWaitCount = 0;
        if (state == EncoderState.Starting) {
            changeState(EncoderState.Running);
        }
    }

    /**
     * Polls the encoder once without waiting and forwards what it finds; the run loop calls it
     * repeatedly.
     */
    private void encoderProcessor(MediaCodec.BufferInfo bufferInfo) {
        if (wss == null || !wss.isOpen()) {
            stopEncode();
            return;
        }
        int index = mediaCodec.dequeueOutputBuffer(bufferInfo, 0); // timeout :微秒 1000 微秒 = 1毫秒 ，1000 * 1000 微秒/ 1 秒  1000000 微秒 = 1 秒
        if (index >= 0) {
            oldTime = System.currentTimeMillis();
            ByteBuffer buffer = mediaCodec.getOutputBuffer(index);
            // Copies bufferInfo.size bytes from the buffer's current position, so the buffer can
            // be handed back to the codec below.
            byte[] outData = new byte[bufferInfo.size];
            buffer.get(outData);
            if (wss.hasBufferedData()) {
                s32WebSocketWaitCount++;
            }else{
                s32WebSocketWaitCount = 0;
            }
            // Back-pressure: if 10 outputs in a row find data still queued, the count reaches 10
            // and frames are dropped instead of sent; at 21 the socket is closed, and the next
            // call sees it closed and stops encoding.
            if (s32WebSocketWaitCount > 20) {
                if (wss != null && wss.isOpen()) {
                    wss.close();
                    Timber.d("ws.close");
                }
            }
            if (wss != null && s32WebSocketWaitCount < 10) {
                if (wss.isOpen()) {
                    wss.send(outData);
                } else {
                    stopEncode();
                }
            }
            // Every dequeued buffer goes back to the codec, sent or dropped; the encoder has only
            // a limited set of output buffers.
            mediaCodec.releaseOutputBuffer(index, false);
        } else if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
            if (System.currentTimeMillis() - oldTime >= 1000) {
                oldTime = System.currentTimeMillis();
                if (wss != null && wss.isOpen()) {
                    // For AVC, csd-0 and csd-1 hold the SPS and PPS parameter sets a decoder needs
                    // before it can decode frames.
                    ByteBuffer sp = mediaCodec.getOutputFormat().getByteBuffer("csd-0");
                    wss.send(sp);
                    ByteBuffer pp = mediaCodec.getOutputFormat().getByteBuffer("csd-1");
                    wss.send(pp);
                }
            }
        } else {
            // Other negative indexes, such as an output format change, take the same once-a-second
            // resend.
            if (System.currentTimeMillis() - oldTime >= 1000) {
                oldTime = System.currentTimeMillis();
                Timber.d( "send info");
                if (wss != null && wss.isOpen()) {
                    ByteBuffer sp = mediaCodec.getOutputFormat().getByteBuffer("csd-0");
                    wss.send(sp);
                    ByteBuffer pp = mediaCodec.getOutputFormat().getByteBuffer("csd-1");
                    wss.send(pp);
                }
            }
        }
    }

    /**
     * Not alive and not terminated means never started, so the thread starts in Starting; a live
     * thread gets Restarting, which its loop handles by rebuilding the codec.
     */
    @Override
    public synchronized void start() {
        Timber.d("changeState:isAlive:%s", isAlive());
        if (getState() == State.TERMINATED) {
            // A thread runs once: a fresh instance with the same settings and socket takes over.
            VideoEncoderManager next = new VideoEncoderManager();
            next.setUp(mWidth, mHeight, mFrameRate, mFrameInterval, mBitRate);
            next.wss = wss;
            mVideoEncoderManager = next;
            next.start();
        } else if (!isAlive()) {
            changeState(EncoderState.Starting);
            super.start();
        } else {
            changeState(EncoderState.Restarting);
        }
    }

    /**
     * Every exit path ends in encoderProcessorStop, so the codec is released on the encoder
     * thread.
     */
    @Override
    public void run() {
        encoderProcessorStart();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        while (state == EncoderState.Running || state == EncoderState.Restarting) {
            if (state == EncoderState.Restarting){
                Timber.d("changeState:now:Restarting");
                encoderProcessorStop();
                encoderProcessorStart();
                bufferInfo = new MediaCodec.BufferInfo();
                // Re-checks the state, so a restart that ended in Stopping leaves the loop.
                continue;
            }
            try {
                encoderProcessor(bufferInfo);
            } catch (Exception e) {
                Timber.e("EncoderError %s", Thread.currentThread().getStackTrace()[1].getLineNumber());
                // Any error stops the loop and tears down at once.
                stopEncode();
                encoderProcessorStop();
                e.printStackTrace();
                return;
            }
        }
        encoderProcessorStop();

    }

    /**
     * A pending restart keeps Restarting so the loop rebuilds rather than exits.
     */
    public void stopEncode() {
        if (state == EncoderState.Restarting) {
            changeState(EncoderState.Restarting);
        } else {
            changeState(EncoderState.Stopping);
        }
    }

    private void changeState(EncoderState state) {
        VideoEncoderManager.state = state;
    }

    /**
     * @return 编码器是否已初始化
     */
    public boolean isInited() {
        return mIsInited;
    }

    /**
     * Carries action init with the width and height, e.g. 1280 and 720 for "720p".
     */
    public String videoInfo() throws JSONException {
        JSONObject vinfo = new JSONObject();
        vinfo.put("action", "init");
        vinfo.put("width", mWidth);
        vinfo.put("height", mHeight);
        return vinfo.toString();
    }

    /**
     * 非阻塞式响应停止编码
     *
     * @return 是否停止
     */
    public boolean isStoped() {
        // Stopped is set only by encoderProcessorStop outside a restart, so this turns true once
        // teardown has finished.
        return state == EncoderState.Stopped;
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    public WebSocket getWss() {
        return wss;
    }

    public void closeSocket() {
        if (wss != null && !wss.isClosed()) {
            wss.close();
        }
    }

    public void threadStop() {
        Timber.d("encoderThread restart");
        // Joining is skipped on the encoder thread itself, since a thread joining itself never
        // returns.
        if (isAlive() && currentThread() != this) {
            // The loop leaves and releases the codec on its own thread; it is not released under it.
            changeState(EncoderState.Stopping);
            try {
                join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // After the join this finds mIsInited false and only sets the final state; if no thread
        // ran, it does the teardown here.
        encoderProcessorStop();
        Timber.d("encoderProcessorStoped");
        // Still alive here only when called from the encoder thread or when the join was
        // interrupted.
        if (isAlive())
            interrupt();
        Timber.d("encoderThread interrupt state %s", state);
        lock = false;
    }

    /**
     * Releases without stopping codec or capture; mediaCodec and mInputSurface must already exist.
     * encoderProcessorStop does the full teardown.
     */
    public void release(){
        Timber.d("H264Encoder release");
        mediaCodec.release();
        mInputSurface.release();
        mIsInited = false;
    }

    /**
     * The loop body runs only in Running and Restarting; Starting and Restarting are transitional,
     * and Stopped is reached only after teardown.
     */
    enum EncoderState {
        Stopped,
        Stopping,
        Running,
        Starting,
        Restarting,
    }

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what) {
                case RESTART_ENCODER_MESSAGE:
                    // If the singleton has terminated, its start builds and starts a successor
                    // instance.
                    if (!mVideoEncoderManager.isAlive()){
                        mVideoEncoderManager.start();
                    }
                    break;
            }
        }
    };
}
