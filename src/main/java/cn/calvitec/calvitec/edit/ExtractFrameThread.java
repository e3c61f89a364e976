/*
 * Decodes still frames from the first video track of a file into Bitmaps on its own handler
 * thread. prepare opens the file, selects the track, and starts a MediaCodec decoder with a YUV420
 * color format picked from the codec's capabilities. seekFrame and extractFrames post jobs to the
 * thread's Handler; each job flushes the decoder and calls decodeFrameAt, which seeks, feeds
 * samples until the target time is passed, and converts the output Image with the toBitmap method
 * that matches colorFormat. All jobs share the extractor, decoder, videoFormat and stopped flag,
 * and release frees them on the same thread behind any queued work.
 */
package cn.calvitec.calvitec.edit;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import cn.calvitec.editor.transcode.YuvUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 这个方法请谨慎使用，不论是自己调用还是抄别人封装的东西，请一定对现有的体系有所理解，该方法
 * 基于新的yuv转换方式以及硬件解码，如果硬件解码内存没有正常释放会导致硬件资源泄露（慎重使用）
 */
public class ExtractFrameThread extends HandlerThread {
    /**
     * Bound to this thread's looper, so posted decode jobs and the final cleanup run one at a time
     * in posting order.
     */
    public final Handler handler;
    public MediaExtractor extractor;
    public MediaCodec decoder;
    /**
     * Volatile because release writes it on the caller's thread while decodeFrameAt reads it on
     * this thread; once it is true the decode loop ends at its next check.
     */
    public volatile boolean stopped;
    public MediaFormat videoFormat;

    public long seekTime;
    /**
     * Built on the first seekFrame call and reused afterwards, so that removeCallbacks can find
     * the pending copy.
     */
    public Runnable seekRunnable;

    public long frameInterval;
    public ArrayList<Integer> frameTimes = new ArrayList<>();
    /**
     * Chosen in prepare and read by decodeFrameAt to pick a converter; 0 means no capability in
     * the range matched.
     */
    public int colorFormat;

    public interface BitmapCallBack {
        /**
         * decodeFrameAt calls this on the handler thread with position 0; an InterruptedException
         * thrown here is caught and printed there.
         */
        void onComplete(Bitmap b, long position) throws InterruptedException;

        /**
         * Called by extractFrames after each target time, with that target's index and the total
         * number of targets.
         */
        void onProgress(int index, int size);
    }

