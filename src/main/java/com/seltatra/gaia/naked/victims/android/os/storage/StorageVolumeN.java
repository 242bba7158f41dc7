/*
 * Holder G mirrors android.os.storage.StorageVolume. ORG_CLASS passes G and the target name to
 * NakedUtils.nake, and mPath, mState and getPath are typed handles named after members of the
 * target.
 */
package com.seltatra.gaia.naked.victims.android.os.storage;

import com.seltatra.gaia.naked.entity.NakedMethod;
import com.seltatra.gaia.naked.entity.NakedObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

import java.io.File;

/**
 * Type support for android.os.storage.StorageVolume
 * <p>
 */
public class StorageVolumeN {
    public static class G {

        public static Class<?>  ORG_CLASS = NakedUtils.nake(G.class,"android.os.storage.StorageVolume");

        public static NakedObject<File> mPath;

        public static NakedObject<String> mState;

        public static NakedMethod<String> getPath;
    }
}
