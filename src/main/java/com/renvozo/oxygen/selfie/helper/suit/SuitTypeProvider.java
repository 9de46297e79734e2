/*
 * Lets each suit helper name the suit, face-part and atmosphere model variants it uses and say
 * whether it is enabled. The album and skeleton helpers return true and the selfie loader returns
 * false.
 */
package com.renvozo.oxygen.selfie.helper.suit;

import com.renvozo.oxygen.selfie.model.AtmosphereModelProxy;
import com.renvozo.oxygen.selfie.model.FacePartModelProxy;
import com.renvozo.oxygen.selfie.model.OxygenSuitModelProxy;

/**
 * 类型的提供者
 */
public interface SuitTypeProvider {
    OxygenSuitModelProxy.TypeEnum getSuitType();

    FacePartModelProxy.TypeEnum getFacePartType();

    AtmosphereModelProxy.TypeEnum getAtmosphereType();

    boolean isEnabled();
}
