/*
 * Provides numbered activity classes for guest dialogs: every nested Guest class is an empty
 * subclass of GuestDialogStub, so all of them share the behaviour inherited from GuestActivityStub
 * and differ only in their class name. Picking a number picks a class by that name, and nothing
 * here holds state or needs calls in any order. The numbers form two runs, 0 to 63 and 200 to 250,
 * and only names inside those runs have a class.
 */
package com.seltatra.gaia.client.stub;

/**
 * The stub of guest activities whose theme makes them a dialog (floating, translucent or showing
 * the wallpaper); its translucent theme in the manifest keeps the activity below visible. It
 * behaves as GuestActivityStub. The numbers are those GaiaConstants.getGuestDialogName builds.
 */
@SuppressWarnings("unused")
public class GuestDialogStub extends GuestActivityStub {

    /**
     * First of the low run. As a nested class its binary name is GuestDialogStub$Guest0, with a
     * dollar sign, and that is the form Class.forName or a component name must use to find it.
     */
    public static class Guest0 extends GuestDialogStub {
    }

    /**
     * Like every class here it must stay public and static with no constructor of its own. The
     * framework creates an activity from its class name by reflection through a public no-argument
     * constructor, and a non-static inner class has no such constructor, since its constructor
     * takes the enclosing instance.
     */
    public static class Guest1 extends GuestDialogStub {
    }

    public static class Guest2 extends GuestDialogStub {
    }

    public static class Guest3 extends GuestDialogStub {
    }

    public static class Guest4 extends GuestDialogStub {
    }

    public static class Guest5 extends GuestDialogStub {
    }

    public static class Guest6 extends GuestDialogStub {
    }

    public static class Guest7 extends GuestDialogStub {
    }

    public static class Guest8 extends GuestDialogStub {
    }

    public static class Guest9 extends GuestDialogStub {
    }

    public static class Guest10 extends GuestDialogStub {
    }

    public static class Guest11 extends GuestDialogStub {
    }

    /**
     * The number in the class name is the only thing that tells these classes apart; for example,
     * number 12 maps to the simple name Guest12 and the binary name GuestDialogStub$Guest12.
     */
    public static class Guest12 extends GuestDialogStub {
    }

    public static class Guest13 extends GuestDialogStub {
    }

    public static class Guest14 extends GuestDialogStub {
    }

    public static class Guest15 extends GuestDialogStub {
    }

    public static class Guest16 extends GuestDialogStub {
    }

    public static class Guest17 extends GuestDialogStub {
    }

    public static class Guest18 extends GuestDialogStub {
    }

    public static class Guest19 extends GuestDialogStub {
    }

    public static class Guest20 extends GuestDialogStub {
    }

    public static class Guest21 extends GuestDialogStub {
    }

    public static class Guest22 extends GuestDialogStub {
    }

    public static class Guest23 extends GuestDialogStub {
    }

    public static class Guest24 extends GuestDialogStub {
    }

    public static class Guest25 extends GuestDialogStub {
    }

    public static class Guest26 extends GuestDialogStub {
    }

    public static class Guest27 extends GuestDialogStub {
    }

    public static class Guest28 extends GuestDialogStub {
    }

    /**
     * Extending GuestDialogStub instead of GuestActivityStub directly keeps an instanceof
     * GuestDialogStub check true for each numbered class, while every lifecycle method still comes
     * from GuestActivityStub.
     */
    public static class Guest29 extends GuestDialogStub {
    }

    public static class Guest30 extends GuestDialogStub {
    }

    public static class Guest31 extends GuestDialogStub {
    }

    public static class Guest32 extends GuestDialogStub {
    }

    public static class Guest33 extends GuestDialogStub {
    }

    public static class Guest34 extends GuestDialogStub {
    }

    public static class Guest35 extends GuestDialogStub {
    }

    public static class Guest36 extends GuestDialogStub {
    }

    public static class Guest37 extends GuestDialogStub {
    }

    public static class Guest38 extends GuestDialogStub {
    }

    public static class Guest39 extends GuestDialogStub {
    }

    /**
     * Renaming or removing a class here breaks lookups of its number, because the class is reached
     * only through the name built from that number.
     */
    public static class Guest40 extends GuestDialogStub {
    }

    public static class Guest41 extends GuestDialogStub {
    }

    public static class Guest42 extends GuestDialogStub {
    }

    public static class Guest43 extends GuestDialogStub {
    }

    public static class Guest44 extends GuestDialogStub {
    }

    public static class Guest45 extends GuestDialogStub {
    }

    public static class Guest46 extends GuestDialogStub {
    }

    public static class Guest47 extends GuestDialogStub {
    }

    public static class Guest48 extends GuestDialogStub {
    }

