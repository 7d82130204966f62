/*
 * A Qt activity that stores itself in a static field when created, so static helpers can reach it.
 * NetworkSelector uses that instance as its Context. requestAppPermissions asks for the runtime
 * permissions and then opens the all-files-access settings. It does nothing before onCreate has
 * run.
 */
package ixvavan;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.MotionEvent;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.qtproject.qt.android.bindings.QtActivity;

public class IxvaVanActivity extends QtActivity {

    private static IxvaVanActivity sInstance = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set after super.onCreate and never cleared here, so it holds the most recently created
        // activity.
        sInstance = this;
    }

    /**
     * Requests the runtime permissions and all-files access.
     */
    public static void requestAppPermissions() {
        if (sInstance == null) return;
        sInstance.requestRuntimePermissions();
        sInstance.requestAllFilesAccess();
    }

    public static IxvaVanActivity getInstance() {
        return sInstance;
    }

    /**
     * One ungranted entry is enough to request the whole array again with request code 100.
     */
    private void requestRuntimePermissions() {
        // Pedir todo de golpe: almacenamiento, RECORD_AUDIO, ubicación y BLUETOOTH_*.
        String[] perms = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT,
        };
        boolean allGranted = true;
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
                break;
            }
        }
        if (!allGranted) {
            ActivityCompat.requestPermissions(this, perms, 100);
        }
    }

    private void requestAllFilesAccess() {
        // From Android 11 (API 30), all-files access is granted on a settings screen, not through
        // a runtime permission dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                // First tries the settings page for this package through a "package:" URI. If that
                // cannot be started, it falls back to the general all-files-access screen. If that
                // fails too, nothing happens.
                try {
                    Intent intent = new Intent(
                        Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    try {
                        startActivity(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION));
                    } catch (Exception ignored) {}
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events are passed to QtActivity unchanged.
        return super.dispatchTouchEvent(ev);
    }
}
