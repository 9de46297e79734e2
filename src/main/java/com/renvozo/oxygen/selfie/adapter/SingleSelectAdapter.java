/*
 * Base adapter for a flat, single-selection list of IOxygenItem beans, matched by id. Tapping a
 * selectable row makes it the selection, refreshes the old and new rows, smooth-scrolls toward it
 * and reports the result through selectItem. Rows whose id is "separator" get view type 1 and only
 * the subclass bindItem hook; other rows also get the shared mark, thumbnail and name binding.
 * Scrolling happens only after setRecyclerView is given a list whose layout manager is a
 * LinearLayoutManager.
 */
package com.renvozo.oxygen.selfie.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.RequestOptions;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.framework.common.util.ImageLoader;
import com.renvozo.oxygen.framework.common.widget.recycler.RecyclerViewUtils;
import com.renvozo.oxygen.framework.selfie.data.IOxygenItem;

import java.util.List;

/**
 * 单选列表的RecyclerView适配器
 *
 */
public abstract class SingleSelectAdapter<Bean extends IOxygenItem, VH extends SingleSelectAdapter.ItemViewHolder> extends RecyclerView.Adapter {
    /**
     * May be null; getItemCount then reports 0 and getItem returns null.
     */
    private List<Bean> items;

    private RecyclerView recyclerView;

    /**
     * Compared to rows by id, so an equal-id bean from a different instance still counts as
     * selected.
     */
    private Bean selectedItem;

    public SingleSelectAdapter(List<Bean> items) {
        this.items = items;
    }

    /**
     * A -1 from getAdjacentPosition aborts; if the result lands on a separator it moves one more
     * row in the same direction, e.g. position 5 giving 6, a separator, ends at 7. A positive
     * delay posts the scroll, which copies the target into a final local for the Runnable.
     */
    private void scrollToItem(final int position, long delay, final boolean smooth) {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }

        int targetPosition = RecyclerViewUtils.getAdjacentPosition(recyclerView, position);
        if (targetPosition == -1) {
            return;
        }

        Bean item = getItem(targetPosition);
        if (isItemSeparator(item)) {
            if (targetPosition > position) {
                targetPosition++;
            } else {
                targetPosition--;
            }
        }