    public static class Guest49 extends GuestDialogStub {
    }

    public static class Guest50 extends GuestDialogStub {
    }

    public static class Guest51 extends GuestDialogStub {
    }

    public static class Guest52 extends GuestDialogStub {
    }

    public static class Guest53 extends GuestDialogStub {
    }

    public static class Guest54 extends GuestDialogStub {
    }

    public static class Guest55 extends GuestDialogStub {
    }

    public static class Guest56 extends GuestDialogStub {
    }

    public static class Guest57 extends GuestDialogStub {
    }

    public static class Guest58 extends GuestDialogStub {
    }

    public static class Guest59 extends GuestDialogStub {
    }

    public static class Guest60 extends GuestDialogStub {
    }

    public static class Guest61 extends GuestDialogStub {
    }

    public static class Guest62 extends GuestDialogStub {
    }

    /**
     * Last of the low run: 0 through 63 inclusive is 64 classes.
     */
    public static class Guest63 extends GuestDialogStub {
    }

    /**
     * The high run starts at 200, not 64, so numbers 64 to 199 have no class. A number is usable
     * only in 0 to 63 or 200 to 250; for example, 150 would name GuestDialogStub$Guest150, which
     * Class.forName rejects with ClassNotFoundException.
     */
    public static class Guest200 extends GuestDialogStub {
    }

    public static class Guest201 extends GuestDialogStub {
    }

    public static class Guest202 extends GuestDialogStub {
    }

    public static class Guest203 extends GuestDialogStub {
    }

    public static class Guest204 extends GuestDialogStub {
    }

    public static class Guest205 extends GuestDialogStub {
    }

    public static class Guest206 extends GuestDialogStub {
    }

    public static class Guest207 extends GuestDialogStub {
    }

    public static class Guest208 extends GuestDialogStub {
    }

    public static class Guest209 extends GuestDialogStub {
    }

    public static class Guest210 extends GuestDialogStub {
    }

    /**
     * Since the high run begins at 200, a class's position in that run is its number minus 200;
     * Guest211 is the twelfth, at index 11.
     */
    public static class Guest211 extends GuestDialogStub {
    }

    public static class Guest212 extends GuestDialogStub {
    }

    public static class Guest213 extends GuestDialogStub {
    }

    public static class Guest214 extends GuestDialogStub {
    }

    public static class Guest215 extends GuestDialogStub {
    }

    public static class Guest216 extends GuestDialogStub {
    }

    public static class Guest217 extends GuestDialogStub {
    }

    public static class Guest218 extends GuestDialogStub {
    }

    public static class Guest219 extends GuestDialogStub {
    }

    public static class Guest220 extends GuestDialogStub {
    }

    public static class Guest221 extends GuestDialogStub {
    }

    /**
     * Each number is a distinct class, so two guest activities given different numbers are
     * different components to the system even though their code is identical.
     */
    public static class Guest222 extends GuestDialogStub {
    }

    public static class Guest223 extends GuestDialogStub {
    }

    public static class Guest224 extends GuestDialogStub {
    }

    public static class Guest225 extends GuestDialogStub {
    }

    public static class Guest226 extends GuestDialogStub {
    }

    public static class Guest227 extends GuestDialogStub {
    }

    public static class Guest228 extends GuestDialogStub {
    }

    public static class Guest229 extends GuestDialogStub {
    }

    public static class Guest230 extends GuestDialogStub {
    }

    public static class Guest231 extends GuestDialogStub {
    }

    public static class Guest232 extends GuestDialogStub {
    }

    public static class Guest233 extends GuestDialogStub {
    }

    public static class Guest234 extends GuestDialogStub {
    }

    public static class Guest235 extends GuestDialogStub {
    }

    public static class Guest236 extends GuestDialogStub {
    }

    public static class Guest237 extends GuestDialogStub {
    }

    public static class Guest238 extends GuestDialogStub {
    }

    public static class Guest239 extends GuestDialogStub {
    }

    public static class Guest240 extends GuestDialogStub {
    }

    public static class Guest241 extends GuestDialogStub {
    }

    public static class Guest242 extends GuestDialogStub {
    }

    public static class Guest243 extends GuestDialogStub {
    }

    public static class Guest244 extends GuestDialogStub {
    }

    public static class Guest245 extends GuestDialogStub {
    }

    public static class Guest246 extends GuestDialogStub {
    }

    public static class Guest247 extends GuestDialogStub {
    }

    public static class Guest248 extends GuestDialogStub {
    }

    public static class Guest249 extends GuestDialogStub {
    }

    /**
     * Last of the high run: 200 through 250 inclusive is 51 classes, which gives 115 together with
     * the 64 of the low run; 251 and above have no class.
     */
    public static class Guest250 extends GuestDialogStub {
    }
}
