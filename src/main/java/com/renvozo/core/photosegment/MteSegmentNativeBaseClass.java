/*
 * Empty base class with no members in the photo-segmentation package.
 */
package com.renvozo.core.photosegment;

public class MteSegmentNativeBaseClass {}
