/*
 * Runs face detection on camera frames and hands the result to two kinds of consumers. The
 * pipeline calls detect, which builds images from the frame's RGBA or NV21 data and runs the
 * detector. It then calls onDetectResult, which passes the MTFaceData to each FaceDataListener
 * node that wants it and gives each FaceDetectionListener that asks the face bounds in output
 * pixels. Between frames the class keeps cloned features and the last image size, so a capture
 * frame can start from the preview faces rescaled to its own size. bindNodeManager must run before
 * isDetectRequired or onDetectResult, because both read nodes from the bound manager.
 */
package com.renvozo.library.camera.component.fdmanager;

import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.face.bean.MTFaceFeature;
import com.renvozo.face.bean.MTImage;
import com.renvozo.face.detect.MTFaceDetector;
import com.renvozo.face.detect.feature.MTAttributeDetector;
import com.renvozo.face.ext.MTFaceData;
import com.renvozo.face.utils.MTFaceUtil;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.node.BaseNode;
import com.renvozo.library.camera.node.Node;
import com.renvozo.library.camera.node.detector.FrameDetector;
import com.renvozo.library.camera.util.Logger;
import com.renvozo.library.renderarch.arch.data.frame.FrameInput;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceDetectionManager extends BaseNode implements FrameDetector
{
	private static final String TAG = "MTFaceDetectionManager";
	/**
	 * Read once per frame in detectFaces; while it is null, every frame yields a null result.
	 */
	private MTFaceDetector detector;
	private MTFaceDetector.MTFaceDetectMode defaultDetectMode = MTFaceDetector.MTFaceDetectMode.MTFACE_MODE_IMAGE_FD_FA;
	/**
	 * Clones of the last frame's detected features, or null when it found none; a capture frame
	 * passes them to the detector as a starting point.
	 */
	private ArrayList<MTFaceFeature> faceFeatures;
	private int rotation = 1;
	/**
	 * Image size of the last detected frame, used to rescale the saved features for a capture
	 * frame; starts at -1 by -1 before any frame.
	 */
	private com.renvozo.face.bean.ImageSize lastSize = new com.renvozo.face.bean.ImageSize(-1, -1);
	private com.renvozo.library.camera.node.NodeManager dispatcher;
	private final List<FaceDetectionListener> faceDetectionListeners = new ArrayList<>();

	public FaceDetectionManager(Builder builder)
	{
		setDetector(builder.detector);
	}


	/**
	 * Returns null without touching saved state when the frame has no YUV bytes or no detector is
	 * set; otherwise both paths update faceFeatures and lastSize.
	 */
	@WorkerThread
	private MTFaceData detectFaces(FrameInput arguments)
	{
		byte[] data;
		if ((data = arguments.yuvImage.data) == null)
		{
			if (Logger.isEnabled())
			{
				Logger.log(TAG, "yuvData is null, please check data");
			}
			return null;
		}
		// Reads the field once, so one frame uses a single detector even if setDetector runs
		// meanwhile.
		final MTFaceDetector detector = this.detector;
		if (detector == null)
		{
			if (Logger.isEnabled())
			{
				Logger.log(TAG, "it has not set FaceDetector obj");
			}
			return null;
		}

		// Saved before a capture frame switches modes, so it can be put back at the end.
		MTFaceDetector.MTFaceDetectMode lastDetectMode = detector.getDetectMode();

		// A capture frame is detected with the default mode, restored afterwards
		if (arguments.isCapture)
		{
			if (Logger.isEnabled())
			{
				Logger.log(TAG, "data is capture frame");
			}
			detector.setDetectMode(defaultDetectMode);
		}

		MTImage picOrigin;
		MTImage picNV21;
		MTFaceData result;
		if (arguments.useRgba)
		{
			// A direct buffer is handed over as a buffer; a heap buffer hands over its backing
			// array.
			if (arguments.rgbaImage.data.isDirect())
			{
				picOrigin = MTImage.createImageFromFormatByteBuffer(arguments.rgbaImage.width, arguments.rgbaImage.height,
						arguments.rgbaImage.data,
						MTImage.PixelFormat.RGBA,
						arguments.rgbaImage.orientation,
						arguments.rgbaImage.stride);
			}
			else
			{
				picOrigin = MTImage.createImageFromFormatByteArray(arguments.rgbaImage.width, arguments.rgbaImage.height,
						arguments.rgbaImage.data.array(),
						MTImage.PixelFormat.RGBA,
						arguments.rgbaImage.orientation,
						arguments.rgbaImage.stride);
			}
			// Wraps the YUV bytes as a single-channel GRAY image with stride equal to width, which
			// covers the luma plane at the start of NV21 data.
			picNV21 = MTImage.createImageFromFormatByteArray(arguments.yuvImage.width, arguments.yuvImage.height, arguments.yuvImage.data, MTImage.PixelFormat.GRAY,
					arguments.yuvImage.orientation,
					arguments.yuvImage.width);
			final ArrayList<MTFaceFeature> faceFeatures;

			if (arguments.isCapture)
			{
				final com.renvozo.face.bean.ImageSize currentSize = new com.renvozo.face.bean.ImageSize(picOrigin.getWidth(), picOrigin.getHeight());
				// Rescales the saved features from lastSize to this image's size, for example from
				// 640 by 480 to 1280 by 960.
				this.faceFeatures = MTFaceUtil.resizeFaceFeature(this.faceFeatures, lastSize, currentSize);
				faceFeatures = detector.detect(picOrigin, picNV21, this.faceFeatures);
			}
			else
			{
				// Preview frames detect from scratch, with no prior features.
				faceFeatures = detector.detect(picOrigin, picNV21, null);
			}

			// Keep copies of the detected features for the next capture frame
			ArrayList<MTFaceFeature> faceFeaturesToSave = null;
			if (faceFeatures != null && !faceFeatures.isEmpty())
			{
				faceFeaturesToSave = new ArrayList<>();
				for (MTFaceFeature feature : faceFeatures)
				{
					try
					{
						// A feature whose clone fails is left out, so the saved list can be
						// shorter than the detected one.
						faceFeaturesToSave.add((MTFaceFeature) feature.clone());
					}
					catch (CloneNotSupportedException e)
					{
						e.printStackTrace();
					}
				}
			}
			// Null when nothing was found, so the next capture frame has no prior faces.
			this.faceFeatures = faceFeaturesToSave;

			// The result holds the detector's own list, not the clones.
			result = new MTFaceData(picOrigin, faceFeatures);
		}
		else
		{
			// Without RGBA, the YUV bytes are read as NV21 with stride equal to width and are the
			// only image the detector sees.
			picOrigin = MTImage.createImageFromFormatByteArray(arguments.yuvImage.width, arguments.yuvImage.height, arguments.yuvImage.data, MTImage.PixelFormat.NV21,
					arguments.yuvImage.orientation,
					arguments.yuvImage.width);

			final ArrayList<MTFaceFeature> faceFeatures;

			if (arguments.isCapture)
			{
				final com.renvozo.face.bean.ImageSize currentSize = new com.renvozo.face.bean.ImageSize(picOrigin.getWidth(), picOrigin.getHeight());
				this.faceFeatures = MTFaceUtil.resizeFaceFeature(this.faceFeatures, lastSize, currentSize);
				// Same capture handling as the RGBA path, with one image instead of two.
				faceFeatures = detector.detect(picOrigin, this.faceFeatures);
			}
			else
			{
				faceFeatures = detector.detect(picOrigin, null);
			}

			ArrayList<MTFaceFeature> faceFeaturesToSave = null;
			if (faceFeatures != null && !faceFeatures.isEmpty())
			{
				faceFeaturesToSave = new ArrayList<>();
				for (MTFaceFeature feature : faceFeatures)
				{
					try
					{
						faceFeaturesToSave.add((MTFaceFeature) feature.clone());
					}
					catch (CloneNotSupportedException e)
					{
						e.printStackTrace();
					}
				}
			}
			this.faceFeatures = faceFeaturesToSave;

			result = new MTFaceData(picOrigin, faceFeatures);
		}

		// Recorded for every frame, capture or not, so a capture frame rescales from the most
		// recent size.
		lastSize.setWidth(picOrigin.getWidth());
		lastSize.setHeight(picOrigin.getHeight());
		if (arguments.isCapture)
		{
			if (Logger.isEnabled())
			{
				Logger.log(TAG, "data is capture frame");
			}
			// Puts back the mode saved before the capture frame.
			detector.setDetectMode(lastDetectMode);
		}

		return result;
	}


	@Override
	public Object detect(final FrameInput renderDataInput, Map<String, Object> results)
	{
		// The results map is not read; returns the MTFaceData, or null, from detectFaces.
		return detectFaces(renderDataInput);
	}

	@Override
	public void onDetectResult(Object result, com.renvozo.library.renderarch.arch.data.frame.FrameOutput renderDataOutput)
	{
		// FaceDataListener nodes get the raw result first, null included; FaceDetectionListeners
		// follow.
		dispatchFaceData((MTFaceData) result);
		MTFaceData data = (MTFaceData) result;
		for (FaceDetectionListener listener : faceDetectionListeners)
		{
			if (listener.isFaceDetectionRequired())
			{
				List<Rect> faces = new ArrayList<>();
				// A null result still notifies the listener, with an empty list.
				if (data != null)
				{
					for (MTFaceFeature feature : data.getFaceFeautures())
					{
						RectF bounds = feature.faceBounds;
						// Bounds are multiplied by the output size as fractions and truncated by
						// the int cast; for example, left 0.25 on a 720-wide output gives 180.
						faces.add(new Rect((int) (bounds.left * renderDataOutput.width), (int) (bounds.top * renderDataOutput.height),
								(int) (bounds.right * renderDataOutput.width), (int) (bounds.bottom * renderDataOutput.height)));
					}
				}
				// Only the face list and output geometry are filled in; face data, bytes and
				// facing are passed as null.
				listener.onFaceDetected(null, faces, null, renderDataOutput.width, renderDataOutput.height,
						renderDataOutput.orientation, renderDataOutput.mirror, null);
			}
		}
	}

	/**
	 * Listeners given the faces of each frame in frame pixels.
	 */
	public void addFaceDetectionListener(FaceDetectionListener listener)
	{
		faceDetectionListeners.add(listener);
	}

	public interface FaceDetectionListener
	{
		boolean isFaceDetectionRequired();

		void onFaceDetected(@Nullable FaceData faceData, @Nullable List<Rect> faces, byte[] data, int width, int height,
				int orientation, boolean isMirrored, MTCamera.Facing cameraFacing);
	}

	private void dispatchFaceData(@Nullable MTFaceData data)
	{
		// Walks each node the bound manager holds; only FaceDataListener nodes that want data are
		// called.
		ArrayList<Node> listeners = getDispatcher().getNodes();
		for (int i = 0; i < listeners.size(); i++)
		{
			if (listeners.get(i) instanceof FaceDataListener)
			{
				FaceDataListener listener = (FaceDataListener) listeners.get(i);
				if (listener.wantsFaceData())
				{
					listener.onFaceData(data);
				}
			}
		}
	}

	@Override
	public int getFrameType()
	{
		return 1;
	}

	@Override
	public String getDetectName()
	{
		return "Face_Detect";
	}

	@Override
	public String getDetectorTag()
	{
		// Same value as the static getTag.
		return getTag();
	}

	public static String getTag()
	{
		return TAG;
	}

	@Override
	public boolean isDetectRequired()
	{
		// Checks the directly added listeners first, then the manager's nodes, and stops at the
		// first one that wants faces.
		for (FaceDetectionListener listener : faceDetectionListeners)
		{
			if (listener.isFaceDetectionRequired())
			{
				return true;
			}
		}
		ArrayList<Node> listeners = getDispatcher().getNodes();
		for (int i = 0; i < listeners.size(); i++)
		{
			if (listeners.get(i) instanceof FaceDataListener)
			{
				FaceDataListener listener = (FaceDataListener) listeners.get(i);
				if (listener.wantsFaceData())
				{
					return true;
				}
			}
		}
		return false;
	}

	public void clearFaceFeatures()
	{
		// Empties the saved list in place; a null list stays null, and the next detected frame
		// replaces it either way.
		if (faceFeatures != null)
		{
			faceFeatures.clear();
		}
	}

	@Override
	public void setRotation(int rotation)
	{
		this.rotation = rotation;
	}

	/**
	 * Replacing the detector keeps the saved features and size, so the next capture frame may
	 * start from faces found by the previous detector.
	 */
	public void setDetector(MTFaceDetector detector)
	{
		this.detector = detector;
	}

	@Override
	public void bindNodeManager(com.renvozo.library.camera.node.NodeManager dispatcher)
	{
		super.bindNodeManager(dispatcher);
		// Stored here because getDispatcher, dispatchFaceData and isDetectRequired read the
		// manager from this field.
		this.dispatcher = dispatcher;
	}

	@Override
	public void releaseResult(final Object previousResult)
	{
	}

	public void setAttributeDetectors(ArrayList<MTAttributeDetector> attrDetectors)
	{
		// Does nothing until a detector is set; the attribute detectors are not kept for a later
		// setDetector.
		if (detector == null)
		{
			return;
		}
		detector.setAttrDetectorsWorkWhenFaceIdChanged(attrDetectors);
	}

	/**
	 * Collects the detector for the constructor; building without one gives a manager that returns
	 * null for each frame until setDetector is called.
	 */
	public static class Builder
	{
		private MTFaceDetector detector;


		public Builder()
		{
		}

		public Builder setDetector(MTFaceDetector detector)
		{
			this.detector = detector;
			return this;
		}

		public FaceDetectionManager build()
		{
			return new FaceDetectionManager(this);
		}
	}

	public com.renvozo.library.camera.node.NodeManager getDispatcher()
	{
		return dispatcher;
	}
}
