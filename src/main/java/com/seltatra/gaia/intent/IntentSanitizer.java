package com.seltatra.gaia.intent;

import android.content.Intent;
import android.content.IntentFilter;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.GaiaConstants.ProtectedActions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Rewrites the actions of guests' intents and filters so that broadcasts stay inside the guest
 * space.
 * <ul>
 * <li>Protected actions (package, user and account changes) that guests listen for are renamed
 * with {@link GaiaConstants#PROTECTED_PREFIX}: guests then hear the engine's own broadcasts about
 * guest packages, not the system's about host packages. Receivers get the real action back.</li>
 * <li>A guest's static receiver also listens for an action of its own, which names its component
 * behind {@link GaiaConstants#RECEIVER_PREFIX}.</li>
 * <li>An intent meant for an app outside the guest space is marked with
 * {@link GaiaConstants#OUTSIDER_ACTIVITY_PREFIX} in front of its action, so the guest's hooks pass
 * it on to the system.</li>
 * </ul>
 */
public class IntentSanitizer {

    private static final Set<String> PROTECTED = new HashSet<>(Arrays.asList(
            ProtectedActions.PACKAGE_ADDED_ACTION,
            ProtectedActions.PACKAGE_REMOVED_ACTION,
            ProtectedActions.PACKAGE_CHANGED_ACTION,
            ProtectedActions.USER_ADDED_ACTION,
            ProtectedActions.USER_REMOVED_ACTION,
            ProtectedActions.USER_CHANGED_ACTION,
            ProtectedActions.USER_STARTED_ACTION,
            ProtectedActions.USER_STARTING_ACTION,
            ProtectedActions.USER_STOPPING_ACTION,
            ProtectedActions.LOGIN_ACCOUNTS_CHANGED_ACTION));

    /**
     * For example, "_GaiaSReceiver_com.x/com.x.Boot".
     */
    public static String buildComponentAction(String packageName, String className) {
        return GaiaConstants.RECEIVER_PREFIX + packageName + "/" + className;
    }

    /**
     * The protected form of an action, or the action itself when it is not protected.
     */
    private static String protectAction(String action) {
        return action != null && PROTECTED.contains(GaiaConstants.PROTECTED_PREFIX + action)
                ? GaiaConstants.PROTECTED_PREFIX + action : action;
    }

    /**
     * The action a protected action stands for; any other action is returned as it is.
     */
    public static String restoreAction(String action) {
        if (action != null && action.startsWith(GaiaConstants.PROTECTED_PREFIX)) {
            return action.substring(GaiaConstants.PROTECTED_PREFIX.length());
        }
        return action;
    }

    /**
     * Renames the filter's protected actions in place.
     */
    public static void sanitize(IntentFilter filter) {
        if (filter == null) {
            return;
        }
        List<String> renamed = new ArrayList<>();
        for (Iterator<String> it = filter.actionsIterator(); it != null && it.hasNext(); ) {
            String action = it.next();
            String protectedAction = protectAction(action);
            if (!protectedAction.equals(action)) {
                it.remove();
                renamed.add(protectedAction);
            }
        }
        for (String action : renamed) {
            filter.addAction(action);
        }
    }

    /**
     * Gives a received intent back its real action.
     */
    public static void sanitize(Intent intent) {
        if (intent != null) {
            intent.setAction(restoreAction(intent.getAction()));
        }
    }

    /**
     * Whether the intent is the stand-in of a guest's pending intent, carrying the guest's own
     * intent and user.
     */
    public static boolean isShellIntent(Intent intent) {
        return intent != null && intent.hasExtra(GaiaConstants.IntentExtras.INTENT_KEY)
                && intent.getBooleanExtra(GaiaConstants.IntentExtras.FROM_INNER_KEY, false);
    }

    /**
     * Marks the intent for an app outside the guest space.
     */
    public static void prepareIntent(Intent intent) {
        String action = intent.getAction();
        intent.setAction(GaiaConstants.OUTSIDER_ACTIVITY_PREFIX + (action != null ? action : ""));
    }

    public static boolean isForwardedIntent(Intent intent) {
        return intent != null && intent.getAction() != null
                && intent.getAction().startsWith(GaiaConstants.OUTSIDER_ACTIVITY_PREFIX);
    }

    /**
     * Removes the mark of prepareIntent; an intent that had no action gets none again.
     */
    public static void restoreIntent(Intent intent) {
        if (!isForwardedIntent(intent)) {
            return;
        }
        String action = intent.getAction().substring(GaiaConstants.OUTSIDER_ACTIVITY_PREFIX.length());
        intent.setAction(action.isEmpty() ? null : action);
    }
}
