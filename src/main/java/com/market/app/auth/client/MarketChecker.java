/*
 * Reports whether the market package is installed: getApplicationInfo throws NameNotFoundException
 * when it is absent, which leaves result false.
 */
package com.market.app.auth.client;

import android.content.Context;
import android.content.pm.PackageManager;

public abstract class MarketChecker {
  protected static boolean isMarketInstalled(Context context) {
    boolean result = false;
    PackageManager pm = context.getPackageManager();
    try {
      pm.getApplicationInfo("com.kddi.market", 0);
      result = true;
    } catch (PackageManager.NameNotFoundException e) {
    }
    return result;
  }
}
