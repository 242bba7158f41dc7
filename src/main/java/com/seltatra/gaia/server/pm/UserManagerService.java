/*
 * Holds the virtual users in a SparseArray keyed by user id, seeded with user 0 before load adds
 * the saved ones, and serves them through the IGaiaUserManager binder interface. Reads and
 * createUser synchronize on the singleton, which get makes lazily. createUser rewrites the whole
 * array as a count-prefixed binary file and takes the new user back out when that save fails.
 */
package com.seltatra.gaia.server.pm;

import android.content.pm.UserInfo;
import android.os.IBinder;
import android.util.SparseArray;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.helper.utils.FileUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.os.AppPathProvider;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The virtual users. User 0 always exists; the others are created on demand and saved in
 * gaia/system/users.dat.
 */
public class UserManagerService extends IGaiaUserManager.Stub {
    private static final String TAG = GaiaConstants.getClassTag(UserManagerService.class);
    private static UserManagerService sInstance;

    private final SparseArray<UserInfo> users = new SparseArray<>();

    private UserManagerService() {
        // Put in before load, so it exists even with no file; a saved entry with id 0 replaces it.
        users.put(0, new UserInfo(0, "Owner", UserInfo.FLAG_PRIMARY));
        load();
    }

    public static synchronized UserManagerService get() {
        if (sInstance == null) {
            sInstance = new UserManagerService();
        }
        return sInstance;
    }

    public static IBinder getService() {
        return get();
    }

    private static File getUsersFile() {
        return new File(AppPathProvider.getSystemDir(), "users.dat");
    }

    public synchronized boolean exists(int userId) {
        return users.get(userId) != null;
    }

    /**
     * In ascending order.
     */
    public synchronized int[] getUserIds() {
        // SparseArray keeps its keys sorted, which gives the ascending order.
        int[] ids = new int[users.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = users.keyAt(i);
        }
        return ids;
    }

    @Override
    public synchronized UserInfo getUser(int userId) {
        return users.get(userId);
    }

    /**
     * The new user takes the lowest free id. Null when the users cannot be saved.
     */
    @Override
    public synchronized UserInfo createUser(String name, int flags) {
        // The search starts at 1, so 0 is never handed out; with users {0, 1, 3} the new user gets
        // 2.
        int userId = 1;
        while (users.get(userId) != null) {
            userId++;
        }
        UserInfo user = new UserInfo(userId, name, flags);
        users.put(userId, user);
        try {
            save();
        } catch (IOException e) {
            Logger.error(TAG, "unable to save the users", e);
            // Removed again so the users in memory match those last saved.
            users.remove(userId);
            return null;
        }
        return user;
    }

    private void load() {
        File file = getUsersFile();
        if (!file.exists()) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                // An int count, then an int id, a modified UTF-8 name and int flags for each user,
                // in save's order; a failure midway keeps the users already read.
                for (int n = in.readInt(); n > 0; n--) {
                    UserInfo user = new UserInfo(in.readInt(), in.readUTF(), in.readInt());
                    users.put(user.id, user);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Logger.error(TAG, "unable to read the users", e);
        }
    }

    private void save() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(users.size());
        for (int i = 0; i < users.size(); i++) {
            UserInfo user = users.valueAt(i);
            out.writeInt(user.id);
            // writeUTF cannot take null, so a null name is saved as an empty string.
            out.writeUTF(user.name != null ? user.name : "");
            out.writeInt(user.flags);
        }
        out.flush();
        File file = getUsersFile();
        FileUtils.mkdirs(file.getParentFile(), 0700);
        FileUtils.writeBytes(bytes.toByteArray(), file);
    }
}
