/*
 * Opens the app as the launcher would, as a runnable example rather than a check. The launch
 * intent comes from the package manager, so it follows whichever activity the manifest marks as
 * launcher, and that class is loaded by name and run through Robolectric's full start.
 */
package androidkeyboard.plarium.com.unityplayerwrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The example start, in place of the Unity host: it starts the manifest's launcher activity the
 * way the launcher does, with the int extra "id" when -Did=N is given (a local notification's
 * launch), and prints what reached Unity. Run: mvn -B test -Dtest=Launch -Did=42
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage gives null when no launcher activity is declared, and the
        // lines after it then fail.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String id = System.getProperty("id");
        // The property must be an integer; anything else makes parseInt throw before the activity
        // starts.
        if (id != null)
            intent.putExtra("id", Integer.parseInt(id));
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Robolectric.buildActivity(launcher, intent).setup();
        System.out.println("Started " + launcher.getSimpleName() + "; sent to Unity: " + UnityLog.sent());
    }
}
