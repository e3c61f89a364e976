/*
 * Contract implemented by Transcode.TranscodeBinder, through which bound clients drive the
 * service. It covers the native probe and transcode calls returning ints, exit and join, listener
 * registration and foreground start and stop. It also covers direct progress and batch position
 * reporting, which feeds the notification percentage.
 */
package cn.calvitec.calvitec.transcode;

import callback.ExitThreadCallback;
import callback.MediaInfoCallback;
import callback.ProgressCallback;

public interface TranscodeBinderInterface {
    int doFFmpegProbe(String[] args, int nTatolFrameCount);
    int doFFmpegProbeAttach(String[] args, int nTatolFrameCount);
    int doFFmpegTranscode(String[] args, int nTatolFrameCount);
    int doFFmpegTranscodeAttach(String[] args, int nTatolFrameCount);
    int exitFFmpegTranscode();
    int joinFFmpegTranscodeThread();
    void setMediaInfoCallback(MediaInfoCallback mediaInfoCallback);
    void setProgressCallback(ProgressCallback progressCallback);
    void setExitThreadCallback(ExitThreadCallback exitThreadCallback);
    void startServiceForeground(Class<?> currentClass);
    void stopServiceForeground();
    void setHwNaviProgress(int progress);
    void setBatchNumProgress(int currentIndex, int count);
}
