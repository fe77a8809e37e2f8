/*
 * Keeps one shared instance holding a growing flag and an alarm intent, plus a broadcast receiver
 * that looks up the logged-in user's farm game service and adds stamina while that service reports
 * it is growing.
 */
package com.elverix.gluon.common.service.farmgame;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elverix.framework.registry.ObjectRegistry;
import com.elverix.gluon.common.service.session.FarmGameService;
import com.elverix.gluon.common.util.FileLogger;
import com.elverix.gluon.feature.farmdata.UserManager;

import java.util.concurrent.atomic.AtomicBoolean;

public final class StaminaGrowManager {

  private static final StaminaGrowManager INSTANCE = new StaminaGrowManager();
  public AtomicBoolean isGrowing = new AtomicBoolean(false);
  public PendingIntent alarmIntent;

  private StaminaGrowManager() {
  }

  public static StaminaGrowManager getInstance() {
    return INSTANCE;
  }

  public static class StaminaGrowReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // With no logged-in user id there is no key to find the service by, so the broadcast is
      // ignored.
      if (TextUtils.isEmpty(UserManager.getInstance().getUserId())) {
        return;
      }
      FarmGameService service = ObjectRegistry.Holder.get()
          .getWithKey(FarmGameService.class, UserManager.getInstance().getUserId());
      // The registry keys the service by user id; a missing service, or one not growing, means
      // this broadcast adds nothing.
      if (service != null && service.isGrowing()) {
        service.addStamina();
        FileLogger.debug("StaminaGrowManager",
            "add stamina and current stamina=" + service.getProfile().stamina);
      }
    }
  }
}
