/*
 * Hosts a single AlbumFragment and acts as its AlbumCallBack, handing one chosen image path back
 * to the caller through setResult. onCreate sets the immersive flags and the layout, then
 * initAlbum either adds a new fragment or, after recreation, finds the restored one by tag and
 * reads the SelectionSpec back from the saved Bundle. Only a thumbnail click in the H5_POST_IMAGE
 * selfie flow produces a result. A SingleTask reads the image size and compares its ratio to the
 * crop ratio from the launching intent. When they differ it crops and caches the image, and every
 * path ends in returnResult. Activity results and new intents are forwarded to the fragment.
 */
package com.renvozo.myxj.album2.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.bitmap.ImageSizeUtils;
import com.renvozo.library.util.file.FileUtils;
import com.renvozo.myxj.album2.R;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.fragment.AlbumFragment;
import com.renvozo.myxj.album2.inter.AlbumCallBack;
import com.renvozo.myxj.album2.model.SelectionSpec;
import com.renvozo.oxygen.ad.util.AspectRatios;
import com.renvozo.oxygen.framework.common.activity.BaseActivity;
import com.renvozo.oxygen.framework.common.util.BitmapUtils;
import com.renvozo.oxygen.framework.common.util.ImmersiveUtils;
import com.renvozo.oxygen.framework.common.util.PathUtils;
import com.renvozo.oxygen.framework.common.util.task.single.SingleTask;
import com.renvozo.oxygen.framework.common.util.task.single.SingleTaskBuilder;
import com.renvozo.oxygen.framework.selfie.helper.SelfieFlowHelper;

import java.util.ArrayList;

public class AlbumActivity extends BaseActivity implements AlbumCallBack {
    private static final String TAG = "AlbumActivity";
    /**
     * Set once in initAlbum; the back-press and forwarding methods below check it for null before
     * use.
     */
    private AlbumFragment fragment;
    /**
     * True only when a SelectionSpec exists and its isForseult() returns true.
     */
    private boolean forced;
    /**
     * Read from the intent on first launch and from the saved state on recreation, under the same
     * "KEY_STRATEGY" key that onSaveInstanceState writes.
     */
    private SelectionSpec selectionSpec;

