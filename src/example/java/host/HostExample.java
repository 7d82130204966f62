package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;

import ixvavan.IxvaVanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: plays the part of the app's Qt/C++ side and no more. Robolectric is the phone: it
 * launches IxvaVanActivity as Qt's runtime would, and the example calls the Java bridges as the
 * C++ side does, printing what they did.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    private static void say(String line) {
        System.out.println("[host] " + line);
    }

    @Test
    public void run() {
        // A newly installed app: no runtime permission granted, no all-files access.
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.addExternalDir("storage");
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
            app.getPackageName(), AppOpsManager.MODE_DEFAULT);

        IxvaVanActivity activity = Robolectric.buildActivity(IxvaVanActivity.class).setup().get();
        say("activity started: " + activity.getComponentName().flattenToShortString());

        IxvaVanActivity.requestAppPermissions();
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        say("permissions requested (request code " + req.requestCode + "):");
        for (String p : req.requestedPermissions) say("  " + p);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        say("settings screen opened: " + settings.getAction() + " " + settings.getDataString());
    }
}
