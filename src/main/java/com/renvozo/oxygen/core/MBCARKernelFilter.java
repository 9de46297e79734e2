/*
 * Drives a native AR kernel that draws stacked beauty, makeup, filter and AR effects onto camera
 * textures. Config setters parse plist files under `lock` into `plistsByKey`/`pendingPlists`, and
 * `scheduleApply` packages the layering work into `pendingApplyRunnable`. `renderFrame` runs that
 * runnable on the rendering thread before drawing, so the applied set only changes between frames;
 * it also pushes face, body, gyro and slider values every frame. Nothing loads until `start` has
 * set `started` and `ready`, and `stop` deletes every parsed plist and releases the kernel. The
 * class also serves as the kernel's custom-part callback, passing instance, config and draw calls
 * to a `MakeupDefocusPartJni`.
 */
package com.renvozo.oxygen.core;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.renvozo.core.mbccore.MakeupDefocusPartJni;
import com.renvozo.core.mbccore.face.FaceData;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.device.DeviceUtil;
import com.renvozo.mtlab.arkernelinterface.callback.ARKernelCallback;
import com.renvozo.mtlab.arkernelinterface.callback.ARKernelCallbackPartCallback;
import com.renvozo.mtlab.arkernelinterface.core.ARKernelBodyInterfaceJNI;
import com.renvozo.mtlab.arkernelinterface.core.ARKernelFaceInterfaceJNI;
import com.renvozo.mtlab.arkernelinterface.core.ARKernelGlobalInterfaceJNI;
import com.renvozo.mtlab.arkernelinterface.core.ARKernelInterfaceJNI;
import com.renvozo.mtlab.arkernelinterface.core.ARKernelPartControlInterfaceJNI;
import com.renvozo.mtlab.arkernelinterface.core.ARKernelPlistDataInterfaceJNI;
import com.renvozo.mtlab.arkernelinterface.core.ParamControl.ARKernelParamCheckControlJNI;
import com.renvozo.mtlab.arkernelinterface.core.ParamControl.ARKernelParamControlJNI;
import com.renvozo.mtlab.arkernelinterface.core.ParamControl.ARKernelParamSliderControlJNI;
import com.renvozo.mtlab.arkernelinterface.core.ParamControl.ARKernelParamStringControlJNI;
import com.renvozo.oxygen.framework.common.util.AppEnvironment;
import com.renvozo.oxygen.framework.common.util.MemoryUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds three generations of plists per key. `pendingPlists` holds the ones parsed but not yet
 * applied, `plistsByKey` the latest wanted set, and `appliedPlists` what the kernel currently
 * draws. `configPaths` remembers the path each key was loaded from so an unchanged path is not
 * parsed again.
 */
