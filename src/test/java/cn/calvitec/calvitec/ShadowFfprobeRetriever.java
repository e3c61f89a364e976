/*
 * Each setDataSource form reduces its source to a file path, and every later call runs a
 * command-line tool on that path. extractMetadata asks ffprobe for one value of the first video
 * stream, and the frame calls ask ffmpeg for one PNG frame and decode it. Nothing is cached, so
 * each call starts a new process.
 */
package cn.calvitec.calvitec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The device's media retriever, which the JVM lacks, answered by Debian's ffprobe and ffmpeg for
 * the file behind a path, a file Uri or an open descriptor: duration, frame size, bit rate and
 * frames, as a device reads them from the file itself.
 */
@Implements(MediaMetadataRetriever.class)
public class ShadowFfprobeRetriever extends ShadowMediaMetadataRetriever {
    private String path;

    @Implementation
    @Override
    protected void setDataSource(String path) {
        this.path = path;
    }

    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri) {
        // Only the Uri's path part is kept, which fits file Uris.
        this.path = uri.getPath();
    }

    @Implementation
    @Override
    protected void setDataSource(FileDescriptor fd, long offset, long length) {
        try {
            // Reads the descriptor number from FileDescriptor's private field and resolves it
            // through the /proc/self/fd link to the open file. Offset and length are not used, so
            // the whole file is probed.
            Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            path = Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Implementation
    @Override
    protected String extractMetadata(int key) {
        // Only these four keys map to an ffprobe entry, and any other key returns null without
        // starting a process.
        String entry = key == MediaMetadataRetriever.METADATA_KEY_DURATION ? "format=duration"
                : key == MediaMetadataRetriever.METADATA_KEY_BITRATE ? "format=bit_rate"
                : key == MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH ? "stream=width"
                : key == MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT ? "stream=height" : null;
        if (entry == null) return null;
        // nw=1:nk=1 prints the bare value, without a section wrapper or key.
        String value = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entry,
                "-of", "default=nw=1:nk=1", path);
        if (value == null || value.isEmpty()) return null;
        // ffprobe gives the duration in seconds, and it is returned in milliseconds: 12.3456 gives
        // "12346".
        return key == MediaMetadataRetriever.METADATA_KEY_DURATION
                ? String.valueOf(Math.round(Double.parseDouble(value) * 1000)) : value;
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option) {
        // -ss takes seconds, so microseconds are divided by 1e6 and negatives clamp to 0. The
        // option argument is not used.
        byte[] png = runBytes("ffmpeg", "-v", "error", "-ss", String.valueOf(Math.max(0, timeUs) / 1e6), "-i", path,
                "-frames:v", "1", "-f", "image2", "-c:v", "png", "pipe:1");
        return png == null || png.length == 0 ? null : BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime(long timeUs, int option, MediaMetadataRetriever.BitmapParams params) {
        return getFrameAtTime(timeUs, option);
    }

    /** The frame scaled to fit the asked size, its shape kept, as ThumbnailUtils asks of a large video. */
    @Implementation
    @Override
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight) {
        Bitmap frame = getFrameAtTime(timeUs, option);
        if (frame == null) return null;
        // The smaller ratio makes the frame fit inside the box: 1920x1080 into 512x512 gives scale
        // 0.2667 and 512x288.
        float scale = Math.min((float) dstWidth / frame.getWidth(), (float) dstHeight / frame.getHeight());
        return Bitmap.createScaledBitmap(frame, Math.round(frame.getWidth() * scale), Math.round(frame.getHeight() * scale), true);
    }

    @Implementation
    protected Bitmap getScaledFrameAtTime(long timeUs, int option, int dstWidth, int dstHeight,
            MediaMetadataRetriever.BitmapParams params) {
        return getScaledFrameAtTime(timeUs, option, dstWidth, dstHeight);
    }

    @Implementation
    @Override
    protected Bitmap getFrameAtTime() {
        return getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    private static String run(String... cmd) {
        byte[] out = runBytes(cmd);
        return out == null ? null : new String(out).trim();
    }

    /** The command's output, or null when it fails (no such file, not a video). */
    private static byte[] runBytes(String... cmd) {
        try {
            // Stderr is discarded so that error text neither mixes with the value nor fills an
            // unread pipe.
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            // All output is read before waitFor, so a PNG larger than the pipe buffer cannot stall
            // the process.
            byte[] out = p.getInputStream().readAllBytes();
            return p.waitFor() == 0 ? out : null;
        } catch (IOException | InterruptedException e) {
            return null;
        }
    }
}
