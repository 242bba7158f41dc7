/*
 * Sends crash reports to an IBugReporter. In a client process it uses the remote "bug_reporter"
 * service through a ServiceProvider; in any other process it calls BugReporterService's local
 * instance directly. reportCrash wraps the Throwable in a ParcelableException before handing it
 * over, and it never throws: a RemoteException is logged and any other Throwable is dropped.
 */
package com.seltatra.gaia.client.proxy2;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.seltatra.bugreport.commons.ParcelableException;
import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.server.BugReporterService;
import com.seltatra.gaia.server.IBugReporter;

public class BugReporterProxy {

	private static final String TAG = GaiaConstants.getClassTag(BugReporterProxy.class);

	private static BugReporterProxy instance = new BugReporterProxy();

	private BugReporterProxy() {
	}

	public static BugReporterProxy getInstance() {
		return instance;
	}

	private ServiceProvider<IBugReporter> mReporter = new ServiceProvider<IBugReporter>("bug_reporter", IBugReporter.class,
			new ServiceProvider.ServiceBinderFactory<IBugReporter>() {
				@Override
				public IBugReporter toManager(IBinder binder) {
					return IBugReporter.Stub.asInterface(binder);
				}
			});

	private IBugReporter getReporter() {
		// The choice is made on every call, from ClientContext's view of the current process.
		if (ClientContext.get().isClientProcess()) {
			return mReporter.get();
		} else {
			return BugReporterService.getInstance();
		}
	}

	/**
	 * Report a crash.
	 */
	public void reportCrash(Throwable t, String action, String pkgFixedIn, String token, Bundle kvSet) {
		// The reporter lookup and the exception wrapping are inside the try, so a failure in
		// either is also swallowed.
		try {
			getReporter().report(new ParcelableException(t), action, pkgFixedIn, token, kvSet);
		} catch (RemoteException e) {
			Logger.error(TAG, "report", e);
		} catch (Throwable ig) {
			// ignored
		}
	}

}
