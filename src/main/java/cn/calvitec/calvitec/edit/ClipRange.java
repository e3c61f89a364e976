package cn.calvitec.calvitec.edit;

/** One segment made by a cut: its span in ms and the cut point (ms) that split it off. */
public class ClipRange {
    public int start;
    public int end;
    public int cutPoint;

    public ClipRange(int start, int end, int cutPoint) {
        this.start = start;
        this.end = end;
        this.cutPoint = cutPoint;
    }
}
