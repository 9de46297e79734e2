/*
 * Thumbnail grid adapter for the album, where each data row is either a capture tile, marked by an
 * image id of -101, or a media tile. A media tile shows the thumbnail, an optional video duration
 * badge and a check view. View types 1 and 2 carry that split into holder creation and binding.
 * Checkability, enabled state and selection numbers are asked of the OnThumbListener at bind time.
 */
package com.renvozo.myxj.album2.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.myxj.album2.R;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.widget.CheckView;
import com.renvozo.oxygen.framework.common.util.ImageLoader;
import com.renvozo.support.widget.RecyclerListView;

import java.util.List;

public class ThumbAdapter extends ItemListAdapter<AlbumMediaItem> {

    public class MediaViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnail;
        private CheckView checkView;
        private TextView duration;
        private ViewGroup durationContainer;

        public MediaViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.iv_media_thumbnail);
            // setTransitionName exists only from API 21 (Lollipop), and every thumbnail gets the
            // same name.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                thumbnail.setTransitionName("album_transition");
            }
            checkView = (CheckView) itemView.findViewById(R.id.ck_check_view);
            checkView.setAlpha(0.8f);
            duration = (TextView) itemView.findViewById(R.id.tv_video_duration);
            durationContainer = (ViewGroup) itemView.findViewById(R.id.ll_album_duration);
        }
    }

    public class CaptureViewHolder extends RecyclerView.ViewHolder {

        public CaptureViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callbacks that decide how each media tile looks and behaves; without one, the adapter treats
     * every item as enabled and not checkable.
     */
    public interface OnThumbListener {
        public boolean isCheckable(AlbumMediaItem item);
        public boolean isEnabled(AlbumMediaItem item);
        public int getCheckedNum(AlbumMediaItem item);
        public void onThumbClick(AlbumMediaItem item, ImageView thumbView, int position);
        public void onCaptureClick();
        public void onItemClick(AlbumMediaItem item, int position);
    }

    private com.bumptech.glide.request.RequestOptions placeholderOptions = ImageLoader.getInstance().createResizedOptions(R.drawable.common_empty_photo_ic,
            R.drawable.common_empty_photo_ic, DeviceUtil.getScreenWidth() / 3, DeviceUtil.getScreenWidth() / 3);
    private OnThumbListener listener;

    public ThumbAdapter(RecyclerListView recyclerView) {
        super(recyclerView);
    }

    private void bindCaptureItem(final RecyclerView.ViewHolder holder) {
        if (holder == null) {
            return;
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.onCaptureClick();
                }
            }
        });
    }

    private void bindMediaItem(final MediaViewHolder holder, final AlbumMediaItem item) {
        if (holder == null || item == null) {
            return;
        }
        // Both branches set the badge visibility, so a recycled holder that last showed a video
        // does not keep its badge on an image.
        if (item.isVideo()) {
            holder.durationContainer.setVisibility(View.VISIBLE);
            holder.duration.setText(DateUtils.formatElapsedTime(item.getDateAdded() / 1000l));
        } else {
            holder.durationContainer.setVisibility(View.GONE);
        }

        String uri = ImageLoader.fileUri(item.getImagePath());
        ImageLoader.getInstance().displayBitmap(holder.thumbnail, uri, placeholderOptions);

        // Checkable items show a counting check view with the listener's number for the item, and
        // tapping it reports onItemClick; otherwise the view is hidden, which also resets a
        // recycled holder.
        if (listener != null && listener.isCheckable(item)) {
            holder.checkView.setVisibility(View.VISIBLE);
            holder.checkView.setCountable(true);
            holder.checkView.setCheckedNum(listener.getCheckedNum(item));
            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item, holder.getAdapterPosition());
                    }
                }
            });
        } else {
            holder.checkView.setVisibility(View.GONE);
        }

        // With no listener the item counts as enabled; disabled items are drawn at 60% opacity and
        // their row taps are ignored, while the check view click above does not consult this flag.
        final boolean enabled = listener == null || listener.isEnabled(item);
        holder.itemView.setAlpha(enabled ? 1f : 0.6f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null && enabled) {
                    listener.onThumbClick(item, holder.thumbnail, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == 1) {
            View captureView = LayoutInflater.from(context).inflate(R.layout.album2_thumb_capture_item, parent, false);
            return new CaptureViewHolder(captureView);
        } else {
            View mediaView = LayoutInflater.from(context).inflate(R.layout.album2_thumb_media_item_layout, parent, false);
            return new MediaViewHolder(mediaView);
        }
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AlbumMediaItem item = getItem(position);

        if (item == null) {
            return;
        }

        // Tags the row with its adapter position at bind time, which counts any header rows.
        holder.itemView.setTag(holder.getAdapterPosition());
        if (holder instanceof MediaViewHolder) {
            bindMediaItem((MediaViewHolder) holder, item);
        } else if (holder instanceof CaptureViewHolder) {
            bindCaptureItem(holder);
        }
    }

    public void setOnThumbListener(OnThumbListener listener) {
        this.listener = listener;
    }

    /**
     * Rebinds the item's row with payload 100 and, when refreshRange is set, every other header
     * and data row without a payload. Example with 1 header, 20 items and the item at data index
     * 4: index is 5, the first range covers rows 0 to 4, and the second starts at 6 with count 1 +
     * 20 - 5 - 1 = 15, covering rows 6 to 20. An item not in the list gives indexOf -1, so index
     * becomes getHeaderCount() - 1.
     */
    public void refreshItem(AlbumMediaItem item, boolean refreshRange) {
        int index = indexOf(item) + getHeaderCount();
        notifyItemChanged(index, 100);
        if (refreshRange) {
            notifyItemRangeChanged(0, index);
            notifyItemRangeChanged(index + 1, getHeaderCount() + getDataCount() - index - 1);
        }
    }

    /**
     * Items with image id -101 map to type 1 (capture) and all others to type 2 (media); a null
     * item falls back to the superclass type.
     */
    @Override
    protected int getDataItemViewType(int position) {
        AlbumMediaItem item = getItem(position);
        if (item != null) {
            if (-101 == item.getImageId()) {
                return 1;//capture
            } else {
                return 2;//media
            }
        }
        return super.getDataItemViewType(position);
    }

    /**
     * Without payloads this is a full bind. With payloads only media holders react: each payload
     * equal to 100 causes a full rebind followed by the check view's bounce, so two such payloads
     * bind and bounce twice. Other payloads and non-media holders are left as they are.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads == null || payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            if (holder instanceof MediaViewHolder) {
                for (Object payload : payloads) {
                    if (payload instanceof Integer && (Integer) payload == 100) {
                        onBindViewHolder(holder, position);
                        ((MediaViewHolder)holder).checkView.startBounceAnimation();
                    }
                }
            }
        }
    }

    /**
     * In staggered grids, rows outside the data range (headers and footers) span every column
     * unless they use a media or capture holder; data rows are left untouched here.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            int pos = holder.getLayoutPosition();
            if (pos >= getHeaderCount() && pos < getHeaderCount() + getDataCount()) {
                //do nothing
            } else {
                boolean isFullSpan = !((holder instanceof MediaViewHolder) || (holder instanceof CaptureViewHolder));
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(isFullSpan);
            }
        }
    }
}
