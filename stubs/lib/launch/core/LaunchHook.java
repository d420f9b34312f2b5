/*
 * Stand-in for the outside library lib.launch.core, which no registry serves. It lets
 * MainActivity's call run and does nothing.
 */
package lib.launch.core;

import android.app.Activity;

public final class LaunchHook {
    public static void onActivityCreated(Activity activity) {
    }
}
