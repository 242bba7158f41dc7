/*
 * Tests the supervisor's binder interfaces the way another process would use them. The remote
 * helper wraps a local binder so that queryLocalInterface yields null. This forces the AIDL proxy
 * to write every argument into a Parcel and the stub to read it back. One test covers name lookup
 * in the service registry. The other checks that a ParcelableException keeps its message, its
 * cause and its stack frames across that round trip.
 */
package com.seltatra.gaia.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.seltatra.bugreport.commons.ParcelableException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

/**
 * The registry and the bug reporter as another process sees them: every call goes through the
 * proxy and a parcel.
 */
@RunWith(RobolectricTestRunner.class)
public class SupervisorBindersTest {

    /**
     * A binder that hides its local interface, so callers take the proxy path.
     */
    private static IBinder remote(final Binder local) {
        // An anonymous binder that forwards each transaction to the local one.
        return new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                // Returning null here makes asInterface build a proxy instead of handing back the
                // local object.
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                // Passes the same parcels through, so the reply the local stub writes reaches the
                // caller.
                return local.transact(code, data, reply, flags);
            }
        };
    }

    @Test
    public void registryAnswersEachNameWithItsBinderAndUnknownNamesWithNull() throws Exception {
        Binder service = new Binder();
        // Registered statically, so the registry stub made below can find it.
        BinderRegistry.addBinder("test-service", service);
        IBinder registry = remote(new ServiceRegistryStub("token"));

        // assertSame holds because both ends run in one process, so the binder read back from the
        // parcel is the object that was added.
        assertSame(service, ServiceRegistryStub.getService(registry, "test-service"));
        // An unknown name gives null, not an exception.
        assertNull(ServiceRegistryStub.getService(registry, "no-such-service"));
    }

    @Test
    public void reportKeepsTheExceptionItsCauseAndTheFieldsAcrossTheBinder() throws Exception {
        // Slots for the five arguments as the stub received them, in order: exception, package,
        // process, event and extras.
        final Object[] got = new Object[5];
        IBugReporter reporter = IBugReporter.Stub.asInterface(remote(new IBugReporter.Stub() {
            @Override
            public void report(ParcelableException exception, String packageName, String processName,
                               String event, Bundle extras) {
                got[0] = exception;
                got[1] = packageName;
                got[2] = processName;
                got[3] = event;
                got[4] = extras;
            }
        }));
        // A two-level chain, so the test can check that the cause survives as well.
        Exception thrown = new IllegalStateException("outer", new IOException("inner"));

        reporter.report(new ParcelableException(thrown), "com.guest", "supervisor", "INSTALL", null);

        ParcelableException received = (ParcelableException) got[0];
        // toString keeps the original class name and message even though the received object is a
        // ParcelableException.
        assertEquals("java.lang.IllegalStateException: outer", received.toString());
        assertEquals("java.io.IOException: inner", received.getCause().toString());
        // Only the top frame is compared, and it must be the frame where thrown was created.
        assertEquals(thrown.getStackTrace()[0], received.getStackTrace()[0]);
        assertEquals("com.guest", got[1]);
        assertEquals("supervisor", got[2]);
        assertEquals("INSTALL", got[3]);
        // A null Bundle arrives as null.
        assertNull(got[4]);
    }
}
