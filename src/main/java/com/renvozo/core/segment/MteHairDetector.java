/*
 * Hair segmentation reusing MteSkinDetector's model creation and detect methods unchanged.
 */
package com.renvozo.core.segment;

/**
 * 头发分割
 *
 * 继承MteSkinDetector
 */
public class MteHairDetector extends MteSkinDetector{
    public MteHairDetector(String model_file){
        super(model_file);
    }
}