    private void initAlbum(Bundle savedInstanceState) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up by the same tag the add below uses instead of being added a second time.
        if (savedInstanceState != null) {
            fragment = (AlbumFragment) fm.findFragmentByTag("AlbumFragment");
            this.selectionSpec = (SelectionSpec) savedInstanceState.getSerializable("KEY_STRATEGY");
        } else {
            this.selectionSpec = (SelectionSpec) getIntent().getSerializableExtra("KEY_STRATEGY");
            this.fragment = AlbumFragment.newInstance(new SelectionSpec(1, false, 0, null, null, null, null, 0));
            ft.add(R.id.fl_album_container_body, this.fragment, "AlbumFragment");
            // commitAllowingStateLoss lets the add go through even if state has already been
            // saved, at the cost of losing the transaction if the activity is then destroyed.
            ft.commitAllowingStateLoss();
        }
        forced = selectionSpec != null && selectionSpec.isForseult();
        Debug.log(TAG, "AlbumActivity.init: " + selectionSpec);
    }

    /**
     * Can be called from any thread, because setResult and finish() are run through runOnUiThread.
     * A null item reports RESULT_CANCELED; otherwise the item's current path, which may be the
     * cached crop, goes back as EXTRA_KEY_IMAGE_PATH.
     */
    private void returnResult(final AlbumMediaItem item) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (item == null) {
                    setResult(RESULT_CANCELED);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("EXTRA_KEY_IMAGE_PATH", item.getImagePath());
                    setResult(RESULT_OK, intent);
                }
                finish();
            }
        });
    }

    @Override
    public void onBucketSelected(AlbumBucketItem bucket) {
    }

    @Override
    public void onMediaItemClick(AlbumMediaItem media) {
    }

    @Override
    public void onMediaThumbClick(final AlbumMediaItem item, ImageView thumb) {
        // Thumb clicks produce a result only in the H5_POST_IMAGE flow; in any other flow this
        // method does nothing.
        if (SelfieFlowHelper.getInstance().getFlowType() == SelfieFlowHelper.FlowTypeEnum.H5_POST_IMAGE) {
            // A null item cancels at once, without starting the task.
            if (item == null) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                SingleTaskBuilder.of(new SingleTask("AlbumActivity-onSelectThumb") {

                    // Returns the image as is when it already has the requested ratio, otherwise a cropped cached copy.
                    @Override
                    protected void doWork() {
                        int[] imageRadio = ImageSizeUtils.getImageSize(item.getImagePath());
                        // A non-positive dimension means the size could not be read, so the pick
                        // is cancelled.
                        if (imageRadio[0] <= 0 || imageRadio[1] <= 0) {
                            returnResult(null);
                            return;
                        }
                        // Read from getIntent(), which stays the launching intent because
                        // onNewIntent does not replace it; a missing extra passes ratio id 0.
                        int[] targetRadio = AspectRatios.getAspectRatio(getIntent().getIntExtra("EXTRA_KEY_CROP_RATIO", 0));
                        // Compares index 1 over index 0 of both arrays with a 0.001 tolerance.
                        // Example: size {3000, 4000} gives 1.3333 and target {3, 4} gives 1.3333,
                        // so the original is returned untouched; size {4000, 3000} gives 0.75 and
                        // goes on to be cropped.
                        if (Math.abs((((float) imageRadio[1]) * 1.0f) / ((float) imageRadio[0]) - (((float) targetRadio[1]) * 1.0f) / ((float) targetRadio[0])) <= 0.001f) {
                            returnResult(item);
                            return;
                        }
                        // Only reached when the ratios differ; the decoded native bitmap has to be
                        // recycled on every exit below.
                        NativeBitmap origin = MteImageLoader.loadImageFromFileToNativeBitmap(item.getImagePath(), 800);
                        if (BitmapUtils.isValid(origin)) {
                            // The return value is not assigned, so origin itself is checked for
                            // validity again afterwards.
                            BitmapUtils.cropBitmap(origin, targetRadio[0], targetRadio[1]);
                            if (BitmapUtils.isValid(origin)) {
                                String cacheDir = PathUtils.getCacheFilePath(AlbumActivity.this, "H5PostImage");
                                FileUtils.makeDirs(cacheDir);
                                // Fixed file name, so each crop overwrites the previously cached
                                // image.
                                String cacheImagePath = cacheDir + "/h5_image_cache.jpg";
                                if (MteImageLoader.saveImageToDisk(origin, cacheImagePath, 100)) {
                                    // Recycled before returning; the caller receives only the
                                    // path, which now points at the cached copy.
                                    origin.recycle();
                                    item.setImagePath(cacheImagePath);
                                    returnResult(item);
                                    return;
                                }
                            }
                        }
                        // Every failure after decoding lands here: whatever was loaded is recycled
                        // and the pick is cancelled.
                        if (origin != null) {
                            origin.recycle();
                        }
                        returnResult(null);
                    }
                }).start();
            }
        }
    }

    @Override
    public void onSelectionConfirmed(ArrayList<AlbumMediaItem> imagePaths, ArrayList<String> videoPaths, AlbumOriginEnum origin) {
    }

    @Override
    public void onLoadingChanged(boolean finish) {
    }

    @Override
    public void onCaptureRequested() {
    }

    @Override
    public void onDismissRequested() {
        // Goes straight to the base back handling and bypasses this class's onBackPressed, which
        // does nothing while a fragment exists.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.fragment != null) {
            this.fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // With a fragment present the back key is ignored here; in the shown code the way out in
        // that case is onDismissRequested.
        if (this.fragment == null) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersiveUtils.setImmersiveFlags(getWindow());
        // setRequestedOrientation(1) locks portrait on every API level except 26, where the
        // orientation is left as it is.
        if (Build.VERSION.SDK_INT != 26) {
            setRequestedOrientation(1);
        }
        setContentView(R.layout.album2_activity);
        // Must run after setContentView, since the fragment is added into fl_album_container_body
        // from that layout.
        initAlbum(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The fragment handles the new intent, while getIntent() keeps returning the original one.
        if (this.fragment != null) {
            this.fragment.handleIntent(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when null, so a recreated activity then reads null and forced stays false.
        if (this.selectionSpec != null) {
            outState.putSerializable("KEY_STRATEGY", this.selectionSpec);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplied each time the window regains focus, in addition to the call in onCreate.
        if (hasFocus) {
            ImmersiveUtils.setImmersiveFlags(getWindow());
        }
    }
}
