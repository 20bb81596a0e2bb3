/*
 * Checks what UnityPlayerWrapperActivity sets up at start for different launch intents: its
 * content, window flags and orientation. It also checks whether a local notification's id is taken
 * from the int extra "id" and sent to Unity.
 */
package androidkeyboard.plarium.com.unityplayerwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * setup runs create, start and resume, so every start-time step has run when this returns.
     */
    private static UnityPlayerWrapperActivity launch(Intent intent) {
        return Robolectric.buildActivity(UnityPlayerWrapperActivity.class, intent).setup().get();
    }

    @Test
    public void launchFromNotificationShowsWrapperFullscreenAndSendsId() {
        UnityPlayerWrapperActivity activity = launch(new Intent(Intent.ACTION_MAIN).putExtra("id", 42));

        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view holds the player alone.
        assertEquals(1, content.getChildCount());
        assertSame(activity.getPlayer(), content.getChildAt(0));
        assertTrue(activity.getPlayer() instanceof UnityPlayerWrapper);
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // The id reaches Unity once, as the message argument, and stays readable through
        // GetLaunchLocalNotificationID.
        assertEquals(List.of("EventSystem.LaunchFromLocalNotification(42)"), UnityLog.sent());
        assertEquals(42, activity.GetLaunchLocalNotificationID());
    }

    @Test
    public void launchWithoutIdSendsNothingAndLogsViewHost() {
        UnityPlayerWrapperActivity view = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("game://invite/abc")));
        assertEquals(-1, view.GetLaunchLocalNotificationID());
        assertTrue(ShadowLog.getLogsForTag(UnityPlayerWrapperActivity.TAG).stream()
                .anyMatch(item -> item.msg.equals("Intent host: invite")));

        // An int extra under another name counts as no id. -1 stands for no id in both launches,
        // and neither launch sends a message.
        UnityPlayerWrapperActivity otherExtra = launch(new Intent(Intent.ACTION_MAIN).putExtra("other", 5));
        assertEquals(-1, otherExtra.GetLaunchLocalNotificationID());
        assertEquals(List.of(), UnityLog.sent());
    }
}
