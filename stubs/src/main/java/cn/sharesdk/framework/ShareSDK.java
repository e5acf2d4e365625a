/*
 * Stand-in for the share service, which can't be had here. It holds the hooks tests use:
 *  - ShareSDK.shared(): every share OnekeyShare.show performed, oldest first, each as the
 *    Platform.ShareParams that went out (after the app's ShareContentCustomizeCallback ran);
 *  - ShareSDK.setOutcome(Outcome): what the next shares report to their
 *    PlatformActionListener: COMPLETE (the default) calls onComplete, ERROR onError, CANCEL
 *    onCancel;
 *  - ShareSDK.reset(): empties the record, sets the outcome back to COMPLETE and forgets the
 *    platforms.
 * getPlatform is the one member the app calls: it hands out one Platform per name.
 */
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {

    /** What a share reports to its PlatformActionListener. */
    public enum Outcome {
        COMPLETE, ERROR, CANCEL
    }

    private static final List<Platform.ShareParams> SHARED = new ArrayList<Platform.ShareParams>();
    private static final Map<String, Platform> PLATFORMS = new HashMap<String, Platform>();
    private static volatile Outcome outcome = Outcome.COMPLETE;

    private ShareSDK() {
    }

    /** The platform of that name; the same object for the same name until reset(). */
    public static Platform getPlatform(Context context, String name) {
        synchronized (PLATFORMS) {
            Platform platform = PLATFORMS.get(name);
            if (platform == null) {
                platform = new Platform(name);
                PLATFORMS.put(name, platform);
            }
            return platform;
        }
    }

    /** Test hook: the shares performed so far, oldest first (a copy). */
    public static List<Platform.ShareParams> shared() {
        synchronized (SHARED) {
            return Collections.unmodifiableList(new ArrayList<Platform.ShareParams>(SHARED));
        }
    }

    /** Test hook: what the following shares report. */
    public static void setOutcome(Outcome next) {
        outcome = next == null ? Outcome.COMPLETE : next;
    }

    public static Outcome getOutcome() {
        return outcome;
    }

    /** Test hook: back to the starting state. */
    public static void reset() {
        synchronized (SHARED) {
            SHARED.clear();
        }
        synchronized (PLATFORMS) {
            PLATFORMS.clear();
        }
        outcome = Outcome.COMPLETE;
    }

    /** Stand-in plumbing: OnekeyShare.show records each share it performs here. */
    public static void record(Platform.ShareParams params) {
        synchronized (SHARED) {
            SHARED.add(params);
        }
    }
}
