/*
 * Runs all work on one worker looper: MSG_START calls record(), and the encoder's callbacks are
 * delivered to the same handler, so they run one at a time in order with the messages. When the
 * encoder reports its output format, the muxer gets its track and starts, and writeSample then
 * writes each encoded frame. End of stream or an encoder error posts MSG_STOP ahead of queued
 * work, and the stop path clears running, finishes the file, reports to the callback and releases
 * everything. running keeps writeSample from writing after a stop, and forceQuit keeps record()
 * from starting.
 */
package cn.calvitec.calvitec.record;

import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records a virtual display to an mp4: the display draws into a MediaCodec encoder's input
 * surface, and the encoded frames go to a MediaMuxer at savedPath. Runs on the worker thread that
 * RecordService starts; message 0 starts, 1 stops. No audio is recorded (the service passes none).
 */
public class ScreenRecorder {
    public static final int MSG_START = 0;
    public static final int MSG_STOP = 1;

    public final VideoConfig video;
    public final VirtualDisplay virtualDisplay;
    public final String savedPath;
    public Callback callback;
    public HandlerThread worker;
    public CallbackHandler handler;
    public final AtomicBoolean forceQuit = new AtomicBoolean(false);
    public final AtomicBoolean running = new AtomicBoolean(false);

    public MediaCodec encoder;
    public Surface surface;
    public MediaMuxer muxer;
    /**
     * Stays -1 until the muxer is started, so writeSample and stopEncoding leave the muxer alone
     * before then.
     */
    public int videoTrack = -1;

    public ScreenRecorder(VideoConfig video, MediaFormat audio, VirtualDisplay display, String path) {
        this.video = video;
        this.virtualDisplay = display;
        this.savedPath = path;
    }

    public class CallbackHandler extends Handler {
        public CallbackHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Throwable error = null;
            // A successful start returns here and skips the teardown below.
            if (msg.what == MSG_START) {
                try {
                    record();
                    if (callback != null) {
                        callback.onStart();
                    }
                    return;
                } catch (Exception e) {
                    error = e;
                }
            } else if (msg.obj instanceof Throwable) {
                error = (Throwable) msg.obj;
            }
            // MSG_STOP, or a start that failed
            running.set(false);
            // If stopping fails after an earlier error, the earlier error is the one reported.
            try {
                stopEncoding();
            } catch (Exception e) {
                if (error == null) {
                    error = e;
                }
            }
            if (callback != null) {
                callback.onStop(error);
            }
            // Resources are freed only after onStop has run, and release also ends the worker
            // thread.
            release();
        }
    }

    /** Sets up the encoder and muxer and points the display at the encoder's surface. */
    public void record() throws IOException {
        // A second start, or a start after forceQuit was set, throws, and the handler treats this
        // as a failed start.
        if (running.get() || forceQuit.get()) {
            throw new IllegalStateException();
        }
        running.set(true);
        encoder = video.codecName != null ? MediaCodec.createByCodecName(video.codecName)
                : MediaCodec.createEncoderByType(video.mimeType);
        encoder.setCallback(new MediaCodec.Callback() {
            @Override
            public void onInputBufferAvailable(MediaCodec codec, int index) {
                // the input is the surface
            }

            @Override
            public void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
                writeSample(index, info);
            }

            @Override
            public void onError(MediaCodec codec, MediaCodec.CodecException e) {
                Log.e("ScreenRecorder", "encoder error", e);
                handler.sendMessageAtFrontOfQueue(Message.obtain(handler, MSG_STOP, e));
            }

            @Override
            public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
                videoTrack = muxer.addTrack(format);
                muxer.start();
            }
        }, handler);
        encoder.configure(video.toFormat(), null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec allows createInputSurface only between configure and start; the muxer exists
        // before start so onOutputFormatChanged can add its track.
        surface = encoder.createInputSurface();
        muxer = new MediaMuxer(savedPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        encoder.start();
        // The display is pointed at the surface last, so frames are drawn only once the encoder is
        // running.
        virtualDisplay.setSurface(surface);
    }

    public void writeSample(int index, MediaCodec.BufferInfo info) {
        if (!running.get()) {
            return;
        }
        ByteBuffer buffer = encoder.getOutputBuffer(index);
        // Codec-config buffers are skipped because the format given to addTrack already holds that
        // data; empty buffers and buffers arriving before the track exists are skipped too.
        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0 && videoTrack >= 0) {
            buffer.position(info.offset).limit(info.offset + info.size);
            muxer.writeSampleData(videoTrack, buffer, info);
            if (callback != null) {
                callback.onRecording(info.presentationTimeUs);
            }
        }
        // Each output buffer goes back to the encoder, written or not, or the encoder would run
        // out of buffers.
        encoder.releaseOutputBuffer(index, false);
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            signalStop(true);
        }
    }

    /** Stops the encoder and finishes the file; the display keeps no surface. */
    public void stopEncoding() {
        // The display is detached first so that nothing draws into the surface while the encoder
        // stops.
        virtualDisplay.setSurface(null);
        if (encoder != null) {
            encoder.stop();
        }
        if (muxer != null && videoTrack >= 0) {
            muxer.stop();
        }
    }

    /** Asks the worker to stop ahead of pending frames; stopWithEOS when the encoder ended it. */
    public void signalStop(boolean stopWithEOS) {
        // Posting at the front of the queue puts the stop ahead of pending output callbacks; arg1
        // is 1 when the end of stream caused it.
        handler.sendMessageAtFrontOfQueue(Message.obtain(handler, MSG_STOP, stopWithEOS ? 1 : 0, 0));
    }

    /** Frees the encoder, its surface and the muxer, and ends the worker thread. */
    public void release() {
        if (encoder != null) {
            encoder.release();
            encoder = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
        if (worker != null) {
            // quitSafely lets messages already due finish, then ends the looper.
            worker.quitSafely();
        }
    }

    public interface Callback {
        void onStop(Throwable error);

        void onStart();

        void onRecording(long presentationTimeUs);
    }
}
