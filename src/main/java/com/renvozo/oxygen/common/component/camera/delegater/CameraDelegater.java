/*
 * Defines the contract for driving an MTCamera from a host screen: forwarding its lifecycle
 * events, switching aspect ratio, flash and lens, and starting recording. Two nested enums
 * translate between stored values and camera settings. FlashModeEnum maps an integer type to a
 * flash setting and a string resource. AspectRatioEnum maps a description string or an
 * MTCamera.AspectRatio to one of four preview ratios. The keepCameraOn flag on onResume and
 * onPause lets a caller leave the camera itself running across a pause.
 */
package com.renvozo.oxygen.common.component.camera.delegater;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.oxygen.camera.R;

public interface CameraDelegater
{

	/**
	 * Each constant carries its integer type, which getFlashMode maps back to it, a string
	 * resource id kept as contentId, and a descriptor string.
	 */
	enum FlashModeEnum
	{
		OFF( 0, R.string.selfie_camera_flash_off, "" ),
		ON( 1, R.string.selfie_camera_flash_on, "" ),
		AUTO( 2, R.string.selfie_camera_flash_auto, "" ),
		TORCH( 3, R.string.selfie_camera_flash_torch, "" );

		private int resId;
		private int contentId;
		private String staticDesc;

		private int type;

		private int resId4Square;

		/**
		 * Reverses the type field: 0 to 3 give OFF, ON, AUTO and TORCH, and any other value, for
		 * example 7 or -1, falls back to OFF.
		 */
		public static FlashModeEnum getFlashMode( int flash )
		{
			switch ( flash )
			{
				case 0:
					return OFF;
				case 1:
					return ON;
				case 2:
					return AUTO;
				case 3:
					return TORCH;
			}

			return OFF;
		}

		/**
		 * The first argument becomes type and the string resource becomes contentId, so the
		 * argument order in the constants above must stay type, resource, descriptor.
		 */
		FlashModeEnum( int type, int contentId, String staticDesc )
		{
			this.type = type;
			this.resId = resId;
			this.contentId = contentId;
			this.staticDesc = staticDesc;
		}

		public int getResId()
		{
			return this.resId;
		}

		public int getType()
		{
			return this.type;
		}

		public int getContentId()
		{
			return contentId;
		}

		public int getResId4Square()
		{
			return resId4Square;
		}

		public String getStaticDesc()
		{
			return staticDesc;
		}
	}

	/**
	 * Each constant pairs the description string that getAspectRatio(String) parses back with the
	 * matching MTCamera ratio and a layout tag; FULL_SCREEN and RATIO_16_9 share the tag "full".
	 */
	enum AspectRatioEnum
	{
		FULL_SCREEN( "SELF_CAMERA_FULL", MTCamera.AspectRatios.FULL_SCREEN, "full" ),
		RATIO_16_9( "SELF_RATIO_169", MTCamera.AspectRatios.RATIO_16_9, "full" ),
		RATIO_4_3( "SELF_RATIO_43", MTCamera.AspectRatios.RATIO_4_3, "Rectangle" ),
		RATIO_1_1( "SELF_RATIO_11", MTCamera.AspectRatios.RATIO_1_1, "square" );

		private String mDesc;
		private String mTag;
		private MTCamera.AspectRatio mAspectRatio;

		AspectRatioEnum( String desc, MTCamera.AspectRatio aspectRatio, String tag )
		{
			mTag = tag;
			mDesc = desc;
			mAspectRatio = aspectRatio;
		}

		/**
		 * Exact, case-sensitive match on the description; null or an unknown string such as
		 * "SELF_RATIO_21" yields FULL_SCREEN.
		 */
		public static AspectRatioEnum getAspectRatio( String desc )
		{
			if (desc == null)
			{
				return FULL_SCREEN;
			}
			if ( "SELF_CAMERA_FULL".equals( desc ) )
			{
				return FULL_SCREEN;
			}

			if ( "SELF_RATIO_169".equals( desc ) )
			{
				return RATIO_16_9;
			}

			if ( "SELF_RATIO_43".equals( desc ) )
			{
				return RATIO_4_3;
			}

			if ( "SELF_RATIO_11".equals( desc ) )
			{
				return RATIO_1_1;
			}

			return FULL_SCREEN;
		}

		/**
		 * Matches by comparing toString() forms against the four MTCamera constants rather than by
		 * identity; null or an unmatched ratio yields RATIO_4_3, while the string lookup above
		 * falls back to FULL_SCREEN instead.
		 */
		public static AspectRatioEnum getAspectRatio( MTCamera.AspectRatio aspectRatio )
		{
			if (aspectRatio == null)
			{
				return RATIO_4_3;
			}
			if ( TextUtils.equals(MTCamera.AspectRatios.FULL_SCREEN.toString(), aspectRatio.toString() ) )
			{
				return FULL_SCREEN;
			}

			if ( TextUtils.equals(MTCamera.AspectRatios.RATIO_16_9.toString(), aspectRatio.toString() ) )
			{
				return RATIO_16_9;
			}

			if ( TextUtils.equals(MTCamera.AspectRatios.RATIO_4_3.toString(), aspectRatio.toString() ) )
			{
				return RATIO_4_3;
			}

			if ( TextUtils.equals(MTCamera.AspectRatios.RATIO_1_1.toString(), aspectRatio.toString() ) )
			{
				return RATIO_1_1;
			}

			return RATIO_4_3;
		}

		public String getDesc()
		{
			return mDesc;
		}

		public String getTag()
		{
			return mTag;
		}

		public MTCamera.AspectRatio getAspectRatio()
		{
			return mAspectRatio;
		}
	}

	/**
	 * Returns a pixel offset for laying out around the new preview; the implementation returns 0
	 * when no camera is set.
	 */
	int switchAspectRatio( AspectRatioEnum aspectRatio );

	void releaseCamera();

	void setCameraMode( int mode );

	void onPermissionsResult( int requestCode, String[] permissions, int[] grantResults );

	void onCreate( @Nullable Bundle bundle );

	void onViewCreated( View rootView, @Nullable Bundle bundle );

	void onVisibilityChanged( boolean visible );

	boolean setFlashMode( FlashModeEnum flashModeEnum );

	void onStart();

	/**
	 * With keepCameraOn true the camera is left as it is and only rendering resumes, pairing with
	 * onPause(true).
	 */
	void onResume( boolean keepCameraOn );

	void onSaveInstanceState( Bundle outState );

	void onHiddenChanged( boolean hidden );

	void onPause( boolean keepCameraOn );

	void onStop();

	void onDestroy();

	boolean isPreviewing();

	boolean isCameraOpened();

	void pausePreview();

	void resumePreview();

	void startRecording();

	void switchCamera();

	MTCamera getCamera();

}
