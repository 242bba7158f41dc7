/*
 * Holds, for each virtual user id, an insertion-ordered map from Account to its password, user
 * data and cached auth tokens. init loads these once from accounts.list, and each change rewrites
 * the whole file. Authenticators are found by scanning each registered package's services for the
 * authenticator intent action and asking a content provider for that package to parse the service
 * into an AuthenticatorDescription. refreshAccounts rebuilds that list and drops accounts whose
 * type no authenticator serves. Every public instance method is synchronized on the service, so
 * edits to the maps and the file writes they trigger do not interleave.
 */
package com.seltatra.gaia.server.accounts;

import android.accounts.Account;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.core.ClientContext;
import com.seltatra.gaia.helper.compat.dialog.InstallTasks;
import com.seltatra.gaia.helper.compat.dialog.ServiceAuthenticators.AuthenticatorParser;
import com.seltatra.gaia.helper.utils.FileUtils;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.os.AppPathProvider;
import com.seltatra.gaia.server.IGaiaAccountService;
import com.seltatra.gaia.server.pm.PackageG;
import com.seltatra.gaia.server.pm.PackageParserG;
import com.seltatra.gaia.server.pm.PackageRegistry;
import com.seltatra.gaia.server.pm.PackageSettingG;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The guests' account manager in the supervisor: the accounts of each virtual user with their
 * passwords, user data and cached auth tokens, kept in the system dir, and the account
 * authenticators the installed guests declare.
 */
public class AccountService extends IGaiaAccountService.Stub {
    private static final String TAG = GaiaConstants.getClassTag(AccountService.class);

    private static final String AUTHENTICATOR_ACTION = "android.accounts.AccountAuthenticator";
    private static final String AUTHENTICATOR_META_DATA = "android.accounts.AccountAuthenticator";
    /**
     * Written as the first int of the file; readAccounts abandons any file that starts with
     * another value and keeps no accounts from it.
     */
    private static final int FILE_VERSION = 1;

    private static AccountService sInstance;

    /**
     * One account's secrets and data.
     */
    private static final class AccountData {
        String password;
        final Map<String, String> userData = new HashMap<>();
        /**
         * Keyed by auth token type; setPassword clears it, and invalidateAuthToken removes entries
         * by their value.
         */
        final Map<String, String> authTokens = new HashMap<>();
    }

    /**
     * An authenticator and the guest package that declares it.
     */
    private static final class Authenticator {
        final AuthenticatorDescription description;
        final String packageName;

        Authenticator(AuthenticatorDescription description, String packageName) {
            this.description = description;
            this.packageName = packageName;
        }
    }

    private final Context context;
    /**
     * The outer key is the user id; getAccounts creates the inner maps as LinkedHashMaps, so
     * accounts keep the order in which they were added or read.
     */
    private final Map<Integer, Map<Account, AccountData>> accountsByUser = new HashMap<>();
    /**
     * May hold several entries of one type; findAuthenticator answers with the first of them.
     */
    private final List<Authenticator> authenticators = new ArrayList<>();

    private AccountService(Context context) {
        this.context = context;
    }

    /**
     * Accounts are read before refreshAccounts(null) so that the first refresh can also prune
     * saved accounts whose authenticator is gone; a second init call does nothing.
     */
    public static synchronized void init() {
        if (sInstance == null) {
            sInstance = new AccountService(ClientContext.get().getContext());
            sInstance.readAccounts();
            sInstance.refreshAccounts(null);
        }
    }

    public static AccountService get() {
        return sInstance;
    }

    public static IBinder getService() {
        return sInstance;
    }

