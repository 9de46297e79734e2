/*
 * Contract for camera pipeline nodes that ask for, and then receive, each frame's face detection
 * result.
 */
package com.renvozo.library.camera.component.fdmanager;

import android.support.annotation.Nullable;

import com.renvozo.face.ext.MTFaceData;
import com.renvozo.library.camera.node.Node;

public interface FaceDataListener extends Node
{
	boolean wantsFaceData();

	void onFaceData(@Nullable MTFaceData data);
}
