/*
 * Abstract base that leaves the Parcelable view state contract for subclasses to implement.
 */
package com.renvozo.mvp.viewstate;

import com.renvozo.mvp.viewstate.view.ViewStateView;

public abstract class AbsMvpRestorableParcelableViewState<V extends ViewStateView>
        implements MvpRestorableParcelableViewState<V> {

}