    /**
     * Reads the authenticators of the package again, or of every guest when it is null, and drops
     * the accounts whose type no authenticator serves any more, as a removed package takes its
     * accounts with it.
     */
    public synchronized void refreshAccounts(String packageName) {
        // Old entries of the refreshed package go first, so reloading it does not add duplicates;
        // a package no longer in the registry simply gets none back.
        Iterator<Authenticator> iterator = authenticators.iterator();
        while (iterator.hasNext()) {
            Authenticator authenticator = iterator.next();
            if (packageName == null || packageName.equals(authenticator.packageName)) {
                iterator.remove();
            }
        }
        for (PackageG pkg : PackageRegistry.getInstance().getPackages()) {
            if (packageName == null || packageName.equals(pkg.packageName)) {
                loadAuthenticators(pkg);
            }
        }
        boolean changed = false;
        // Pruning checks every user's accounts against the whole list, not just the refreshed
        // package: refreshing package a also drops accounts of any other type that lacks an
        // authenticator.
        for (Map<Account, AccountData> accounts : accountsByUser.values()) {
            Iterator<Account> accountIterator = accounts.keySet().iterator();
            while (accountIterator.hasNext()) {
                if (findAuthenticator(accountIterator.next().type) == null) {
                    accountIterator.remove();
                    changed = true;
                }
            }
        }
        // The file is rewritten only when at least one account was dropped.
        if (changed) {
            writeAccounts();
        }
    }

    /**
     * Parses each authenticator service of the package in the helper process that can read its
     * APK.
     */
    private void loadAuthenticators(PackageG pkg) {
        PackageSettingG setting = pkg.mPackageSettingG;
        for (PackageParserG.ServiceComponent service : pkg.services) {
            // A service counts as an authenticator when any of its intent filters has the
            // authenticator action; the other services are skipped without a provider call.
            boolean isAuthenticator = false;
            for (PackageParserG.IntentInfo intentInfo : service.intents) {
                if (intentInfo.filter.hasAction(AUTHENTICATOR_ACTION)) {
                    isAuthenticator = true;
                    break;
                }
            }
            if (!isAuthenticator) {
                continue;
            }
            Bundle extras = new Bundle();
            extras.putParcelable(AuthenticatorParser.SERVICE_INFO_KEY, service.info);
            extras.putString(AuthenticatorParser.APK_PATH_KEY, setting.apkPath);
            try {
                // The provider is picked from the package name and its supported ABIs; the service
                // info and APK path travel to it in the extras.
                Uri uri = InstallTasks.getProviderUri(pkg.packageName, setting.supportedAbis);
                Bundle result = context.getContentResolver().call(uri, "md_parseAuthenticator", null, extras);
                // A result code of 0 means success; a null result, or a missing code read as -1,
                // skips this service with a warning.
                if (result == null || result.getInt(AuthenticatorParser.RLT_KEY, -1) != 0) {
                    Logger.warn(TAG, "no authenticator parsed from %s/%s", pkg.packageName, service.info.name);
                    continue;
                }
                // The Bundle needs a class loader that knows AuthenticatorDescription before
                // getParcelable can unparcel it.
                result.setClassLoader(AuthenticatorDescription.class.getClassLoader());
                AuthenticatorDescription description = result.getParcelable(AuthenticatorParser.AUTH_DESC_KEY);
                authenticators.add(new Authenticator(description, pkg.packageName));
            } catch (Exception e) {
                Logger.error(TAG, "parse authenticator of " + pkg.packageName, e);
            }
        }
    }

    /**
     * Linear scan that returns the first authenticator whose type equals accountType, or null when
     * none does.
     */
    private Authenticator findAuthenticator(String accountType) {
        for (Authenticator authenticator : authenticators) {
            if (authenticator.description.type.equals(accountType)) {
                return authenticator;
            }
        }
        return null;
    }

    private Map<Account, AccountData> getAccounts(int userId) {
        // Asking for an unknown user stores an empty map for it, so even a read call adds a user
        // that the next writeAccounts saves with zero accounts.
        Map<Account, AccountData> accounts = accountsByUser.get(userId);
        if (accounts == null) {
            accounts = new LinkedHashMap<>();
            accountsByUser.put(userId, accounts);
        }
        return accounts;
    }

