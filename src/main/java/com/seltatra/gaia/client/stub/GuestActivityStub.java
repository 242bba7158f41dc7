/*
 * Holds the placeholder activity classes that guest launches are declared under, one subclass for
 * each stub process slot, all sharing a single onCreate. The subclasses add no code, so each one
 * behaves exactly like the base class: when the system creates one, it logs the concrete class and
 * the launching intent, then finishes before it ever becomes visible. There are 115 slot classes
 * in two blocks, 64 low and 51 high, and none numbered 64 to 199. Nothing in this file refers to
 * them by code, which is why the unused warnings are suppressed.
 */
package com.seltatra.gaia.client.stub;

import android.app.Activity;
import android.os.Bundle;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.Logger;

/**
 * The host activity a guest activity is started as. The guest's hooks swap in the guest's
 * activity before this one is made, so an instance only comes up for a launch that lost its
 * guest, and it closes at once. Each GuestN belongs to the stub process of vpid N; the numbers
 * are those GaiaConstants.getGuestActivityName builds: 0 to 63 and 200 to 250.
 */
@SuppressWarnings("unused")
public class GuestActivityStub extends Activity {
    /**
     * One static tag, built from the base class, is shared by every subclass, so the concrete slot
     * is told apart by the log message and not by the tag.
     */
    private static final String TAG = GaiaConstants.getClassTag(GuestActivityStub.class);

    /**
     * Every GuestN inherits this unchanged; overriding it in one slot class would make that slot
     * behave differently from all the others.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Activity.onCreate has to run first, because the framework throws SuperNotCalledException
        // when a subclass skips it, even one that finishes at once.
        super.onCreate(savedInstanceState);
        // getClass() returns the runtime subclass, so the message names the exact slot, such as
        // GuestActivityStub$Guest5 for vpid 5, followed by the intent's toString.
        Logger.warn(TAG, "stub %s came up without its guest: %s", getClass().getName(), getIntent());
        // When finish is called inside onCreate, the framework goes straight to onDestroy and
        // skips onStart and onResume, so the empty stub is never shown to the user.
        finish();
    }

    /**
     * First of the low block, Guest0 to Guest63: 64 classes with consecutive numbers, where each
     * number is the vpid its slot serves.
     */
    public static class Guest0 extends GuestActivityStub {
    }

    /**
     * Each slot class is public and static and keeps the implicit no-argument constructor, which
     * the framework needs to create the activity by reflection.
     */
    public static class Guest1 extends GuestActivityStub {
    }

    public static class Guest2 extends GuestActivityStub {
    }

    public static class Guest3 extends GuestActivityStub {
    }

    public static class Guest4 extends GuestActivityStub {
    }

    public static class Guest5 extends GuestActivityStub {
    }

    public static class Guest6 extends GuestActivityStub {
    }

    public static class Guest7 extends GuestActivityStub {
    }

    public static class Guest8 extends GuestActivityStub {
    }

    public static class Guest9 extends GuestActivityStub {
    }

    public static class Guest10 extends GuestActivityStub {
    }

    public static class Guest11 extends GuestActivityStub {
    }

    public static class Guest12 extends GuestActivityStub {
    }

    public static class Guest13 extends GuestActivityStub {
    }

    public static class Guest14 extends GuestActivityStub {
    }

    public static class Guest15 extends GuestActivityStub {
    }

    public static class Guest16 extends GuestActivityStub {
    }

    public static class Guest17 extends GuestActivityStub {
    }

    public static class Guest18 extends GuestActivityStub {
    }

    public static class Guest19 extends GuestActivityStub {
    }

    public static class Guest20 extends GuestActivityStub {
    }

    public static class Guest21 extends GuestActivityStub {
    }

    public static class Guest22 extends GuestActivityStub {
    }

    public static class Guest23 extends GuestActivityStub {
    }

    public static class Guest24 extends GuestActivityStub {
    }

    public static class Guest25 extends GuestActivityStub {
    }

    public static class Guest26 extends GuestActivityStub {
    }

    public static class Guest27 extends GuestActivityStub {
    }

    public static class Guest28 extends GuestActivityStub {
    }

    public static class Guest29 extends GuestActivityStub {
    }

    public static class Guest30 extends GuestActivityStub {
    }

    public static class Guest31 extends GuestActivityStub {
    }

    public static class Guest32 extends GuestActivityStub {
    }

    public static class Guest33 extends GuestActivityStub {
    }

    public static class Guest34 extends GuestActivityStub {
    }

    public static class Guest35 extends GuestActivityStub {
    }

    public static class Guest36 extends GuestActivityStub {
    }

    public static class Guest37 extends GuestActivityStub {
    }

    public static class Guest38 extends GuestActivityStub {
    }

    public static class Guest39 extends GuestActivityStub {
    }

    public static class Guest40 extends GuestActivityStub {
    }

