package cn.calvitec.calvitec.transcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.ParcelFileDescriptor;

import cn.calvitec.calvitec.TestMedia;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The engine's contract with the screens, through the binder they use. */
@RunWith(RobolectricTestRunner.class)
public class TranscodeTest {
    /**
     * The folder and the media generated into it are deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TranscodeBinderInterface binder;
    /**
     * The callbacks run on the engine's thread while the test thread reads these, hence the
     * concurrent collections and the volatile flag.
     */
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private final Map<Integer, String> info = new ConcurrentHashMap<>();
    private volatile boolean exited;

    @Before
    public void bind() {
        // setupService creates the service; onBind(null) returns the binder the tests drive.
        binder = (TranscodeBinderInterface) Robolectric.setupService(Transcode.class).onBind(null);
        binder.setProgressCallback(progress::add);
        binder.setMediaInfoCallback(info::put);
        binder.setExitThreadCallback(() -> exited = true);
    }

    private static String fd(File file, int mode) throws Exception {
        return "file://parcelFd:" + ParcelFileDescriptor.open(file, mode).detachFd();
    }

    /** The screens pass reused arrays: only the first argc slots count. */
    private static String[] slots(String... args) {
        // For 7 args, slots 7 and 8 hold a bogus option and file, so an engine that reads past
        // argc would pick them up and fail.
        String[] slots = new String[256];
        System.arraycopy(args, 0, slots, 0, args.length);
        slots[args.length] = "-stale-option";
        slots[args.length + 1] = "stale.mp4";
        return slots;
    }

    @Test
    public void probeThroughADescriptorGivesEachKeyThenDone() throws Exception {
        File video = TestMedia.video(folder.getRoot(), "in.mp4", 320, 240, 2, true);
        String[] args = {"ffprobe", "-threads", "4", "-show_format", "-show_streams", "-i",
                fd(video, ParcelFileDescriptor.MODE_READ_ONLY)};
        // args.length is the argc, telling the engine how many of the 256 slots to read.
        binder.doFFmpegProbe(slots(args), args.length);
        // Blocks until the engine thread ends, so every callback has fired before the asserts.
        binder.joinFFmpegTranscodeThread();

        assertEquals("2", info.get(12));
        assertEquals(String.valueOf(video.length()), info.get(14));
        // Keys 21 and 22 carry the generated 320 by 240 size, and key 14 above carries the file's
        // byte length.
        assertEquals("320", info.get(21));
        assertEquals("240", info.get(22));
        assertEquals("25", info.get(24));
        assertEquals("h264", info.get(30));
        // Key 100 with an empty value marks a finished probe; the absence of -200 shows there was
        // no failure.
        assertEquals("", info.get(100));
        assertFalse(info.containsKey(-200));
        assertTrue(exited);
    }

    @Test
    public void transcodeToADescriptorEndsInOneHundred() throws Exception {
        File video = TestMedia.video(folder.getRoot(), "in.mp4", 320, 240, 2, true);
        File out = folder.newFile("out.mp4");
        // Scaling to 160x120, halving the video timestamps and playing the audio at double tempo
        // together halve the duration.
        String[] args = {"ffmpeg", "-y", "-threads", "4", "-i", fd(video, ParcelFileDescriptor.MODE_READ_ONLY),
                "-vf", "scale=160:120,setpts=0.5*PTS", "-c:v", "libx264", "-af", "atempo=2.0", "-c:a", "aac",
                "-f", "mp4", fd(out, ParcelFileDescriptor.MODE_READ_WRITE)};
        binder.doFFmpegTranscode(slots(args), args.length);
        binder.joinFFmpegTranscodeThread();

        // Progress starts at 0 before any work is reported.
        assertEquals(0, (int) progress.get(0));
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // Exactly one value at or above 100, so completion is reported once and never overshoots.
        assertEquals(1, progress.stream().filter(p -> p >= 100).count());
        assertEquals("160,120", TestMedia.probe(out, "stream=width,height", "v:0").replace('\n', ','));
        // The 2-second input halved gives about 1.0 s, allowed to be off by 0.15 s for frame and
        // audio rounding.
        assertEquals(1.0, Double.parseDouble(TestMedia.probe(out, "format=duration", null)), 0.15);
    }

    @Test
    public void aBrokenInputFailsWithMinusTwoHundred() throws Exception {
        File broken = folder.newFile("broken.mp4");
        // Plain text bytes form no readable container, so both the probe and the transcode must
        // fail.
        java.nio.file.Files.write(broken.toPath(), "no video".getBytes());
        // A plain path rather than a descriptor: the engine accepts both forms.
        String[] probe = {"ffprobe", "-show_format", "-show_streams", "-i", broken.getPath()};
        binder.doFFmpegProbe(slots(probe), probe.length);
        binder.joinFFmpegTranscodeThread();
        assertEquals("", info.get(-200));
        assertFalse(info.containsKey(100));

        String[] transcode = {"ffmpeg", "-y", "-i", broken.getPath(), new File(folder.getRoot(), "o.mp4").getPath()};
        binder.doFFmpegTranscode(slots(transcode), transcode.length);
        binder.joinFFmpegTranscodeThread();
        // A failed transcode ends its progress with -200 and never reaches 100.
        assertEquals(Integer.valueOf(-200), progress.get(progress.size() - 1));
        assertFalse(progress.contains(100));
    }

    @Test
    public void exitStopsARunningTranscode() throws Exception {
        // A larger, longer input with the veryslow preset keeps the transcode running well past
        // the 300 ms sleep, so the exit lands mid-run.
        File video = TestMedia.video(folder.getRoot(), "long.mp4", 640, 480, 30, false);
        String[] args = {"ffmpeg", "-y", "-i", video.getPath(), "-c:v", "libx264", "-preset", "veryslow",
                new File(folder.getRoot(), "o.mp4").getPath()};
        binder.doFFmpegTranscode(slots(args), args.length);
        Thread.sleep(300);
        // Requests a stop; the join then waits for the thread to unwind, and the last progress
        // must be -200, not 100.
        binder.exitFFmpegTranscode();
        binder.joinFFmpegTranscodeThread();
        assertEquals(Integer.valueOf(-200), progress.get(progress.size() - 1));
        assertFalse(progress.contains(100));
    }
}