    /**
     * The authenticators of the guests installed for the user.
     */
    @Override
    public synchronized AuthenticatorDescription[] getAuthenticatorTypes(int userId) {
        List<AuthenticatorDescription> result = new ArrayList<>();
        for (Authenticator authenticator : authenticators) {
            // Authenticators whose package has no setting, or is not installed for userId, are
            // left out.
            PackageSettingG setting = PackageRegistry.getInstance().getPackageSetting(authenticator.packageName);
            if (setting != null && setting.isInstalled(userId)) {
                result.add(authenticator.description);
            }
        }
        return result.toArray(new AuthenticatorDescription[0]);
    }

    /**
     * The user's accounts of the type, or all of them when the type is null.
     */
    @Override
    public synchronized Account[] getAccounts(int userId, String accountType) {
        List<Account> result = new ArrayList<>();
        // Order follows the LinkedHashMap, so accounts come back in the order they were added.
        for (Account account : getAccounts(userId).keySet()) {
            if (accountType == null || accountType.equals(account.type)) {
                result.add(account);
            }
        }
        return result.toArray(new Account[0]);
    }

    /**
     * False when the user has the account already.
     */
    @Override
    public synchronized boolean addAccountExplicitly(int userId, Account account, String password, Bundle extras) {
        if (account == null) {
            return false;
        }
        Map<Account, AccountData> accounts = getAccounts(userId);
        // Account equality covers both name and type, so the same name under another type is a
        // different account.
        if (accounts.containsKey(account)) {
            return false;
        }
        AccountData data = new AccountData();
        data.password = password;
        if (extras != null) {
            for (String key : extras.keySet()) {
                // Each non-null extra is stored through toString, so an Integer 5 becomes the
                // string 5; null values are dropped.
                Object value = extras.get(key);
                if (value != null) {
                    data.userData.put(key, value.toString());
                }
            }
        }
        accounts.put(account, data);
        writeAccounts();
        return true;
    }

    @Override
    public synchronized boolean removeAccountExplicitly(int userId, Account account) {
        // A null account short-circuits to false without touching the map or the file.
        boolean removed = account != null && getAccounts(userId).remove(account) != null;
        if (removed) {
            writeAccounts();
        }
        return removed;
    }

    @Override
    public synchronized String getPassword(int userId, Account account) {
        // A null account, or one the user lacks, yields null, as does an account whose password
        // was null.
        AccountData data = account != null ? getAccounts(userId).get(account) : null;
        return data != null ? data.password : null;
    }

    /**
     * A new password drops the auth tokens cached for the account.
     */
    @Override
    public synchronized void setPassword(int userId, Account account, String password) {
        AccountData data = account != null ? getAccounts(userId).get(account) : null;
        if (data != null) {
            data.password = password;
            data.authTokens.clear();
            writeAccounts();
        }
    }

    @Override
    public synchronized String getUserData(int userId, Account account, String key) {
        AccountData data = account != null ? getAccounts(userId).get(account) : null;
        return data != null ? data.userData.get(key) : null;
    }

    @Override
    public synchronized void setUserData(int userId, Account account, String key, String value) {
        AccountData data = account != null ? getAccounts(userId).get(account) : null;
        if (data != null) {
            // A null value removes the key, after which getUserData returns null just as for a key
            // that was never set.
            if (value == null) {
                data.userData.remove(key);
            } else {
                data.userData.put(key, value);
            }
            writeAccounts();
        }
    }

    @Override
    public synchronized String peekAuthToken(int userId, Account account, String authTokenType) {
        AccountData data = account != null ? getAccounts(userId).get(account) : null;
        return data != null ? data.authTokens.get(authTokenType) : null;
    }

    @Override
    public synchronized void setAuthToken(int userId, Account account, String authTokenType, String authToken) {
        AccountData data = account != null ? getAccounts(userId).get(account) : null;
        if (data != null) {
            // A null token removes the cached entry for that type; once the account exists, the
            // file is written either way.
            if (authToken == null) {
                data.authTokens.remove(authTokenType);
            } else {
                data.authTokens.put(authTokenType, authToken);
            }
            writeAccounts();
        }
    }

