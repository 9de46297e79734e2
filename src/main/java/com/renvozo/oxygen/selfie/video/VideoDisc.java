/*
 * Tracks a sequence of recorded video segments and the user-facing recording state, and hands
 * segment bookkeeping to a Handler on its own HandlerThread. startRecording and stopRecording move
 * the state between RECORDING and STOP_RECORD and call the handler directly under its lock, while
 * duration updates are posted as messages and applied later on the handler thread. The handler
 * accumulates per-segment durations, a running total and slip positions scaled by RecordConfig's
 * ratio. The disc is Parcelable: the total, films, durations and slips are written, and the
 * private constructor rebuilds a fresh thread and handler from them.
 */
package com.renvozo.oxygen.selfie.video;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 视频录制
 */
public class VideoDisc implements Parcelable {
    /**
     * 视频录制状态
     */
    private VideoDicActionStateEnum state = VideoDicActionStateEnum.INIT;

    private static final String TAG = VideoDisc.class.getSimpleName();
    /**
     * 线程
     */
    private HandlerThread thread;
    /**
     * 相关片段的录制操作
     */
    private RecordHandler handler;
    /**
     * 设置相关属性
     */
    private RecordConfig config;

    /**
     * 设置相关的录制配置
     * @param config
     */
    public VideoDisc(RecordConfig config){
        this.config=config;
        thread = new HandlerThread(TAG);
        thread.start();
        // HandlerThread.getLooper waits until the started thread has a Looper, so start must come
        // first; messages sent through postMessage are handled on this thread.
        handler = new RecordHandler(thread.getLooper(),this.config);
    }

