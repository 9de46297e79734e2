/*
 * Lists album buckets in a RecyclerListView, one row per AlbumBucketItem, each with a cover
 * thumbnail, the bucket name and a formatted item count. The list itself lives in ItemListAdapter.
 * This class inflates the row layout, binds each row and forwards row clicks to an optional
 * OnBucketClickListener, passing the item and its current adapter position.
 */
package com.renvozo.myxj.album2.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.myxj.album2.R;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.oxygen.framework.common.util.ImageLoader;
import com.renvozo.support.widget.RecyclerListView;

public class BucketAdapter extends ItemListAdapter<AlbumBucketItem> {

    /**
     * Looks up the three row views once per inflated row, so binding does not repeat the lookups.
     */
    public static class BucketViewHolder extends RecyclerView.ViewHolder {

        ImageView cover;
        TextView name;
        TextView count;

        public BucketViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_album_bucket_cover);
            name = (TextView) itemView.findViewById(R.id.tv_album_bucket_name);
            count = (TextView) itemView.findViewById(R.id.tv_album_bucket_count);
        }
    }

    /**
     * Shared Glide options that use the empty-photo drawable as both placeholder and error image,
     * with covers resized to 100 dp square converted to pixels for this device.
     */
    private com.bumptech.glide.request.RequestOptions options = ImageLoader.getInstance().createResizedOptions(R.drawable.common_empty_photo_ic,
            R.drawable.common_empty_photo_ic, DeviceUtil.dip2px(100.0F), DeviceUtil.dip2px(100.0F));
    /**
     * Read when a row is clicked rather than when it is bound, so a listener set or replaced later
     * applies to rows already on screen.
     */
    private OnBucketClickListener listener;

    public BucketAdapter(RecyclerListView recyclerView) {
        super(recyclerView);
    }

    private void bindBucket(final BucketViewHolder holder, final AlbumBucketItem item) {
        if (holder == null || item == null) {
            return;
        }
        holder.count.setText(String.format(ResourceUtils.getString(R.string.album_bucket_count), item.getCount()));
        holder.name.setText(item.getBucketName());

        ImageLoader.getInstance();
        String uri = ImageLoader.fileUri(item.getThumbPath());
        ImageLoader.getInstance().displayBitmap(holder.cover, uri, options);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    // getAdapterPosition is taken at click time, so the position reflects later
                    // inserts or removals; RecyclerView returns NO_POSITION (-1) if the row is
                    // waiting for a layout update.
                    listener.onBucketClick(item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.album2_bucket_item, parent, false);
        return new BucketViewHolder(view);
    }

    @Override
    protected void bindDataViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AlbumBucketItem item = getItem(position);
        if (item == null || !(holder instanceof BucketViewHolder)) {
            return;
        }
        bindBucket((BucketViewHolder) holder, item);
    }

    public void setOnBucketClickListener(OnBucketClickListener listener) {
        this.listener = listener;
    }

    public interface OnBucketClickListener {
        public void onBucketClick(AlbumBucketItem item, int position);
    }
}
