/*
 * Holds an atmosphere package record from the network. toAtmospherePackageBean copies the name,
 * uses category_id as the type, and treats is_available == 1 as available; _id, file and icon are
 * not carried over.
 */
package com.renvozo.oxygen.bean;

public class NetAtmospherePackageBean {

    private String _id;

    private String name;
    private String category_id;
    private String file;
    private String icon;

    private static final int AVAILABLE = 1;
    private int is_available;

    public AtmospherePackageBean toAtmospherePackageBean() {
        AtmospherePackageBean atmospherePackageBean = new AtmospherePackageBean();
        atmospherePackageBean.setAvailable(is_available == AVAILABLE);
        atmospherePackageBean.setName(name);
        atmospherePackageBean.setType(category_id);
        return atmospherePackageBean;
    }
}
