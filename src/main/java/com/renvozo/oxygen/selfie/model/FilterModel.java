/*
 * Lazily created holder of filter entities that are supplied from outside through
 * setFilterEntities, with lookup by ID.
 */
package com.renvozo.oxygen.selfie.model;

import android.text.TextUtils;

import com.renvozo.oxygen.bean.FilterEntity;

import java.util.List;

public class FilterModel {

    private volatile static FilterModel instance;
    private List<FilterEntity> filterEntities;

    public static FilterModel getInstance() {
        if (instance == null) {
            synchronized (FilterModel.class) {
                if (instance == null) {
                    instance = new FilterModel();
                }
            }
        }
        return instance;
    }

    private FilterModel() {
    }

    /**
     * Linear scan that returns the first entity whose ID equals id. It returns null for an empty
     * or null id, for an unset or empty list, or when nothing matches.
     */
    public FilterEntity findFilterById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (filterEntities != null && !filterEntities.isEmpty()) {
            for (FilterEntity filter : filterEntities) {
                if (id.equals(filter.getId())) {
                    return filter;
                }
            }
        }
        return null;
    }

    public void setFilterEntities(List<FilterEntity> filterEntities) {
        this.filterEntities = filterEntities;
    }

    /**
     * Drops the list and the instance, so the next getInstance builds a new empty model.
     * References already held still point to the old object, whose list is now null.
     */
    public void clear() {
        filterEntities = null;
        instance = null;
    }
}
