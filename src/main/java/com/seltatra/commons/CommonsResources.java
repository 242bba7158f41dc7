package com.seltatra.commons;

import com.parallelapps.dualappspro.R;

/**
 * The app's resources that the commons views read, under the names they use.
 */
public class CommonsResources {

    public static final class styleable {
        public static final int[] FromLayoutFileLayout = R.styleable.FromLayoutFileLayout;
        public static final int FromLayoutFileLayout_fromLayout = R.styleable.FromLayoutFileLayout_fromLayout;
    }

    public static final class id {
        public static final int children_container = R.id.children_container;
    }
}
