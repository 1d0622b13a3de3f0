/*
 * Exposes one custom permission name as a compile-time string constant.
 */
package com.oblarel.NewCloudApp.appbywta;

public final class Manifest {
  public static final class permission {
    public static final String jiuwei316326=
        "getui.permission.GetuiService.com.wta.NewCloudApp.jiuwei316326";
  }
}
