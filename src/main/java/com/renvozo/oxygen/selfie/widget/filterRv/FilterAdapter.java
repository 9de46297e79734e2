/*
 * Binds a list of filter entries into an endless horizontal strip of name labels. The item count
 * is reported as Integer.MAX_VALUE, and each adapter position maps to an entry by taking the
 * position modulo the list size. Every item view gets the single click listener supplied by the
 * owner and carries its holder in its tag, so click and layout code can reach the holder's
 * position from a bare View. A selected position set from outside, together with a click-pending
 * flag read through ClickStateProvider, decides whether a label is drawn in the larger shadowless
 * style or the smaller shadowed one.
 */
package com.renvozo.oxygen.selfie.widget.filterRv;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.oxygen.OxygenApplication;
import com.renvozo.oxygen.R;
import com.renvozo.oxygen.bean.FilterEntity;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter {

    private final LayoutInflater inflater;

    private List<FilterEntity> filters;

    private View.OnClickListener clickListener;
    /**
     * This is the adapter position drawn in the selected style. It is compared with the bound
     * position, not the wrapped list index, so only one copy of an entry in the endless strip
     * looks selected.
     */
    private int selectedPosition;
    private ClickStateProvider clickStateProvider;

    public FilterAdapter(Context context, List<FilterEntity> filters, View.OnClickListener listener, ClickStateProvider clickStateProvider) {
        this.filters = filters;
        this.inflater = LayoutInflater.from(context);
        clickListener = listener;
        this.clickStateProvider = clickStateProvider;
    }

    /**
     * Only the vertical scale is reset to 1, and horizontal scale is left as it is. It runs on
     * every bind and on every scroll pass, so a recycled view does not keep a scale from earlier
     * use.
     */
    public static void resetScale(View itemView) {
        itemView.setScaleY(1.0f);
    }

    /**
     * Wraps the index into the list. For example, with 5 filters, index 12 gives entry 2. It
     * returns null instead of dividing by zero when the list is null or empty.
     */
    public FilterEntity getFilterAt(int index) {
        return filters == null || filters.isEmpty() ? null : filters.get(index % filters.size());
    }

    public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.selfie_camera_top_filter_item, parent, false);
        FilterViewHolder holder = new FilterViewHolder(rootView);
        rootView.setOnClickListener(clickListener);
        return holder;
    }

    /**
     * With notifyNow false, the new value only shows on the next bind, such as the one a following
     * scroll causes.
     */
    public void setSelectedPosition(int selectedPosition, boolean notifyNow) {
        this.selectedPosition = selectedPosition;
        if (notifyNow) {
            notifyDataSetChanged();
        }
    }

    public void bindItem(FilterViewHolder holder, int position) {
        // Tagging the root with its holder lets onClick, updateItemSizes and resetItemLayout get
        // back to the holder from a plain View.
        holder.itemView.setTag(holder);
        resetScale(holder.itemView);
        // The data comes from the holder's adapter position, while the selection test below uses
        // the position argument. The two match during a normal bind.
        final FilterEntity filterItem = getFilterAt(holder.getAdapterPosition());
        if (filterItem != null) {
            // Stored so that click and scroll code can later read the position this view was last
            // bound to.
            holder.position = holder.getAdapterPosition();
            holder.nameView.setText(filterItem.getFilterShowName());

            boolean clickFlag = false;
            if (clickStateProvider != null) {
                clickFlag = clickStateProvider.isClickPending();
            }

            // While a click is pending, even the selected item is drawn in the unselected style.
            if (selectedPosition == position && !clickFlag) {

                // set selected view state
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, OxygenApplication.getApplication().getResources().getDimensionPixelOffset(R.dimen.selfie_camera_top_filter_selected_text_size));
                // A radius of 0 removes the shadow.
                holder.nameView.setShadowLayer(0, 0, 0, 0);
            } else {

                // set unselected view state
                holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, OxygenApplication.getApplication().getResources().getDimensionPixelOffset(R.dimen.selfie_camera_top_filter_unselected_text_size));
                // Unselected labels get a half-transparent black shadow of radius 10 with no
                // offset.
                holder.nameView.setShadowLayer(10, 0, 0, 0x80000000);
            }
        }
    }

    /**
     * Replaces the list reference and rebinds every visible item. Positions wrap by the new size,
     * so the same adapter position may now show a different entry.
     */
    public void setFilters(List<FilterEntity> filterData) {
        this.filters = filterData;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        //Infinite list
        return Integer.MAX_VALUE;
    }

    @Override
    public int getItemViewType(int position) {
        int szie = filters == null ? 0 : filters.size();
        // The size is treated as 1 when the list is null or empty to avoid modulo by zero. The
        // base adapter type is the same for every position.
        return super.getItemViewType(position % (szie > 0 ? szie : 1));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates FilterViewHolder.
        bindItem((FilterViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Holds the label, the inner root that scroll code resizes to fill its item, and the adapter
     * position recorded at the last bind.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public View itemRoot;
        public int position;

        public FilterViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.selfie_top_filter_name);
            itemRoot = itemView.findViewById(R.id.selfie_top_filter_item);
        }
    }

    /**
     * Lets the adapter ask whether a tap is waiting to be confirmed. FilterController supplies it.
     */
    public interface ClickStateProvider {
        boolean isClickPending();
    }
}
