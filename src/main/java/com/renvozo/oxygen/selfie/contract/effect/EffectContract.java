/*
 * Defines the effect editing view, which shows bitmaps, save results, defocus previews, loading
 * and suits, and an abstract presenter that receives bitmaps from an AlbumConfirmManager. The
 * presenter finds that manager through the SelfieProcessorManager singleton on first use and
 * registers itself as its callback. Subclasses apply parameters, suits, blur and atmosphere, step
 * through undo and redo, and save or restore state in a Bundle.
 */
package com.renvozo.oxygen.selfie.contract.effect;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;
import com.renvozo.oxygen.bean.AtmosphereSuitItemBean;
import com.renvozo.oxygen.bean.BlurBean;
import com.renvozo.oxygen.bean.OxygenSuitBean;
import com.renvozo.oxygen.framework.selfie.data.OxygenSuitItemBean;
import com.renvozo.oxygen.selfie.data.entity.ImageSaveInfo;
import com.renvozo.oxygen.selfie.processor.AlbumConfirmManager;
import com.renvozo.oxygen.selfie.processor.SelfieProcessorManager;
import com.renvozo.oxygen.selfie.processor.base.ImageCacheManager;

public interface EffectContract {
    interface EffectView extends MvpView {

        void showBitmap(Bitmap bitmap);

        void showResult(ImageSaveInfo saveInfo, boolean success);

        void showDefocusBitmap(boolean show, Bitmap bitmap);

        void showLoading();

        void hideLoading();

        void showSuit(boolean success, OxygenSuitBean suitBean);
    }

    abstract class EffectPresenter extends MvpPresenter<EffectView>
            implements AlbumConfirmManager.BitmapCallback {

        private AlbumConfirmManager processor;

        /**
         * Lazily resolves the current processor and registers this presenter as its callback.
         */
        @Nullable
        public AlbumConfirmManager getProcessor() {
            // Once a manager is cached, it is returned without checking the singleton again, so a
            // processor swapped in later is not picked up.
            if (processor != null) {
                return processor;
            }
            ImageCacheManager processor = SelfieProcessorManager.getInstance().getProcessor();
            // Any other processor type, or null, leaves the field empty, and the method returns
            // null; the next call looks again. The callback is registered only on the call that
            // caches the manager.
            if (processor instanceof AlbumConfirmManager) {
                this.processor = (AlbumConfirmManager) processor;
                this.processor.setCallback(this);
            }
            return this.processor;
        }

        public abstract void applyParam(String key, int value);

        public abstract void setAlpha(int alpha);

        /**
         * Varargs, so callers may pass any number of items, including none.
         */
        public abstract void applySuitItems(boolean async, OxygenSuitItemBean... oxygenSuitItemBeans);


        public abstract void applyBlur(BlurBean blurBean, boolean success);

        public abstract void applyAtmosphere(AtmosphereSuitItemBean atmosphereSuitItemBean);

        public abstract void applySuit(OxygenSuitBean oxygenMaterialBean);

        public abstract void undo();

        public abstract void redo();

        public abstract void resetEffect();

        public abstract void showOriginal();

        public abstract void updateSuit(OxygenSuitBean oxygenSuitBean);

        public abstract OxygenSuitBean getCurrentSuit();

        public abstract void saveImage();

        public abstract boolean isSuitReady();

        public abstract void restoreState(Bundle state);

        public abstract void saveState(Bundle state);

        public abstract void setCurrentIndex(int currentIndex);
    }
}
