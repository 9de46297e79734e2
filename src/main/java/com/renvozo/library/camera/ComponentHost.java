package com.renvozo.library.camera;

import android.view.View;

/**
 * The host that camera components live in.
 */
public interface ComponentHost {

    /**
     * A view of the host, or null before the host's view exists.
     */
    View findWidgetById(int id);
}
