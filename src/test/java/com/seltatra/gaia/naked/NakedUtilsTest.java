/*
 * Checks the reflection layer that binds holder classes to hidden framework classes. Holder fields
 * named like members of the target class get usable handles, and fields that match nothing stay
 * null. The first test calls a resolved static method and reads an instance field through
 * ActivityThreadN's holder. The second uses the PartlyMissing and Absent holders to show that an
 * unknown member or class leaves the field null.
 */
package com.seltatra.gaia.naked;

import android.os.Handler;

import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.utils.NakedUtils;
import com.seltatra.gaia.naked.victims.android.app.ActivityThreadN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class NakedUtilsTest {

    /**
     * A holder naming one member ActivityThread has and one it lacks.
     */
    public static class PartlyMissing {
        /**
         * Reading ORG_CLASS initialises this holder, and the assertions expect the two fields
         * below to be filled or left null by then.
         */
        public static Class<?> ORG_CLASS = NakedUtils.nake(PartlyMissing.class, "android.app.ActivityThread");

        /**
         * Matches a static method of the target class by name, so the test expects it to be set.
         */
        public static NakedStaticMethod<Object> currentActivityThread;
        /**
         * Names no member of the target class, so the test expects it to stay null.
         */
        public static NakedObject<Object> mNoSuchMember;
    }

    public static class Absent {
        /**
         * Its class is never bound to anything that exists, so it keeps its default null.
         */
        public static NakedObject<Object> anything;
    }

    @Test
    public void mirrorResolvesAndCallsHiddenMembers() {
        // The call takes no receiver because the handle wraps a static method.
        Object activityThread = ActivityThreadN.G.currentActivityThread.call();
        assertNotNull(activityThread);
        // The runtime class must be the very class the holder resolved, which shows the holder
        // targets the real framework class.
        assertSame(ActivityThreadN.G.ORG_CLASS, activityThread.getClass());

        // An instance field read: the handle takes the target object and returns the field's value
        // with the declared generic type.
        Handler mH = ActivityThreadN.G.mH.get(activityThread);
        assertNotNull(mH);
        // a parameter given as a mirror holder stands for the class it mirrors
        assertNotNull(ActivityThreadN.G.handleCreateService);
    }

    @Test
    public void missingMemberOrClassStaysEmpty() {
        assertNotNull(PartlyMissing.ORG_CLASS);
        assertNotNull(PartlyMissing.currentActivityThread);
        assertNull(PartlyMissing.mNoSuchMember);
        // H lost LAUNCH_ACTIVITY at API 28, so its code reads as absent
        assertNull(ActivityThreadN.G.H.LAUNCH_ACTIVITY);
        // Expects -1 because the hidden constant read just above resolved to null.
        assertEquals(-1, ActivityThreadN.Util.LAUNCH_ACTIVITY);

        // tryNake returns null for a class name the class loader cannot find, and the holder's
        // field stays unset.
        assertNull(NakedUtils.tryNake(Absent.class, "android.app.NoSuchHiddenClass"));
        assertNull(Absent.anything);
    }
}
