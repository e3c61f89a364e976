/*
 * Transcodes a video file or content Uri into an MPEG-4 output, re-encoding the video track as
 * H.264 or HEVC at a requested size and bitrate while copying audio samples through unchanged.
 * buildConfig reads width, height, rotation and duration from the source metadata and settles the
 * target dimensions; convert then opens separate video and audio extractors, decodes video onto a
 * surface, redraws each frame into the encoder's input surface, and muxes encoder output with
 * audio samples interleaved by timestamp. findTrackIndex picks the tracks for both extractors. The
 * sourcePath and cancelled fields are per-call state that convert resets on entry, and cancelled
 * is read on every pass of the main loop so another thread can stop the work.
 */
package cn.calvitec.calvitec.hw;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.nio.ByteBuffer;

/**
 * Used through a lazily created singleton, so overlapping convert calls on the one instance share
 * the sourcePath and cancelled fields.
 */
public class MediacodecCore {
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile MediacodecCore instance;

    public static MediacodecCore getInstance() {
        // Reads the volatile field once into a local, takes the class lock only while it is null,
        // and checks again under the lock so that threads racing on the first call still create
        // just one instance.
        MediacodecCore localInstance = instance;
        if (localInstance == null) {
            synchronized (MediacodecCore.class) {
                localInstance = instance;
                if (localInstance == null) {
                    localInstance = new MediacodecCore();
                    instance = localInstance;
                }
            }
        }
        return localInstance;
    }

    /**
     * Carries what buildConfig derives from the source metadata; convert reads targetWidth,
     * targetHeight, bitrate and duration, with duration in microseconds. Being a non-static inner
     * class with a private constructor, it can only be created from MediacodecCore code.
     */
    public class ConfigFactor {
        public int originalWidth;
        public int originalHeight;
        public int targetWidth;
        public int targetHeight;
        public int rotationValue;
        public int rotateRender;
        public int bitrate;
        public long duration;

        private ConfigFactor() {}
    }

    /**
     * Set from videoPath on each convert; when it is null the source is read through the Uri
     * instead.
     */
    public String sourcePath;
    /**
     * Polled by the transcoding loop; convert sets it back to false before starting, so only a
     * cancel set while a conversion runs stops it.
     */
    public boolean cancelled = false;

