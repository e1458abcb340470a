package belviRel.hnsxymoa;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Fills a gap in Robolectric's model of Android: its package manager lacks getSdkSandboxPackageName,
 * which LocalActivityManager's launch path asks for. No intent here is an SDK sandbox activity.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
    @Implementation
    protected static boolean isSdkSandboxActivityIntent(android.content.Context context, Intent intent) {
        return false;
    }
}
