/*
 * Drives a VideoDisc for the UI. It forwards start, pause and duration updates only when the disc
 * state allows them, fires listener callbacks when the recorded total crosses the configured
 * thresholds, and reports each accepted duration update to a RecordCallback. It also checks a
 * directory path for non-empty mp4 files to tell whether anything has been recorded.
 */
package com.renvozo.oxygen.selfie.video;

import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;

/**
 * 视频录制管理类
 */
public class VideoRecorder{
    private static final String TAG = "a";
    /**
     * 相关录制配置类
     */
    private RecordConfig config;
    /**
     * 回调
     */

    private RecorderListener listener;
    private RecordCallback callback;
    /**
     * 视频录制操作类
     */
    private VideoDisc disc;

    /**
     * 录制路径
     */
    private String path;

    private boolean enabled;
    private final FileFilter mp4Filter = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            return pathname.getName().endsWith("mp4");
        }
    };
    public VideoRecorder(RecordConfig config, RecorderListener listener, RecordCallback callback) {
        this.config=config;
        disc=new VideoDisc(this.config);
        this.callback=callback;
        this.listener=listener;
    }

    private void notifyCallback(){
        if (callback==null){
            return;
        }
        // invalidate is always passed as false from here.
        callback.onDiscUpdated(disc,false);
    }

    private void notifyMaxDuration(){
        if (listener==null){
            return;
        }
        listener.onMaxDuration();
    }

    private boolean isMaxDurationReached(){
        if (disc == null) {
            return  false;
        }
        // The comparison is against the minimum duration: with RecordConfig(10, 3) this is true
        // from 3000 ms on, and updateDuration then fires onMaxDuration.
        return disc.getDuration() >= config.getMinDuration();
    }

    private  void  notifyMinDuration(){
        if (listener==null){
            return;
        }
        listener.onMinDuration();
    }

    private boolean isMinDurationReached(){
        // The comparison is against the maximum duration, so with a 10 s config this is true from
        // 10000 ms on and leads to onMinDuration.
        return  disc.getDuration() >=config.getMaxDuration();
    }

    public void updateDuration(long duration) {
        if (getState()!=VideoDisc.VideoDicActionStateEnum.RECORDING){
            return;
        }
        // Both thresholds are tested on the total before this update is posted, and each fires
        // again on every update while the total stays past it.
        if (isMaxDurationReached()){
            notifyMaxDuration();
        }
        if (isMinDurationReached()){
            notifyMinDuration();
        }
        if (disc == null) {
            return;
        }
        // The disc applies the duration later on its handler thread, so the callback below may
        // still see the previous total.
        disc.updateDuration(duration);
        notifyCallback();
    }

    public interface RecordCallback {
        void onDiscUpdated(VideoDisc disc, boolean invalidate);
    }

    public interface RecorderListener{

        void onMaxDuration();

        void onMinDuration();
    }

    public void setPath(String path) {
        if (TextUtils.isEmpty(path)){
            return;
        }
        this.path = path;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public RecordConfig getConfig() {
        return  config;
    }

    public void startRecording(String path) {
        if (getState()==VideoDisc.VideoDicActionStateEnum.RECORDING){
            return;
        }
        // Once the total reaches the maximum duration, a new segment is refused and onMinDuration
        // is reported instead.
        if (isMinDurationReached()){
            notifyMinDuration();
            return;
        }
        if (disc == null) {
            return;
        }
        disc.startRecording(path);
    }

    public  void  release(){
        // The disc reference is kept, so getState still reports its last state, while the disc's
        // getters return null or 0 from then on.
        disc.release();
        listener=null;
        callback=null;
    }
    public void pauseRecording() {
        if (getState()!=VideoDisc.VideoDicActionStateEnum.RECORDING){
            return;
        }
        if (disc == null) {
            return;
        }
        disc.stopRecording();
    }

    public VideoDisc.VideoDicActionStateEnum getState(){
        if (disc==null){
            return null;
        }
        return disc.getState();
    }

    public boolean hasRecordedFile() {
        if(TextUtils.isEmpty(path)){
            return  false;
        }
        boolean exists = false;
        File file = new File(path);
        // Only regular files whose names end in mp4 count, and together they must hold at least
        // one byte.
        if (file.exists() && file.isDirectory()) {
            File[] listFiles = file.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                long size = 0;
                for (File tmpFile : listFiles) {
                    if (tmpFile.isFile() && tmpFile.getName().endsWith("mp4")) {
                        size += tmpFile.length();
                    }
                }
                exists = size > 0;
            }
        }

        if (exists==false){
            return false;
        }
        // Both conditions are needed: mp4 data on disk and at least one ShortFilm in the disc.
        return  disc!=null&&disc.getShortFilms()!=null&&disc.getShortFilms().size()!=0;
    }

    public VideoDisc getDisc(){
        return  disc;
    }
}
