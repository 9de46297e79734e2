/*
 * Serializable album input that supplies only the chosen photo's file path.
 */
package com.renvozo.oxygen.selfie.processor.base;

import java.io.Serializable;

public interface IAlbumData extends Serializable {

    String getPhotoPath();

}
