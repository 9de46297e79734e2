/*
 * Observer for pose results; SkeletonDetector calls onSkeletonDetected only while
 * isSkeletonDetectionEnabled returns true.
 */
package com.renvozo.library.camera.component.skeleton;

import com.renvozo.library.camera.observer.CameraObserver;

public interface SkeletonListener extends CameraObserver {

	void onSkeletonDetected(int bodyCount, int x2dCount,
							float[] biggerImage, float[] bodyPosePoints3d, int[] ids,
							float[] scores);

	boolean isSkeletonDetectionEnabled();
}
