/*
 * Declares typed handles for AudioManager's static getService method and static sService field,
 * grouped in G, whose ORG_CLASS initializer passes G and AudioManager.class to NakedUtils.nake
 * when G is first loaded.
 */
package com.seltatra.gaia.naked.victims.android.media;

import android.media.AudioManager;
import android.os.IInterface;

import com.seltatra.gaia.naked.entity.NakedStaticMethod;
import com.seltatra.gaia.naked.entity.NakedStaticObject;
import com.seltatra.gaia.naked.utils.NakedUtils;

public class AudioManagerN {
    public static class G {
        public static NakedStaticMethod<IInterface> getService;
        public static NakedStaticObject<IInterface> sService;
        public static Class<?> ORG_CLASS = NakedUtils.nake(G.class, AudioManager.class);
    }
}
