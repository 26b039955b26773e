// Stand-in for ONE store's AppInstaller: sends the user to install or update the ONE store service.
//
// updateOrInstall: Intent ACTION_VIEW of https://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp (ONE store's
// install page), for the ONE store app (package com.skt.skaf.A000Z00040) when it is installed, else for any
// browser; started with startActivity.
package com.onestore.iap.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AppInstaller {

    public static final String ONE_STORE_CLIENT_PACKAGE = "com.skt.skaf.A000Z00040";
    public static final String ONE_STORE_DOWNLOAD_URL = "https://m.onestore.co.kr/mobilepoc/etc/downloadGuide.omp";

    public static void updateOrInstall(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ONE_STORE_DOWNLOAD_URL));
        try {
            activity.getPackageManager().getPackageInfo(ONE_STORE_CLIENT_PACKAGE, 0);
            intent.setPackage(ONE_STORE_CLIENT_PACKAGE);
        } catch (PackageManager.NameNotFoundException e) {
            // No ONE store app: the page opens in a browser.
        }
        activity.startActivity(intent);
    }
}
