package com.renvozo.oxygen.common.api;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * An adapter over a list of T.
 */
public abstract class ListDataAdapter<T> extends BaseAdapter {

    public abstract void setItems(ArrayList<T> items);
}
