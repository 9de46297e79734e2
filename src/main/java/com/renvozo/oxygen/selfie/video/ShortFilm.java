/*
 * Holds one recorded video segment: its file path, lifecycle state, start and end times, and a
 * duration kept in an AtomicLong so another thread can update it. It is Parcelable: it writes
 * state, start time, end time, duration and path in that order, and the private Parcel constructor
 * reads them back in the same order. On restore, any state other than SHOOTING becomes COMPLETE,
 * so only a segment still being shot keeps its exact state.
 */
package com.renvozo.oxygen.selfie.video;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.atomic.AtomicLong;

public class ShortFilm implements Parcelable {
    /**
     * 当前状态
     */
    private ShortFilmStateEnum state = ShortFilmStateEnum.SHOOTING;
    /**
     * 开始录制时间
     */
    private long startTime;
    /**
     * 结束录制时间
     */
    private  long endTime;
    /**
     * 文件路径
     */
    private  String path;
    /**
     * 时长
     */
    private AtomicLong duration = new AtomicLong();

    public ShortFilm(){
        // Start time is the wall-clock time in milliseconds at construction; the Parcel
        // constructor overwrites it with the saved value instead.
        startTime=System.currentTimeMillis();
    }

    public enum ShortFilmStateEnum implements Parcelable {
        /**
         * 拍摄中
         */
        SHOOTING,
        /**
         * 拍摄完毕
         */
        COMPELETE_SHOOT,
        /**
         * 等待删除
         */
        WAIT_DELETED,
        /**
         * 已删除
         */
        DELETED,
        /**
         * 已完成
         */
        COMPLETE;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the ordinal is written, so the order of the constants is part of the parcel
            // format; create indexes values() with it, and an out-of-range int throws
            // ArrayIndexOutOfBoundsException.
            dest.writeInt(ordinal());
        }

        public static final Parcelable.Creator<ShortFilmStateEnum> CREATOR = new Parcelable.Creator<ShortFilmStateEnum>() {
            public ShortFilmStateEnum create(Parcel in) {
                return ShortFilmStateEnum.values()[in.readInt()];
            }

            public ShortFilmStateEnum[] createArray(int size) {
                return new ShortFilmStateEnum[size];
            }

            @Override
            public ShortFilmStateEnum createFromParcel(Parcel source) {
                return create(source);
            }

            @Override
            public ShortFilmStateEnum[] newArray(int size) {
                return createArray(size);
            }
        };
    }

    public ShortFilmStateEnum getState() {
        return state;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setState(ShortFilmStateEnum state) {
        this.state = state;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration.get();
    }

    public void setDuration(long duration) {
        this.duration.set(duration);
    }

    public String getPath() {
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in the Parcel constructor, so both sides have
        // to change together.
        dest.writeParcelable(state, flags);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(duration.get());
        dest.writeString(path);
    }

    public static final Creator<ShortFilm> CREATOR = new Creator<ShortFilm>() {
        public ShortFilm create(Parcel in) {
            return new ShortFilm(in);
        }

        public ShortFilm[] createArray(int size) {
            return new ShortFilm[size];
        }

        @Override
        public ShortFilm createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public ShortFilm[] newArray(int size) {
            return createArray(size);
        }
    };

    private ShortFilm(Parcel in) {
        this.state = in.readParcelable(ShortFilmStateEnum.class.getClassLoader());
        // A restored film keeps SHOOTING; every other saved state, including WAIT_DELETED, DELETED
        // and a null read, is restored as COMPLETE.
        if (state != ShortFilmStateEnum.SHOOTING) {
            state = ShortFilmStateEnum.COMPLETE;
        }
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.duration.set(in.readLong());
        this.path = in.readString();
    }

}
