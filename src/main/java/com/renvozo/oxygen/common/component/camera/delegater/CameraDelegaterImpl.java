/*
 * Wraps an MTCamera and forwards lifecycle and control calls to it, with static helpers that
 * compute preview margins from the screen size and the chosen ratio. Instances come only from
 * Builder.build, which registers the caller's services and callbacks as parts of an
 * MTCamera.Builder and then hands the built camera to the delegater. If a frame capture service
 * was given, its CameraInput is handed over too. switchAspectRatio uses AspectRatioAdjuster, which
 * combines getTopMargin and getPreviewTop to rewrite the preview params. The CameraInput, when
 * set, lets onPause and onResume pause and resume its render engine alongside the camera.
 */
package com.renvozo.oxygen.common.component.camera.delegater;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.BaseCameraComponent;
import com.renvozo.library.camera.component.fdmanager.FaceDetectionManager;
import com.renvozo.library.camera.d.a.CameraAccessDeniedListener;
import com.renvozo.library.camera.d.a.CameraStateCallback;
import com.renvozo.library.camera.extension.RenderFeature;
import com.renvozo.library.camera.extension.callback.DisplayProcessor;
import com.renvozo.library.camera.extension.callback.FocusCallback;
import com.renvozo.library.camera.extension.callback.FrameCallback;
import com.renvozo.library.camera.observer.ObserverManager;
import com.renvozo.library.renderarch.arch.input.camerainput.CameraInput;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.oxygen.camera.R;
import com.renvozo.oxygen.common.component.camera.preview.CameraPreviewComponent;
import com.renvozo.oxygen.common.component.camera.service.CameraEventDispatcher;
import com.renvozo.oxygen.common.component.camera.service.FaceDetectorHelper;
import com.renvozo.oxygen.common.component.camera.service.FocusHelper;
import com.renvozo.oxygen.common.component.camera.service.FrameCaptureService;
import com.renvozo.oxygen.common.component.camera.service.RecordController;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.oxygen.framework.common.util.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class CameraDelegaterImpl implements CameraDelegater
{
	private static final String TAG = "";
	private MTCamera mCamera;
	/**
	 * Null unless the builder had a frame capture service; onPause and onResume then skip the
	 * render engine.
	 */
	private CameraInput mCameraInput;

	/**
	 * Every case overwrites the initial dimension value: FULL_SCREEN gives 0, 16:9 and 4:3 give 0
	 * or, on full-screen devices, the status bar height, and 1:1 gives 63dp or, on full-screen
	 * devices, status bar height plus selfie_top_height. A null ratio throws NullPointerException
	 * at the switch.
	 */
	public static int getTopMargin( CameraDelegater.AspectRatioEnum aspectRatio )
	{
		int margin = com.renvozo.library.util.res.ResourceUtils.getResources().getDimensionPixelSize( R.dimen.selfie_top_height );
		int topBg_v2 = 0;
		int lightBg = 0;
		switch ( aspectRatio )
		{
			case FULL_SCREEN:
				margin = 0;
				break;


			case RATIO_16_9:
				margin = 0;
				if ( DeviceUtil.isFullScreenDevice() )
				{
					margin = StatusBarUtils.getStatusBarHeight( BaseApplication.getApplication() );
				}
				break;

			case RATIO_4_3:
				margin = 0;
				if ( DeviceUtil.isFullScreenDevice() )
				{
					margin = StatusBarUtils.getStatusBarHeight( BaseApplication.getApplication() );
				}
				break;

			case RATIO_1_1:
				// Example: a full-screen device with an 80 px status bar and a 150 px
				// selfie_top_height gets 230 px instead of 63dp.
				margin = com.renvozo.library.util.device.DeviceUtil.dip2px( 63.0F );
				if ( DeviceUtil.isFullScreenDevice() )
				{
					topBg_v2 =
							BaseApplication.getApplication().getResources().getDimensionPixelSize( R.dimen.selfie_top_height );
					lightBg = StatusBarUtils.getStatusBarHeight( BaseApplication.getApplication() );
					margin  = lightBg + topBg_v2;
				}
				break;
		}
		return margin;
	}

	/**
	 * Produces the lowercase flash-mode string passed to MTCamera.setFlashMode; "torch" is the
	 * same spelling setFlashMode looks for in the supported list. A null enum throws at the
	 * switch.
	 */
	@NonNull
	public static String getFlashModeValue( CameraDelegater.FlashModeEnum flashEnum )
	{
		String value = "off";

		switch ( flashEnum )
		{
			case OFF:
				value = "off";
				break;
			case AUTO:
				value = "auto";
				break;
			case ON:
				value = "on";
				break;
			case TORCH:
				value = "torch";
				break;
		}
		return value;
	}

	/**
	 * Height left below the preview: screen height minus the preview height implied by the screen
	 * width and ratio, rounded by adding 0.5 before truncation, then minus the top margin.
	 * FULL_SCREEN matches no case and gives 0. The result goes negative when preview plus margin
	 * is taller than the screen.
	 */
	public static int getPreviewTop( AspectRatioEnum aspectRatio )
	{
		int width = com.renvozo.library.util.device.DeviceUtil.getScreenWidth();
		int height = DeviceUtil.getScreenHeight();

		int topBg_v2 = getTopMargin( aspectRatio );
		int lightBg = 0;
		switch ( aspectRatio )
		{
			case RATIO_16_9:
				// Example: width 1080 gives a 1920 px preview, so a 2340 px screen with an 80 px
				// margin yields 420 - 80 = 340.
				lightBg = (int)( (float)DeviceUtil.getScreenHeight() - width * ( 16f / 9f ) + 0.5f ) - topBg_v2;
				break;
			case RATIO_4_3:
				// Example: 1080x2340 with margin 0 gives 2340 - 1440 = 900.
				lightBg = (int)( (float)height - (float)width * ( 4f / 3f ) + 0.5f ) - topBg_v2;
				break;
			case RATIO_1_1:
				lightBg = (int)( (float)height - (float)width + 0.5f - topBg_v2 );
				break;
		}

		return lightBg;
	}

	/**
	 * With no camera nothing changes and 0 is returned. Otherwise the current params are rewritten
	 * in place and pushed back. The offset is read only after applyTo, since applyTo is what
	 * computes it.
	 */
	@Override
	public int switchAspectRatio( AspectRatioEnum aspectRatio )
	{
		if ( mCamera == null )
		{
			return 0;
		}
		AspectRatioAdjuster adjuster = new AspectRatioAdjuster( aspectRatio );
		MTCamera.PreviewParams previewParams = mCamera.getCurrentPreviewParams();
		previewParams = adjuster.applyTo( previewParams );
		int i = adjuster.getOffset();
		mCamera.setPreviewParams( previewParams );
		return i;
	}

	@Override
	public void releaseCamera()
	{
		if ( mCamera == null )
		{
			return;
		}
		// The preview stops before the camera closes.
		mCamera.stopPreview();
		mCamera.closeCamera();
	}

	@Override
	public void setCameraMode( int mode )
	{
		if ( mCamera == null )
		{
			return;
		}
		mCamera.setCameraMode( mode );
	}

	@Override
	public void onPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Forwards with no camera check, so it relies on build having set the camera, as it always
		// does; the same holds for the other plain forwarding methods below.
		mCamera.onRequestPermissionsResult( requestCode , permissions,  grantResults);
	}

	@Override
	public void onCreate( Bundle bundle )
	{
		if ( mCamera == null )
		{
			return;
		}
		mCamera.onCreate( bundle );
	}

	@Override
	public void onViewCreated( View rootView, @Nullable Bundle bundle )
	{
		mCamera.onViewCreated( rootView, bundle );
	}

	@Override
	public void onVisibilityChanged( boolean oldVisible )
	{
		// The flag is not passed on; MTCamera.onVisibilityChanged takes no arguments.
		mCamera.onVisibilityChanged();
	}

	@Override
	public boolean setFlashMode( FlashModeEnum flashModeEnum )
	{
		if ( mCamera == null )
		{
			return false;
		}
		// Only an ON request on the front camera, on a device DeviceUtil reports as lacking
		// flash-on support, is adapted. With no supported modes the method returns false without
		// calling the camera. If "torch" is listed, TORCH is sent instead. Otherwise ON goes
		// through unchanged.
		if ( mCamera.isFrontCameraOpened() && !DeviceUtil.isFlashOnSupported() && flashModeEnum == FlashModeEnum.ON )
		{
			List<String> list = mCamera.getCameraInfo().getSupportedFlashModes();
			if ( list == null || list.size() == 0 )
			{
				return false;
			}
			else
			{
				// Example: supported modes [off, torch] turn ON into TORCH, while [off, auto]
				// leave ON as is.
				for (String str : list) {
					if ("torch".equals(str)){
						flashModeEnum = FlashModeEnum.TORCH;
					}
				}
			}
		}
		return mCamera.setFlashMode( getFlashModeValue( flashModeEnum ) );
	}

	@Override
	public void onStart()
	{
		mCamera.onStart();
	}

	/**
	 * With keepCameraOn (a capture still running) the camera was left open on pause, so only the
	 * render engine resumes.
	 */
	@Override
	public void onResume( boolean keepCameraOn )
	{
		if ( !keepCameraOn )
		{
			mCamera.onResume();
		}
		if ( mCameraInput != null && mCameraInput.getRenderEngine() != null)
		{
			mCameraInput.getRenderEngine().resume();
		}
	}

	@Override
	public void onSaveInstanceState( Bundle outState )
	{
		mCamera.onSaveInstanceState( outState );
	}

	@Override
	public void onHiddenChanged( boolean enable )
	{
		// The hidden flag is not forwarded; MTCamera.onHiddenChanged takes no arguments.
		mCamera.onHiddenChanged();
	}

	@Override
	public void onPause( boolean keepCameraOn )
	{
		// The render engine pauses before the camera, the reverse of onResume; with keepCameraOn
		// the camera itself keeps running.
		if ( mCameraInput != null && mCameraInput.getRenderEngine() != null)
		{
			mCameraInput.getRenderEngine().pause();
		}
		if ( !keepCameraOn )
		{
			mCamera.onPause();
		}
	}

	@Override
	public void onStop()
	{
		mCamera.onStop();
	}

	@Override
	public void onDestroy()
	{
		mCamera.onDestroy();
	}

	@Override
	public boolean isPreviewing()
	{
		if ( mCamera == null )
		{
			return false;
		}
		return mCamera.isPreviewing();
	}

	@Override
	public boolean isCameraOpened()
	{
		if ( mCamera == null )
		{
			return false;
		}
		// Returns MTCamera.isFrontCameraOpened() rather than a general open check, and false with
		// no camera set.
		return mCamera.isFrontCameraOpened();
	}

	@Override
	public void pausePreview()
	{
		mCamera.stopPreview();
	}

	@Override
	public void resumePreview()
	{
		mCamera.startPreview();
	}

	@Override
	public void startRecording()
	{
		mCamera.startRecording();
	}

	@Override
	public void switchCamera()
	{
		mCamera.switchCamera();
	}

	@Override
	public MTCamera getCamera()
	{
		return mCamera;
	}

	/**
	 * Private, so only Builder.build creates instances and every instance has its camera set.
	 */
	private CameraDelegaterImpl()
	{
	}

	@NonNull
	public void setCamera( MTCamera camera )
	{
		mCamera = camera;
	}

	public void setCameraInput( CameraInput cameraInput )
	{
		mCameraInput = cameraInput;
	}

	/**
	 * Single-use helper that turns a ratio into preview params and records the matching
	 * getPreviewTop offset; getOffset returns 0 until applyTo has run.
	 */
	public static class AspectRatioAdjuster
	{
		private int mOffset;
		private CameraDelegater.AspectRatioEnum mAspectRatio;

		public AspectRatioAdjuster( CameraDelegater.AspectRatioEnum aspectRatio )
		{
			this.mAspectRatio = aspectRatio;
		}

		public int getOffset()
		{
			return mOffset;
		}

		/**
		 * Mutates and returns the same params object, setting alignment to 1, marginTop from
		 * getTopMargin and the ratio's MTCamera.AspectRatio.
		 */
		public MTCamera.PreviewParams applyTo( MTCamera.PreviewParams previewParams )
		{
			int top = getTopMargin( mAspectRatio );
			mOffset = getPreviewTop( mAspectRatio );
			previewParams.alignment = 1;
			previewParams.marginTop = top;
			previewParams.aspectRatio = mAspectRatio.getAspectRatio();
			return previewParams;
		}
	}

	/**
	 * Receives camera events relayed by the CameraStateCallback added in addCameraCallbacks; each
	 * call happens only while the builder's listener is non-null.
	 */
	public interface CameraStateListener
	{

		/**
		 * 预览开启前走这里
		 *
		 * @param params 开启预览的参数
		 */
		void onCameraStartPreview(@NonNull MTCamera.CameraInfo params);

		/**
		 * 预览活了走这里
		 */
		void onPreviewStarted();

		/**
		 * 预览停止中走这里
		 */
		void onPreviewStopping();

		/**
		 * 预览停止了走这里
		 */
		void onPreviewStopped();

		/**
		 * 切换镜头
		 */
		void onSwitchCamera();

		/**
		 * 切换比例
		 * @param newAspectRatio
		 */
		void onAspectRatioChanged(MTCamera.AspectRatio newAspectRatio);

		/**
		 * 摄像头打开成功
		 * @param newCamera 摄像头实例
		 * @param params 开启预览的参数
		 */
		void onCameraOpened(@NonNull MTCamera newCamera, @NonNull MTCamera.CameraInfo params);
	}

	/**
	 * Receives the two access-denied events relayed in addSecurityCallbacks: onSecurityStart for
	 * onAccessDenied, and onSecurityProgramsReceived with the reported SecurityProgram list.
	 */
	public interface SecurityProgramListener
	{

		void onSecurityStart();

		/**
		 * 安全检测结果返回
		 *
		 * @param result 安全检测结果
		 */
		void onSecurityProgramsReceived(@NonNull List<MTCamera.SecurityProgram> result);
	}

	/**
	 * Collects optional services and callbacks, and build registers them as parts of an
	 * MTCamera.Builder. Setters return the builder for chaining and may run in any order before
	 * build. The anonymous callbacks read mStateListener, mFaceService and mSecurityListener from
	 * this builder when an event fires, so values set after build still reach them.
	 */
	public static class Builder {
		private Object mHost;

		private BaseCameraComponent mComponent;

		private int mCameraId;
		private FrameCallback mMetadataCallback;
		private DisplayProcessor mParameterSetter;
		private FocusCallback mFocusCallback;
		private RenderFeature mRenderFeatureExt;
		private MTCamera.CameraConfig mCameraConfig;
		private FrameCaptureService mRenderService;
		private RecordController mVideoService;
		private FaceDetectorHelper mFaceService;
		private FocusHelper mBeautyService;
		private CameraEventDispatcher mPhotoService;
		private CameraStateListener mStateListener;
		private CameraPreviewComponent mRenderFeature;
		private SecurityProgramListener mSecurityListener;
		private Object mTouchListener;

		public Builder( Object host, int cameraId )
		{
			mHost = host;
			mCameraId = cameraId;
		}

		/**
		 * With no preview component the renderer list stays empty and the frame capture service's
		 * renderers are left unchanged.
		 */
		private void addRenderFeatures( MTCamera.Builder builder )
		{
			List<com.renvozo.library.renderarch.arch.b.RenderJobs.Renderer> abstractJobs = new ArrayList<>();
			if ( mRenderFeature != null )
			{
				builder.addPart( mRenderFeature );
				abstractJobs.add( mRenderFeature.getRenderInfo() );
			}
			if ( mRenderService != null && !abstractJobs.isEmpty() )
			{
				mRenderService.setRenderers( abstractJobs.toArray( new com.renvozo.library.renderarch.arch.b.RenderJobs.Renderer[abstractJobs.size()] ) );
			}
		}

		/**
		 * 添加摄像头控制器
		 * 配置：
		 * 1. 摄像头各种参数设置器
		 * 2. 对焦回调
		 * 3. 摄像头各种元数据处理器
		 * 4. 预览比例适配器
		 */
		private void applyCoreComponents( MTCamera.Builder builder )
		{
			builder.addPart( mParameterSetter );
			builder.addPart( mFocusCallback );
			builder.addPart( mMetadataCallback );
			builder.addPart( mRenderFeatureExt );
		}

		/**
		 * 添加拍照服务
		 * 配置：
		 * 1. 拍照动作组件
		 * 2. 拍照事件监听器
		 */
		private void applyPhotoService( MTCamera.Builder builder )
		{
			if ( mPhotoService == null )
			{
				return;
			}
			builder.addPart( mPhotoService.getCameraComponent() );
			builder.addPart( mPhotoService );
		}

		private void applyBeautyService( MTCamera.Builder builder )
		{
			if ( mBeautyService != null )
			{
				builder.addPart( mBeautyService.getFocusManager() );
			}
		}

		/**
		 * Registers the frame capture service's CameraInput, the same one build later hands to the
		 * delegater, plus its preview component.
		 */
		public void applyServices( MTCamera.Builder builder )
		{
			if ( mRenderService == null )
			{
				return;
			}
			builder.addPart( mRenderService.getCameraInput() );
			builder.addPart( mRenderService.getPreviewComponent() );
		}

		/**
		 * 添加视频拍摄服务
		 * 配置：
		 * 1. 拍摄组件
		 * 2. 拍摄参数配置
		 */
		private void applyVideoService( MTCamera.Builder builder )
		{
			if ( mVideoService == null )
			{
				return;
			}
			// The recorder config is registered as a part and is also set as the recorder's audio
			// processor before the recorder itself is added.
			builder.addPart( mVideoService.getRecorderConfig() );
			com.renvozo.library.camera.component.videorecorder.MTVideoRecorder recorder = mVideoService.getRecorder();
			recorder.setAudioProcessor( mVideoService.getRecorderConfig() );
			builder.addPart( recorder );
		}

		/**
		 * 添加人脸检测服务
		 * 配置:
		 * 1. 人脸数据处理器
		 * 2. 人脸事件监听器
		 */
		private void applyFaceService( MTCamera.Builder builder )
		{
			if ( mFaceService == null )
			{
				return;
			}
			// Both the manager and the helper are registered; the manager is also used at preview
			// start to clear face features.
			builder.addPart( mFaceService.getFaceDetectorManager() );
			builder.addPart( mFaceService );
		}

		/**
		 * 添加相机开启与切换事件监听器
		 */
		private void addCameraCallbacks( MTCamera.Builder builder )
		{
			// Only ratio changes, preview start and stop, open success and lens switches are
			// relayed; the other hooks have empty bodies.
			builder.addPart( new CameraStateCallback()
			{
				@Override
				public void bindObserverManager( ObserverManager manager )
				{

				}

				@Override
				public void beforeAspectRatioChanged( @NonNull MTCamera.AspectRatio oldAspectRatio, @NonNull MTCamera.AspectRatio newAspectRatio )
				{

				}

				@Override
				public void afterAspectRatioChanged( @NonNull MTCamera.AspectRatio newAspectRatio )
				{
					Debug.e( TAG, "afterAspectRatioChanged" );
					if ( mStateListener == null )
					{
						return;
					}
					mStateListener.onAspectRatioChanged( newAspectRatio );
				}

				@Override
				public void beforeCameraStartPreview( MTCamera.CameraInfo params )
				{
					Debug.e( TAG, "beforeCameraStartPreview" );
					// Face features are cleared before every preview start, even with no state
					// listener set, and only then is the listener told.
					if ( mFaceService != null )
					{
						FaceDetectionManager faceDetectionManager = mFaceService.getFaceDetectorManager();
						if ( faceDetectionManager != null )
						{
							faceDetectionManager.clearFaceFeatures();
						}
					}
					if ( mStateListener == null )
					{
						return;
					}
					mStateListener.onCameraStartPreview( params );
				}

				@Override
				public void afterCameraStartPreview()
				{
					Debug.e( TAG, "afterCameraStartPreview" );
					if ( mStateListener == null )
					{
						return;
					}
					mStateListener.onPreviewStarted();
				}

				@Override
				public void onCameraOpenSuccess( @NonNull MTCamera camera, @NonNull MTCamera.CameraInfo f )
				{
					Debug.e( TAG, "onCameraOpenSuccess" );
					if ( mStateListener == null )
					{
						return;
					}
					mStateListener.onCameraOpened( camera, f );
				}

				@Override
				public void onCameraOpenFailed( String error )
				{

				}

				@Override
				public void beforeCameraStopPreview()
				{
					Debug.e( TAG, "beforeCameraStopPreview" );
					if ( mStateListener == null )
					{
						return;
					}
					mStateListener.onPreviewStopping();
				}

				@Override
				public void afterCameraStopPreview()
				{
					Debug.e( TAG, "afterCameraStopPreview" );
					if ( mStateListener == null )
					{
						return;
					}
					mStateListener.onPreviewStopped();
				}

				@Override
				public void beforeSwitchCamera()
				{

				}

				@Override
				public void afterSwitchCamera()
				{
					Debug.e( TAG, "afterSwitchCamera" );
					if ( mStateListener == null )
					{
						return;
					}
					mStateListener.onSwitchCamera();
				}

				@Override
				public void beforeCameraClose()
				{

				}

				@Override
				public void afterCameraClose()
				{

				}

				@Override
				public void onFirstFrameAvailable()
				{
				}

				@Override
				public void onCameraReleased()
				{
				}

				@Override
				public void onCameraError( String error )
				{

				}
			} );
		}

		/**
		 * 添加安全校验回调
		 */
		private void addSecurityCallbacks( MTCamera.Builder builder )
		{
			builder.addPart( new CameraAccessDeniedListener()
			{
				@Override
				public void bindObserverManager( ObserverManager manager )
				{

				}

				@Override
				public void onAccessDenied()
				{
					if (mSecurityListener == null) {
						return;
					}
					mSecurityListener.onSecurityStart();
				}

				@Override
				public void onAccessDeniedBySecurityPrograms( @NonNull List<MTCamera.SecurityProgram> result )
				{
					if (mSecurityListener == null) {
						return;
					}
					mSecurityListener.onSecurityProgramsReceived(result);
				}
			} );
		}

		public Builder setCameraConfig( MTCamera.CameraConfig cameraConfig )
		{
			mCameraConfig = cameraConfig;
			return this;
		}

		public Builder setComponent( BaseCameraComponent component )
		{
			this.mComponent = component;
			return this;
		}

		public Builder setMetadataCallback( FrameCallback metadataCallback )
		{
			mMetadataCallback = metadataCallback;
			return this;
		}

		public Builder setParameterSetter( DisplayProcessor parameterSetter )
		{
			this.mParameterSetter = parameterSetter;
			return this;
		}

		public Builder setFocusCallback( FocusCallback focusCallback )
		{
			this.mFocusCallback = focusCallback;
			return this;
		}

		/**
		 * Fills mRenderFeatureExt, used by applyCoreComponents; setPreviewComponent fills the
		 * separate mRenderFeature used by addRenderFeatures.
		 */
		public Builder setRenderFeature( RenderFeature renderFeature )
		{
			mRenderFeatureExt = renderFeature;
			return this;
		}

		public Builder setPreviewComponent( CameraPreviewComponent renderFeature )
		{
			this.mRenderFeature = renderFeature;
			return this;
		}

		public Builder setStateService( CameraStateListener stateListener )
		{
			this.mStateListener = stateListener;
			return this;
		}

		public Builder setTouchListener( Object touchListener )
		{
			this.mTouchListener = touchListener;
			return this;
		}

		public Builder setPermissionService( SecurityProgramListener securityListener )
		{
			this.mSecurityListener = securityListener;
			return this;
		}

		public Builder setBeautyService( FocusHelper beautyService )
		{
			mBeautyService = beautyService;
			return this;
		}

		public Builder setFaceService( FaceDetectorHelper faceService )
		{
			mFaceService = faceService;
			return this;
		}

		/**
		 * Also supplies the CameraInput given to the delegater; without it the delegater never
		 * touches a render engine.
		 */
		public Builder setFrameCaptureService( FrameCaptureService renderService )
		{
			mRenderService = renderService;
			return this;
		}

		public Builder setRecordController( RecordController videoService )
		{
			this.mVideoService = videoService;
			return this;
		}

		/**
		 * Stores the CameraEventDispatcher that applyPhotoService registers together with its
		 * camera component.
		 */
		public Builder setRatioService( CameraEventDispatcher photoService )
		{
			mPhotoService = photoService;
			return this;
		}

		public CameraDelegaterImpl build()
		{
			// Parts are added in a fixed order: the security and state callbacks first, then the
			// services, the core parts, the preview component, the touch listener and finally the
			// optional component. Permission requests and opening on start are both turned off on
			// the MTCamera builder.
			MTCamera.Builder builder = new MTCamera.Builder( mHost );
			addSecurityCallbacks( builder );
			addCameraCallbacks( builder );
			applyFaceService( builder );
			applyServices( builder );
			applyVideoService( builder );
			applyBeautyService( builder );
			applyPhotoService( builder );
			applyCoreComponents( builder );
			addRenderFeatures( builder );
			builder.addPart( mTouchListener );
			builder.setRequestPermission( false );
			if ( mComponent != null )
			{
				builder.addPart( mComponent );
			}
			builder.setCameraConfig( mCameraConfig );
			builder.setDebug( AppEnvironment.isDebugEnabled() );
			builder.setOpenOnStart( false );
			MTCamera mtCamera = builder.build();

			CameraDelegaterImpl cameraDelegater = new CameraDelegaterImpl();
			cameraDelegater.setCamera( mtCamera );
			// The CameraInput is set only with a frame capture service, matching what
			// applyServices registered.
			if ( mRenderService != null )
			{
				cameraDelegater.setCameraInput( mRenderService.getCameraInput() );
			}
			return cameraDelegater;
		}
	}
}