    /**
     * Drops the token from every account of the type of the user.
     */
    @Override
    public synchronized void invalidateAuthToken(int userId, String accountType, String authToken) {
        // A null token returns before any write.
        if (authToken == null) {
            return;
        }
        for (Map.Entry<Account, AccountData> entry : getAccounts(userId).entrySet()) {
            // A null accountType matches no account; the write below happens whether or not
            // anything was removed.
            if (entry.getKey().type.equals(accountType)) {
                // Removing through values() drops one mapping whose value equals authToken in each
                // matching account.
                entry.getValue().authTokens.values().remove(authToken);
            }
        }
        writeAccounts();
    }

    private File getAccountsFile() {
        return new File(AppPathProvider.getSystemDir(), "accounts.list");
    }

    private static void writeMap(Parcel parcel, Map<String, String> map) {
        // The layout is the entry count followed by key and value strings in turn; readMap reads
        // them back in that order.
        parcel.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            parcel.writeString(entry.getKey());
            parcel.writeString(entry.getValue());
        }
    }

    private static void readMap(Parcel parcel, Map<String, String> map) {
        int count = parcel.readInt();
        for (int i = 0; i < count; i++) {
            map.put(parcel.readString(), parcel.readString());
        }
    }

    /**
     * Lays out the version and the user count; then, for each user, its id and account count;
     * then, for each account, its name, type, password, user data and tokens. readAccounts must
     * read in exactly this order. A failed write is logged, and the in-memory change stays.
     */
    private void writeAccounts() {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeInt(FILE_VERSION);
            parcel.writeInt(accountsByUser.size());
            for (Map.Entry<Integer, Map<Account, AccountData>> user : accountsByUser.entrySet()) {
                parcel.writeInt(user.getKey());
                parcel.writeInt(user.getValue().size());
                for (Map.Entry<Account, AccountData> entry : user.getValue().entrySet()) {
                    parcel.writeString(entry.getKey().name);
                    parcel.writeString(entry.getKey().type);
                    parcel.writeString(entry.getValue().password);
                    writeMap(parcel, entry.getValue().userData);
                    writeMap(parcel, entry.getValue().authTokens);
                }
            }
            FileUtils.writeBytes(parcel.marshall(), getAccountsFile());
        } catch (Exception e) {
            Logger.error(TAG, "write accounts failed", e);
        } finally {
            parcel.recycle();
        }
    }

    private void readAccounts() {
        File file = getAccountsFile();
        if (!file.exists()) {
            return;
        }
        Parcel parcel = Parcel.obtain();
        try {
            // The whole file is read into one array sized by its length.
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                in.readFully(bytes);
            } finally {
                in.close();
            }
            parcel.unmarshall(bytes, 0, bytes.length);
            // unmarshall leaves the position at the end of the data, so it is reset to read from
            // the first int.
            parcel.setDataPosition(0);
            if (parcel.readInt() != FILE_VERSION) {
                Logger.warn(TAG, "unknown accounts file version");
                return;
            }
            int users = parcel.readInt();
            for (int u = 0; u < users; u++) {
                // Accounts are merged into the map that getAccounts returns for that user id.
                Map<Account, AccountData> accounts = getAccounts(parcel.readInt());
                int count = parcel.readInt();
                for (int i = 0; i < count; i++) {
                    Account account = new Account(parcel.readString(), parcel.readString());
                    AccountData data = new AccountData();
                    data.password = parcel.readString();
                    readMap(parcel, data.userData);
                    readMap(parcel, data.authTokens);
                    accounts.put(account, data);
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "read accounts failed", e);
            // Users read before the failure are dropped, so a damaged file leaves no accounts
            // loaded rather than part of them.
            accountsByUser.clear();
        } finally {
            parcel.recycle();
        }
    }
}
