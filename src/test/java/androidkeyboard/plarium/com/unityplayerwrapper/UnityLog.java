/*
 * Collects, in order, the messages logged under UnityPlayer.TAG in Robolectric's ShadowLog; they
 * pile up until ShadowLog.clear, which is why tests clear after setup steps.
 */
package androidkeyboard.plarium.com.unityplayerwrapper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Reads what reached Unity through UnityPlayer.UnitySendMessage, as "object.method(message)". */
class UnityLog {
    static List<String> sent() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG))
            messages.add(item.msg);
        return messages;
    }
}
