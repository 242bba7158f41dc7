/*
 * Wraps the platform audio service as the other binder hooks do: BinderHook gets the service name
 * and asInterface converter, and the factory from createHookHandler registers one HostIdentityHook
 * per listed method name. The list spans volume adjustment and setting with their attribution
 * variants, mute switches, ringer and call mode, audio focus, speakerphone and Bluetooth SCO
 * routing, audio policy registration and per-attribute volume.
 */
package com.seltatra.gaia.client.ipc.proxies.audio;

import android.content.Context;
import android.os.IInterface;

import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.ipc.proxies.HostIdentityHook;
import com.seltatra.gaia.naked.victims.android.media.IAudioServiceN;

/**
 * Hooks the "audio" service: volume, focus and mode calls of a guest carry the host package.
 */
public class AudioHook extends BinderHook {

    public AudioHook() {
        super(Context.AUDIO_SERVICE, IAudioServiceN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                // Plain and WithAttribution variants are separate methods of the interface, so
                // each needs its own entry.
                addHook(new HostIdentityHook("adjustVolume"));
                addHook(new HostIdentityHook("adjustStreamVolume"));
                addHook(new HostIdentityHook("adjustSuggestedStreamVolume"));
                addHook(new HostIdentityHook("adjustStreamVolumeWithAttribution"));
                addHook(new HostIdentityHook("setStreamVolume"));
                addHook(new HostIdentityHook("setStreamVolumeWithAttribution"));
                addHook(new HostIdentityHook("setMasterMute"));
                addHook(new HostIdentityHook("setStreamMute"));
                addHook(new HostIdentityHook("setMicrophoneMute"));
                addHook(new HostIdentityHook("setRingerModeExternal"));
                addHook(new HostIdentityHook("setRingerModeInternal"));
                addHook(new HostIdentityHook("setMode"));
                addHook(new HostIdentityHook("requestAudioFocus"));
                addHook(new HostIdentityHook("abandonAudioFocus"));
                addHook(new HostIdentityHook("setSpeakerphoneOn"));
                addHook(new HostIdentityHook("setBluetoothScoOn"));
                addHook(new HostIdentityHook("startBluetoothSco"));
                addHook(new HostIdentityHook("startBluetoothScoVirtualCall"));
                addHook(new HostIdentityHook("stopBluetoothSco"));
                addHook(new HostIdentityHook("registerAudioPolicy"));
                addHook(new HostIdentityHook("setVolumeIndexForAttributes"));
            }
        };
    }
}