    public static class Guest41 extends GuestActivityStub {
    }

    public static class Guest42 extends GuestActivityStub {
    }

    public static class Guest43 extends GuestActivityStub {
    }

    public static class Guest44 extends GuestActivityStub {
    }

    public static class Guest45 extends GuestActivityStub {
    }

    public static class Guest46 extends GuestActivityStub {
    }

    public static class Guest47 extends GuestActivityStub {
    }

    public static class Guest48 extends GuestActivityStub {
    }

    public static class Guest49 extends GuestActivityStub {
    }

    public static class Guest50 extends GuestActivityStub {
    }

    public static class Guest51 extends GuestActivityStub {
    }

    public static class Guest52 extends GuestActivityStub {
    }

    public static class Guest53 extends GuestActivityStub {
    }

    public static class Guest54 extends GuestActivityStub {
    }

    public static class Guest55 extends GuestActivityStub {
    }

    public static class Guest56 extends GuestActivityStub {
    }

    public static class Guest57 extends GuestActivityStub {
    }

    public static class Guest58 extends GuestActivityStub {
    }

    public static class Guest59 extends GuestActivityStub {
    }

    public static class Guest60 extends GuestActivityStub {
    }

    public static class Guest61 extends GuestActivityStub {
    }

    public static class Guest62 extends GuestActivityStub {
    }

    /**
     * Last of the low block. There is no class from Guest64 to Guest199, so a slot number in that
     * range has no matching class in this file.
     */
    public static class Guest63 extends GuestActivityStub {
    }

    /**
     * First of the high block, Guest200 to Guest250 inclusive, which is 51 classes.
     */
    public static class Guest200 extends GuestActivityStub {
    }

    public static class Guest201 extends GuestActivityStub {
    }

    public static class Guest202 extends GuestActivityStub {
    }

    public static class Guest203 extends GuestActivityStub {
    }

    public static class Guest204 extends GuestActivityStub {
    }

    public static class Guest205 extends GuestActivityStub {
    }

    public static class Guest206 extends GuestActivityStub {
    }

    public static class Guest207 extends GuestActivityStub {
    }

    public static class Guest208 extends GuestActivityStub {
    }

    public static class Guest209 extends GuestActivityStub {
    }

    public static class Guest210 extends GuestActivityStub {
    }

    public static class Guest211 extends GuestActivityStub {
    }

    public static class Guest212 extends GuestActivityStub {
    }

    public static class Guest213 extends GuestActivityStub {
    }

    public static class Guest214 extends GuestActivityStub {
    }

    public static class Guest215 extends GuestActivityStub {
    }

    public static class Guest216 extends GuestActivityStub {
    }

    public static class Guest217 extends GuestActivityStub {
    }

    public static class Guest218 extends GuestActivityStub {
    }

    public static class Guest219 extends GuestActivityStub {
    }

    public static class Guest220 extends GuestActivityStub {
    }

    public static class Guest221 extends GuestActivityStub {
    }

    public static class Guest222 extends GuestActivityStub {
    }

    public static class Guest223 extends GuestActivityStub {
    }

    public static class Guest224 extends GuestActivityStub {
    }

    public static class Guest225 extends GuestActivityStub {
    }

    public static class Guest226 extends GuestActivityStub {
    }

    public static class Guest227 extends GuestActivityStub {
    }

    public static class Guest228 extends GuestActivityStub {
    }

    public static class Guest229 extends GuestActivityStub {
    }

    public static class Guest230 extends GuestActivityStub {
    }

    public static class Guest231 extends GuestActivityStub {
    }

    public static class Guest232 extends GuestActivityStub {
    }

    public static class Guest233 extends GuestActivityStub {
    }

    public static class Guest234 extends GuestActivityStub {
    }

    public static class Guest235 extends GuestActivityStub {
    }

    public static class Guest236 extends GuestActivityStub {
    }

    public static class Guest237 extends GuestActivityStub {
    }

    public static class Guest238 extends GuestActivityStub {
    }

    public static class Guest239 extends GuestActivityStub {
    }

    public static class Guest240 extends GuestActivityStub {
    }

    public static class Guest241 extends GuestActivityStub {
    }

    public static class Guest242 extends GuestActivityStub {
    }

    public static class Guest243 extends GuestActivityStub {
    }

    public static class Guest244 extends GuestActivityStub {
    }

    public static class Guest245 extends GuestActivityStub {
    }

    public static class Guest246 extends GuestActivityStub {
    }

    public static class Guest247 extends GuestActivityStub {
    }

    public static class Guest248 extends GuestActivityStub {
    }

    public static class Guest249 extends GuestActivityStub {
    }

    /**
     * Highest slot number in the file. The high block has no gaps, since every number from 200 to
     * 250 has its own class, and a slot above 250 has none here.
     */
    public static class Guest250 extends GuestActivityStub {
    }
}
