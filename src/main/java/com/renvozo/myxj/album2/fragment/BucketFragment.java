package com.renvozo.myxj.album2.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.mvp.base.view.MvpBaseFragment;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.myxj.album2.R;
import com.renvozo.myxj.album2.adapter.BucketAdapter;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.contract.BucketListContract;
import com.renvozo.myxj.album2.model.SelectionSpec;
import com.renvozo.myxj.album2.presenter.AlbumListPresenter;
import com.renvozo.oxygen.framework.common.activity.BaseActivity;
import com.renvozo.oxygen.framework.common.widget.recycler.FastLinearLayoutManager;
import com.renvozo.oxygen.framework.common.widget.recycler.RecyclerViewUtils;
import com.renvozo.support.widget.RecyclerListView;

import java.util.List;

/**
 * Lists album buckets and reports taps to a parent fragment that implements BucketCallback.
 * Without such a parent, taps and load events go nowhere.
 */
public class BucketFragment extends MvpBaseFragment implements View.OnClickListener, BucketAdapter.OnBucketClickListener, BucketListContract.View2 {
    private BucketAdapter adapter;
    private RecyclerListView bucketList;
    private BucketCallback callback;
    private SelectionSpec spec;

    public BucketFragment() {
    }

    /**
     * The spec travels as a Serializable argument and is saved again under the same key.
     */
    public static BucketFragment newInstance(SelectionSpec spec) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("KEY_SPEC", spec);
        BucketFragment fragment = new BucketFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Callbacks are skipped while the fragment is not visible, as in hideLoading.
     */
    @Override
    public void showLoading() {
        if (!isVisible()) {
            return;
        }
        if (callback != null) {
            callback.onBucketsEmpty();
        }
    }

    @Override
    public void onBucketClick(AlbumBucketItem item, int position) {
        if (callback != null) {
            callback.onBucketSelected(item);
        }
    }

    @Override
    public void showBuckets(List<AlbumBucketItem> list) {
        if (adapter != null) {
            adapter.setItems(list);
        }
    }

    @Override
    public void hideLoading() {
        if (!isVisible()) {
            return;
        }
        if (callback != null) {
            callback.onBucketsUpdated();
        }
    }

    public BucketListContract.Presenter newPresenter() {
        return new AlbumListPresenter();
    }

    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Acts as if the first bucket was tapped. Does nothing before the view exists or when there
     * are no buckets.
     */
    public void selectFirstBucket() {
        if (adapter == null || adapter.getItems() == null || adapter.getItems().isEmpty()) {
            return;
        }
        AlbumBucketItem mediaBucketItem = adapter.getItem(0);
        if (mediaBucketItem != null) {
            onBucketClick(mediaBucketItem, 0);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        Fragment fragment = getParentFragment();
        if (fragment instanceof BucketCallback) {
            callback = (BucketCallback) fragment;
        }
    }

    @Override
    public void onClick(View v) {
        if (BaseActivity.isRapidClick(500)) {
            return;
        }
        // Tapping the backdrop around the list asks the parent to hide it.
        if (v.getId() == R.id.v_album_bucket_parent) {
            if (callback != null) {
                callback.toggleBucketList(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over arguments. The spec may still be null if neither carries
        // one, and loading starts with it anyway.
        Bundle bundle = savedInstanceState;
        if (bundle == null) {
            if (getArguments() != null) {
                bundle = getArguments();
                spec = (SelectionSpec) bundle.getSerializable("KEY_SPEC");
            }
        } else {
            spec = (SelectionSpec) bundle.getSerializable("KEY_SPEC");
        }
        ((BucketListContract.Presenter) getPresenter()).loadBuckets(spec);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album2_bucket_fragment, container, false);
        bucketList = (RecyclerListView) view.findViewById(R.id.rv_album_buckets);
        RecyclerViewUtils.disableItemAnimations(bucketList);
        bucketList.setLayoutManager(new FastLinearLayoutManager(inflater.getContext(), 1, false));
        adapter = new BucketAdapter(bucketList);
        adapter.setOnBucketClickListener(this);
        bucketList.setAdapter(adapter);
        View parentLayout = view.findViewById(R.id.v_album_bucket_parent);
        parentLayout.setOnClickListener(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter and dropping the list lets the views be collected while the
        // fragment lives on. bucketList stays null until the next onCreateView.
        super.onDestroyView();
        bucketList.setAdapter(null);
        bucketList = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (spec != null) {
            outState.putSerializable("KEY_SPEC", spec);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (callback != null && callback.isBucketListShowing()) {
            ((BucketListContract.Presenter) getPresenter()).release();
        }
    }

    public interface BucketCallback {
        void onBucketSelected(AlbumBucketItem item);

        void toggleBucketList(boolean show);

        void onBucketsEmpty();

        void onBucketsUpdated();

        boolean isBucketListShowing();
    }
}
