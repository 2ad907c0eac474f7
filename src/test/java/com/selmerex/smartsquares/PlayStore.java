/*
 * Makes the install referrer answerable in tests. It stores the referrer in a system property and
 * installs a package named com.android.vending. It registers GetInstallReferrerService under that
 * package with the bind action's intent filter. Binding to that component then returns the binder
 * from the service's onBind.
 */
package com.selmerex.smartsquares;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.google.android.finsky.externalreferrer.GetInstallReferrerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the install referrer: registers the Play Store stand-in as the com.android.vending
 * service that the real InstallReferrerClient binds, answering the given referrer.
 */
public class PlayStore {

    public static void install(String referrer) {
        System.setProperty("referrer", referrer);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        vending.versionCode = 80837300;
        shadowOf(app.getPackageManager()).installPackage(vending);
        ComponentName service = new ComponentName(vending.packageName, GetInstallReferrerService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service,
                new IntentFilter("com.google.android.finsky.BIND_GET_INSTALL_REFERRER_SERVICE"));
        // Binding to this component returns this binder directly, without starting a real service.
        shadowOf(app).setComponentNameAndServiceForBindService(service,
                Robolectric.setupService(GetInstallReferrerService.class).onBind(null));
    }
}
