/*
 * Bridges a camera host's lifecycle, preview placement, frame, face-data and touch callbacks to a
 * single FrameCallback core, and exposes a renderer that hands each GL texture to that core. The
 * preview and picture rectangles stored by onPreviewPlaced drive the size, region and output-ratio
 * updates and the shift applied to touch coordinates. The device rotation stored in
 * onDeviceOrientationChanged decides whether the ratio is reported in landscape or portrait order.
 * A rotation-vector sensor, registered between onStart and onStop, supplies a quaternion that each
 * preview frame forwards to the core. Core start and release are posted to the GL thread from
 * onCreate and onDestroy, and every call into the core is skipped while it is null.
 */
package com.renvozo.oxygen.common.component.camera.preview;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;

import com.renvozo.face.ext.MTFaceData;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.CameraContainer;
import com.renvozo.library.camera.component.fdmanager.FaceDataListener;
import com.renvozo.library.camera.d.a.CameraStateCallback;
import com.renvozo.library.camera.d.a.HostLifecycleListener;
import com.renvozo.library.camera.d.a.PreviewFrameListener;
import com.renvozo.library.camera.d.a.CameraGestureListener;
import com.renvozo.library.camera.d.a.PreviewPlacementListener;
import com.renvozo.library.camera.node.NodeManager;
import com.renvozo.library.camera.observer.ObserverManager;
import com.renvozo.library.renderarch.arch.d.a.FrameImage;
import com.renvozo.library.renderarch.arch.d.a.PreviewFrame;
import com.renvozo.mtlab.arkernelinterface.core.ARKernelAnimalInterfaceJNI;
import com.renvozo.mtlab.arkernelinterface.core.ARKernelHandInterfaceJNI;
import com.renvozo.oxygen.common.component.camera.support.GlEngineHelper;
import com.renvozo.oxygen.core.ConfirmPreviewRatioUtil;
import com.renvozo.oxygen.core.FrameCallback;
import com.renvozo.library.util.device.DeviceUtil;

import java.util.concurrent.atomic.AtomicReference;

/**
 * 相机预览组件
 */
public class CameraPreviewComponent implements FaceDataListener, CameraStateCallback, com.renvozo.library.camera.extension.callback.FrameCallback, HostLifecycleListener, PreviewFrameListener, CameraGestureListener, PreviewPlacementListener {
    private static final String TAG = "com.renvozo.oxygen.common.component.camera.a.a";
    /**
     * Set in onCameraOpenSuccess; afterSwitchCamera reads it to ask which camera is now open and
     * does nothing until it is set.
     */
    private MTCamera camera;

    /**
     * A single renderer instance, returned by every call to getRenderInfo, that forwards textures
     * to the current core.
     */
    private final GlThreadInfo threadInfo=new GlThreadInfo();

    /**
     * Only stored by bindObserverManager; nothing in this class reads it back.
     */
    private ObserverManager previewListener;

    /**
     * The picture and preview rectangles from the latest accepted onPreviewPlaced call; both stay
     * null until the first placement with a non-empty picture rect.
     */
    private android.graphics.Rect pictureRect;
    private android.graphics.Rect previewRect;

    private FrameCallback cameraCore;

    /**
     * Device orientation in degrees, as passed to onDeviceOrientationChanged; values of 90 or 270
     * make computeRatioSize return a landscape-ordered ratio.
     */
    private int rotation;

    /**
     * Last mirror state pushed to the core through onOrientationChanged, used so that the push
     * happens only on a change.
     */
    private boolean mirrored=false;

    /**
     * Written from sensor callbacks and read in onPreviewFrame for each frame, hence the atomic holder.
     */
    private final AtomicReference<float[]> rotationQuaternion=new AtomicReference<>();

    /**
     * Both stay null until onCreate; rotationSensor is also null on devices without a
     * rotation-vector sensor, and onStart and onStop then do nothing.
     */
    private SensorManager sensorManager;

    private Sensor rotationSensor;

    private ARKernelHandInterfaceJNI handInterface;

    private ARKernelAnimalInterfaceJNI animalInterface;

    private SensorEventListener sensorListener=new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float rotationQuaternion[]=event.values;