    /**
     * 通过message发消息
     * @param what
     * @param obj
     */
    private void postMessage(int what,Object obj){
        // After release the handler is null, so posts made after release are dropped quietly.
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what);
        if(obj!=null){
            msg.obj=obj;
        }
        handler.sendMessage(msg);
    }

    /**
     * 释放handler线程
     */
    public void release(){
        // Once handler is null, the getters return null or 0 and startRecording and stopRecording
        // do nothing, because each of them checks handler first.
        if (handler != null) {
            handler.removeCallbacks(null);
            handler=null;
        }
        if(thread!=null){
            thread.quit();
            thread=null;
        }
    }

    /**
     * 更新录制时间
     * @param duration
     */
    public void updateDuration(long duration) {
        // The duration is boxed into msg.obj; handleMessage casts it back and applies it to the
        // newest film only if that film is still SHOOTING.
        postMessage(RecordHandler.UPDATE_DURATION,duration);
    }

    /**
     * 开始录制一个新的片段
     * @param path 片段的保存路径
     */
    public void startRecording(String path) {
        // A second start while RECORDING is ignored, so repeated calls do not add another
        // ShortFilm.
        if (state ==VideoDicActionStateEnum.RECORDING) {
            return;
        }
        if (handler == null) {
            return;
        }
        // The disc state is set before the handler adds the film; the new film starts in SHOOTING
        // on its own.
        state=VideoDicActionStateEnum.RECORDING;
        handler.startFilm(path);
    }

    /**
     * The read order mirrors writeToParcel: total duration, then films, then a count and a long
     * array of durations, then a count and a float array of slips.
     */
    private VideoDisc(Parcel parcelIn){
        //重新开始的时候，状态需要变为暂停中
        state=VideoDicActionStateEnum.STOP_RECORD;
        thread = new HandlerThread(TAG);
        thread.start();
        // The config is not stored in the parcel, so a restored disc gets a fixed 10 s maximum and
        // 3 s minimum, and later slips use the screen width divided by 10000 ms as their ratio.
        handler = new RecordHandler(thread.getLooper(),new RecordConfig(10,3));
        long duration=parcelIn.readLong();
        handler.setCurrentDuration(duration);
        List<ShortFilm> shortFilms=new ArrayList<>();
        parcelIn.readTypedList(shortFilms,ShortFilm.CREATOR);
        handler.setShortFilms(shortFilms);
        // readLongArray throws if the array length differs from the length stored in the parcel,
        // which is why the count written before it is read first to size the array.
        long[] durations=new long[parcelIn.readInt()];
        parcelIn.readLongArray(durations);
        ArrayList<Long> myDurations=handler.getDurations();
        // Restored values are appended to the handler's new empty list; with no durations that
        // list stays as it is.
        if (durations.length>0) {
            for (long value:durations){
                myDurations.add(value);
            }
            handler.setDurations(myDurations);
        }
        float[] slips=new float[parcelIn.readInt()];
        parcelIn.readFloatArray(slips);
        if (slips.length>0){
            ArrayList<Float> mySlips=handler.getSlips();
            for (float value:slips){
                mySlips.add(value);
            }
            handler.setSlips(mySlips);
        }
    }

    public ArrayList<Float> getSlips() {
        if (handler == null) {
            return null;
        }
        return handler.getSlips();
    }

    public ArrayList<Long> getDurations(){
        if (handler == null) {
            return null;
        }
        return handler.getDurations();
    }

    public long getDuration() {
        if (handler == null) {
            return 0;
        }
        return handler.getTotalDuration();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public List<ShortFilm> getShortFilms(){
        if (handler == null) {
            return  null;
        }
        return handler.getShortFilms();
    }

    /**
     * Only the state goes back to INIT; the films, durations, slips and totals in the handler are
     * kept.
     */
    public void reset(){
        state=VideoDicActionStateEnum.INIT;
    }

    /**
     * 录制完成之后，设置相关录制状态
     */
    public void stopRecording() {
        if(handler==null){
            return;
        }
        // From INIT this still reaches pauseRecording, which returns if there are no films or if
        // the newest film is not SHOOTING.
        if (state ==VideoDicActionStateEnum.STOP_RECORD) {
            return;
        }
        state=VideoDicActionStateEnum.STOP_RECORD;
        handler.pauseRecording();
    }

    public  VideoDicActionStateEnum getState() {
        return state;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Precondition: the disc has not been released, because handler is dereferenced here
        // without a null check.
        dest.writeLong(handler.totalDuration.get());
        dest.writeTypedList(handler.getShortFilms());
        ArrayList<Long> myDurations=handler.getDurations();
        if (myDurations!=null){
            long[] durations=new long[myDurations.size()];
            int i=0;
            for (Long value:myDurations) {
                if (value!=null){
                    durations[i]=value;
                    i++;
                }
            }
            // Each array is preceded by its length so the reading constructor can allocate a
            // matching array before readLongArray or readFloatArray.
            dest.writeInt(durations.length);
            dest.writeLongArray(durations);
        }
        ArrayList<Float> mySlips=handler.getSlips();
        if (mySlips!=null){
            float[] slips=new float[mySlips.size()];
            int j=0;
            for (float value:mySlips){
                slips[j]=value;
                j++;
            }
            dest.writeInt(slips.length);
            dest.writeFloatArray(slips);
        }

    }

    public static final Creator<VideoDisc> CREATOR = new Creator<VideoDisc>() {
        public VideoDisc create(Parcel in) {
            return new VideoDisc(in);
        }

        public VideoDisc[] createArray(int size) {
            return new VideoDisc[size];
        }

        @Override
        public VideoDisc createFromParcel(Parcel source) {
            return  create(source);
        }

        @Override
        public VideoDisc[] newArray(int size) {
            return  createArray(size);
        }
    };

    /**
     * Owns the segment data. startFilm and pauseRecording run on the caller's thread while
     * handleMessage runs on the HandlerThread, and all of them synchronize on this handler so that
     * changes to the film list and swaps of segmentTime do not interleave.
     */
    private static class RecordHandler extends Handler {
        /**
         * Message codes for handleMessage: UPDATE_DURATION carries a Long in obj, and
         * RELEASE_FINISH carries a path String.
         */
        static final int UPDATE_DURATION = 257;
        static final int  RELEASE_FINISH =259;
        /**
         * 总时长
         */
        private AtomicLong totalDuration;
        /**
         * 当前片段录制的时间
         */
        private AtomicLong segmentTime;
        /**
         * 包含所有的视频片段
         */
        private List<ShortFilm> shortFilms;
        /**
         *录制过程中的滑片位置
         */
        private ArrayList<Float> slips;
        /**
         * 具体的长度时间
         */
        private ArrayList<Long> durations;
        /**
         * 相关的录制配置
         */
        private RecordConfig config;

        RecordHandler(Looper looper,RecordConfig config) {
            super(looper);
            // The list is wrapped with Collections.synchronizedList so that single add and get
            // calls are atomic; segmentTime stays null until startFilm runs.
            this.shortFilms = Collections.synchronizedList(new ArrayList<ShortFilm>());
            this.slips=new ArrayList<>();
            this.durations=new ArrayList<>();
            this.totalDuration =new AtomicLong();
            this.config=config;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                /**
                 * 执行相关的更新回调
                 */
                case UPDATE_DURATION:
                    // The cast unboxes the Long that VideoDisc.updateDuration put into obj.
                    long  duration=(long)msg.obj;
                    synchronized (this) {
                        if (shortFilms == null || shortFilms.size() == 0) {
                            return;
                        }
                        // isShooting reads the last element, so it must follow the non-empty check
                        // above; updates that arrive after pauseRecording are dropped because the
                        // newest film is then COMPELETE_SHOOT.
                        if (!isShooting()) {
                            return;
                        }
                        ShortFilm item = shortFilms.get(shortFilms.size() - 1);
                        item.setDuration(duration);
                        // The value is the absolute time of the open segment, not an increment:
                        // updates of 1200 and then 1800 leave 1800, which getTotalDuration reads
                        // and pauseRecording adds to the total.
                        segmentTime.set(duration);
                    }
                    break;
                /**
                 * 根据路径将对应片段标记为完成
                 */
                case RELEASE_FINISH:
                    synchronized (this) {
                        if (shortFilms == null || shortFilms.size() == 0) {
                            return;
                        }
                        String path=(String)msg.obj;
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }
                        // Only the first film whose path matches is marked COMPLETE; a path with
                        // no match changes nothing but is still logged.
                        for (ShortFilm shortFilm:shortFilms){
                            if (path.equals(shortFilm.getPath())) {
                                shortFilm.setState(ShortFilm.ShortFilmStateEnum.COMPLETE);
                                break;
                            }
                        }
                        Debug.d(TAG, "handle set path "+path);

                    }
                    break;
            }
        }

        /**
         * 判断是否是在录制
         * @return
         */
        private boolean isShooting() {
            // Precondition: shortFilms is non-empty, otherwise get(-1) throws.
            ShortFilm item = shortFilms.get(shortFilms.size() - 1);
            return item.getState() == ShortFilm.ShortFilmStateEnum.SHOOTING;
        }


        /**
         * Called inside startFilm's lock; it turns every WAIT_DELETED film back to COMPLETE, so no
         * film stays WAIT_DELETED once a new film starts.
         */
        public void completeWaitDeleted(){
            if (shortFilms!=null&&shortFilms.size()> 0){
                for (ShortFilm shortFilm:shortFilms){
                    if (shortFilm.getState() == ShortFilm.ShortFilmStateEnum.WAIT_DELETED){
                        shortFilm.setState(ShortFilm.ShortFilmStateEnum.COMPLETE);
                    }
                }
            }
        }

        /**
         * Sets the total of finished segments and is used when restoring from a parcel;
         * segmentTime is left untouched.
         */
        public  void  setCurrentDuration(long duration){
            Debug.d(TAG,"setCurrentDuration : "+duration);
            totalDuration.set(duration);
        }

        public void startFilm(String path){
            synchronized (this){
                //将等待删除的片段恢复为完成状态
                completeWaitDeleted();
                // Each new segment gets a fresh counter, and pauseRecording sets it back to null
                // once it has been added to the total.
                segmentTime= new AtomicLong();
                ShortFilm item = new ShortFilm();
                item.setPath(path);
                shortFilms.add(item);
            }
        }
        public void setDurations(ArrayList<Long> durations) {
            this.durations = durations;
        }

        /**
         * A null or empty list is ignored, which keeps the list built in the constructor.
         */
        public void setShortFilms(List<ShortFilm> shortFilms) {
            if (shortFilms==null||shortFilms.size()==0){
                return;
            }
            this.shortFilms = shortFilms;
        }

        /**
         * 暂停录制
         */
        public void pauseRecording(){
            synchronized (this){
                // Nothing to pause if no film was ever started.
                if (shortFilms.size() == 0) {
                    return;
                }
                ShortFilm item = shortFilms.get(shortFilms.size() - 1);
                if (item.getState() != ShortFilm.ShortFilmStateEnum.SHOOTING) {
                    return;
                }
                item.setEndTime(System.currentTimeMillis());
                item.setState(ShortFilm.ShortFilmStateEnum.COMPELETE_SHOOT);
                this.durations.add(segmentTime.get());
                // getTotalDuration still includes segmentTime here, so the slip marks the end of
                // this segment on the ratio scale, minus 4. Example: a width of 1080 and a maximum
                // of 10000 ms give a ratio of 0.108, and a total of 3000 ms gives 3000 × 0.108 − 4
                // = 320.
                float slip = (float) getTotalDuration()*config.getRatio()-4;
                slips.add(slip);
                // The segment is added to totalDuration before segmentTime is nulled, so
                // getTotalDuration neither counts the segment twice nor loses it.
                totalDuration.addAndGet(segmentTime.get());
                Debug.d(TAG, "handle pause :  slip  " + slip+" duration : "+totalDuration.get());
                segmentTime=null;
            }
        }

        public void setSlips(ArrayList<Float> slips) {
            this.slips = slips;
        }

        /**
         * 获取总的录制的时间
         * @return
         */
        public long getTotalDuration() {
            // While a segment is open its latest time is added to the finished total; for example,
            // 4000 ms finished plus 1500 ms open gives 5500.
            long t=segmentTime!=null ? segmentTime.get():0;
            return  totalDuration.get()+t;
        }

        /**
         * These getters return the live lists rather than copies, so callers and the parcel code
         * see later changes.
         */
        public List<ShortFilm> getShortFilms(){
            return shortFilms;
        }

        public ArrayList<Float> getSlips(){
            return  slips;
        }

        public ArrayList<Long> getDurations(){
            return durations;
        }

    }

    /**
     * 记录录制的相关状态
     */
    public enum VideoDicActionStateEnum implements Parcelable {
        /**
         * 初始状态
         */
        INIT,
        /**
         * 录制中
         */
        RECORDING,
        /**
         * 停止录制
         */
        STOP_RECORD,
        /**
         * 等待删除
         */
        WAIT_DELETE,

        /**
         * 删除完毕
         */
        DELETED;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as the ordinal, so the order of the constants is part of the parcel format;
            // create indexes values() with it.
            dest.writeInt(ordinal());
        }

        public static final  Creator<VideoDicActionStateEnum> CREATOR = new Creator<VideoDicActionStateEnum>() {
            public VideoDicActionStateEnum create(Parcel in) {
                return VideoDicActionStateEnum.values()[in.readInt()];
            }

            public VideoDicActionStateEnum[] createArray(int size) {
                return new VideoDicActionStateEnum[size];
            }

            @Override
            public VideoDicActionStateEnum createFromParcel(Parcel source) {
                return create(source);
            }

            @Override
            public VideoDicActionStateEnum[] newArray(int size) {
                return createArray(size);
            }
        };
    }
}
