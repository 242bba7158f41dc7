package com.seltatra.gaia.os;

import android.content.pm.UserInfo;
import android.os.RemoteException;

import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.client.proxy2.ServiceProvider;
import com.seltatra.gaia.server.pm.IGaiaUserManager;

/**
 * The virtual users (spaces) as a client sees them, through the supervisor's "user" service.
 */
public class UserSpaceManager {
    private static final UserSpaceManager INSTANCE = new UserSpaceManager();

    private final ServiceProvider<IGaiaUserManager> serviceProvider = new ServiceProvider<>("user",
            IGaiaUserManager.class, IGaiaUserManager.Stub::asInterface);

    public static UserSpaceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Null when there is no such user.
     */
    public UserInfo getUser(int userId) {
        try {
            return serviceProvider.get().getUser(userId);
        } catch (RemoteException e) {
            return (UserInfo) ClientContext.onRemoteException(e);
        }
    }

    /**
     * The new user, or null when it could not be created.
     */
    public UserInfo createUser(String name, int flags) {
        try {
            return serviceProvider.get().createUser(name, flags);
        } catch (RemoteException e) {
            return (UserInfo) ClientContext.onRemoteException(e);
        }
    }
}