        if (delay > 0) {
            final int finalTargetPosition = targetPosition;
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (smooth) {
                        recyclerView.smoothScrollToPosition(finalTargetPosition);
                    } else {
                        recyclerView.scrollToPosition(finalTargetPosition);
                    }
                }
            }, delay);
        } else {
            if (smooth) {
                recyclerView.smoothScrollToPosition(targetPosition);
            } else {
                recyclerView.scrollToPosition(targetPosition);
            }
        }
    }

    public Bean getSelectedItem() {
        return selectedItem;
    }

    public Bean getItem(int position) {
        if (items == null) {
            return null;
        }

        // List.get throws for an index outside the list.
        return items.get(position);
    }

    public void scrollToSelected(long delay, boolean smooth) {
        Bean selected = getSelectedItem();
        if (selected == null) {
            return;
        }

        // indexOf returns -1 when the selected bean is no longer in the list; that value is passed
        // on unchanged.
        int position = indexOf(selected);
        scrollToItem(position, delay, smooth);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void bindItem(VH holder, int position) {
        int itemViewType = getItemViewType(position);
        final Bean item = getItem(position);
        if (item == null) {
            return;
        }

        // Only type 0 rows get the selection mark, thumbnail, name and click handling. Separator
        // rows go straight to bindItem.
        if (itemViewType == 0) {
            if (holder.selectMark != null) {
                // TextUtils.equals also treats two null ids as equal.
                if (selectedItem != null && TextUtils.equals(selectedItem.getId(), item.getId())) {
                    holder.selectMark.setVisibility(View.VISIBLE);
                } else {
                    holder.selectMark.setVisibility(View.GONE);
                }
            }

            // Intercepted items (original ones by default) hide the thumbnail and skip loading it.
            if (holder.thumbImage != null) {
                holder.thumbImage.setVisibility(isItemIntercepted(item) ? View.GONE : View.VISIBLE);
            }
            if (!isItemIntercepted(item) && holder.thumbImage != null) {
                RequestOptions options = ImageLoader.getInstance()
                        .createRequestOptions(0, R.drawable.selfie_camera_item_empty_thumb_ic);
                // Built-in items load their thumbnail from assets, others from the SD-card path
                // the item reports.
                if (item.isInside()) {
                    ImageLoader.getInstance()
                            .displayBitmap(holder.thumbImage, ImageLoader.assetUri(item.getItemAssetsThumb()), options);
                } else {
                    ImageLoader.getInstance()
                            .displayBitmap(holder.thumbImage, item.getItemSDCardThumb(), options);
                }
            }
            if (holder.nameText != null) {
                holder.nameText.setText(item.getItemName());
            }
            // The listener is replaced on every bind so it captures this row's current item.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isSelectable(item)) {
                        return;
                    }

                    // The old index is read before selectedItem changes so the previous row can be
                    // refreshed.
                    int preSelect = -1;
                    if (selectedItem != null) {
                        preSelect = indexOf(selectedItem);
                    }

                    boolean changed;
                    // Clicking the selected item again does not change the selection or scroll. It
                    // still reports selectItem with changed set to false.
                    if (selectedItem != null && TextUtils.equals(selectedItem.getId(), item.getId())) {
                        changed = false;
                    } else {
                        changed = true;
                        selectedItem = item;
                    }
                    // On a repeated tap this is the same row as preSelect, so that row is notified
                    // twice.
                    int selectPosition = indexOf(selectedItem);

                    if (preSelect >= 0) {
                        notifyItemChanged(preSelect);
                    }

                    if (selectPosition >= 0) {
                        notifyItemChanged(selectPosition);
                    }

                    if (changed) {
                        scrollToItem(selectPosition, 0, true);
                    }

                    // userAction is always true here because only a tap reaches this call.
                    selectItem(true, changed, item);
                }
            });
        }

        // Runs for every non-null row, separators included, after any shared binding.
        bindItem(holder, item, position);
    }

    /**
     * Every item can be selected unless a subclass narrows it.
     */
    protected boolean isSelectable(Bean item) {
        return true;
    }

    /**
     * Defaults to the item's original flag; subclasses may widen or narrow it.
     */
    protected boolean isItemIntercepted(Bean item) {
        return item.isOriginal();
    }

    protected boolean isItemSeparator(Bean item) {
        return false;
    }

    /**
     * Linear scan returning the first row whose id equals the item's id, or -1 for a null or empty
     * list or null item.
     */
    public int indexOf(Bean item) {
        if (items == null || items.isEmpty() || item == null) {
            return -1;
        }

        for (int index = 0; index < items.size(); index++) {
            Bean target = items.get(index);
            if (target.getId().equals(item.getId())) {
                return index;
            }
        }
        return -1;
    }

    protected void bindItem(VH holder, final Bean item, int position) {

    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    protected List<Bean> getItems() {
        return items;
    }

    protected abstract void selectItem(boolean userAction, boolean changed, Bean selected);

    /**
     * Does not notify, so marks change only when rows are next bound.
     */
    public void setSelectedItem(Bean selected) {
        this.selectedItem = selected;
    }

    @Override
    public int getItemViewType(int position) {
        Bean item = getItem(position);
        if (item == null) {
            return 0;
        }

        // Only the literal id "separator" yields type 1, and a null item yields type 0.
        if ("separator".equals(item.getId())) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //noinspection unchecked
        bindItem((VH) holder, position);
    }

    protected interface SelectionCallback<Bean extends IOxygenItem> {

        void onItemSelected(boolean userAction, boolean changed, Bean selected);

        boolean isOriginal(Bean item);
    }

    /**
     * The constructor looks up no views; subclasses assign the fields, and bindItem skips any left
     * null. divider is not used here.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public View selectMark;
        public ImageView thumbImage;
        public TextView nameText;
        public View divider;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

}
