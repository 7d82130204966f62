// Stand-in for Qt for Android's QtActivity, which Qt's Android runtime provides and which no
// registry serves. Qt's runtime is the host program: here the activity is a plain Activity, so
// that IxvaVanActivity's own onCreate and dispatchTouchEvent run on it.
package org.qtproject.qt.android.bindings;

import android.app.Activity;

/**
 * Empty body: unlike Qt's QtActivity, onCreate here loads and starts no Qt runtime.
 */
public class QtActivity extends Activity {
}
