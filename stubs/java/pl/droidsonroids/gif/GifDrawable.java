/*
 * Stand-in for android-gif-drawable's GifDrawable (pl.droidsonroids.gif), whose package ships only
 * Android native code. It holds just what the app reads: the GIF's size, its duration and its
 * loop count, parsed from the file's own blocks.
 */
package pl.droidsonroids.gif;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class GifDrawable {
    private int width;
    private int height;
    private int duration;
    /** As the NETSCAPE2.0 block gives it; 0 is forever. With no such block the GIF plays once. */
    private int loopCount = 1;

    public GifDrawable(String path) throws IOException {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            byte[] signature = new byte[6];
            in.readFully(signature);
            if (!new String(signature, "US-ASCII").startsWith("GIF")) {
                throw new IOException("not a GIF: " + path);
            }
            width = readShort(in);
            height = readShort(in);
            int flags = in.readUnsignedByte();
            in.skipBytes(2);
            skipColorTable(in, flags);
            for (int block = in.readUnsignedByte(); block != 0x3B; block = in.readUnsignedByte()) {
                if (block == 0x2C) {
                    in.skipBytes(8);
                    skipColorTable(in, in.readUnsignedByte());
                    in.skipBytes(1);
                    skipSubBlocks(in);
                } else if (block == 0x21) {
                    readExtension(in);
                } else {
                    throw new IOException("bad GIF block " + block);
                }
            }
        }
    }

    /** Milliseconds of one pass over all frames. */
    public int getDuration() {
        return duration;
    }

    public int getIntrinsicWidth() {
        return width;
    }

    public int getIntrinsicHeight() {
        return height;
    }

    public int getLoopCount() {
        return loopCount;
    }

    /** The file is read whole in the constructor, so nothing is held to free. */
    public void recycle() {
    }

    private void readExtension(DataInputStream in) throws IOException {
        int label = in.readUnsignedByte();
        int size = in.readUnsignedByte();
        byte[] data = new byte[size];
        in.readFully(data);
        if (label == 0xF9 && size >= 4) {
            duration += ((data[1] & 0xFF) | (data[2] & 0xFF) << 8) * 10;
        } else if (label == 0xFF && new String(data, "US-ASCII").startsWith("NETSCAPE2.0")) {
            for (int n = in.readUnsignedByte(); n != 0; n = in.readUnsignedByte()) {
                byte[] sub = new byte[n];
                in.readFully(sub);
                if (n >= 3 && sub[0] == 1) {
                    loopCount = (sub[1] & 0xFF) | (sub[2] & 0xFF) << 8;
                }
            }
            return;
        }
        skipSubBlocks(in);
    }

    private static void skipColorTable(DataInputStream in, int flags) throws IOException {
        if ((flags & 0x80) != 0) {
            in.skipBytes(3 << ((flags & 7) + 1));
        }
    }

    private static void skipSubBlocks(DataInputStream in) throws IOException {
        for (int n = in.readUnsignedByte(); n != 0; n = in.readUnsignedByte()) {
            in.skipBytes(n);
        }
    }

    private static int readShort(DataInputStream in) throws IOException {
        return in.readUnsignedByte() | in.readUnsignedByte() << 8;
    }
}