            if(rotationQuaternion!=null) {
                // A fresh array for each event means a frame thread that already holds the
                // previous array never sees it half overwritten.
                float rotationQuaternionTmp[]=new float[4];

                try {
                    // 获取四维向量
                    SensorManager.getQuaternionFromVector(rotationQuaternionTmp,rotationQuaternion);
                } catch(Exception e) {

                    // On failure the event is dropped and the last good quaternion stays in place
                    // for later frames.
                    return;
                }
                CameraPreviewComponent.this.rotationQuaternion.set(rotationQuaternionTmp);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public CameraPreviewComponent(FrameCallback cameraCore) {
        this.cameraCore=cameraCore;
    }

    /**
     * Posted rather than called directly so that onStart runs on the GL thread; the null check
     * happens inside the runnable, when it executes.
     */
    private void notifyCoreStarted() {
        GlEngineHelper.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                if(cameraCore!=null) {
                    cameraCore.onStart();
                }
            }
        });
    }

    /**
     * Mirrors notifyCoreStarted: the release is queued on the GL thread, so it runs after GL work
     * that was queued before it.
     */
    private void notifyCoreStopped() {
        GlEngineHelper.runOnGlThread(new Runnable() {
            @Override
            public void run() {
                if(cameraCore!=null) {
                    cameraCore.onRelease();
                }
            }
        });
    }

    /**
     * Reports the stored rectangles and then the output ratio. The region is the preview's offset
     * inside the picture; for a picture of (0,0,1080,1920) and a preview of (0,120,1080,1560), the
     * core receives offset 0,120, size 1080x1440 and container 1080x1920.
     */
    private void applyPreviewSize() {
        if(cameraCore==null) {
            return;
        }
        Rect pictureRect=this.pictureRect;
        Rect previewRect=this.previewRect;

        if(pictureRect!=null) {
            cameraCore.onPreviewSizeChanged(previewRect.width(),previewRect.height());
        }
        if(pictureRect!=null&&previewRect!=null) {
            cameraCore.onRegionChanged(previewRect.left-pictureRect.left,previewRect.top-pictureRect.top,previewRect.width(),previewRect.height(),pictureRect.width(),pictureRect.height());
        }
        applyPreviewRatio();
    }

    /**
     * Does nothing while no preview rect is stored, because computeRatioSize then returns null.
     */
    private void applyPreviewRatio() {
        if(cameraCore!=null) {
            MTCamera.Size size=computeRatioSize();

            if(size!=null) {
                cameraCore.onOutputSizeChanged(size.width,size.height);
            }
        }
    }

    /**
     * Picks a small width:height ratio from the preview rect's ratio type and the stored rotation.
     * A full-screen preview counts as 16:9 while height/width stays below 2.0, so 1080x2000 (1.85)
     * gives 9:16, while 1080x2340 (2.17) gives 9:18. Rotation 90 or 270 swaps the order, for
     * example 4:3 instead of 3:4. Any other ratio type lands in the 18:9 branch.
     */
    private MTCamera.Size computeRatioSize() {
        Rect previewRect=this.previewRect;
        if(previewRect==null) {
            return null;
        }

        int rotation=this.rotation;

        ConfirmPreviewRatioUtil.PreviewRatioTypeEnum ratioTypeEnum=ConfirmPreviewRatioUtil.getPreviewRatioType(previewRect.width(),previewRect.height());

        if(ratioTypeEnum==ConfirmPreviewRatioUtil.PreviewRatioTypeEnum.SIZE_1_1) {
            //1:1
            return new MTCamera.Size(1,1);

        } else if(ratioTypeEnum==ConfirmPreviewRatioUtil.PreviewRatioTypeEnum.SIZE_4_3) {
            //4:3
            if(rotation==90||rotation==270) {
                return new MTCamera.Size(4,3);
            }
            return new MTCamera.Size(3,4);
        } else if((ratioTypeEnum==ConfirmPreviewRatioUtil.PreviewRatioTypeEnum.SIZE_FULLSCREEN&&(previewRect.height()*1.0f/previewRect.width())<2.0f)||
                ratioTypeEnum==ConfirmPreviewRatioUtil.PreviewRatioTypeEnum.SIZE_16_9) {
            //16:9
            if(rotation==90||rotation==270) {
                return new MTCamera.Size(16,9);
            }
            return new MTCamera.Size(9,16);
        } else {
            //18:9
            if(rotation==90||rotation==270) {
                return new MTCamera.Size(18,9);
            }
            return new MTCamera.Size(9,18);
        }
    }

    @Override
    public void onPreviewPlaced(RectF rectF,boolean previewRectChanged,Rect previewRect,boolean pictureRectChanged,Rect pictureRect) {
        // Only a picture rect that is zero in both width and height is ignored; the previously
        // stored rectangles then stay in effect.
        if(pictureRect.width()==0&&pictureRect.height()==0) {
            return;
        }

        this.pictureRect=pictureRect;
        this.previewRect=previewRect;

        applyPreviewSize();

        // The rectangles are stored and reported before onRectChanged, so the core already has the
        // new sizes when it receives the placement rect.
        if(cameraCore!=null) {
            cameraCore.onRectChanged(previewRect,rectF);
        }
    }

    @Override
    public void onFaceData(MTFaceData data) {
        // Null face data is dropped instead of being passed on.
        if(data!=null&&cameraCore!=null) {
            cameraCore.onFaceDataUpdated(data);
        }
    }

    @Override
    public void afterAspectRatioChanged(@NonNull MTCamera.AspectRatio ratioType) {
        // The aspect-ratio change is announced to the core in beforeAspectRatioChanged;
        // afterwards, sizes and region are re-sent from the rectangles stored most recently.
        applyPreviewSize();
    }

    @Override
    public void beforeAspectRatioChanged(@NonNull MTCamera.AspectRatio ratioType,@NonNull MTCamera.AspectRatio previousRatioType) {
        if(ratioType!=null&&cameraCore!=null) {
            cameraCore.onPreviewRatioChanged(toPreviewRatioType(ratioType));
        }
    }

    @Override
    public void beforeCameraStartPreview(MTCamera.CameraInfo cameraInfo) {
        // Resets the mirror state at each preview start, so the first mirrored frame afterwards
        // triggers onOrientationChanged(1) in onPreviewFrame.
        if(cameraCore!=null) {
            mirrored=false;
            cameraCore.onOrientationChanged(0);
        }
    }

    @Override
    public void onScale(float scaleFactor) {
    }

    @Override
    public void onDisplayOrientationChanged(int displayOrientation) {
    }

    /**
     * Recomputes only the output ratio; sizes and region do not depend on rotation.
     */
    @Override
    public void onDeviceOrientationChanged(int degree) {
        rotation=degree;
        applyPreviewRatio();
    }

    @Override
    public void onCameraOpenSuccess(MTCamera camera,MTCamera.CameraInfo previewParams) {
        this.camera=camera;

        // Tells the core which camera faces which way and which ratio type the opened preview
        // uses, as mapped by toPreviewRatioType.
        if(cameraCore!=null) {
            cameraCore.onRatioConfirmed(camera.isFrontCameraOpened(),toPreviewRatioType(previewParams.getAspectRatio()));
        }
    }

    @Override
    public void bindObserverManager(ObserverManager previewListener) {
        this.previewListener=previewListener;
    }

    @Override
    public void bindNodeManager(NodeManager manager) {
    }

    @Override
    public boolean onScaleBegin() {
        return false;
    }

    @Override
    public void onScaleEnd() {
    }

    /**
     * Ordering matters here: the core's onCreate runs synchronously on the calling thread, while
     * its onStart is only queued for the GL thread at the end.
     */
    @Override
    public void onCreate(@NonNull CameraContainer container,@Nullable Bundle savedInstanceState) {
        if(cameraCore!=null) {
            cameraCore.onCreate();
        }

        handInterface=new ARKernelHandInterfaceJNI();
        animalInterface=new ARKernelAnimalInterfaceJNI();

        // Uses the application context; getDefaultSensor returns null when the device has no
        // rotation-vector sensor.
        sensorManager=(SensorManager)BaseApplication.getApplication().getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        rotationSensor=sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        notifyCoreStarted();
    }

    @Override
    public void onViewCreated(CameraContainer container,Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(CameraContainer container,Bundle outState) {

    }

    @Override
    public void onStart(@NonNull CameraContainer container) {
        if(rotationSensor!=null) {
            // Registration here is paired with unregistration in onStop, so the listener is active
            // only between those two callbacks.
            sensorManager.registerListener(sensorListener,rotationSensor,SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onResume(@NonNull CameraContainer container) {
    }

    @Override
    public void onPause(@NonNull CameraContainer container) {
    }

    /**
     * Unregisters only the rotation sensor registered in onStart, so quaternion updates stop while
     * the host is stopped.
     */
    @Override
    public void onStop(@NonNull CameraContainer container) {
        if(rotationSensor!=null) {
            sensorManager.unregisterListener(sensorListener,rotationSensor);
        }
    }

    /**
     * The release is only queued here; the core is not cleared, so frames or render calls that
     * arrive later still reach it.
     */
    @Override
    public void onDestroy(@NonNull CameraContainer container) {
        notifyCoreStopped();
    }

    /**
     * Always true, so the face-data manager delivers results to onFaceData.
     */
    @Override
    public boolean wantsFaceData() {
        return true;
    }

    @Override
    public void onCameraOpenFailed(String error) {
    }

    @Override
    public void onCameraError(String error) {
    }

    @Override
    public void afterSwitchCamera() {

        // Tells the core whether the camera that is now open faces front.
        if (camera!= null && cameraCore != null) {

            cameraCore.onPausedChanged(camera.isFrontCameraOpened());
        }
    }

    @Override
    public void beforeCameraClose() {
    }

    /**
     * Frames without an image are skipped. The quaternion may still be null if no sensor event has
     * arrived yet, and the core receives it as null.
     */
    @Override
    public void onPreviewFrame(PreviewFrame frameInfo) {
        if(frameInfo!=null&&frameInfo.image!=null) {
            FrameImage arImageInfo=frameInfo.image;
            if(cameraCore!=null) {
                cameraCore.onMatrixUpdated(rotationQuaternion.get());
                // Maps the frame's orientation into the core's convention with a 270° shift, staying
                // in 0..359 for non-negative input: 90 gives 0, 0 gives 270, 180 gives 90.
                cameraCore.onFrameTypeChanged((frameInfo.orientation+270)%360);
                // The image width is also passed as the row stride, which assumes tightly packed
                // rows.
                cameraCore.onFrameData(arImageInfo.data,arImageInfo.width,arImageInfo.height,arImageInfo.width,arImageInfo.orientation,previewRect);
                // Orientation is pushed only when the mirror flag flips, not every frame. It must
                // stay in step with the reset to false and 0 in beforeCameraStartPreview.
                if(mirrored!=frameInfo.mirror) {
                    cameraCore.onOrientationChanged(frameInfo.mirror?1:0);
                    mirrored=frameInfo.mirror;
                }
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY) {
        return false;
    }

    @Override
    public boolean onMultiScroll(MotionEvent e1,MotionEvent e2,float distanceX,float distanceY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromTopToBottom(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromBottomToTop(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromLeftToRight(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY) {
        return false;
    }

    @Override
    public boolean onFlingFromRightToLeft(MotionEvent e1,MotionEvent e2,float velocityX,float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Read once into a local so that the whole event is handled with the same core.
        FrameCallback cameraCore=this.cameraCore;
        if(cameraCore==null) {
            return false;
        }
        int x=0;
        int y=0;
        Rect previewRect;
        // The preview rect's top-left corner becomes the origin. With a preview top of 120, a
        // touch at y=500 reaches the core as y=380.
        if((previewRect=this.previewRect)!=null) {
            x=previewRect.left;
            y=previewRect.top;
        }

        int pointerCount=motionEvent.getPointerCount();
        if(x!=0||y!=0) {
            // 转换为预览区域内的坐标
            motionEvent.offsetLocation(-x,-y);
        }
        switch(motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN: {
                // For down and up events, only the pointer named by the action index is reported.
                int i=motionEvent.getActionIndex();
                int id=motionEvent.getPointerId(i);
                // Adding 0.5 before the int cast rounds non-negative coordinates to the nearest
                // pixel: 10.6 gives 11, while 10.4 gives 10.
                int pointX=(int)(motionEvent.getX(i)+0.5f);
                int pointY=(int)(motionEvent.getY(i)+0.5f);
                cameraCore.onScaleChanged(pointX,pointY,id);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // A move event carries the current positions of all pointers, so each one is
                // reported with its pointer id.
                for(int i=0;i<pointerCount;i++) {
                    int id=motionEvent.getPointerId(i);
                    int pointX=(int)(motionEvent.getX(i)+0.5f);
                    int pointY=(int)(motionEvent.getY(i)+0.5f);
                    cameraCore.onPointMoved(pointX,pointY,id);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL: {
                int i=motionEvent.getActionIndex();
                int id=motionEvent.getPointerId(i);
                int pointX=(int)(motionEvent.getX(i)+0.5f);
                int pointY=(int)(motionEvent.getY(i)+0.5f);
                cameraCore.onPointReleased(pointX,pointY,id);
            }
            default:
                break;
        }
        // Restores the event's coordinates, so other listeners that get the same MotionEvent after
        // this one see the original values.
        if(x!=0||y!=0) {
            // 还原触摸坐标
            motionEvent.offsetLocation(x,y);
        }
        // Returns true whenever a core exists, even for actions that were not forwarded.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
    }

    @Override
    public boolean onLongPressUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        return false;
    }

    @Override
    public void onScrollFinished(MotionEvent e1,MotionEvent e2,boolean scrollIsVertical) {
    }

    @Override
    public boolean onMultiTap(MotionEvent e1,MotionEvent e2,MotionEvent e3) {
        return false;
    }

    @Override
    public boolean onUp(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTap(MotionEvent down,MotionEvent up) {
        return false;
    }

    @Override
    public void onTap(PointF point,MotionEvent event) {
    }

    @Override
    public void onFirstFrameAvailable() {
    }

    @Override
    public void onCameraReleased() {
    }

    @Override
    public void afterCameraStartPreview() {
    }

    @Override
    public void beforeCameraStopPreview() {
    }

    @Override
    public void afterCameraStopPreview() {
    }

    @Override
    public void beforeSwitchCamera() {
    }

    @Override
    public void afterCameraClose() {
    }

    @Override
    public void onRendererStopped() {
    }

    @Override
    public void onRendererStarted() {
    }

    /**
     * Returns the same GlThreadInfo on every call; the render pipeline uses it to pass textures to
     * the core.
     */
    public com.renvozo.library.renderarch.arch.b.RenderJobs.Renderer getRenderInfo() {
        return threadInfo;
    }

    /**
     * Maps the camera's aspect ratio onto the preview ratio type. 1:1 and 4:3 map directly; 16:9
     * maps to SIZE_16_9, and so does every other ratio on a device that is not a tall screen. Only
     * a tall screen with a ratio outside these three keeps SIZE_FULLSCREEN. Because of
     * short-circuit evaluation, isTallScreen is queried only when the ratio is not 16:9.
     */
    public ConfirmPreviewRatioUtil.PreviewRatioTypeEnum toPreviewRatioType(MTCamera.AspectRatio ratioType) {
        ConfirmPreviewRatioUtil.PreviewRatioTypeEnum previewRatioType=ConfirmPreviewRatioUtil.PreviewRatioTypeEnum.SIZE_FULLSCREEN;

        if(ratioType==MTCamera.AspectRatios.RATIO_1_1) {
            previewRatioType=ConfirmPreviewRatioUtil.PreviewRatioTypeEnum.SIZE_1_1;
        } else if(ratioType==MTCamera.AspectRatios.RATIO_4_3) {
            previewRatioType=ConfirmPreviewRatioUtil.PreviewRatioTypeEnum.SIZE_4_3;
        } else if(ratioType==MTCamera.AspectRatios.RATIO_16_9||!DeviceUtil.isTallScreen()) {
            previewRatioType=ConfirmPreviewRatioUtil.PreviewRatioTypeEnum.SIZE_16_9;
        }
        return previewRatioType;
    }

    /**
     * The renderer handed out by getRenderInfo; it reads the outer class's core on each call
     * instead of caching it.
     */
    public class GlThreadInfo implements com.renvozo.library.renderarch.arch.b.RenderJobs.Renderer {
        @Override
        public String getName() {
            return getThreadName();
        }

        @Override
        public int render(int inputWidth,int inputHeight,int inputTexture,int textureFmt,int textureType,int orientation) {
            final FrameCallback cameraCore=CameraPreviewComponent.this.cameraCore;
            // Without a core the input texture id is returned unchanged, so the frame passes
            // through unprocessed; otherwise the core returns the texture to use next.
            return cameraCore==null?inputTexture:cameraCore.processFrame(inputWidth,inputHeight,inputTexture,textureFmt,textureType,orientation);
        }

        @Override
        public boolean isEnabled() {
            // Always enabled, so the pipeline calls render for every frame and relies on the
            // pass-through above when no core is set.
            return true;
        }

        public String getThreadName() {
            return "ARGLThreadInfo";
        }
    }

}