    /**
     * Returns true only when a video track was transcoded and the muxer stopped without error.
     * videoPath takes precedence over uri as the source; output goes to dstPath, else to fd on API
     * 26 and later, else the call fails. A non-null audioPath supplies the audio track in place of
     * the source's own audio.
     */
    public boolean convert (Context context, boolean hevc, String videoPath, Uri uri, String dstPath, FileDescriptor fd, String audioPath, int width, int height, int bitrate, CompressProgressListener listener) {
        sourcePath = videoPath;
        if (sourcePath != null) {
            File file = new File(sourcePath);
            if (!file.canRead()) {
                return false;
            }
        } else if (uri == null) {
            return false;
        }

        // Called outside the try below, so an exception from metadata parsing in buildConfig
        // reaches the caller of convert instead of turning into false.
        ConfigFactor configFactor = buildConfig(context, videoPath, uri, width, height, bitrate);
        if (configFactor == null) {
            return false;
        }

        long startTime = System.currentTimeMillis();
        // mediacodec硬编码相关需要的参数
        String MIME_TYPE;
        int BIT_RATE;
        // Both branches take the bitrate from the config; only the MIME type differs.
        if (hevc) {
            MIME_TYPE = "video/hevc";
            BIT_RATE = configFactor.bitrate;
        } else {
            MIME_TYPE = "video/avc";
            BIT_RATE = configFactor.bitrate;
        }

        MediaExtractor videoExtractor = null;
        MediaExtractor audioExtractor = null;
        MediaMuxer mediaMuxer = null;
        // Reused for every audio sample read by both audio copy loops, each sample being written
        // to the muxer before the next read overwrites it.
        ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
        boolean result;
        cancelled = false;

        // Rejects a zero target dimension before any muxer or extractor has been created.
        if ((configFactor.targetWidth == 0 || configFactor.targetHeight == 0)) {
            return false;
        }

        try {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            if (dstPath != null) {
                mediaMuxer = new MediaMuxer(dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            } else {
                if (fd != null && Build.VERSION.SDK_INT >= 26) {
                    mediaMuxer = new MediaMuxer(fd, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                } else {
                    // Returning inside the try still runs the finally block, which here only logs
                    // the elapsed time because nothing has been opened yet.
                    return false;
                }
            }

            // 分别创建并设置视频和音频的MeidaExtractor，实现音轨视轨分开处理
            videoExtractor = new MediaExtractor();
            // A second extractor lets audio be read at its own position, independent of the video
            // reads, and from a different file when audioPath is given.
            audioExtractor = new MediaExtractor();
            if (sourcePath != null) {
                videoExtractor.setDataSource(sourcePath);
            } else if (uri != null) {
                videoExtractor.setDataSource(context, uri, null);
            }
            if (audioPath != null) {
                audioExtractor.setDataSource(audioPath);
            } else if (sourcePath != null) {
                audioExtractor.setDataSource(sourcePath);
            } else if (uri != null) {
                audioExtractor.setDataSource(context, uri, null);
            }

            // Both return -5 when no matching track exists; a missing audio track makes the output
            // video-only, while a missing video track makes the call fail.
            int videoIndex = findTrackIndex(videoExtractor, false);
            int audioIndex = findTrackIndex(audioExtractor, true);
            Log.v("MediacodecCore", "convert : videoIndex " + videoIndex + ",audioIndex " + audioIndex);
            boolean audioFlag = audioIndex >= 0;
            if (videoIndex >= 0) {
                MediaFormat videoFormat;
                MediaCodec videoEncoder = null;
                MediaCodec videoMediaCodec = null;
                CodecOutputSurface textureRender = null;
                TextUtil textTool = null;

                try {
                    // Tracks must be selected before seeking and reading; seeking to 0 with
                    // SEEK_TO_PREVIOUS_SYNC starts each extractor at the beginning.
                    videoExtractor.selectTrack(videoIndex);
                    if (audioFlag) {
                        audioExtractor.selectTrack(audioIndex);
                    }
                    videoExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    if (audioFlag) {
                        audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    }

                    MediaFormat temPformat = videoExtractor.getTrackFormat(videoIndex);
                    videoFormat = MediaFormat.createVideoFormat(MIME_TYPE, configFactor.targetWidth, configFactor.targetHeight);
                    // Surface color format means the encoder takes frames from its input surface
                    // rather than from byte buffers; the frame rate is copied from the source or
                    // set to 25 when absent, and a key frame is requested every second.
                    videoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
                    videoFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
                    if (!temPformat.containsKey("frame-rate")) {
                        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
                    } else {
                        videoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, temPformat.getInteger("frame-rate"));
                    }
                    videoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
                    if (!hevc) {
                        videoFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileHigh);
                        videoFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel41);
                    } else {
                        videoFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.HEVCProfileMain);
                        videoFormat.setInteger(MediaFormat.KEY_LEVEL, 2048);
                    }

                    videoFormat.setInteger(MediaFormat.KEY_STRIDE, configFactor.targetWidth + 32);
                    videoFormat.setInteger(MediaFormat.KEY_SLICE_HEIGHT, configFactor.targetHeight);

                    // createInputSurface must come after configure and before start, so this order
                    // is required; making that surface current on this thread is what lets the
                    // later drawFrame and swapBuffers calls render into the encoder.
                    videoEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
                    videoEncoder.configure(videoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    textTool = new TextUtil(videoEncoder.createInputSurface());
                    textTool.makeCurrent();
                    videoEncoder.start();

                    // Falls back to an AVC decoder when the source track format carries no MIME
                    // type.
                    String decoderMimeType = "video/avc";
                    if (temPformat.containsKey(MediaFormat.KEY_MIME)) {
                        decoderMimeType = temPformat.getString(MediaFormat.KEY_MIME);
                    }
                    // decoder
                    videoMediaCodec = MediaCodec.createDecoderByType(decoderMimeType);
                    textureRender = new CodecOutputSurface();
                    // The decoder gets the unmodified source format and the CodecOutputSurface
                    // surface, so decoded frames go to that surface instead of being returned as
                    // byte buffers, which is why output buffers are released with render set to
                    // true below.
                    videoMediaCodec.configure(temPformat, textureRender.getSurface(), null, 0);
                    videoMediaCodec.start();
                    int outputIndex;
                    boolean videoInputEnd = false;
                    boolean videoEncoderEnd = false;

                    long audioStartTime = 0;
                    // A zero timeout makes every dequeue non-blocking, so the loops poll instead
                    // of waiting.
                    final int TIMEOUT_USEC = 0;
                    // -5 means the muxer track has not been added yet; the codec-config branch and
                    // the final audio copy both test it to know whether the muxer has started.
                    int trackIndex = -5;
                    int audioTrackIndex = -5;

                    // Each pass feeds at most one sample to the decoder and then drains both
                    // codecs; it ends when the encoder emits end of stream or cancelled is set.
                    while (!cancelled && !videoEncoderEnd) {
                        if (!videoInputEnd) {
                            int inputBufIndex;
                            boolean extractorEnd = false;
                            int sampleTrackIndex = videoExtractor.getSampleTrackIndex();
                            if (sampleTrackIndex == videoIndex) {
                                inputBufIndex = videoMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                                if (inputBufIndex >= 0) {
                                    ByteBuffer inputBuf = videoMediaCodec.getInputBuffer(inputBufIndex);
                                    int chunkSize = videoExtractor.readSampleData(inputBuf, 0);
                                    // A negative size means the extractor has no more data, so an
                                    // empty buffer carrying the end-of-stream flag is queued
                                    // instead.
                                    if (chunkSize < 0) {
                                        videoMediaCodec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        videoInputEnd = true;
                                    } else {
                                        // The sample time is passed on as the presentation time,
                                        // so decoded and re-encoded frames keep the source
                                        // timestamps.
                                        videoMediaCodec.queueInputBuffer(inputBufIndex, 0, chunkSize, videoExtractor.getSampleTime(), 0);
                                        videoExtractor.advance();
                                    }
                                }
                            } else if (sampleTrackIndex == -1) {
                                // A sample track of -1 means the extractor is exhausted; if no
                                // input buffer is free for the end-of-stream marker, videoInputEnd
                                // stays false and the next pass retries.
                                extractorEnd = true;
                            }
                            if (extractorEnd) {
                                inputBufIndex = videoMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                                if (inputBufIndex >= 0) {
                                    videoMediaCodec.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                    videoInputEnd = true;
                                }
                            }
                        }

                        // Drains the encoder completely before each decoder poll and exits only
                        // when both report -1 (MediaCodec.INFO_TRY_AGAIN_LATER); -3 and -2 are
                        // INFO_OUTPUT_BUFFERS_CHANGED and INFO_OUTPUT_FORMAT_CHANGED.
                        for (boolean decoderFrame = true, decoderEncoder = true; decoderFrame || decoderEncoder; ) {
                            // 处理编码器输出
                            outputIndex = videoEncoder.dequeueOutputBuffer(bufferInfo, (long)0);
                            if (outputIndex == -1) {
                                decoderEncoder = false;
                            } else if (outputIndex == -3) {
                            } else if (outputIndex == -2) {
                                // The muxer needs every track added before start, so the audio
                                // track is added in the same step; the -5 check keeps this to a
                                // single time even if the codec-config branch below runs.
                                MediaFormat newFormat = videoEncoder.getOutputFormat();
                                if (trackIndex == -5) {
                                    trackIndex = mediaMuxer.addTrack(newFormat);
                                    if (audioFlag) {
                                        audioTrackIndex = mediaMuxer.addTrack(audioExtractor.getTrackFormat(audioIndex));
                                    }
                                    mediaMuxer.start();
                                }
                            } else if (outputIndex < 0) {
                                throw new RuntimeException("unexpected result from encoder.dequeueOutputBuffer: " + outputIndex);
                            } else {
                                ByteBuffer outputBuffer = videoEncoder.getOutputBuffer(outputIndex);
                                if (outputBuffer == null) {
                                    throw new RuntimeException("encoderOutputBuffer " + outputIndex + " was null");
                                }

                                // Codec-config buffers are never written as samples; they only
                                // build the track format when no format-change event arrived
                                // first.
                                if (bufferInfo.size > 1) {
                                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                                        mediaMuxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);

                                        // 音频样本写到追上当前视频帧的时间戳为止
                                        if(audioFlag) {
                                            int size;
                                            // Copies audio up to the first sample past the current
                                            // frame. With a frame at 40000 us and audio samples at
                                            // 0, 23220 and 46440 us, all three are written, then
                                            // 40000 > 46440 fails and the loop stops until a later
                                            // frame.
                                            while (bufferInfo.presentationTimeUs > audioStartTime && (size = audioExtractor.readSampleData(buffer, 0)) >= 0) {
                                                if (size > 0) {
                                                    audioStartTime = audioExtractor.getSampleTime();
                                                    MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
                                                    audioBufferInfo.offset = 0;
                                                    audioBufferInfo.size = size;
                                                    audioBufferInfo.presentationTimeUs = audioStartTime;
                                                    mediaMuxer.writeSampleData(audioTrackIndex, buffer, audioBufferInfo);
                                                }
                                                audioExtractor.advance();
                                            }
                                        }
                                    } else if (trackIndex == -5) {
                                        // 按起始码 00 00 00 01 把编码器配置数据拆分为 csd-0 和 csd-1
                                        byte[] csd = new byte[bufferInfo.size];
                                        // Narrows the buffer to the valid region before copying
                                        // the whole config blob into csd.
                                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                                        outputBuffer.position(bufferInfo.offset);
                                        outputBuffer.get(csd);
                                        ByteBuffer sps = null;
                                        ByteBuffer pps = null;
                                        // Scans backwards for the last 00 00 00 01 start code.
                                        // With size 30 and the code starting at byte 20, csd-0
                                        // gets bytes 0 to 19 and csd-1 bytes 20 to 29; since i
                                        // must exceed 3, a start code at byte 0 is never matched
                                        // and the format gets no csd.
                                        for (int i = bufferInfo.size - 1; i >= 0 && i > 3; --i) {
                                            if (csd[i] == 1 && csd[i - 1] == 0 && csd[i - 2] == 0 && csd[i - 3] == 0) {
                                                sps = ByteBuffer.allocate(i - 3);
                                                pps = ByteBuffer.allocate(bufferInfo.size - (i - 3));
                                                sps.put(csd, 0, i - 3).position(0);
                                                pps.put(csd, i - 3, bufferInfo.size - (i - 3)).position(0);
                                                break;
                                            }
                                        }

                                        Log.v("MediacodecCore", "convert : come here.");
                                        MediaFormat outputFormat = MediaFormat.createVideoFormat(MIME_TYPE, configFactor.targetWidth, configFactor.targetHeight);
                                        if (sps != null && pps != null) {
                                            outputFormat.setByteBuffer("csd-0", sps);
                                            outputFormat.setByteBuffer("csd-1", pps);
                                        }

                                        trackIndex = mediaMuxer.addTrack(outputFormat);
                                        if(audioFlag) {
                                            audioTrackIndex = mediaMuxer.addTrack(audioExtractor.getTrackFormat(audioIndex));
                                        }
                                        mediaMuxer.start();
                                    }
                                }

                                // The end-of-stream flag must be read before releasing the buffer;
                                // it ends the outer loop once the encoder has flushed.
                                videoEncoderEnd = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                                videoEncoder.releaseOutputBuffer(outputIndex, false);
                            }

                            // Any result other than -1 loops back to the encoder, so bufferInfo,
                            // shared with the decoder dequeue below, is consumed before that call
                            // overwrites it.
                            if (outputIndex != -1) {
                                continue;
                            }

                            outputIndex = videoMediaCodec.dequeueOutputBuffer(bufferInfo, (long)0);
                            if (outputIndex == -1) {
                                decoderFrame = false;
                            } else if (outputIndex == -3) {
                            } else if (outputIndex == -2) {
                                MediaFormat newFormat = videoMediaCodec.getOutputFormat();
                                Log.e("MediacodecCore", "newFormat = " + newFormat);
                            } else if (outputIndex < 0) {
                                throw new RuntimeException("unexpected result from decoder.dequeueOutputBuffer: " + outputIndex);
                            } else {
                                // Empty buffers, such as a bare end-of-stream one, are released
                                // without rendering.
                                boolean doRender = bufferInfo.size != 0;
                                videoMediaCodec.releaseOutputBuffer(outputIndex, doRender);
                                if (doRender) {
                                    boolean errorWait = false;

                                    try {
                                        // If waiting for the rendered frame fails, that frame is
                                        // skipped and transcoding continues.
                                        textureRender.awaitFrame();
                                    } catch (Exception exception) {
                                        Log.e("MediacodecCore", exception.getMessage());
                                        errorWait = true;
                                    }

                                    if (!errorWait) {
                                        textureRender.drawFrame(false);
                                        // The decoder timestamp in microseconds times 1000 gives
                                        // nanoseconds. Progress divides it by the microsecond
                                        // duration: a frame at 5000000 us in a 10000 ms source
                                        // gives 5000000 / 10000000 * 100 = 50.
                                        textTool.setPresentationTime(bufferInfo.presentationTimeUs * 1000);
                                        listener.onProgress((float) bufferInfo.presentationTimeUs / configFactor.duration * 100f);
                                        // Swapping buffers submits the drawn frame to the encoder
                                        // with the timestamp set just before.
                                        textTool.swapBuffers();
                                    }
                                }
                                if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                    Log.e("MediacodecCore", "decoder stream end");
                                    // The encoder reads from a surface, so end of input is
                                    // signalled this way; the encoder then emits its own
                                    // end-of-stream buffer, which ends the outer loop.
                                    videoEncoder.signalEndOfInputStream();
                                    decoderFrame = false;
                                }
                            }
                        }
                    }
                    // Audio left after the last video frame is written once the video has ended.
                    if (audioFlag && trackIndex != -5 && !cancelled) {
                        int size;
                        while ((size = audioExtractor.readSampleData(buffer, 0)) >= 0) {
                            if (size > 0) {
                                MediaCodec.BufferInfo audioBufferInfo = new MediaCodec.BufferInfo();
                                audioBufferInfo.offset = 0;
                                audioBufferInfo.size = size;
                                audioBufferInfo.presentationTimeUs = audioExtractor.getSampleTime();
                                mediaMuxer.writeSampleData(audioTrackIndex, buffer, audioBufferInfo);
                            }
                            audioExtractor.advance();
                        }
                    }
                    // Reached after a normal end and also after a cancel, so a cancelled
                    // conversion still reports success.
                    result = true;
                } catch (Exception e) {
                    Log.e("MediacodecCore", String.valueOf(e.getMessage()));
                    result = false;
                }

                // Runs after both success and exception, releasing the renderer and EGL wrapper
                // before stopping and releasing the two codecs.
                videoExtractor.unselectTrack(videoIndex);
                if (audioFlag) {
                    audioExtractor.unselectTrack(audioIndex);
                }
                if (textureRender != null) {
                    textureRender.release();
                }
                if (textTool != null) {
                    textTool.release();
                }
                if (videoMediaCodec != null) {
                    videoMediaCodec.stop();
                    videoMediaCodec.release();
                }
                if (videoEncoder != null) {
                    videoEncoder.stop();
                    videoEncoder.release();
                }
            } else {
                // With no video track nothing is transcoded, so the call reports failure.
                result = false;
            }
        }catch (Exception e) {
            Log.e("MediacodecCore", e.getMessage());
            result = false;
        } finally {
            // Runs on every path after the muxer is created, including the early return when no
            // output target exists.
            if (videoExtractor != null) {
                videoExtractor.release();
            }
            if (audioExtractor != null) {
                audioExtractor.release();
            }
            if (mediaMuxer != null) {
                // stop throws if the muxer was never started or got no samples, for example when
                // there is no video track. The failure is logged and the call reports failure.
                try {
                    mediaMuxer.stop();
                } catch (Exception e) {
                    Log.e("MediacodecCore", String.valueOf(e.getMessage()));
                    result = false;
                }
                mediaMuxer.release();
            }
            Log.e("MediacodecCore", "time = " + (System.currentTimeMillis() - startTime));
        }

        // Logs the source file size for comparison with the output; the conversion result is
        // already fixed at this point.
        if (sourcePath != null) {
            File original = new File(sourcePath);
            Log.e("MediacodecCore", "original file length = " + original.length());
        }

        if (sourcePath != null) {
            Log.e("MediacodecCore", sourcePath + "");
        } else if (uri != null) {
            Log.e("MediacodecCore", uri.getPath() + "");
        }
        return result;
    }

    public interface CompressProgressListener {
        void onProgress(float progress);
    }

    /**
     * Returns null only when neither videoPath nor uri is given; missing or non-numeric metadata
     * makes the number parsing throw, and that exception leaves the method after the retriever is
     * released in finally.
     */
    public final ConfigFactor buildConfig (Context context, String videoPath, Uri uri, int width, int height, int bitrate) {
        ConfigFactor config = new ConfigFactor();
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {

            if (videoPath != null) {
                mediaMetadataRetriever.setDataSource(videoPath);
            } else if (uri != null) {
                mediaMetadataRetriever.setDataSource(context, uri);
            } else {
                return null;
            }

            String width1 = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height1 = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            // Metadata duration is in milliseconds; multiplying by 1000 gives microseconds to
            // match codec timestamps.
            long duration = Long.valueOf(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;

            int rotationValue = Integer.valueOf(rotation);
            int originalWidth = Integer.valueOf(width1);
            int originalHeight = Integer.valueOf(height1);
            int temp;
            // Makes the requested size share the source's orientation. A 1920x1080 source asked
            // for width 720 and height 1280 becomes 1280x720.
            if (originalWidth > originalHeight && width < height ||(originalWidth < originalHeight && width > height)) {
                temp = height;
                height = width;
                width = temp;
            }
            int rotateRender = 0;

            Log.i("MediacodecCore", "bitrate=" + bitrate);
            // 旋转交给渲染处理，90/270 度时目标宽高互换
            if (rotationValue == 90) {
                // Continuing that example with rotation 90, the target becomes 720x1280,
                // rotationValue becomes 0 and rotateRender 270; 270 swaps likewise but gives
                // rotateRender 90, 180 only sets rotateRender, and any other value leaves it 0.
                temp = width;
                width = height;
                height = temp;
                rotationValue = 0;
                rotateRender = 270;
            } else if (rotationValue == 180) {
                rotationValue = 0;
                rotateRender = 180;
            } else if (rotationValue == 270) {
                temp = width;
                width = height;
                height = temp;
                rotationValue = 0;
                rotateRender = 90;
            }

            // originalWidth and originalHeight keep the unrotated metadata values, while the
            // target fields hold the swapped ones.
            config.originalWidth = originalWidth;
            config.originalHeight = originalHeight;
            config.duration = duration;
            config.targetWidth = width;
            config.targetHeight = height;
            config.bitrate = bitrate;
            config.rotationValue = rotationValue;
            config.rotateRender = rotateRender;

            return config;
        } finally {
            releaseRetriever(mediaMetadataRetriever);
        }
    }

    private static void releaseRetriever(MediaMetadataRetriever retriever) {
        try {
            // A release failure is only logged, so it cannot replace the config returned or the
            // exception thrown by buildConfig.
            retriever.release();
        } catch (Exception e) {
            Log.e("MediacodecCore", String.valueOf(e.getMessage()));
        }
    }

    // 按MIME前缀查找第一条视频或音频轨道，找不到时返回-5
    public final int findTrackIndex(MediaExtractor extractor, boolean audio) {
        int index = -5;
        int trackCount = extractor.getTrackCount();
        MediaFormat mediaFormat;
        // Tracks are checked in index order and the loop stops at the first match, so with two
        // audio tracks the lower index wins; callers treat any negative result as no track.
        for (int i = 0; i < trackCount; ++i) {
            mediaFormat = extractor.getTrackFormat(i);
            if (!audio) {
                if (mediaFormat.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                    index = i;
                    break;
                }
            } else if (mediaFormat.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                index = i;
                break;
            }
        }
        return index;
    }

}
