/*
 * Keeps two debug settings in PrefsUtil, each with a static in-memory copy. Setters write both the
 * copy and the store; getters read the store once and then serve the copy. -1 marks a copy as not
 * yet read.
 */
package com.elverix.gluon.feature.debug;

import com.elverix.gluon.base.GluonApplication;
import com.elverix.gluon.common.h.PrefsUtil;

/**
 * Debug 选项相关
 */
public final class DebugSettings {
  private static final String STORE_KEY_DEV_MODE = "dev_mode";
  private static final String STORE_KEY_DEBUG_NETWORK_TYPE = "debug_network_type";

  private static int devModeCache = -1;
  private static int debugNetworkCache = -1;

  /**
   * 设置是否开发者模式
   */
  public static void setDevMode(boolean isDevMode) {
    DebugSettings.devModeCache = isDevMode ? 1 : 0;
    PrefsUtil.putInt(GluonApplication.instance, STORE_KEY_DEV_MODE, isDevMode ? 1 : 0);
  }

  public static boolean isDevMode() {
    if (DebugSettings.devModeCache == -1) {
      // Dev mode defaults to off (0) when nothing is stored; only a stored 1 counts as on.
      DebugSettings.devModeCache = PrefsUtil.getInt(GluonApplication.instance, STORE_KEY_DEV_MODE, 0);
    }
    return DebugSettings.devModeCache == 1;
  }

  /**
   * 设置网络调试类型。
   */
  public static void setDebugNetworkType(int type) {
    DebugSettings.debugNetworkCache = type;
    PrefsUtil.putInt(GluonApplication.instance, STORE_KEY_DEBUG_NETWORK_TYPE, type);
  }

  public static int getDebugNetworkType() {
    if (DebugSettings.debugNetworkCache == -1) {
      // The network type defaults to 1; a stored -1 looks unread, so it would be read again on
      // every call.
      DebugSettings.debugNetworkCache = PrefsUtil.getInt(GluonApplication.instance, STORE_KEY_DEBUG_NETWORK_TYPE, 1);
    }
    return DebugSettings.debugNetworkCache;
  }
}
