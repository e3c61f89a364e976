package cn.calvitec.calvitec.util;

import android.net.Uri;
import android.widget.ProgressBar;

/**
 * One video in a batch or join queue: its input, what the probe found, the output and the row's
 * progress.
 */
public class LocalMediaItem {
    /** The input's file path, or null when it is known only by its Uri. */
    public String fileIn;
    public Uri uriIn;
    /** The output's file path, or its document name in a picked folder. */
    public String fileOut;
    /** The output document's Uri in a picked folder; null for a plain file. */
    public Uri uriOut;
    /** 10 waiting, 11 probing, 12 probed, 13 converting, 14 done. */
    public int state;
    /** The probed frame size and rotation ("90", "-90", "270"). */
    public int width;
    public int height;
    public String rotation;
    /** The probed file size in bytes. */
    public long size;
    /** The probed frame rate as text ("25", "29.97"). */
    public String frameRate;
    /** A tag from the probe; the output name carries its first six characters. */
    public String crcTag;
    /** The output frame size. */
    public int outWidth;
    public int outHeight;
    /** Added to the source's time when the output takes it. */
    public long timeOffset;
    /** 0 to 100, and the row's bar that shows it. */
    public int progress;
    public ProgressBar progressBar;
}
