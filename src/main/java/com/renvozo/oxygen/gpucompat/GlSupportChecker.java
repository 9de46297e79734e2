/*
 * Detects GPU capabilities once per install and caches each answer as a boolean in the
 * KEY_VIDEO_AR_UTIL_TABLE config, under an init flag and a result key. Both methods are marked
 * @WorkerThread; the first call of each runs its probe, and later calls only read the cache.
 */
package com.renvozo.oxygen.gpucompat;

import android.support.annotation.WorkerThread;

import com.renvozo.core.photosegment.MTPhotoSegment;
import com.renvozo.library.util.prefs.ConfigReader;
import com.renvozo.oxygen.core.GlVersionChecker;

public class GlSupportChecker {
	/**
	 * 检查该设备是否支持3.0以上的GL，首次检测后结果会被缓存
	 *
	 * @return true：GL3.0以上
	 */
	@WorkerThread
	public static boolean isGl3Supported() {
		final String GL_3_INIT = "KEY_GL_3_SUPPORT_INIT";
		final String GL_3_SUPPORT = "KEY_GL_3_SUPPORT";
		// The init flag is stored before probing. If the probe throws, later calls skip it and
		// read the result key, which then defaults to false.
		if (!ConfigReader.getBoolean("KEY_VIDEO_AR_UTIL_TABLE",
				GL_3_INIT, false)) {
			ConfigReader.putBoolean("KEY_VIDEO_AR_UTIL_TABLE",
					GL_3_INIT, true);
			GlVersionChecker gl = new GlVersionChecker();
			gl.prepare();
			boolean gl3Support = gl.isGl3Supported();
			ConfigReader.putBoolean("KEY_VIDEO_AR_UTIL_TABLE",
					GL_3_SUPPORT, gl3Support);
			return gl3Support;
		}
		return ConfigReader.getBoolean("KEY_VIDEO_AR_UTIL_TABLE",
				GL_3_SUPPORT, false);
	}

	/**
	 * 检查该设备是否支持GPU TEXTURE
	 *
	 * @return true 支持GPU TEXTURE
	 */
	@WorkerThread
	public static boolean isTextureSupported() {
		final String TEXTURE_INIT = "KEY_TEXTURE_SUPPORT_INIT";
		final String TEXURE_SUPPORT = "KEY_TEXTURE_SUPPORT";
		if (!ConfigReader.getBoolean("KEY_VIDEO_AR_UTIL_TABLE",
				TEXTURE_INIT, false)) {
			ConfigReader.putBoolean("KEY_VIDEO_AR_UTIL_TABLE",
					TEXTURE_INIT, true);
			// The texture answer comes from MTPhotoSegment.checkGL3Support, a separate probe from
			// the GlVersionChecker used above.
			boolean textureSupport = MTPhotoSegment.checkGL3Support();
			ConfigReader.putBoolean("KEY_VIDEO_AR_UTIL_TABLE",
					TEXURE_SUPPORT, textureSupport);
			return textureSupport;
		}
		return ConfigReader.getBoolean("KEY_VIDEO_AR_UTIL_TABLE",
				TEXURE_SUPPORT, false);
	}
}
