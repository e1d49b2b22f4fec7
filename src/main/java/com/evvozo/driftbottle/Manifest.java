/*
 * Permission name strings kept as constants in a nested class, so other code can refer to them by
 * field name.
 */
package com.evvozo.driftbottle;

public final class Manifest {
  public static final class permission {
    public static final String CONFIGURE_SIP_BOTTLE="android.permission.com.evvozo.driftbottle.CONFIGURE_SIP_BOTTLE";
    public static final String USE_SIP="android.permission.USE_SIP";
    public static final String driftbottle="getui.permission.GetuiService.com.evvozo.driftbottle";
  }
}