    /**
     * Scales each side by integer division, then swaps width and height for 90 or 270 degrees
     * because the converter writes rotated pixels. Example: a 1920x1080 image at scale 2 and
     * rotation 90 gives a 540x960 bitmap. The byte array holds 4 bytes per scaled pixel, which is
     * the same total in either orientation.
     */
    public final Bitmap toBitmapI420Packed(Image img, int scale, int rotation) {
        int width = img.getWidth() / scale;
        int height = img.getHeight() / scale;
        if (rotation == 90 || rotation == 270) {
            int temp = width;
            width = height;
            height = temp;
        }
        Image.Plane[] planes = img.getPlanes();
        byte[] pixs = new byte[img.getWidth() / scale * img.getHeight() / scale * 4];
        YuvUtils.yuvI420ToABGRWithScale(pixs, planes[0].getBuffer(), planes[0].getRowStride(),
                planes[1].getBuffer(),
                planes[1].getRowStride(),
                planes[2].getBuffer(),
                planes[2].getRowStride(), img.getWidth(), img.getHeight(), scale, rotation);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The converter fills pixs in ABGR byte order, which is what copyPixelsFromBuffer expects
        // for an ARGB_8888 bitmap on a little-endian device.
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixs));
        return bitmap;
    }

    public final Bitmap toBitmapNv21(Image img, int scale, int rotation) {
        int width = img.getWidth() / scale;
        int height = img.getHeight() / scale;
        if (rotation == 90 || rotation == 270) {
            int temp = width;
            width = height;
            height = temp;
        }
        Image.Plane[] planes = img.getPlanes();
        byte[] pixs = new byte[img.getWidth() / scale * img.getHeight() / scale * 4];
        // Only the Y plane and plane 2 are passed; the converter reads the interleaved chroma
        // starting from that plane's buffer.
        YuvUtils.yuvNV21ToABGRWithScale(pixs, planes[0].getBuffer(), planes[0].getRowStride(),
                planes[2].getBuffer(),
                planes[2].getRowStride(), img.getWidth(), img.getHeight(), scale, rotation);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixs));
        return bitmap;
    }

    public final Bitmap toBitmapI420(Image img, int scale, int rotation) {
        int width = img.getWidth() / scale;
        int height = img.getHeight() / scale;
        if (rotation == 90 || rotation == 270) {
            int temp = width;
            width = height;
            height = temp;
        }
        Image.Plane[] planes = img.getPlanes();
        byte[] pixs = new byte[img.getWidth() / scale * img.getHeight() / scale * 4];
        YuvUtils.yuvI420ToABGRWithScale(pixs, planes[0].getBuffer(), planes[0].getRowStride(),
                planes[1].getBuffer(),
                planes[1].getRowStride(),
                planes[2].getBuffer(),
                planes[2].getRowStride(), img.getWidth(), img.getHeight(), scale, rotation);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixs));
        return bitmap;
    }

    public final Bitmap toBitmapNv12(Image img, int scale, int rotation) {
        int width = img.getWidth() / scale;
        int height = img.getHeight() / scale;
        if (rotation == 90 || rotation == 270) {
            int temp = width;
            width = height;
            height = temp;
        }
        Image.Plane[] planes = img.getPlanes();
        byte[] pixs = new byte[img.getWidth() / scale * img.getHeight() / scale * 4];
        // Only the Y plane and plane 1 are passed; plane 1 is treated as the interleaved chroma
        // plane.
        YuvUtils.yuvNV12ToABGRWithScale(pixs, planes[0].getBuffer(), planes[0].getRowStride(),
                planes[1].getBuffer(),
                planes[1].getRowStride(), img.getWidth(), img.getHeight(), scale, rotation);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixs));
        return bitmap;
    }

    /**
     * 设置数据源
     *
     * @param sourcePath
     */
    public void prepare(String sourcePath) {
        try {
            // Runs on the calling thread, not on the handler thread, so it has to finish before
            // any seek or extract job is posted.
            extractor.setDataSource(sourcePath);
            int tracks = extractor.getTrackCount();
            for (int i = 0; i < tracks; ++i) {
                MediaFormat format = extractor.getTrackFormat(i);

                // Takes the first track whose MIME contains "video"; any audio tracks are left
                // unselected, so readSampleData only returns video samples.
                if (format.getString(MediaFormat.KEY_MIME).contains("video")) {
                    videoFormat = format;
                    extractor.selectTrack(i);
                    break;
                }
            }
            if (videoFormat == null) {
                Log.v("ExtractFrameThread", "setDataSource : Can not get video format");
                return;
            }
            //设置解码器
            String mime = videoFormat.getString(MediaFormat.KEY_MIME);
            decoder = MediaCodec.createDecoderByType(mime);
            MediaCodecInfo.CodecCapabilities codecCapabilities = decoder.getCodecInfo().getCapabilitiesForType(mime);
            // 取第一个在 YUV420Planar..YUV420PackedSemiPlanar 范围内的颜色格式，没有则为 0
            int format = 0;
            for (int i = 0; i < codecCapabilities.colorFormats.length; i++) {
                int candidate = codecCapabilities.colorFormats[i];
                // Keeps the first capability that falls between the Planar and PackedSemiPlanar
                // constants; if the codec lists none, format stays 0 and that value is still
                // written into the format.
                if (candidate >= MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar && candidate <= MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar
                        && candidate >= 0) {
                    format = candidate;
                    String formatName;
                    switch (format) {
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                            formatName = "COLOR_FormatYUV420Planar";
                            break;
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar:
                            formatName = "COLOR_FormatYUV420PackedPlanar";
                            break;
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                            formatName = "COLOR_FormatYUV420SemiPlanar";
                            break;
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                            formatName = "COLOR_FormatYUV420PackedSemiPlanar";
                            break;
                        case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible:
                            formatName = "COLOR_FormatYUV420Flexible";
                            break;
                        default:
                            formatName = null;
                            break;
                    }
                    if (formatName != null) {
                        Log.d("ExtractFrameThread", formatName);
                    }
                    break;
                }
            }
            colorFormat = format;
            videoFormat
                    .setInteger(MediaFormat.KEY_COLOR_FORMAT, format);
            // There is no output Surface, so decoded frames are read back as Images through
            // getOutputImage.
            decoder.configure(videoFormat, null, null, 0);
            decoder.start();
        } catch (Exception e) {
            e.printStackTrace();
            Log.v("ExtractFrameThread", "setDataSource exception , " + e.getMessage());
            // On any failure the decoder is released and videoFormat is cleared, so a later
            // decodeFrameAt logs a message and returns null instead of using a half-built codec.
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }
            videoFormat = null;
        }
    }


    public ExtractFrameThread() {
        super("ExtractFrameThread");
        // start() must come before getLooper(), which blocks until the looper exists; otherwise
        // the Handler could not be created.
        start();
        this.handler = new Handler(getLooper());
        extractor = new MediaExtractor();
        stopped = false;
    }

    /**
     * 抽帧，跳转到两个关键帧之间的值
     */
    public void seekFrame(final long timeMs, int scale, final BitmapCallBack bitmapCallBack) {
        if (seekRunnable == null) {
            seekRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        if (decoder != null) {
                            decoder.flush();
                        }
                        // Uses the field seekTime, not timeMs, so the job decodes the latest
                        // requested time. It converts ms to µs, while keeping the scale and
                        // callback captured by the first call.
                        decodeFrameAt(seekTime * 1000, scale, bitmapCallBack);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
        }
        seekTime = timeMs;
        // Drops a seek that is queued but not yet started, so rapid calls collapse to the newest
        // time. A job that is already decoding is not interrupted.
        this.handler.removeCallbacks(seekRunnable);
        this.handler.post(seekRunnable);
    }

    public void extractFrames(final long startTimeMs, final long endTimeMs, int count, int scale, final BitmapCallBack bitmapCallBack) {
        long durationMs = endTimeMs - startTimeMs;
        // count must be positive, because zero throws ArithmeticException. Example: start 0, end
        // 1000, count 4 gives an interval of 250 and the targets 0, 250, 500, 750, 1000, which is
        // count+1 entries, and the last is forced to endTimeMs.
        frameInterval = durationMs / count;
        final ArrayList<Integer> times = new ArrayList<>();
        frameTimes = times;
        for (int i = 0; i <= count; i++) {
            // Target times are stored as int milliseconds.
            int currFrame = (int) (i == count ? endTimeMs : i * frameInterval + startTimeMs);
            times.add(currFrame);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < times.size(); i++) {
                    try {
                        if (decoder != null) {
                            // The flush drops frames left over from the previous target, so the
                            // first output after the new seek belongs to that seek.
                            decoder.flush();
                        }
                        decodeFrameAt(times.get(i) * 1000L, scale, bitmapCallBack);
                        bitmapCallBack.onProgress(i, times.size());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public Bitmap decodeFrameAt(long timeUs, int scale, BitmapCallBack backCB) throws IOException {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean readComplete = false, renderComplete = false;

        if (videoFormat == null) {
            Log.v("ExtractFrameThread", "Please setDataSource first");
            return null;
        }

        int rotation = 0;
        if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
            rotation = videoFormat.getInteger(MediaFormat.KEY_ROTATION);
        }

        // Decoding has to start at a sync frame. The loop then feeds every sample from that
        // keyframe forward until one reaches timeUs.
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        long lastSampleTime = -1;
        Bitmap bitmap = null;
        while (!renderComplete && !stopped) {
            if (!readComplete) {
                // A timeout of 0 makes both dequeue calls non-blocking, so the loop keeps polling
                // until a frame is taken or stopped is set.
                int index = decoder.dequeueInputBuffer(0);
                if (index >= 0) {
                    ByteBuffer buffer = decoder.getInputBuffer(index);
                    int sampleSize = extractor.readSampleData(buffer, 0);
                    if (sampleSize < 0) {
                        decoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        readComplete = true;
                    } else {
                        lastSampleTime = extractor.getSampleTime();
                        decoder.queueInputBuffer(index, 0, sampleSize, lastSampleTime, 0);
                        // When advance returns false there are no more samples, so the next read
                        // returns -1 and end-of-stream is queued.
                        extractor.advance();
                    }
                }
            }

            int outputBufIndex = decoder.dequeueOutputBuffer(info, 0);
            if (outputBufIndex >= 0) {
                // The decision uses the last queued input time, not the output time. Example:
                // target 5,000,000 µs with a keyframe at 4,000,000; once a sample at or after
                // 5,000,000 has been queued, the next output that comes out is taken. If the file
                // ends first, an output at or after the last sample time is taken instead.
                boolean doRender = (lastSampleTime >= timeUs)
                        || (readComplete && info.presentationTimeUs >= lastSampleTime);

                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0 || doRender) {
                    renderComplete = true;

                    // An end-of-stream buffer can be empty; in that case no image is read and
                    // bitmap stays null.
                    if (info.size != 0) {
                        final Image img = decoder.getOutputImage(outputBufIndex);
                        try {
                            if (img != null) {
                                if (img.getPlanes()[0].getBuffer() == null) {
                                    // The finally block still closes the image on this early
                                    // return.
                                    return null;
                                }
                                // 如果宿主要使用Image，必须在使用完成之后close否则没有缓冲区
                                if (img.getFormat() != ImageFormat.YUV_420_888) {
                                    bitmap = toBitmapI420(img, scale, rotation);
                                } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                                    bitmap = toBitmapI420(img, scale, rotation);
                                } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                                    bitmap = toBitmapNv12(img, scale, rotation);
                                } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedPlanar) {
                                    bitmap = toBitmapI420Packed(img, scale, rotation);
                                } else if (colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar) {
                                    bitmap = toBitmapNv21(img, scale, rotation);
                                }
                                if (backCB != null && bitmap != null) {
                                    backCB.onComplete(bitmap, 0);
                                }
                            } else {
                                Log.v("ExtractFrameThread", "onImageAvailable : img is null");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            if (img != null) {
                                // Closing the Image is needed before its output buffer can be used
                                // again by the codec.
                                img.close();
                            }
                        }
                    }
                }
                // Every dequeued output buffer is given back, whether it was taken or skipped, so
                // the codec does not run out of output buffers.
                decoder.releaseOutputBuffer(outputBufIndex, true);
            }
        }
        return bitmap;
    }

    /**
     * 释放解码器和解复用器
     */
    public void release() {
        if (!stopped) {
            // Setting this first makes a decode loop that is running stop early, so the posted
            // cleanup below can run soon after.
            stopped = true;
        }
        // Posted instead of run directly so the codec and extractor are freed on the decode
        // thread, after jobs already in the queue, and never while decodeFrameAt is using them.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (decoder != null) {
                    decoder.stop();
                    decoder.release();
                    decoder = null;
                }
                if (extractor != null) {
                    extractor.release();
                    extractor = null;
                }
            }
        });
    }
}
