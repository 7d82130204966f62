/*
 * Tests IxvaVanActivity's static instance and its permission request. Each test resets the
 * activity's statics and adds an external storage directory. requestAppPermissions then does one
 * of three things: it asks for seven runtime permissions and opens the all-files-access settings
 * screen, it does neither when everything is granted, or it does nothing when no activity exists.
 */
package ixvavan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IxvaVanActivityTest {

    @Before
    public void clearInstance() throws Exception {
        Statics.reset(IxvaVanActivity.class);
        ShadowEnvironment.addExternalDir("storage");
    }

    @Test
    public void startsAndAsksForPermissionsAndAllFilesAccess() {
        Application app = RuntimeEnvironment.getApplication();
        // MODE_DEFAULT for the all-files op makes that access count as not granted, which is what
        // starts the settings screen.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid,
            app.getPackageName(), AppOpsManager.MODE_DEFAULT);
        IxvaVanActivity activity = Robolectric.buildActivity(IxvaVanActivity.class).setup().get();
        assertSame(activity, IxvaVanActivity.getInstance());

        IxvaVanActivity.requestAppPermissions();

        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        // Request code 100 and the exact permission order are both pinned, so changing either in
        // the activity breaks this test.
        assertEquals(100, req.requestCode);
        assertArrayEquals(new String[] {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT}, req.requestedPermissions);
        // The all-files-access screen is the last activity started, after the permission dialog.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    @Test
    public void grantedPermissionsAndAllFilesAccessAskForNothing() {
        Application app = RuntimeEnvironment.getApplication();
        // With all seven permissions granted and the app op not set here, neither a dialog nor the
        // settings screen appears.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        IxvaVanActivity activity = Robolectric.buildActivity(IxvaVanActivity.class).setup().get();

        IxvaVanActivity.requestAppPermissions();

        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void beforeAnyActivityItDoesNothing() {
        // Called before any activity is built, the request does nothing and getInstance stays
        // null.
        IxvaVanActivity.requestAppPermissions();
        assertNull(IxvaVanActivity.getInstance());
    }
}