public class MBCARKernelFilter
  implements ARKernelCallbackPartCallback
{
  /**
   * Created on the first `setBodyData` call; `renderFrame` hands it to the kernel and then sets
   * its body count back to 0.
   */
  private ARKernelBodyInterfaceJNI bodyInterface;
  /**
   * Created on the first non-null `setFaceData`; its face count is set back to 0 after every drawn
   * frame, so faces only appear while `setFaceData` keeps being called.
   */
  private ARKernelFaceInterfaceJNI faceInterface;
  /**
   * Latest plist per key that the next apply will use. Every caller of `scheduleApply` passes this
   * same map, so the reassignment there keeps the same object.
   */
  private ConcurrentHashMap<String, ARKernelPlistDataInterfaceJNI> plistsByKey;
  /**
   * Every plist ever parsed and not yet deleted, kept so `stop` can delete all of them even if
   * they were never applied.
   */
  private CopyOnWriteArrayList<ARKernelPlistDataInterfaceJNI> allPlists;
  /**
   * Compared with `lastFrontCamera` (and preview type with `lastPreviewType`) whenever a config
   * arrives; a change sets `timerResetNeeded` so the next frame restarts the kernel's internal
   * timer.
   */
  private boolean frontCamera;
  private boolean lastFrontCamera;
  private boolean timerResetNeeded;
  private MTFilterControl.MBCARPreviewTypeEnum previewType;
  private MTFilterControl.MBCARPreviewTypeEnum lastPreviewType;
  private MakeupDefocusPartJni makeupDefocusPart;
  /**
   * Set to 1 in the constructor; value 2 makes `applyFaceParams` drop mouth makeup to zero for
   * part controls of gender type 1.
   */
  private int skinToneMode;
  /**
   * Face-part strengths keyed by param flag, read each frame by `applyFaceParams`;
   * `setParamValue("Makeup", …)` rewrites them from the base values.
   */
  private ConcurrentHashMap<Integer, Float> facePartValues;
  /**
   * Slider strengths keyed by plist key or by one of the named custom parts, read each frame by
   * `applyParamValues`.
   */
  private ConcurrentHashMap<String, Float> paramValues;
  private boolean enabled;
  private boolean captureForImage;
  /**
   * Guards `ready` together with all plist loading, so a config setter cannot parse while `start`
   * or `stop` is initializing or releasing the kernel. `pendingApplyRunnable` is guarded by the
   * object's own monitor instead.
   */
  private final Object lock;
  private Runnable pendingApplyRunnable;
  private boolean soundEnabled;
  
  /**
   * Builds every container, sets the kernel's global log level, context and builtin directory,
   * then creates the kernel instance. `ready` stays false until `start`, so config setters called
   * before then do nothing.
   */
  public MBCARKernelFilter(Context context)
  {
    this.activeParts = new LinkedHashSet();
    this.extraParts = new LinkedHashSet();
    this.defaultParts = new LinkedHashSet();
    this.started = new AtomicBoolean();
    this.ready = new AtomicBoolean(false);
    this.soundServiceStarted = new AtomicBoolean(false);
    this.gyroQuaternion = new AtomicReference();
    this.configPaths = new ConcurrentHashMap();
    this.plistsByKey = new ConcurrentHashMap();
    this.appliedPlists = new ConcurrentHashMap();
    this.pendingPlists = new ConcurrentHashMap();
    this.allPlists = new CopyOnWriteArrayList();
    this.currentConfigDir = "";
    this.previewType = MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_UNSPECIFIED;
    this.lastPreviewType = MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_UNSPECIFIED;
    this.frontCamera = false;
    this.lastFrontCamera = false;
    this.timerResetNeeded = false;
    this.backCameraConfig = true;
    this.deviceOrientation = -1;
    this.part17Allowed = false;
    this.facePartValues = new ConcurrentHashMap();
    this.paramValues = new ConcurrentHashMap();
    this.enabled = true;
    this.captureForImage = false;
    this.lock = new Object();
    this.makeupCount = 0;
    this.reloadNeeded = false;
    this.filterDuration = 0L;
    this.filterStartTime = 0L;
    this.filterDirection = MBCARKernelFilter.O2CamFilterDirectionEnum.O2CamFilterDirectionUnspecified;
    this.filterTransitioning = false;
    this.nextFilterPending = false;
    this.baseParamValues = new ConcurrentHashMap();
    this.baseFacePartValues = new ConcurrentHashMap();
    this.loadedPartControls = null;
    this.makeupDefocusPart = new MakeupDefocusPartJni();
    // The global kernel settings are set before the `ARKernelInterfaceJNI` instance is constructed
    // on the next line.
    initKernel(context);
    this.kernel = new ARKernelInterfaceJNI();
    this.ready.set(false);
    this.skinToneMode = 1;
    // Default part keys in insertion order; `start` seeds `activeParts` with them and every apply
    // rebuilds `activeParts` from this set first, so these keys are always checked for
    // replacement.
    this.defaultParts.add("kDefaultFacelift");
    this.defaultParts.add("Blusher");
    this.defaultParts.add("EyePupil");
    this.defaultParts.add("EyeShadow");
    this.defaultParts.add("EyeLash");
    this.defaultParts.add("EyeLine");
    this.defaultParts.add("EyeBrow");
    this.defaultParts.add("Mouth");
    this.defaultParts.add("kHighLight");
    this.defaultParts.add("kBackgroundEffect");
    this.defaultParts.add("kAREffect");
    this.defaultParts.add("kARDebug");
    this.defaultParts.add("Makeup");
    this.defaultParts.add("Defocus");
    this.defaultParts.add("WindowLight");
    this.defaultParts.add("LeakLight");
    this.defaultParts.add("DarkCorner");
    this.defaultParts.add("Filter");
    this.defaultParts.add("NextFilter");
    this.defaultParts.add("BackFilter");
    this.defaultParts.add("Dust");
    this.defaultParts.add("NoisyPoint");
    this.defaultParts.add("Time");
    this.defaultParts.add("BodySlim");
    this.defaultParts.add("NormalAR");
    // Registers this object as the part callback, so the kernel's custom parts reach
    // `createInstanceCallback`, `readConfigCallback` and `drawFrameCallback` below.
    this.kernel.setCallbackPartCallbackObject(this);
  }
  
  // Gives the plist and each of its part controls consecutive layers; returns the next free layer.
  private int assignLayers(String key, int layer, boolean apply)
  {
    ARKernelPlistDataInterfaceJNI plist = (ARKernelPlistDataInterfaceJNI)this.appliedPlists.get(key);
    if (plist != null)
    {
      plist.setLayer(layer);
      plist.setApply(apply);
      ARKernelPartControlInterfaceJNI[] partControls = plist.getPartControl();
      if (partControls != null)
      {
        // For example, a plist with three part controls called with layer 5 gets layer 5 itself,
        // its controls get 5, 6 and 7, and 8 is returned. A key with no applied plist, or with no
        // controls, returns the layer unchanged.
        for (ARKernelPartControlInterfaceJNI partControl : partControls)
        {
          partControl.setPartControlLayer(layer);
          layer++;
        }
      }
    }
    return layer;
  }
  
  /**
   * Returns `null` without parsing while the filter is not running. A path equal to the one
   * already recorded for the key returns the cached plist from `plistsByKey`. An empty path
   * forgets the key's path and returns `null`, which callers then pass to `putOrRemove` to drop
   * the key.
   */
  private ARKernelPlistDataInterfaceJNI loadPlist(String path, String key)
  {
    if (!isRunning()) {
      return null;
    }
    // Cache hit: the same path for the same key reuses the existing plist, so repeated config
    // calls do not reparse or re-prepare the file.
    if ((!TextUtils.isEmpty(this.configPaths.get(key))) && (!TextUtils.isEmpty(path)) && (((String)this.configPaths.get(key)).equals(path))) {
      return (ARKernelPlistDataInterfaceJNI)this.plistsByKey.get(key);
    }
    if (!TextUtils.isEmpty(path))
    {
      ARKernelPlistDataInterfaceJNI plist = parseConfig(path);
      if (plist != null)
      {
        plist.prepare();
        Debug.d("filter_AR", "ar parserConfiguration " + path + "; plistDataInterfaceJNI: " + plist);
      }
      // A replaced plist that no apply has taken yet is deleted here. keepIfUnchanged deletes an
      // applied one when the next apply runs.
      synchronized (this)
      {
        ARKernelPlistDataInterfaceJNI replaced = (ARKernelPlistDataInterfaceJNI)this.pendingPlists.get(key);
        if ((replaced != null) && (replaced != plist))
        {
          // The `plistsByKey` entry is swapped only while it still points at the plist about to be
          // deleted, so that map never keeps a handle to a deleted configuration.
          if (this.plistsByKey.get(key) == replaced) {
            putOrRemove(this.plistsByKey, key, plist);
          }
          deletePlist(replaced);
        }
        putOrRemove(this.pendingPlists, key, plist);
      }
      // Recorded even when parsing returned `null`, so the same path is treated as a cache hit
      // next time.
      putOrRemove(this.configPaths, key, path);
      return plist;
    }
    this.configPaths.remove(key);
    return null;
  }
  
  /**
   * Maps an effect file path to the best-matching configuration plist in the same directory. For a
   * back camera with the 4:3 type and directory `/d`, it tries
   * `/d/configuration_4_3_backcamera.plist`, then `/d/configuration_backcamera.plist`. If neither
   * exists it checks `/d/configuration_4_3` without an extension, and finally
   * `/d/configuration.plist`. A front camera tries `/d/configuration_4_3.plist` first. Empty
   * input, or no match, gives `null`.
   */
  private String resolveConfigPath(String path, boolean front, MTFilterControl.MBCARPreviewTypeEnum type)
  {
    if (!TextUtils.isEmpty(path))
    {
      File file = new File(path);
      // A path that does not exist on disk is returned as given, so the kernel gets to resolve it
      // itself when parsing.
      if (!file.exists()) {
        return path;
      }
      File parentFile = file.getParentFile();
      // A path with no parent directory reports a failed apply through the listener and resolves
      // to `null`.
      if (parentFile == null)
      {
        if (this.listener != null) {
          this.listener.onApplyFinished(false, false);
        }
        return null;
      }
      String directory = parentFile.getAbsolutePath();
      String configuration = directory + "/configuration";
      switch (type)
      {
      case MBCAR_PREVIEW_TYPE_1_V_1: 
        configuration = directory + "/configuration_1_1";
        break;
      case MBCAR_PREVIEW_TYPE_4_V_3: 
        configuration = directory + "/configuration_4_3";
        break;
      case MBCAR_PREVIEW_TYPE_16_V_9: 
        configuration = directory + "/configuration_16_9";
        break;
      case MBCAR_PREVIEW_TYPE_FULL: 
        configuration = directory + "/configuration_full";
        break;
      default: 
        break;
      }
      if (front) {
        configuration = configuration + ".plist";
      } else if (new File(configuration + "_backcamera.plist").exists()) {
        configuration = configuration + "_backcamera.plist";
      } else if (new File(directory + "/configuration_backcamera.plist").exists()) {
        configuration = directory + "/configuration_backcamera.plist";
      }
      if (new File(configuration).exists()) {
        return configuration;
      }
      path = directory + "/configuration.plist";
      if (new File(path).exists()) {
        return path;
      }
    }
    return null;
  }
  
  private void initKernel(Context context)
  {
    // Log level 0 when a test configuration is present, otherwise 4.
    ARKernelGlobalInterfaceJNI.setInternalLogLevel(AppEnvironment.isTestConfigFound() ? 0 : 4);
    ARKernelGlobalInterfaceJNI.setContext(context.getApplicationContext());
    ARKernelGlobalInterfaceJNI.setBuiltinDirectory("ARKernelBuiltin");
  }
  
  private boolean isRunning()
  {
    // `start` sets `started` before initializing and `ready` after `kernel.initialize`, so this is
    // true only once the kernel is initialized and until `stop` begins.
    return (this.started.get()) && (this.ready.get());
  }
  
  private void deletePlist(ARKernelPlistDataInterfaceJNI plist)
  {
    // Frees the native configuration and forgets it, so `stop` will not delete it a second time.
    this.kernel.deleteConfiguration(plist);
    this.allPlists.remove(plist);
  }
  
  /**
   * `ConcurrentHashMap` rejects `null` keys and values, so a `null` value means removing the key;
   * a `null` map or key is ignored.
   */
  private void putOrRemove(ConcurrentHashMap map, Object key, Object value)
  {
    if ((map != null) && (key != null))
    {
      if (value == null) {
        map.remove(key);
      } else {
        map.put(key, value);
      }
    }
  }
  
  /**
   * Returns at once unless `reloadNeeded` is set; only `requestApply` and `finishFilterTransition`
   * set it. Config setters therefore only stage plists until one of those runs. When not running,
   * it reports a failed apply. Otherwise it builds the layering runnable, swaps it into
   * `pendingApplyRunnable` and clears `reloadNeeded`. The runnable itself executes later, inside
   * `renderFrame`.
   */
  private void scheduleApply(final boolean backCamera, final boolean resetEffects, final ConcurrentHashMap<String, ARKernelPlistDataInterfaceJNI> plists, final LinkedHashSet<String> effectiveConfigurations)
  {
    if (!this.reloadNeeded) {
      return;
    }
    if (!isRunning())
    {
      if (this.listener != null) {
        this.listener.onApplyFinished(false, false);
      }
      return;
    }
    this.plistsByKey = plists;
    // Runs on the render thread under the object's monitor. It replaces changed applied plists,
    // moves the staged ones into `appliedPlists`, and unloads the kernel's parts. It then gives
    // every part a layer and an apply flag, reloads the parts, starts or replays background music,
    // and reports success.
    Runnable applyRunnable = new Runnable()
    {
      @Override
      public void run()
      {
        MBCARKernelFilter.this.backCameraConfig = backCamera;
        boolean arEffectChanged = false;
        boolean backgroundChanged = false;
        // `keepIfUnchanged` deletes any applied plist whose key now maps to a different or missing
        // plist. The flags remember whether the AR effect or the background changed, so music is
        // started fresh below instead of replayed.
        for (String key : MBCARKernelFilter.this.activeParts)
        {
          boolean unchanged = MBCARKernelFilter.this.keepIfUnchanged(key, plists);
          if ((key.equals("kAREffect")) && (!unchanged))
          {
            arEffectChanged = true;
            continue;
          }
          if ((key.equals("kBackgroundEffect")) && (!unchanged)) {
            backgroundChanged = true;
          }
        }
        // `activeParts` is rebuilt starting from `defaultParts`, then keys from
        // `effectiveConfigurations` are added.
        MBCARKernelFilter.this.activeParts.clear();
        MBCARKernelFilter.this.activeParts.addAll(MBCARKernelFilter.this.defaultParts);
        for (String key : effectiveConfigurations)
        {
          for (String defaultKey : MBCARKernelFilter.this.defaultParts)
          {
            if (!key.equals(defaultKey)) {
              MBCARKernelFilter.this.activeParts.add(key);
            }
          }
        }
        // Staged plists become applied and leave `pendingPlists`. From here on `keepIfUnchanged`
        // owns their deletion, and `loadPlist` no longer treats them as replaced pending ones.
        for (String key : MBCARKernelFilter.this.activeParts)
        {
          ARKernelPlistDataInterfaceJNI plist = (ARKernelPlistDataInterfaceJNI)plists.get(key);
          if (plist != null)
          {
            MBCARKernelFilter.this.putOrRemove(MBCARKernelFilter.this.appliedPlists, key, plist);
            MBCARKernelFilter.this.pendingPlists.remove(key);
          }
        }
        // Layers and apply flags are set between `unloadPart` and `reloadPartControl`, so the
        // kernel reloads its parts with the new order.
        MBCARKernelFilter.this.kernel.unloadPart();
        boolean specialMakeup = MBCARKernelFilter.this.hasSpecialMakeup();
        boolean specialFacelift = MBCARKernelFilter.this.hasSpecialFacelift();
        boolean hideArMakeup;
        boolean applyMakeup;
        // Decides whether the separate makeup plists are drawn and whether the AR effect's own
        // makeup controls are hidden. With makeup parts present, no special makeup, a front camera
        // and an AR effect whose first control has part type 5: `hideArMakeup` is false and
        // `applyMakeup` is true. With a front camera and a first control of another type,
        // `applyMakeup` is false. Without an AR effect, both are true.
        if (MBCARKernelFilter.this.appliedPlists.get("kAREffect") != null)
        {
          ARKernelPartControlInterfaceJNI[] partControls = ((ARKernelPlistDataInterfaceJNI)MBCARKernelFilter.this.appliedPlists.get("kAREffect")).getPartControl();
          if (partControls != null)
          {
            hideArMakeup = (MBCARKernelFilter.this.hasMakeupPart()) && (!specialMakeup) && (backCamera) && (partControls.length > 0) && (partControls[0].getPartType() != 5);
            applyMakeup = (MBCARKernelFilter.this.hasMakeupPart()) && (!specialMakeup) && ((backCamera) || ((!backCamera) && (partControls.length > 0) && (partControls[0].getPartType() == 5)));
          }
          else
          {
            applyMakeup = true;
            hideArMakeup = true;
          }
        }
        else
        {
          applyMakeup = true;
          hideArMakeup = true;
        }
        // Layer numbers start at 5 with the background effect. For example, a background with two
        // controls uses 5 and 6, so `Makeup` starts at 7, followed by each makeup part in order.
        int layer = MBCARKernelFilter.this.assignLayers("kBackgroundEffect", 5, true);
        layer = MBCARKernelFilter.this.assignLayers("Makeup", layer, true);
        // On low-end devices the eye-pupil control inside the combined `Makeup` plist is switched
        // off. This runs after `Makeup` got its layers, and `assignLayers` does not touch
        // part-control apply flags, so the switch-off holds.
        if (MBCARKernelFilter.isLowEndDevice())
        {
          ARKernelPlistDataInterfaceJNI makeup = (ARKernelPlistDataInterfaceJNI)MBCARKernelFilter.this.appliedPlists.get("Makeup");
          if (makeup != null)
          {
            ARKernelPartControlInterfaceJNI[] partControls = makeup.getPartControl();
            if (partControls != null)
            {
              for (ARKernelPartControlInterfaceJNI partControl : partControls)
              {
                if (partControl.getCustomName().equals("MUFACE_EYEPUPIL")) {
                  partControl.setApply(false);
                }
              }
            }
          }
        }
        layer = MBCARKernelFilter.this.assignLayers("Blusher", layer, applyMakeup);
        layer = MBCARKernelFilter.this.assignLayers("EyePupil", layer, applyMakeup);
        layer = MBCARKernelFilter.this.assignLayers("EyeShadow", layer, applyMakeup);
        layer = MBCARKernelFilter.this.assignLayers("EyeLash", layer, applyMakeup);
        layer = MBCARKernelFilter.this.assignLayers("EyeLine", layer, applyMakeup);
        layer = MBCARKernelFilter.this.assignLayers("EyeBrow", layer, applyMakeup);
        layer = MBCARKernelFilter.this.assignLayers("Mouth", layer, applyMakeup);
        // `arLayer` marks where `kHighLight` ended. `kARDebug` starts 50 higher, leaving a gap
        // that the AR effect's early controls fill from `arLayer` upward. For example, if
        // `kHighLight` ends at 20, the debug part starts at 70.
        int arLayer = MBCARKernelFilter.this.assignLayers("kHighLight", layer, applyMakeup);
        layer = MBCARKernelFilter.this.assignLayers("kARDebug", arLayer + 50, true);
        // The default facelift is drawn only when the AR effect does not bring a special facelift.
        layer = MBCARKernelFilter.this.assignLayers("kDefaultFacelift", layer, !specialFacelift);
        layer = MBCARKernelFilter.this.assignLayers("BodySlim", layer, true);
        layer = MBCARKernelFilter.this.assignLayers("Defocus", layer, true);
        layer = MBCARKernelFilter.this.assignLayers("NormalAR", layer, true);
        layer = MBCARKernelFilter.this.assignLayers("WindowLight", layer, true);
        layer = MBCARKernelFilter.this.assignLayers("LeakLight", layer, true);
        layer = MBCARKernelFilter.this.assignLayers("DarkCorner", layer, true);
        layer = MBCARKernelFilter.this.assignLayers("Filter", layer, true);
        layer = MBCARKernelFilter.this.assignLayers("NextFilter", layer, true);
        layer = MBCARKernelFilter.this.assignLayers("BackFilter", layer, true);
        layer = MBCARKernelFilter.this.assignLayers("Dust", layer, true);
        layer = MBCARKernelFilter.this.assignLayers("NoisyPoint", layer, true);
        layer = MBCARKernelFilter.this.assignLayers("Time", layer, true);
        // The AR effect plist sits at `arLayer`. Each of its controls either takes the next slot
        // in the gap above `arLayer`, or the next layer after `Time`, or is switched off.
        ARKernelPlistDataInterfaceJNI arEffect = (ARKernelPlistDataInterfaceJNI)MBCARKernelFilter.this.appliedPlists.get("kAREffect");
        if (arEffect != null)
        {
          arEffect.setApply(true);
          arEffect.setLayer(arLayer);
          ARKernelPartControlInterfaceJNI[] partControls = arEffect.getPartControl();
          if (partControls != null)
          {
            boolean hasDefaultFacelift = MBCARKernelFilter.this.appliedPlists.get("kDefaultFacelift") != null;
            // The AR effect's own type-5 controls are switched off when a default facelift is
            // applied and the effect has no special facelift.
            boolean hideArFacelift = (!specialFacelift) && (hasDefaultFacelift);
            boolean previousWasFacelift = false;
            boolean appended = false;
            boolean beforeFirstFacelift = true;
            for (ARKernelPartControlInterfaceJNI partControl : partControls)
            {
              // Parts marked to follow the facelift go right after the AR effect's facelift parts.
              if ((previousWasFacelift) && (partControl.getPartType() != 5) && (!appended))
              {
                for (String key : MBCARKernelFilter.this.extraParts)
                {
                  if (key.contains("_kAppendAfterFacelift_BeforeAREffect")) {
                    layer = MBCARKernelFilter.this.assignLayers(key, layer, true);
                  }
                }
                appended = true;
              }
              // The flag flips on the first type-5 control itself, so that control and all later
              // ones count as after it.
              if ((beforeFirstFacelift) && (partControl.getPartType() == 5)) {
                beforeFirstFacelift = false;
              }
              if ((!hideArFacelift) || (partControl.getPartType() != 5))
              {
                // Controls before the first type-5 control go into the gap below the debug layers
                // when the camera is not the back camera or the effect has special makeup.
                if (((!backCamera) && (beforeFirstFacelift)) || ((specialMakeup) && (beforeFirstFacelift)))
                {
                  partControl.setApply(true);
                  partControl.setPartControlLayer(arLayer);
                  arLayer++;
                }
                else if ((!hideArMakeup) || (!beforeFirstFacelift) || ((partControl.getPartType() != 1) && (partControl.getPartType() != 14)))
                {
                  partControl.setApply(true);
                  partControl.setPartControlLayer(layer);
                  layer++;
                  // A type-17 control still consumes a layer number but is switched off unless
                  // `part17Allowed` is set.
                  if ((!MBCARKernelFilter.this.part17Allowed) && (partControl.getPartType() == 17)) {
                    partControl.setApply(false);
                  }
                }
                else
                {
                  partControl.setApply(false);
                }
              }
              else
              {
                partControl.setApply(false);
              }
              previousWasFacelift = partControl.getPartType() == 5;
            }
          }
        }
        else
        {
          // Without an AR effect, the extra parts marked to follow the facelift are simply placed
          // after everything else.
          for (String key : MBCARKernelFilter.this.extraParts)
          {
            if (key.contains("_kAppendAfterFacelift_BeforeAREffect")) {
              layer = MBCARKernelFilter.this.assignLayers(key, layer, true);
            }
          }
        }
        MBCARKernelFilter.this.kernel.reloadPartControl();
        // Read after `reloadPartControl`, so the count reflects the newly loaded parts.
        MBCARKernelFilter.this.makeupCount = MBCARKernelFilter.this.kernel.getCurrentMakeupCount();
        // A newly applied AR effect starts its background music. An unchanged one is reset and its
        // music replayed only when `resetEffects` was requested. The background effect below is
        // handled the same way.
        if (arEffectChanged)
        {
          if ((MBCARKernelFilter.this.appliedPlists.get("kAREffect") != null) && (((ARKernelPlistDataInterfaceJNI)MBCARKernelFilter.this.appliedPlists.get("kAREffect")).hasBGM())) {
            ((ARKernelPlistDataInterfaceJNI)MBCARKernelFilter.this.appliedPlists.get("kAREffect")).playBGM();
          }
        }
        else if (resetEffects)
        {
          ((ARKernelPlistDataInterfaceJNI)MBCARKernelFilter.this.appliedPlists.get("kAREffect")).resetState();
          if (((ARKernelPlistDataInterfaceJNI)MBCARKernelFilter.this.appliedPlists.get("kAREffect")).hasBGM()) {
            ((ARKernelPlistDataInterfaceJNI)MBCARKernelFilter.this.appliedPlists.get("kAREffect")).replayBGM();
          }
        }
        if (backgroundChanged)
        {
          if ((MBCARKernelFilter.this.appliedPlists.get("kBackgroundEffect") != null) && (((ARKernelPlistDataInterfaceJNI)MBCARKernelFilter.this.appliedPlists.get("kBackgroundEffect")).hasBGM())) {
            ((ARKernelPlistDataInterfaceJNI)MBCARKernelFilter.this.appliedPlists.get("kBackgroundEffect")).playBGM();
          }
        }
        else if (resetEffects)
        {
          ((ARKernelPlistDataInterfaceJNI)MBCARKernelFilter.this.appliedPlists.get("kBackgroundEffect")).resetState();
          if (((ARKernelPlistDataInterfaceJNI)MBCARKernelFilter.this.appliedPlists.get("kBackgroundEffect")).hasBGM()) {
            ((ARKernelPlistDataInterfaceJNI)MBCARKernelFilter.this.appliedPlists.get("kBackgroundEffect")).replayBGM();
          }
        }
        if (MBCARKernelFilter.this.listener != null) {
          MBCARKernelFilter.this.listener.onApplyFinished(true, false);
        }
        // This snapshot of the kernel's loaded controls is what `applyFaceParams` walks every
        // frame until the next apply.
        MBCARKernelFilter.this.loadedPartControls = MBCARKernelFilter.this.kernel.getLoadedPartControl();
      }
    };
    // Only the newest runnable is kept. Before replacing an unrun one, pending plists that the new
    // map no longer uses for the same key are deleted, so their native configurations are not
    // orphaned.
    synchronized (this)
    {
      if (this.pendingApplyRunnable != null)
      {
        // Drop plists parsed for a previous, never-run apply that the new one no longer uses.
        for (String key : plists.keySet())
        {
          ARKernelPlistDataInterfaceJNI pendingPlist = (ARKernelPlistDataInterfaceJNI)this.pendingPlists.get(key);
          ARKernelPlistDataInterfaceJNI newPlist = (ARKernelPlistDataInterfaceJNI)plists.get(key);
          if ((pendingPlist != null) && (!pendingPlist.equals(newPlist)))
          {
            this.kernel.deleteConfiguration(pendingPlist);
            this.pendingPlists.remove(key);
          }
        }
      }
      this.pendingApplyRunnable = applyRunnable;
    }
    // Cleared after scheduling, so the next config setter only stages plists again until
    // `requestApply` or a filter transition sets it.
    this.reloadNeeded = false;
  }
  
  private static boolean isLowMemory(long totalMemory)
  {
    // The device counts as low on memory when the reported total is below 3072.
    return totalMemory < 3072L;
  }
  
  /**
   * Returns true when the applied plist for the key is the same object as the new one. Otherwise
   * it stops the applied plist's music, deletes it and removes the key, then returns false. A key
   * absent both before and after also returns false, so a missing AR effect counts as changed.
   */
  private boolean keepIfUnchanged(String key, Map<String, ARKernelPlistDataInterfaceJNI> plists)
  {
    ARKernelPlistDataInterfaceJNI appliedPlist = (ARKernelPlistDataInterfaceJNI)this.appliedPlists.get(key);
    ARKernelPlistDataInterfaceJNI newPlist = (ARKernelPlistDataInterfaceJNI)plists.get(key);
    if ((appliedPlist != null) && (newPlist != null) && (appliedPlist.equals(newPlist))) {
      return true;
    }
    if (appliedPlist != null)
    {
      if (appliedPlist.hasBGM()) {
        appliedPlist.stopBGM();
      }
      deletePlist(appliedPlist);
    }
    this.appliedPlists.remove(key);
    return false;
  }
  
  /**
   * Stages the debug plist under the `kARDebug` key. It takes effect with the next apply that
   * actually runs, since `scheduleApply` returns early while `reloadNeeded` is clear.
   */
  private void loadDebugConfig(String path)
  {
    synchronized (this.lock)
    {
      if (!this.ready.get()) {
        return;
      }
      ARKernelPlistDataInterfaceJNI plist = loadPlist(path, "kARDebug");
      if (plist != null)
      {
        putOrRemove(this.plistsByKey, "kARDebug", plist);
        scheduleApply(this.backCameraConfig, false, this.plistsByKey, this.extraParts);
      }
    }
  }
  
  private boolean hasPartControls(String key)
  {
    // True only when the key has an applied plist with at least one part control.
    return (this.appliedPlists.get(key) != null) && (((ARKernelPlistDataInterfaceJNI)this.appliedPlists.get(key)).getPartControl() != null) && (((ARKernelPlistDataInterfaceJNI)this.appliedPlists.get(key)).getPartControl().length > 0);
  }
  
  private ARKernelPlistDataInterfaceJNI parseConfig(String path)
  {
    // Every parsed plist is recorded in `allPlists` so `stop` can delete it.
    ARKernelPlistDataInterfaceJNI plist = this.kernel.parserConfiguration(path);
    this.allPlists.add(plist);
    return plist;
  }
  
  private void resetStatesOnFace()
  {
    // On every frame where the kernel reports total face state 2, the AR and background effects
    // are reset.
    if (this.kernel.getTotalFaceState() == 2)
    {
      if (this.appliedPlists.get("kAREffect") != null) {
        ((ARKernelPlistDataInterfaceJNI)this.appliedPlists.get("kAREffect")).resetState();
      }
      if (this.appliedPlists.get("kBackgroundEffect") != null) {
        ((ARKernelPlistDataInterfaceJNI)this.appliedPlists.get("kBackgroundEffect")).resetState();
      }
    }
  }
  
  /**
   * Pushes face-part strengths into the loaded part controls each frame. Controls of part types 5,
   * 97, 100 and 94 take each slider's value straight from `facePartValues` by that slider's param
   * flag. Controls of types 1 and 14 take one value chosen by custom name, apply the gender
   * scaling, and write it to sliders with flag 4106. Other types are left alone.
   */
  private void applyFaceParams()
  {
    if ((!isRunning()) || (this.loadedPartControls == null) || (this.loadedPartControls == null) || (this.loadedPartControls.length <= 0)) {
      return;
    }
    for (int i = 0; i < this.loadedPartControls.length; i++)
    {
      ARKernelPartControlInterfaceJNI partControl = this.loadedPartControls[i];
      int partType = partControl.getPartType();
      if ((partType != 5) && (partType != 97) && (partType != 100) && (partType != 94))
      {
        if ((partType == 1) || (partType == 14))
        {
          // `maleFactor` is reset for each control, so only the mouth branch can lower it to zero.
          boolean found = true;
          float value = 0.0F;
          // Male faces get a weaker makeup strength.
          float maleFactor = 0.4F;
          if ((partControl.getCustomName().contentEquals("MUFACE_MOUTH")) && (this.facePartValues.get(Integer.valueOf(4119)) != null))
          {
            float rawValue = ((Float)this.facePartValues.get(Integer.valueOf(4119))).floatValue();
            if (partControl.getGenderType() != 1)
            {
              value = rawValue;
            }
            else
            {
              // For gender type 1, mouth values below 0.05 become 0, and higher values are
              // multiplied by 0.4, or by 0 when `skinToneMode` is 2. For example, a raw 0.5 gives
              // 0.2 in mode 1 and 0 in mode 2, while a raw 0.03 gives 0.
              if (this.skinToneMode == 2) {
                maleFactor = 0.0F;
              }
              if (!(rawValue < 0.05F)) {
                value = rawValue * maleFactor;
              }
            }
          }
          else if ((partControl.getCustomName().contentEquals("MUFACE_CHEEK")) && (this.facePartValues.get(Integer.valueOf(4120)) != null))
          {
            value = ((Float)this.facePartValues.get(Integer.valueOf(4120))).floatValue();
            // Cheek, eyebrow, eyeliner and eye-pupil values are scaled by 0.4 for gender type 1
            // with no lower cutoff; bronzer and eyelash values are passed through unscaled.
            if (partControl.getGenderType() == 1) {
              value *= 0.4F;
            }
          }
          else if ((partControl.getCustomName().contentEquals("MUFACE_EYEBROW")) && (this.facePartValues.get(Integer.valueOf(4121)) != null))
          {
            value = ((Float)this.facePartValues.get(Integer.valueOf(4121))).floatValue();
            if (partControl.getGenderType() == 1) {
              value *= 0.4F;
            }
          }
          else if ((partControl.getCustomName().contentEquals("MUFACE_EYELINER")) && (this.facePartValues.get(Integer.valueOf(4122)) != null))
          {
            value = ((Float)this.facePartValues.get(Integer.valueOf(4122))).floatValue();
            if (partControl.getGenderType() == 1) {
              value *= 0.4F;
            }
          }
          else if ((partControl.getCustomName().contentEquals("MUFACE_BRONZERS")) && (this.facePartValues.get(Integer.valueOf(4124)) != null))
          {
            value = ((Float)this.facePartValues.get(Integer.valueOf(4124))).floatValue();
          }
          else if ((partControl.getCustomName().contentEquals("MUFACE_EYEPUPIL")) && (this.facePartValues.get(Integer.valueOf(4126)) != null))
          {
            value = ((Float)this.facePartValues.get(Integer.valueOf(4126))).floatValue();
            if (partControl.getGenderType() == 1) {
              value *= 0.4F;
            }
          }
          else if ((partControl.getCustomName().contentEquals("MUFACE_EYESHADOW")) && (this.facePartValues.get(Integer.valueOf(4127)) != null))
          {
            float rawValue = ((Float)this.facePartValues.get(Integer.valueOf(4127))).floatValue();
            // Eye shadow uses the same 0.05 cutoff as the mouth, but always with the 0.4 factor.
            // For example, a raw 0.5 gives 0.2.
            if (partControl.getGenderType() == 1)
            {
              if (!(rawValue < 0.05F)) {
                value = rawValue * maleFactor;
              }
            }
            else
            {
              value = rawValue;
            }
          }
          else if ((partControl.getCustomName().contentEquals("MUFACE_EYELASH")) && (this.facePartValues.get(Integer.valueOf(4123)) != null))
          {
            value = ((Float)this.facePartValues.get(Integer.valueOf(4123))).floatValue();
          }
          else
          {
            // A type-1 or type-14 control whose name matches none of these, or whose flag has no
            // stored value, is left untouched.
            found = false;
          }
          if (found)
          {
            ARKernelParamControlJNI[] paramControls = partControl.getParamControl();
            if (paramControls != null)
            {
              for (int j = 0; j < paramControls.length; j++)
              {
                if ((paramControls[j] instanceof ARKernelParamSliderControlJNI))
                {
                  if (paramControls[j].getParamFlag() == 4106)
                  {
                    ARKernelParamSliderControlJNI slider = (ARKernelParamSliderControlJNI)paramControls[j];
                    slider.setCurrentValue(value);
                    slider.dispatch();
                  }
                }
                else if ((paramControls[j] instanceof ARKernelParamCheckControlJNI))
                {
                  ARKernelParamCheckControlJNI check = (ARKernelParamCheckControlJNI)paramControls[j];
                  // A check control of type 2 with flag 4132 is turned off when the value is
                  // effectively zero. Nothing here turns it back on.
                  if ((value < 0.0001D) && (check.getParamType() == 2) && (check.getParamFlag() == 4132))
                  {
                    check.setCurrentValue(false);
                    check.dispatch();
                  }
                }
              }
            }
          }
        }
      }
      else
      {
        // For the listed special part types, every slider with a non-zero flag that has a stored
        // value gets that value each frame.
        ARKernelParamControlJNI[] paramControls = partControl.getParamControl();
        if ((paramControls != null) && (paramControls.length > 0))
        {
          for (int j = 0; j < paramControls.length; j++)
          {
            ARKernelParamControlJNI paramControl = paramControls[j];
            if ((paramControl instanceof ARKernelParamSliderControlJNI))
            {
              ARKernelParamSliderControlJNI slider = (ARKernelParamSliderControlJNI)paramControl;
              int paramFlag = slider.getParamFlag();
              if ((paramFlag != 0) && (this.facePartValues.get(Integer.valueOf(paramFlag)) != null))
              {
                float value = ((Float)this.facePartValues.get(Integer.valueOf(paramFlag))).floatValue();
                if (paramFlag == 4116) {
                  value *= 1.0F;
                }
                slider.setCurrentValue(value);
                slider.dispatch();
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Pushes stored slider strengths into every applied plist except `Makeup`. The lookup key is the
   * control's custom name when that name is `WindowLight`, `LeakLight`, `DarkCorner`, `Filter`,
   * `Dust`, `NoisyPoint` or `Time`, and the plist key otherwise. Sliders with no stored value are
   * neither changed nor dispatched.
   */
  private void applyParamValues()
  {
    for (String key : this.appliedPlists.keySet())
    {
      ARKernelPartControlInterfaceJNI[] partControls = ((ARKernelPlistDataInterfaceJNI)this.appliedPlists.get(key)).getPartControl();
      if ((partControls != null) && (partControls.length > 0) && (!key.equals("Makeup")))
      {
        for (ARKernelPartControlInterfaceJNI partControl : partControls)
        {
          String customName = partControl.getCustomName();
          if ((!customName.contentEquals("WindowLight")) && (!customName.contentEquals("LeakLight")) && (!customName.contentEquals("DarkCorner")) && (!customName.contentEquals("Filter")) && (!customName.contentEquals("Dust")) && (!customName.contentEquals("NoisyPoint")) && (!customName.contentEquals("Time"))) {
            customName = key;
          }
          ARKernelParamControlJNI[] paramControls = partControl.getParamControl();
          if ((paramControls != null) && (paramControls.length > 0))
          {
            // Elapsed time since `startFilterTransition`, recomputed for each part control.
            long elapsed = System.currentTimeMillis() - this.filterStartTime;
            for (ARKernelParamControlJNI paramControl : paramControls)
            {
              if ((paramControl instanceof ARKernelParamSliderControlJNI))
              {
                ARKernelParamSliderControlJNI slider = (ARKernelParamSliderControlJNI)paramControl;
                if (this.paramValues.containsKey(customName))
                {
                  float value = ((Float)this.paramValues.get(customName)).floatValue();
                  int paramFlag = paramControl.getParamFlag();
                  // Flag 4135 sliders drive the filter swipe. `degreeSlider` gets the stored
                  // strength, while `filterPosition` and `filterDirection` get positions derived
                  // from the transition state instead.
                  if (paramFlag == 4135)
                  {
                    if (!slider.getSliderKey().equals("degreeSlider"))
                    {
                      boolean isPosition = slider.getSliderKey().equals("filterPosition");
                      value = 0.0F;
                      if (isPosition)
                      {
                        if (this.filterTransitioning)
                        {
                          // Slide between the current and the next filter while the transition lasts.
                          if (elapsed < this.filterDuration)
                          {
                            // For example, with a 300 ms duration and 60 ms elapsed, progress is
                            // 0.2, giving a position of 0.8 for a left swipe and 0.2 for a right
                            // one.
                            float progress = (float)elapsed / this.filterDuration;
                            if (this.filterDirection == MBCARKernelFilter.O2CamFilterDirectionEnum.O2CamFilterDirectionLeft) {
                              slider.setCurrentValue(1.0F - progress);
                            } else if (this.filterDirection == MBCARKernelFilter.O2CamFilterDirectionEnum.O2CamFilterDirectionRight) {
                              slider.setCurrentValue(progress);
                            }
                          }
                          else
                          {
                            // Once the duration has passed, the next filter becomes the current
                            // one. The resulting apply is only queued and runs at the start of a
                            // later `renderFrame`.
                            this.filterTransitioning = false;
                            finishFilterTransition();
                          }
                        }
                        else if (this.filterDirection == MBCARKernelFilter.O2CamFilterDirectionEnum.O2CamFilterDirectionLeft)
                        {
                          // `value` was zeroed above, so outside a transition a left direction
                          // rests at 0 and a right direction at 1. An unspecified direction leaves
                          // the position as it was.
                          slider.setCurrentValue(value);
                        }
                        else if (this.filterDirection == MBCARKernelFilter.O2CamFilterDirectionEnum.O2CamFilterDirectionRight)
                        {
                          slider.setCurrentValue(1.0F);
                        }
                      }
                      else if (slider.getSliderKey().equals("filterDirection"))
                      {
                        // For `filterDirection` sliders, the current filter gets 1 for left and 0
                        // for right, while the next filter gets 0 for left and 1 for right.
                        if (!customName.equals("NextFilter"))
                        {
                          if (customName.equals("Filter"))
                          {
                            if (this.filterDirection != MBCARKernelFilter.O2CamFilterDirectionEnum.O2CamFilterDirectionLeft)
                            {
                              if (this.filterDirection == MBCARKernelFilter.O2CamFilterDirectionEnum.O2CamFilterDirectionRight) {
                                slider.setCurrentValue(0.0F);
                              }
                            }
                            else
                            {
                              slider.setCurrentValue(1.0F);
                            }
                          }
                        }
                        else if (this.filterDirection == MBCARKernelFilter.O2CamFilterDirectionEnum.O2CamFilterDirectionLeft)
                        {
                          slider.setCurrentValue(value);
                        }
                        else if (this.filterDirection == MBCARKernelFilter.O2CamFilterDirectionEnum.O2CamFilterDirectionRight)
                        {
                          slider.setCurrentValue(1.0F);
                        }
                      }
                    }
                    else
                    {
                      slider.setCurrentValue(value);
                    }
                  }
                  else
                  {
                    // Part type 3 sliders with flag 4133 are skipped entirely, including the
                    // dispatch.
                    if ((partControl.getPartType() == 3) && (slider.getParamFlag() == 4133)) {
                      continue;
                    }
                    slider.setCurrentValue(value);
                  }
                  slider.dispatch();
                }
              }
            }
          }
        }
      }
    }
  }
  
  private void startFilterTransition()
  {
    // Marks the transition start; `applyParamValues` measures `filterDuration` from this timestamp
    // on each frame.
    this.filterTransitioning = true;
    this.filterStartTime = System.currentTimeMillis();
  }
  
  // Makes the next filter the current one and reapplies the configurations.
  private void finishFilterTransition()
  {
    this.filterTransitioning = false;
    this.nextFilterPending = false;
    // Builds a config map where the next filter's path replaces the current one and the
    // `NextFilter` key is dropped. For example, `Filter=a`, `NextFilter=b` becomes `Filter=b`.
    // Setting `reloadNeeded` lets the resulting `scheduleApply` go through. Because `setConfigs`
    // passes no direction, the `NextFilter` plist is unloaded.
    ConcurrentHashMap configs = new ConcurrentHashMap();
    for (String key : this.configPaths.keySet()) {
      configs.put(key, this.configPaths.get(key));
    }
    if (this.configPaths.containsKey("NextFilter"))
    {
      configs.put("Filter", this.configPaths.get("NextFilter"));
      configs.remove("NextFilter");
    }
    this.reloadNeeded = true;
    setConfigs(configs, this.frontCamera, this.previewType);
    // The next filter's strength becomes the current filter's strength.
    this.paramValues.put("Filter", this.paramValues.get("NextFilter"));
  }
  
  private boolean hasMakeupPart()
  {
    // Only the seven separate makeup parts count; `kHighLight` and the combined `Makeup` plist do
    // not.
    return (hasPartControls("Mouth")) || (hasPartControls("Blusher")) || (hasPartControls("EyeShadow")) || (hasPartControls("EyeLash")) || (hasPartControls("EyeLine")) || (hasPartControls("EyeBrow")) || (hasPartControls("EyePupil"));
  }
  
  private boolean hasSpecialMakeup()
  {
    if (this.appliedPlists.get("kAREffect") != null) {
      return ((ARKernelPlistDataInterfaceJNI)this.appliedPlists.get("kAREffect")).isSpecialMakeup();
    }
    return false;
  }
  
  private boolean hasSpecialFacelift()
  {
    if (this.appliedPlists.get("kAREffect") != null) {
      return ((ARKernelPlistDataInterfaceJNI)this.appliedPlists.get("kAREffect")).isSpecialFacelift();
    }
    return false;
  }
  
  // Front camera types are 1-4, back camera types 5-8.
  private int getDeviceOrientationType()
  {
    boolean front = this.frontCamera;
    int orientation = this.deviceOrientation;
    // For example, 90 degrees gives 4 for a front camera and 8 for a back one. Any angle other
    // than 90, 180 or 270, including the unset value -1, gives 1 or 5.
    switch (orientation)
    {
    case 90: 
      return front ? 4 : 8;
    case 180: 
      return front ? 3 : 7;
    case 270: 
      return front ? 2 : 6;
    default: 
      return front ? 1 : 5;
    }
  }
  
  private static boolean isSmallScreen()
  {
    return DeviceUtil.getScreenWidth() <= 720;
  }
  
  private static boolean isFewCores()
  {
    return Runtime.getRuntime().availableProcessors() < 4;
  }
  
  public static boolean isLowEndDevice()
  {
    // True when any one of the memory, screen-width or core-count checks matches.
    return (isLowMemory(MemoryUtils.getTotalMemory())) || (isSmallScreen()) || (isFewCores());
  }
  
  /**
   * Draws one frame and returns the texture holding the result: the kernel's output when
   * `onDrawFrame` succeeds, otherwise `srcTexture` unchanged. A disabled filter returns
   * `srcTexture` without touching the kernel. The queued apply runs first, so plist changes land
   * between frames on the calling thread.
   */
  public int renderFrame(int srcFbo, int srcTexture, int dstFbo, int dstTexture, int width, int height)
  {
    if (!this.enabled) {
      return srcTexture;
    }
    synchronized (this)
    {
      // The runnable runs and is cleared under the same monitor that `scheduleApply` uses to swap
      // it, so an apply is never lost or run twice.
      if (this.pendingApplyRunnable != null)
      {
        long startTime = System.currentTimeMillis();
        this.pendingApplyRunnable.run();
        this.pendingApplyRunnable = null;
        Debug.d("filter_AR", "mApplyEffectRunnable run: " + (System.currentTimeMillis() - startTime));
      }
    }
    if (isRunning())
    {
      // Warnings only appear when a test configuration is present: no orientation set, no loaded
      // effects, or no face data.
      if (AppEnvironment.isTestConfigFound())
      {
        if (this.deviceOrientation == -1) {
          Debug.w("filter_AR", "plist call MBCARKernelFilter#setFormatDeviceOrientation.");
        }
        if ((this.loadedPartControls == null) || ((this.loadedPartControls != null) && (this.loadedPartControls.length <= 0))) {
          Debug.w("filter_AR", "no ar effect, plist check apply effect.");
        }
        if (this.faceInterface == null) {
          Debug.w("filter_AR", "please call setFaceData.");
        }
      }
      if (this.faceInterface != null) {
        this.kernel.setNativeFaceData(this.faceInterface);
      }
      if (this.bodyInterface != null)
      {
        this.kernel.setNativeBodyData(this.bodyInterface);
        // The body count is cleared right after handing the data over, so body data must be
        // supplied again for the next frame.
        this.bodyInterface.setBodyCount(0);
      }
      this.kernel.setCurrentRenderIsForImageCapture(this.captureForImage);
      this.kernel.setPreviewSize(width, height);
      this.kernel.setDeviceIsFrontCamera(this.frontCamera);
      this.kernel.setDeviceOrientationType(getDeviceOrientationType());
      if (this.gyroQuaternion != null)
      {
        float[] quaternion = (float[])this.gyroQuaternion.get();
        if (quaternion != null) {
          this.kernel.setGyroscopeQuaternionData(quaternion[0], quaternion[1], quaternion[2], quaternion[3]);
        }
      }
      // Slider values are pushed before `updateCacheData` and drawing, so changes made by setters
      // since the last frame show in this one.
      applyFaceParams();
      applyParamValues();
      // Set by camera-facing or preview-type changes, by capture mode, or by `setNeedsTimerReset`.
      // It is cleared once the kernel timer has been reset here.
      if (this.timerResetNeeded)
      {
        this.kernel.setInternalTimerType(1);
        this.kernel.setOutsideDeltaTime(0.0F);
        this.timerResetNeeded = false;
      }
      this.kernel.updateCacheData();
      resetStatesOnFace();
      this.kernel.setIsSyncToTextureOut(false);
      if (this.kernel.onDrawFrame(srcTexture, dstTexture, width, height, srcFbo, dstFbo)) {
        srcTexture = this.kernel.getResult();
      }
      if (this.faceInterface != null) {
        this.faceInterface.setFaceCount(0);
      }
    }
    return srcTexture;
  }
  
  public ARKernelInterfaceJNI getKernel()
  {
    return this.kernel;
  }
  
  public void setSlamSource(int source)
  {
    if (this.kernel != null) {
      this.kernel.setSlamDataSource(source);
    }
  }
  
  public void setFacePartValue(int flag, float value)
  {
    // Stored per param flag and read on every frame by `applyFaceParams`.
    putOrRemove(this.facePartValues, Integer.valueOf(flag), Float.valueOf(value));
  }
  
  public void setSegmentMask(int maskType, int texture, int width, int height)
  {
    // Mask type 0 is the body, 1 the hair and 2 the sky; any other type is ignored.
    if (maskType == 0) {
      this.kernel.setBodySegmentMask(texture, width, height);
    } else if (maskType == 1) {
      this.kernel.setHairSegmentMask(texture, width, height);
    } else if (maskType == 2) {
      this.kernel.setSkySegmentMask(texture, width, height);
    }
  }
  
  public void setBodyData(int index, float[] points, float[] scores, int pointCount)
  {
    if (this.bodyInterface == null) {
      this.bodyInterface = new ARKernelBodyInterfaceJNI();
    }
    // With `null` points the body count is left as it is. `renderFrame` resets it to 0 after each
    // frame, so no body is drawn then.
    if (points != null)
    {
      this.bodyInterface.setBodyCount(1);
      this.bodyInterface.setBodyData(index, points, scores, pointCount);
    }
  }
  
  /**
   * Copies detection results into the kernel's face interface. `null` input is ignored. Landmarks
   * are x,y pairs, so an array of 20 floats gives 10 points. Gender maps female to 2, male to 1
   * and anything else to 3. Race maps yellow to 2, black to 0, white to 1 and anything else to 3.
   * Negative ages are not passed on.
   */
  public void setFaceData(FaceData faceData)
  {
    if (faceData == null) {
      return;
    }
    if (this.faceInterface == null) {
      this.faceInterface = new ARKernelFaceInterfaceJNI();
    }
    this.faceInterface.setFaceCount(faceData.getFaceCount());
    this.faceInterface.setDetectSize(faceData.getDetectWidth(), faceData.getDetectHeight());
    int faceCount = faceData.getFaceCount();
    for (int i = 0; i < faceCount; i++)
    {
      this.faceInterface.setFaceID(i, faceData.getFaceID(i));
      RectF faceRect = faceData.getFaceRectPercent(i);
      this.faceInterface.setFaceRect(i, faceRect.left, faceRect.top, faceRect.width(), faceRect.height());
      float[] landmarks = faceData.getFaceLandmarkPercent(i, 2);
      if ((landmarks != null) && (landmarks.length > 0))
      {
        this.faceInterface.setPointCount2D(i, landmarks.length / 2);
        this.faceInterface.setFacialLandmark2D(i, landmarks);
      }
      if (faceData.getGender(i) == FaceData.MTGenderEnum.FEMALE) {
        this.faceInterface.setGender(i, 2);
      } else if (faceData.getGender(i) == FaceData.MTGenderEnum.MALE) {
        this.faceInterface.setGender(i, 1);
      } else {
        this.faceInterface.setGender(i, 3);
      }
      if (faceData.getAge(i) >= 0) {
        this.faceInterface.setAge(i, faceData.getAge(i));
      }
      if (faceData.getRace(i) == FaceData.MTRaceEnum.YELLOW_SKIN_RACE) {
        this.faceInterface.setRace(i, 2);
      } else if (faceData.getRace(i) == FaceData.MTRaceEnum.BLACK_SKIN_RACE) {
        this.faceInterface.setRace(i, 0);
      } else if (faceData.getRace(i) == FaceData.MTRaceEnum.WHITE_SKIN_RACE) {
        this.faceInterface.setRace(i, 1);
      } else {
        this.faceInterface.setRace(i, 3);
      }
    }
    // In capture mode the first five face rects are also packed into a flat array for the defocus
    // part. For example, two faces fill the first eight floats and the rest stay zero.
    if (this.captureForImage)
    {
      // At most five face rects, four floats each.
      float[] faceRects = new float[20];
      if (faceCount > 5) {
        faceCount = 5;
      }
      for (int i = 0; i < faceCount; i++)
      {
        RectF faceRect = faceData.getFaceRectPercent(i);
        int offset = i * 4;
        faceRects[(offset + 0)] = faceRect.left;
        faceRects[(offset + 1)] = faceRect.top;
        faceRects[(offset + 2)] = faceRect.width();
        faceRects[(offset + 3)] = faceRect.height();
      }
      this.makeupDefocusPart.setFaceData(faceCount, faceRects);
    }
  }
  
  public void setStringParam(ARKernelPlistDataInterfaceJNI plist, String stringKey, String value)
  {
    // Every string control in every part control whose key matches gets the value; a plist without
    // part controls is ignored.
    ARKernelPartControlInterfaceJNI[] partControls = plist.getPartControl();
    if (partControls == null) {
      return;
    }
    for (int i = 0; i < partControls.length; i++)
    {
      ARKernelParamControlJNI[] paramControls = partControls[i].getParamControl();
      if (paramControls != null)
      {
        for (int j = 0; j < paramControls.length; j++)
        {
          if ((paramControls[j] instanceof ARKernelParamStringControlJNI))
          {
            ARKernelParamStringControlJNI stringControl = (ARKernelParamStringControlJNI)paramControls[j];
            if (stringKey.equals(stringControl.getStringKey()))
            {
              stringControl.setCurrentValue(value);
              stringControl.dispatch();
            }
          }
        }
      }
    }
  }
  
  /**
   * The listener receives apply results and string keys. The callback goes to the kernel and is
   * only set when the kernel exists.
   */
  public void setListener(MBCARKernelFilter.FilterListener filterListener, ARKernelCallback callback)
  {
    this.listener = filterListener;
    if (this.kernel != null) {
      this.kernel.setCallbackObject(callback);
    }
  }
  
  /**
   * Only stages the facelift plist; it is applied by the next apply that actually runs.
   */
  public void setFaceliftConfig(String path)
  {
    synchronized (this.lock)
    {
      if (!this.ready.get()) {
        return;
      }
      ARKernelPlistDataInterfaceJNI plist = loadPlist(path, "kDefaultFacelift");
      putOrRemove(this.plistsByKey, "kDefaultFacelift", plist);
    }
  }
  
  /**
   * `Filter` during a pending swap stores the strength as `NextFilter` and starts the transition
   * timer. `Makeup` rescales the base face-part values instead of being stored. `NormalAR`
   * rescales every other base param value and is then stored. Any other key is stored as given.
   */
  public void setParamValue(@NonNull String key, float value)
  {
    if ((key.equals("Filter")) && (this.nextFilterPending))
    {
      startFilterTransition();
      putOrRemove(this.paramValues, "NextFilter", Float.valueOf(value));
      return;
    }
    if (key.equals("Makeup"))
    {
      // Scale every face part relative to its base value.
      if (this.baseParamValues.containsKey("Makeup"))
      {
        float baseValue = ((Float)this.baseParamValues.get("Makeup")).floatValue();
        for (Integer flag : this.baseFacePartValues.keySet())
        {
          // For example, a base `Makeup` of 0.8, a base part value of 0.6 and a new value of 0.4
          // give 0.3, while a new value of 1.6 gives 1.2, which is capped to 1.
          float scaled = ((Float)this.baseFacePartValues.get(flag)).floatValue() * (value / baseValue);
          if (scaled > 1.0F) {
            scaled = 1.0F;
          }
          this.facePartValues.put(flag, Float.valueOf(scaled));
        }
      }
      return;
    }
    if (!key.equals("NormalAR"))
    {
      putOrRemove(this.paramValues, key, Float.valueOf(value));
      return;
    }
    if (this.baseParamValues.containsKey("NormalAR"))
    {
      float baseValue = ((Float)this.baseParamValues.get("NormalAR")).floatValue();
      for (String otherKey : this.baseParamValues.keySet())
      {
        if (!otherKey.equals("NormalAR"))
        {
          float scaled = ((Float)this.baseParamValues.get(otherKey)).floatValue() * (value / baseValue);
          if (scaled > 1.0F) {
            scaled = 1.0F;
          }
          this.paramValues.put(otherKey, Float.valueOf(scaled));
        }
      }
    }
    putOrRemove(this.paramValues, "NormalAR", Float.valueOf(value));
  }
  
  /**
   * Resolves AR-effect and background plists for the camera and preview type, loads them under
   * `lock`, and stages an apply that may reset the effects. A `null` path is treated as empty. A
   * call matching the current path, facing and preview type does nothing.
   */
  public void setPreviewConfig(String configPath, boolean frontCamera, MTFilterControl.MBCARPreviewTypeEnum previewType, boolean resetEffects)
  {
    if (configPath == null) {
      configPath = "";
    }
    if ((configPath.equals(this.currentConfigDir)) && (frontCamera == this.frontCamera) && (previewType == this.previewType)) {
      return;
    }
    this.currentConfigDir = configPath;
    this.frontCamera = frontCamera;
    this.previewType = previewType;
    // Only a change in camera facing or preview type restarts the kernel timer; a new path alone
    // does not.
    if ((this.lastFrontCamera != this.frontCamera) || (this.lastPreviewType != this.previewType)) {
      this.timerResetNeeded = true;
    }
    this.lastFrontCamera = this.frontCamera;
    this.lastPreviewType = this.previewType;
    boolean empty = TextUtils.isEmpty(configPath);
    String backgroundPath = null;
    if (!empty)
    {
      File parentFile = new File(configPath).getParentFile();
      if (parentFile == null)
      {
        if (this.listener != null) {
          this.listener.onApplyFinished(false, false);
        }
        return;
      }
      // When the parent directory is missing, the given path is kept as is and no background is
      // loaded. Otherwise, for a front camera with the 16:9 type, `configuration_16_9.plist` and
      // `background_16_9.plist` are tried. Their fallbacks are `configuration.plist` and
      // `background.plist`, and back-camera variants take priority for the back camera.
      if (parentFile.exists())
      {
        String directory = parentFile.getAbsolutePath();
        String configuration = directory + "/configuration";
        String background = directory + "/background";
        switch (previewType)
        {
        case MBCAR_PREVIEW_TYPE_1_V_1: 
          configuration = directory + "/configuration_1_1";
          background = directory + "/background_1_1";
          break;
        case MBCAR_PREVIEW_TYPE_4_V_3: 
          configuration = directory + "/configuration_4_3";
          background = directory + "/background_4_3";
          break;
        case MBCAR_PREVIEW_TYPE_16_V_9: 
          configuration = directory + "/configuration_16_9";
          background = directory + "/background_16_9";
          break;
        case MBCAR_PREVIEW_TYPE_FULL: 
          configuration = directory + "/configuration_full";
          background = directory + "/background_full";
          break;
        default: 
          break;
        }
        if (frontCamera)
        {
          configuration = configuration + ".plist";
          background = background + ".plist";
        }
        else
        {
          if (new File(configuration + "_backcamera.plist").exists()) {
            configuration = configuration + "_backcamera.plist";
          } else if (new File(directory + "/configuration_backcamera.plist").exists()) {
            configuration = directory + "/configuration_backcamera.plist";
          }
          if (new File(background + "_backcamera.plist").exists()) {
            background = background + "_backcamera.plist";
          } else if (new File(directory + "/background_backcamera.plist").exists()) {
            background = directory + "/background_backcamera.plist";
          }
        }
        if (!new File(configuration).exists())
        {
          configuration = directory + "/configuration.plist";
          if (!new File(configuration).exists()) {
            configuration = null;
          }
        }
        if (!new File(background).exists())
        {
          String fallbackBackground = directory + "/background.plist";
          if (new File(fallbackBackground).exists()) {
            backgroundPath = fallbackBackground;
          }
        }
        else
        {
          backgroundPath = background;
        }
        configPath = configuration;
      }
    }
    else
    {
      configPath = null;
    }
    synchronized (this.lock)
    {
      if (!this.ready.get()) {
        return;
      }
      ARKernelPlistDataInterfaceJNI arEffect = loadPlist(configPath, "kAREffect");
      ARKernelPlistDataInterfaceJNI backgroundEffect = loadPlist(backgroundPath, "kBackgroundEffect");
      // The string-control keys of the new AR effect are reported so the listener can supply their
      // values through `setStringParam`.
      if ((arEffect != null) && (arEffect.getPartControl() != null))
      {
        ArrayList<String> stringKeys = new ArrayList<>();
        ARKernelPartControlInterfaceJNI[] partControls = arEffect.getPartControl();
        for (int i = 0; i < partControls.length; i++)
        {
          ARKernelParamControlJNI[] paramControls = partControls[i].getParamControl();
          if (paramControls != null)
          {
            for (int j = 0; j < paramControls.length; j++)
            {
              if ((paramControls[j] instanceof ARKernelParamStringControlJNI)) {
                stringKeys.add(((ARKernelParamStringControlJNI)paramControls[j]).getStringKey());
              }
            }
          }
        }
        if ((this.listener != null) && (stringKeys.size() > 0)) {
          this.listener.onPlistStringKeysReady(arEffect, stringKeys);
        }
      }
      putOrRemove(this.plistsByKey, "kAREffect", arEffect);
      putOrRemove(this.plistsByKey, "kBackgroundEffect", backgroundEffect);
      scheduleApply(this.backCameraConfig, resetEffects, this.plistsByKey, this.extraParts);
    }
  }
  
  public void setBodyMask(ByteBuffer buffer, int width, int height, int stride, int orientation)
  {
    if (this.makeupDefocusPart != null) {
      this.makeupDefocusPart.setBodyMask(buffer, width, height, stride, orientation);
    }
  }
  
  public void setPreviewGrayBuffer(ByteBuffer buffer, int width, int height, int stride, int orientation, Rect validRect)
  {
    // `validRect` must not be `null` here; `setPreviewGrayData` accepts `null` and then skips the
    // valid-rect call.
    this.kernel.setValidRect(validRect.left, validRect.top, validRect.width(), validRect.height(), width, height);
    this.kernel.setPreviewGrayDataWithByteBuffer(buffer, width, height, stride, orientation);
  }
  
  /**
   * All eight makeup keys are reloaded on every call. A key missing from the map resolves to a
   * `null` path, which removes that makeup part at the next apply.
   */
  public void setMakeupConfigs(Map<String, String> configs, boolean backCamera)
  {
    synchronized (this.lock)
    {
      if (!this.ready.get()) {
        return;
      }
      ARKernelPlistDataInterfaceJNI blusher = loadPlist((String)configs.get("Blusher"), "Blusher");
      ARKernelPlistDataInterfaceJNI eyePupil = loadPlist((String)configs.get("EyePupil"), "EyePupil");
      ARKernelPlistDataInterfaceJNI eyeShadow = loadPlist((String)configs.get("EyeShadow"), "EyeShadow");
      ARKernelPlistDataInterfaceJNI eyeLash = loadPlist((String)configs.get("EyeLash"), "EyeLash");
      ARKernelPlistDataInterfaceJNI eyeLine = loadPlist((String)configs.get("EyeLine"), "EyeLine");
      ARKernelPlistDataInterfaceJNI eyeBrow = loadPlist((String)configs.get("EyeBrow"), "EyeBrow");
      ARKernelPlistDataInterfaceJNI mouth = loadPlist((String)configs.get("Mouth"), "Mouth");
      ARKernelPlistDataInterfaceJNI highLight = loadPlist((String)configs.get("kHighLight"), "kHighLight");
      putOrRemove(this.plistsByKey, "Blusher", blusher);
      putOrRemove(this.plistsByKey, "EyePupil", eyePupil);
      putOrRemove(this.plistsByKey, "EyeShadow", eyeShadow);
      putOrRemove(this.plistsByKey, "EyeLash", eyeLash);
      putOrRemove(this.plistsByKey, "EyeLine", eyeLine);
      putOrRemove(this.plistsByKey, "EyeBrow", eyeBrow);
      putOrRemove(this.plistsByKey, "Mouth", mouth);
      putOrRemove(this.plistsByKey, "kHighLight", highLight);
      scheduleApply(backCamera, false, this.plistsByKey, this.extraParts);
    }
  }
  
  public void setConfigs(Map<String, String> configs, boolean frontCamera, MTFilterControl.MBCARPreviewTypeEnum previewType)
  {
    // A plain config change has no direction and no duration, so a filter change is switched at
    // once instead of slid in.
    setConfigsWithDirection(configs, frontCamera, previewType, MBCARKernelFilter.O2CamFilterDirectionEnum.O2CamFilterDirectionUnspecified, 0L);
  }
  
  /**
   * Resolves each given path with `resolveConfigPath`, writing the results back into the caller's
   * map. It then loads the present keys under `lock`, sets up a filter transition when needed, and
   * stages an apply for the back-camera flag `false`. Keys absent from the map keep their current
   * plists, while a present key whose path does not resolve is removed. A `null` map is ignored.
   */
  public void setConfigsWithDirection(Map<String, String> configs, boolean frontCamera, MTFilterControl.MBCARPreviewTypeEnum previewType, MBCARKernelFilter.O2CamFilterDirectionEnum direction, long duration)
  {
    if (configs == null) {
      return;
    }
    this.frontCamera = frontCamera;
    this.previewType = previewType;
    if ((this.lastFrontCamera != this.frontCamera) || (this.lastPreviewType != this.previewType)) {
      this.timerResetNeeded = true;
    }
    this.lastFrontCamera = this.frontCamera;
    this.lastPreviewType = this.previewType;
    for (String key : configs.keySet()) {
      configs.put(key, resolveConfigPath((String)configs.get(key), frontCamera, previewType));
    }
    synchronized (this.lock)
    {
      if (!this.ready.get()) {
        return;
      }
      if (configs.containsKey("Makeup"))
      {
        ARKernelPlistDataInterfaceJNI plist = loadPlist((String)configs.get("Makeup"), "Makeup");
        putOrRemove(this.plistsByKey, "Makeup", plist);
      }
      if (configs.containsKey("Defocus"))
      {
        ARKernelPlistDataInterfaceJNI plist = loadPlist((String)configs.get("Defocus"), "Defocus");
        putOrRemove(this.plistsByKey, "Defocus", plist);
      }
      if (configs.containsKey("WindowLight"))
      {
        ARKernelPlistDataInterfaceJNI plist = loadPlist((String)configs.get("WindowLight"), "WindowLight");
        putOrRemove(this.plistsByKey, "WindowLight", plist);
      }
      if (configs.containsKey("LeakLight"))
      {
        ARKernelPlistDataInterfaceJNI plist = loadPlist((String)configs.get("LeakLight"), "LeakLight");
        putOrRemove(this.plistsByKey, "LeakLight", plist);
      }
      if (configs.containsKey("DarkCorner"))
      {
        ARKernelPlistDataInterfaceJNI plist = loadPlist((String)configs.get("DarkCorner"), "DarkCorner");
        putOrRemove(this.plistsByKey, "DarkCorner", plist);
      }
      // A changed filter with a direction is shown as a transition from the old filter to the next one.
      this.nextFilterPending = (this.configPaths.containsKey("Filter")) && (configs.containsKey("Filter")) && (!((String)this.configPaths.get("Filter")).equals(configs.get("Filter"))) && (direction != MBCARKernelFilter.O2CamFilterDirectionEnum.O2CamFilterDirectionUnspecified);
      // A new swap arriving mid-transition first finishes the running one, so only one transition
      // runs at a time.
      if ((this.nextFilterPending) && (this.filterTransitioning)) {
        finishFilterTransition();
      }
      ARKernelPlistDataInterfaceJNI nextFilter;
      if (this.nextFilterPending)
      {
        if (configs.containsKey("Filter"))
        {
          ARKernelPlistDataInterfaceJNI plist = loadPlist((String)this.configPaths.get("Filter"), "Filter");
          putOrRemove(this.plistsByKey, "Filter", plist);
        }
        nextFilter = loadPlist((String)configs.get("Filter"), "NextFilter");
      }
      else
      {
        if (configs.containsKey("Filter"))
        {
          ARKernelPlistDataInterfaceJNI plist = loadPlist((String)configs.get("Filter"), "Filter");
          putOrRemove(this.plistsByKey, "Filter", plist);
        }
        // Without a pending swap, the `NextFilter` key is unloaded.
        nextFilter = loadPlist(null, "NextFilter");
      }
      putOrRemove(this.plistsByKey, "NextFilter", nextFilter);
      this.filterDirection = direction;
      if (configs.containsKey("BackFilter"))
      {
        ARKernelPlistDataInterfaceJNI plist = loadPlist((String)configs.get("BackFilter"), "BackFilter");
        putOrRemove(this.plistsByKey, "BackFilter", plist);
      }
      if (configs.containsKey("Dust"))
      {
        ARKernelPlistDataInterfaceJNI plist = loadPlist((String)configs.get("Dust"), "Dust");
        putOrRemove(this.plistsByKey, "Dust", plist);
      }
      if (configs.containsKey("NoisyPoint"))
      {
        ARKernelPlistDataInterfaceJNI plist = loadPlist((String)configs.get("NoisyPoint"), "NoisyPoint");
        putOrRemove(this.plistsByKey, "NoisyPoint", plist);
      }
      if (configs.containsKey("Time"))
      {
        ARKernelPlistDataInterfaceJNI plist = loadPlist((String)configs.get("Time"), "Time");
        // Like the AR effect, the `Time` and `NormalAR` plists report their string-control keys so
        // the listener can fill them.
        if ((plist != null) && (plist.getPartControl() != null))
        {
          ArrayList<String> stringKeys = new ArrayList<>();
          ARKernelPartControlInterfaceJNI[] partControls = plist.getPartControl();
          for (int i = 0; i < partControls.length; i++)
          {
            ARKernelParamControlJNI[] paramControls = partControls[i].getParamControl();
            if (paramControls != null)
            {
              for (int j = 0; j < paramControls.length; j++)
              {
                if ((paramControls[j] instanceof ARKernelParamStringControlJNI)) {
                  stringKeys.add(((ARKernelParamStringControlJNI)paramControls[j]).getStringKey());
                }
              }
            }
          }
          if ((this.listener != null) && (stringKeys.size() > 0)) {
            this.listener.onPlistStringKeysReady(plist, stringKeys);
          }
        }
        putOrRemove(this.plistsByKey, "Time", plist);
      }
      if (configs.containsKey("BodySlim"))
      {
        ARKernelPlistDataInterfaceJNI plist = loadPlist((String)configs.get("BodySlim"), "BodySlim");
        putOrRemove(this.plistsByKey, "BodySlim", plist);
      }
      if (configs.containsKey("NormalAR"))
      {
        ARKernelPlistDataInterfaceJNI plist = loadPlist((String)configs.get("NormalAR"), "NormalAR");
        if ((plist != null) && (plist.getPartControl() != null))
        {
          ArrayList<String> stringKeys = new ArrayList<>();
          ARKernelPartControlInterfaceJNI[] partControls = plist.getPartControl();
          for (int i = 0; i < partControls.length; i++)
          {
            ARKernelParamControlJNI[] paramControls = partControls[i].getParamControl();
            if (paramControls != null)
            {
              for (int j = 0; j < paramControls.length; j++)
              {
                if ((paramControls[j] instanceof ARKernelParamStringControlJNI)) {
                  stringKeys.add(((ARKernelParamStringControlJNI)paramControls[j]).getStringKey());
                }
              }
            }
          }
          if ((this.listener != null) && (stringKeys.size() > 0)) {
            this.listener.onPlistStringKeysReady(plist, stringKeys);
          }
        }
        putOrRemove(this.plistsByKey, "NormalAR", plist);
      }
      // The duration is only kept when a swap is pending; otherwise the previous value stays.
      if (this.nextFilterPending) {
        this.filterDuration = duration;
      }
      scheduleApply(false, false, this.plistsByKey, this.extraParts);
    }
  }
  
  public void setSoundEnabled(boolean soundEnabled)
  {
    // Only read by `start`, so it must be set before `start` to have any effect.
    this.soundEnabled = soundEnabled;
  }
  
  public void setPreviewGrayData(byte[] data, int width, int height, int stride, int orientation, Rect validRect)
  {
    if (validRect != null) {
      this.kernel.setValidRect(validRect.left, validRect.top, validRect.width(), validRect.height(), width, height);
    }
    this.kernel.setPreviewGrayData(data, width, height, stride, orientation);
  }
  
  public void setGyroQuaternion(float[] quaternion)
  {
    // Arrays shorter than four are ignored; the array itself is kept, and its first four entries
    // are sent on every frame.
    if ((quaternion != null) && (quaternion.length >= 4)) {
      this.gyroQuaternion.set(quaternion);
    }
  }
  
  /**
   * Initializes the kernel once per start while `ready` is false: it starts the sound service if
   * enabled, initializes under `lock`, and then sets `ready`. Music volume is 1 only when the
   * sound service started. Any apply queued before initialization is discarded, and `activeParts`
   * is seeded with the default keys.
   */
  @WorkerThread
  public void start()
  {
    this.started.set(true);
    if (!this.ready.get())
    {
      if (this.soundEnabled) {
        this.soundServiceStarted.set(ARKernelGlobalInterfaceJNI.startSoundService());
      }
      synchronized (this.lock)
      {
        this.kernel.initialize();
        this.ready.set(true);
      }
      this.kernel.setMusicEnable(this.soundServiceStarted.get());
      this.kernel.setMusicVolume(this.soundServiceStarted.get() ? 1.0F : 0.0F);
      setSlamSource(4);
      this.kernel.loadPublicParamConfiguration("ARKernel/ARKernelPublicParamConfiguration.plist");
      synchronized (this)
      {
        this.pendingApplyRunnable = null;
      }
      this.activeParts.addAll(this.defaultParts);
      if (AppEnvironment.isShowDebugFace()) {
        loadDebugConfig("ARKernel/ar_debug/configuration.plist");
      }
    }
  }
  
  public void setDeviceOrientation(int orientation)
  {
    // Read each frame by `getDeviceOrientationType` as 0, 90, 180 or 270 degrees; -1 means unset.
    this.deviceOrientation = orientation;
  }
  
  public void setBaseFacePartValue(int flag, float value)
  {
    // Base values are the reference point for the proportional scaling done in `setParamValue` for
    // `Makeup` and `NormalAR`.
    putOrRemove(this.baseFacePartValues, Integer.valueOf(flag), Float.valueOf(value));
  }
  
  public void setBaseParamValue(@NonNull String key, float value)
  {
    putOrRemove(this.baseParamValues, key, Float.valueOf(value));
  }
  
  public void setCaptureForImage(boolean captureForImage)
  {
    // Turning capture on also restarts the kernel timer and makes `setFaceData` pass face rects to
    // the defocus part.
    this.captureForImage = captureForImage;
    if (this.captureForImage) {
      this.timerResetNeeded = true;
    }
  }
  
  /**
   * Clears `started` first so `isRunning` fails at once for other threads. Under `lock` it deletes
   * every parsed plist, clears all plist maps and the listener, and releases the kernel. It then
   * stops the sound service and drops any queued apply.
   */
  @WorkerThread
  public void stop()
  {
    this.started.set(false);
    synchronized (this.lock)
    {
      this.ready.set(false);
      this.kernel.clearCallbackObject();
      this.kernel.unloadPart();
      // `allPlists` is a copy-on-write list, so `deletePlist` removing entries while this loop
      // iterates does not disturb the loop.
      for (ARKernelPlistDataInterfaceJNI plist : this.allPlists) {
        deletePlist(plist);
      }
      this.appliedPlists.clear();
      this.plistsByKey.clear();
      this.pendingPlists.clear();
      this.configPaths.clear();
      this.kernel.clearCallbackPartCallbackObject();
      this.kernel.setCallbackObject(null);
      this.listener = null;
      this.kernel.release();
      this.loadedPartControls = null;
      this.frontCamera = false;
      this.timerResetNeeded = false;
      this.currentConfigDir = "";
      this.previewType = MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_UNSPECIFIED;
      this.lastPreviewType = MTFilterControl.MBCARPreviewTypeEnum.MBCAR_PREVIEW_TYPE_UNSPECIFIED;
    }
    if (this.soundServiceStarted.get())
    {
      ARKernelGlobalInterfaceJNI.stopSoundService();
      this.soundServiceStarted.set(false);
    }
    synchronized (this)
    {
      this.pendingApplyRunnable = null;
    }
  }
  
  public void setNeedsTimerReset(boolean needsReset)
  {
    // Only requests a reset; passing false never cancels one already requested.
    if (needsReset) {
      this.timerResetNeeded = true;
    }
  }
  
  @Override
  public long createInstanceCallback()
  {
    if (this.makeupDefocusPart != null) {
      // The kernel's custom part gets its native instance from the defocus part; 0 is returned
      // when there is none.
      return this.makeupDefocusPart.createInstance();
    }
    return 0L;
  }
  
  /**
   * Marks a reload as needed and stages an apply with the back-camera flag `false`. This is how
   * plists staged by the config setters reach the kernel at the next `renderFrame`.
   */
  public void requestApply()
  {
    this.reloadNeeded = true;
    synchronized (this.lock)
    {
      scheduleApply(false, false, this.plistsByKey, this.extraParts);
    }
  }
  
  public void setMusicMuted(boolean muted)
  {
    if (this.soundServiceStarted.get()) {
      // Has no effect unless the sound service started in `start`.
      this.kernel.setMusicVolume(muted ? 0.0F : 1.0F);
    }
  }
  
  @Override
  public void destroyInstanceCallback(long instanceId)
  {
  }
  
  @Override
  public int drawFrameCallback(long instanceId, int textureTarget, int textureId, int inputWidth, int inputHeight, int targetTextureId, int status)
  {
    if (this.makeupDefocusPart != null) {
      // Draws the defocus part with the current `Defocus` strength from `paramValues`.
      return this.makeupDefocusPart.drawFrame(textureTarget, textureId, inputWidth, inputHeight, targetTextureId, status, ((Float)this.paramValues.get("Defocus")).floatValue());
    }
    return 0;
  }
  
  @Override
  public boolean prepareCallback(long instanceId)
  {
    return true;
  }
  
  @Override
  public boolean readConfigCallback(long instanceId, String configFilePath)
  {
    if (this.makeupDefocusPart != null) {
      return this.makeupDefocusPart.readConfig(configFilePath);
    }
    return false;
  }
  
  /**
   * Snapshot of the kernel's loaded part controls, taken after each apply and `null` after `stop`.
   */
  private ARKernelPartControlInterfaceJNI[] loadedPartControls;
  private ConcurrentHashMap<String, Float> baseParamValues;
  private ConcurrentHashMap<Integer, Float> baseFacePartValues;
  /**
   * `filterStartTime`, `filterDuration`, `filterTransitioning`, `nextFilterPending` and
   * `filterDirection` together describe an in-progress swipe from `Filter` to `NextFilter`.
   */
  private long filterStartTime;
  private long filterDuration;
  private boolean filterTransitioning;
  private boolean nextFilterPending;
  private O2CamFilterDirectionEnum filterDirection;
  private int makeupCount;
  /**
   * Gate for `scheduleApply`: set by `requestApply` or `finishFilterTransition` and cleared once
   * an apply is queued.
   */
  private boolean reloadNeeded;
  private int deviceOrientation;
  /**
   * Back-camera flag used by the most recent apply; setters that pass it on reuse that state.
   */
  private boolean backCameraConfig;
  /**
   * Raw path given to the last `setPreviewConfig`, used only to skip repeated identical calls.
   */
  private String currentConfigDir;
  private FilterListener listener;
  /**
   * Path each key was last loaded from, used for cache hits in `loadPlist` and to detect filter
   * changes.
   */
  private ConcurrentHashMap<String, String> configPaths;
  /**
   * Keys containing `_kAppendAfterFacelift_BeforeAREffect` are layered right after the AR effect's
   * facelift controls, or after everything else when there is no AR effect.
   */
  private LinkedHashSet<String> extraParts;
  private LinkedHashSet<String> activeParts;
  private LinkedHashSet<String> defaultParts;
  private ARKernelInterfaceJNI kernel;
  private AtomicBoolean started;
  private AtomicBoolean ready;
  private AtomicBoolean soundServiceStarted;
  private AtomicReference<float[]> gyroQuaternion;
  /**
   * Plists the kernel currently draws; changed only inside the apply runnable, by
   * `keepIfUnchanged`, and by `stop`.
   */
  private ConcurrentHashMap<String, ARKernelPlistDataInterfaceJNI> appliedPlists;
  /**
   * Plists parsed but not yet taken by an apply; replaced entries are deleted by `loadPlist` or by
   * `scheduleApply`.
   */
  private ConcurrentHashMap<String, ARKernelPlistDataInterfaceJNI> pendingPlists;
  /**
   * While false, AR-effect controls of part type 17 are switched off after receiving their layer.
   */
  private boolean part17Allowed;
  
  /**
   * Left slides the filter position from 1 down to 0 and right from 0 up to 1; unspecified means
   * switching without a transition.
   */
  public static enum O2CamFilterDirectionEnum
  {
    O2CamFilterDirectionUnspecified,
    O2CamFilterDirectionLeft,
    O2CamFilterDirectionRight
  }
  
  public static abstract interface FilterListener
  {
    /**
     * The first flag is true after a successful apply and false when a path has no parent
     * directory or the filter is not running. Every call here passes false as the second flag.
     */
    public abstract void onApplyFinished(boolean paramBoolean1, boolean paramBoolean2);
    
    /**
     * Receives a newly loaded AR effect, `Time` or `NormalAR` plist together with the keys of its
     * string controls, only when at least one exists.
     */
    public abstract void onPlistStringKeysReady(ARKernelPlistDataInterfaceJNI plist, ArrayList<String> stringKeys);
  }
}
