/*
 * Holds its view weakly and, when none is attached, falls back to an instance built at
 * construction. The constructor finds V by reflection: it climbs from the runtime class to a
 * parameterized superclass, takes the first type argument that is an interface extending MvpView,
 * and passes it to DefaultViewFactory.create.
 */
package com.renvozo.mvp.base.view;

import android.support.annotation.UiThread;

import java.lang.ref.WeakReference;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class MvpPresenter<V extends MvpView> {

    /**
     * Weak, so the presenter does not keep a destroyed activity or fragment reachable.
     */
    protected WeakReference<V> viewRef;

    // Fallback view returned by getView() while no real view is attached
    private V view;

    public MvpPresenter() {
        try {
            Class<?> originalMvPViewClass = null;
            Class<?> clazz = getClass();
            // If the parameterized superclass has no matching argument, the search repeats above
            // it; climbing past Object throws, which the catch reports as
            // IllegalArgumentException. So class P extends MvpPresenter<LoginView> succeeds in one
            // pass, while new MvpPresenter<LoginView>() or a class argument in place of an
            // interface fails.
            while (originalMvPViewClass == null) {
                Type superType;
                for (; ; ) {
                    superType = clazz.getGenericSuperclass();
                    if (superType instanceof ParameterizedType) {
                        break;
                    }
                    clazz = clazz.getSuperclass();
                }

                ParameterizedType superP = (ParameterizedType) superType;
                Type[] generics = superP.getActualTypeArguments();

                for (int i = 0; i < generics.length; i++) {
                    // A type variable or parameterized argument is not a Class, so this cast
                    // throws.
                    Class<?> genericClass = (Class<?>) generics[i];

                    if (genericClass.isInterface() && isMvpViewInterface(genericClass)) {
                        originalMvPViewClass = genericClass;
                        break;
                    }
                }


                clazz = clazz.getSuperclass();
            }

            if (originalMvPViewClass != null) {
                view = (V) DefaultViewFactory.create(originalMvPViewClass);
            }
        } catch (Throwable t) {
            throw new IllegalArgumentException(
                    "The generic type <V extends MvpView> must be the first generic type " +
                            "argument of class " + getClass().getSimpleName() + " (per convention). " +
                            "Otherwise we can't determine which type of View this Presenter coordinates.", t
            );
        }
    }




    /**
     * Depth-first over super-interfaces; true if MvpView is reached at any depth.
     */
    private boolean isMvpViewInterface(Class<?> genericViewInterface) {
        if (genericViewInterface.equals(MvpView.class)) {
            return true;
        } else {
            Class<?>[] superInterfaces = genericViewInterface.getInterfaces();
            for (int i = 0; i < superInterfaces.length; i++) {
                boolean result = isMvpViewInterface(superInterfaces[i]);
                if (result) {
                    return true;
                }
            }
        }

        return false;
    }

    @UiThread
    public void attachView(V view) {
        this.viewRef = new WeakReference<>(view);
    }

    @UiThread
    public void detachView() {
        // A second call, or one before attachView, returns here.
        if (this.viewRef == null) {
            return;
        }
        this.viewRef.clear();
        this.viewRef = null;
    }

    @UiThread
    public V getView() {
        // After detach or garbage collection, the constructor-built fallback is returned instead.
        if (this.viewRef != null && this.viewRef.get() != null) {
            return this.viewRef.get();
        }

        return view;
    }

    @UiThread
    public boolean isViewAttached() {
        return viewRef != null && viewRef.get() != null;
    }
}
