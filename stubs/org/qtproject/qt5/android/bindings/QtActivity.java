/*
 * Stand-in for Qt's Android activity (the host program, which loads the app's native code); it is
 * not served by any registry. A plain Activity, so that the plug-in activity can run.
 */
package org.qtproject.qt5.android.bindings;

import android.app.Activity;

public class QtActivity extends Activity {
}
