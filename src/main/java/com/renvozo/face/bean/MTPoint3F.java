/*
 * Serializable point whose public x, y and z floats are set at construction and can be changed
 * freely.
 */
package com.renvozo.face.bean;

import java.io.Serializable;

public class MTPoint3F implements Serializable {
    public float x;
    public float y;
    public float z;

    public MTPoint3F(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
