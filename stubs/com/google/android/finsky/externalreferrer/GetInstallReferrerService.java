/*
 * Stand-in for the Play Store's install-referrer service (the host's part: no Play Store runs under
 * Robolectric). It answers the real InstallReferrerClient with the referrer given by the system
 * property "referrer", clicked a minute before the install began now. The start registers it as the
 * com.android.vending service only when that property is given.
 */
package com.google.android.finsky.externalreferrer;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class GetInstallReferrerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new IGetInstallReferrerService.Stub() {
            @Override
            public Bundle c(Bundle request) {
                long now = System.currentTimeMillis() / 1000;
                Bundle answer = new Bundle();
                answer.putString("install_referrer", System.getProperty("referrer"));
                answer.putLong("referrer_click_timestamp_seconds", now - 60);
                answer.putLong("install_begin_timestamp_seconds", now);
                return answer;
            }
        };
    }
}
