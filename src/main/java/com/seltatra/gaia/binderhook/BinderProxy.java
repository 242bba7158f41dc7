/*
 * Wraps a service binder so that queryLocalInterface returns a given interface object, while every
 * other IBinder call, including transactions, dumps, shell commands and death links, is forwarded
 * unchanged to the wrapped remote binder. ServiceHook pairs it with a hooked interface proxy and
 * caches it as the service's binder.
 */
package com.seltatra.gaia.binderhook;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.seltatra.gaia.GaiaConstants;

import java.io.FileDescriptor;

public class BinderProxy implements IBinder {

    public static final String TAG = GaiaConstants.getClassTag(BinderProxy.class);

    private IInterface localInterface;
    private IBinder remote;

    BinderProxy(IInterface localInterface, IBinder remote) {
        this.localInterface = localInterface;
        this.remote = remote;
    }

    @Override
    public String getInterfaceDescriptor() throws RemoteException {
        return remote.getInterfaceDescriptor();
    }

    @Override
    public boolean pingBinder() {
        return remote.pingBinder();
    }

    @Override
    public boolean isBinderAlive() {
        return remote.isBinderAlive();
    }

    /**
     * Any descriptor, including null or one for a different interface, gets the same object back,
     * so an asInterface lookup over this binder yields the hooked proxy.
     */
    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return localInterface;
    }

    @Override
    public void dump(FileDescriptor fd, String[] args) throws RemoteException {
        remote.dump(fd, args);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    @Override
    public void dumpAsync(FileDescriptor fd, String[] args) throws RemoteException {
        remote.dumpAsync(fd, args);
    }

    @Override
    public boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Raw transactions skip the hooked interface, so a caller sending parcels through this
        // binder reaches the real service without any method handler running.
        return remote.transact(code, data, reply, flags);
    }

    @Override
    public void linkToDeath(DeathRecipient recipient, int flags) throws RemoteException {
        remote.linkToDeath(recipient, flags);
    }

    @Override
    public boolean unlinkToDeath(IBinder.DeathRecipient recipient, int flags) {
        return remote.unlinkToDeath(recipient, flags);
    }

    @Override
    public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
                             android.os.ShellCallback shellCallback,
                             android.os.ResultReceiver resultReceiver) throws RemoteException {
        remote.shellCommand(in, out, err, args, shellCallback, resultReceiver);
    }
}
