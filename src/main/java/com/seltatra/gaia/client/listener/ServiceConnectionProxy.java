/*
 * Keeps, for each caller IServiceConnection and component, one proxy. Each proxy holds a local
 * ServiceConnection bound through ClientContext, whose IServiceConnection is the delegate. obtain
 * creates these proxies and records them in two static maps, and release unbinds them and drops
 * them from both maps. Every method that touches the maps is synchronized on the class.
 * notifyConnected delivers a service binder to a connection without using the maps.
 */
package com.seltatra.gaia.client.listener;

import android.app.IServiceConnection;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.app.IServiceConnectionN;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class ServiceConnectionProxy {

	private static final String LOG_TAG = GaiaConstants.getClassTag(ServiceConnectionProxy.class);
	/**
	 * This map is keyed by each delegate's own binder. obtain and containsConnection look it up
	 * with the binder of the connection they are given, so a match means that connection is itself
	 * a delegate.
	 */
	private static final Map<IBinder, ServiceConnectionProxy> delegatesByBinder = new HashMap<>();
	/**
	 * The key is the caller connection's binder, mapped to one proxy per ComponentName, so one
	 * connection can hold several proxies.
	 */
	private static final Map<IBinder, Map<ComponentName,ServiceConnectionProxy>> delegatesByBinderAndComponent = new HashMap<>();
	private IServiceConnection connection;
	private ComponentName component;
	private boolean connected;
	private ServiceConnection delegateConnection;
	private IServiceConnection delegate;
	
	private ServiceConnectionProxy() {}

	public ServiceConnection getServiceConnection() {
		return delegateConnection;
	}

	public IServiceConnection getDelegate() {
		return delegate;
	}
	
	/**
	 * The delegate map is checked first, then the entry for this connection and component. Only if
	 * both miss is a proxy created, bound and recorded in both maps. A repeated call with the same
	 * connection and component returns the same proxy.
	 */
	public static synchronized ServiceConnectionProxy obtain(
			IServiceConnection connection, ComponentName component
	) {
		IBinder connectionBinder = connection.asBinder();
		ServiceConnectionProxy delegate = delegatesByBinder.get(connectionBinder);
		if (delegate != null) {
			return delegate;
		}
		Map<ComponentName, ServiceConnectionProxy> delegatesByComponent =
				delegatesByBinderAndComponent.get(connectionBinder);
		if (delegatesByComponent != null) {
			delegate = delegatesByComponent.get(component);
		}
		if (delegate != null) {
			return delegate;
		}
		
		delegate = new ServiceConnectionProxy();
		delegate.component = component;
		delegate.connection = connection;
		// This local connection only logs. The caller's connection is not notified from here.
		delegate.delegateConnection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				Logger.v(LOG_TAG, "call delegate %s connect %s", connection, name);
			}
			@Override
			public void onServiceDisconnected(ComponentName name) {
				Logger.v(LOG_TAG, "call delegate %s disconnect %s", connection, name);
			}
		};

		// The IServiceConnection returned here is the proxy's delegate, and its binder becomes the
		// key in delegatesByBinder.
		delegate.delegate = ClientContext.get().bindDelegate(delegate.delegateConnection);
		delegate.connected = true;

		Logger.v(LOG_TAG,
				"delegate(%s) comp(%s) created for conn(%s)",
				delegate.delegate, delegate.component, connection
		);

		delegatesByBinder.put(delegate.delegate.asBinder(), delegate);
		if (delegatesByComponent == null) {
			delegatesByComponent = new HashMap<>();
			delegatesByBinderAndComponent.put(connectionBinder, delegatesByComponent);
		}
		delegatesByComponent.put(component, delegate);
		
		return delegate;
	}
	
	public static synchronized boolean release(IServiceConnection connection) {
		// This is either the live values view of the connection's component map or a new empty
		// list.
		Collection<ServiceConnectionProxy> delegates = getDelegates(connection);
		if (delegates.size() == 0) {
			return false;
		}
		for (ServiceConnectionProxy delegate : delegates) {
			if (delegate.connected) {
				Logger.v(LOG_TAG,
						"delegate(%s) comp(%s) unbind for conn(%s)",
						delegate.delegate, delegate.component, connection
				);
				// Both entries are removed on the first connected proxy. Removing the component
				// map from the outer map does not change that map, so the view being iterated
				// stays valid.
				delegatesByBinder.remove(delegate.delegate.asBinder());
				delegatesByBinderAndComponent.remove(connection.asBinder());
				delegate.connected = false;
				// connected is cleared before unbinding, so a later call skips this proxy. The
				// method returns true even if every proxy was already disconnected.
				ClientContext.get().unbindDelegate(delegate.delegateConnection);
			}
		}
		return true;
	}

	/**
	 * This is true only when the connection's binder belongs to a delegate, not to an original
	 * caller connection.
	 */
	public static synchronized boolean containsConnection(IServiceConnection connection) {
		return delegatesByBinder.get(connection.asBinder()) != null;
	}

	public static synchronized boolean hasConnections(IServiceConnection connection) {
		return getDelegates(connection).size() > 0;
	}

	/**
	 * Returns the live values view of the stored map, so changes to that map show through it. An
	 * unknown connection gets a fresh empty list.
	 */
	private static synchronized Collection<ServiceConnectionProxy>
			getDelegates(IServiceConnection connection)
	{
		Map<ComponentName, ServiceConnectionProxy> delegatesByComponent =
				delegatesByBinderAndComponent.get(connection.asBinder());
		if (delegatesByComponent == null) {
			return new LinkedList<>();
		}
		return delegatesByComponent.values();
	}
	
	/**
	 * This is not synchronized and does not read the maps. Any exception from delivery is logged
	 * and turned into false.
	 */
	public static boolean notifyConnected(
			IServiceConnection connection, ComponentName component,
			IBinder service, boolean doRebind
	) {
		try {
			IServiceConnectionN.Util.connected(connection, component, service, doRebind);

			return true;
		} catch (Exception e) {
			Logger.e(LOG_TAG, "sending service " + service + " to connection " + 
					connection.asBinder() + " failed: " + e.getMessage(), e);
			return false;
		}
	}
}
