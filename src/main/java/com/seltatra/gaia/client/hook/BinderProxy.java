/*
 * Wraps an IBinder and forwards every IBinder method to it unchanged, except queryLocalInterface.
 * That method hands back the supplied localInterface for any descriptor. Code that asks this
 * binder for a local interface, as the usual Stub.asInterface lookup does, therefore receives
 * localInterface rather than wrapping the binder in a new remote proxy.
 */
package com.seltatra.gaia.client.hook;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.seltatra.gaia.GaiaConstants;

import java.io.FileDescriptor;

public class BinderProxy implements IBinder {

    public final static String TAG = GaiaConstants.getClassTag(BinderProxy.class);

    private IInterface localInterface = null;

    private IInterface ownInterface = null;
    private IBinder binder = null;

    /**
     * binder must be non-null, since every forwarding method dereferences it.
     */
    public BinderProxy(IInterface ownInterface, IInterface localInterface, IBinder binder) {
        this.ownInterface = ownInterface;
        this.localInterface = localInterface;
        this.binder = binder;
    }

    @Override
    public String getInterfaceDescriptor() throws RemoteException {
        return binder.getInterfaceDescriptor();
    }


    @Override
    public boolean pingBinder() {
        return binder.pingBinder();
    }


    @Override
    public boolean isBinderAlive() {
        return binder.isBinderAlive();
    }


    @Override
    public IInterface queryLocalInterface(String descriptor) {
        // The descriptor is ignored. A null localInterface makes asInterface-style callers fall
        // back to a remote proxy over this binder.
        return localInterface;
    }


    @Override
    public void dump(FileDescriptor fd, String[] args) throws RemoteException {
        binder.dump(fd, args);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void dumpAsync(FileDescriptor fd, String[] args) throws RemoteException {
        binder.dumpAsync(fd, args);
    }

    @Override
    public boolean transact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Raw transactions go straight to the wrapped binder, so callers that transact directly
        // never reach localInterface.
        return binder.transact(code, data, reply, flags);
    }


    @Override
    public void linkToDeath(DeathRecipient recipient, int flags) throws RemoteException {
        binder.linkToDeath(recipient, flags);
    }


    @Override
    public boolean unlinkToDeath(DeathRecipient recipient, int flags) {
        return binder.unlinkToDeath(recipient, flags);
    }

    @Override
    public void shellCommand(FileDescriptor in, FileDescriptor out, FileDescriptor err, String[] args,
                             android.os.ShellCallback shellCallback,
                             android.os.ResultReceiver resultReceiver) throws RemoteException {
        binder.shellCommand(in, out, err, args, shellCallback, resultReceiver);
    }
}
