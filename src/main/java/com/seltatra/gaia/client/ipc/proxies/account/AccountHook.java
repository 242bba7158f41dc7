/*
 * Wraps the system's "account" binder in a proxy whose hooks answer each listed call from the
 * engine's IGaiaAccountService instead of the device's account manager. createHookHandler builds
 * an AnnotatedProxyFactory that registers the hooks from addHooks. Each AccountCall fetches the
 * service, takes the calling user's id and reads the arguments it needs by position. Calls that
 * return a value pass on the service's answer, while calls built around an IAccountManagerResponse
 * get their answer through respond or onError and return null.
 */
package com.seltatra.gaia.client.ipc.proxies.account;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.accounts.IAccountManagerResponse;
import android.content.Context;
import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

import com.seltatra.gaia.GaiaConstants;
import com.seltatra.gaia.client.hook.AnnotatedProxyFactory;
import com.seltatra.gaia.client.hook.BinderHook;
import com.seltatra.gaia.client.hook.NamedHook;
import com.seltatra.gaia.client.hook.ProxyFactory;
import com.seltatra.gaia.client.proxy2.ServiceProvider;
import com.seltatra.gaia.helper.utils.Logger;
import com.seltatra.gaia.naked.victims.android.accounts.IAccountManagerN;
import com.seltatra.gaia.server.IGaiaAccountService;

import java.lang.reflect.Method;

/**
 * Hooks the "account" service: a guest's accounts are those the engine's account service keeps for
 * its virtual user, not the device's. Each release may add trailing arguments (a calling package,
 * a user), so the arguments are read from the front.
 */
public class AccountHook extends BinderHook {
    private static final String TAG = GaiaConstants.getClassTag(AccountHook.class);

    /**
     * Every AccountCall shares this provider, which names the engine's service "account" and
     * converts its binder with IGaiaAccountService.Stub.asInterface.
     */
    private static final ServiceProvider<IGaiaAccountService> serviceFetcher = new ServiceProvider<>(
            "account", IGaiaAccountService.class, IGaiaAccountService.Stub::asInterface);

    public AccountHook() {
        // The system's "account" binder is turned into an interface through the platform stub's
        // asInterface.
        super(Context.ACCOUNT_SERVICE, IAccountManagerN.G.Stub.asInterface);
    }

    @Override
    protected ProxyFactory<IInterface> createHookHandler(IInterface base) {
        return new AnnotatedProxyFactory<IInterface>(base) {
            @Override
            protected void installHooks() {
                // The hooks come from addHooks, which accepts any ProxyFactory, rather than from
                // annotated nested classes.
                addHooks(this);
            }
        };
    }

    /**
     * A call answered by the engine's account service for the guest's user.
     */
    abstract static class AccountCall extends NamedHook {
        AccountCall(String methodName) {
            super(methodName);
        }

        @Override
        public Object invokeMethod(Object who, Method method, Object... args) throws Throwable {
            // This method does not call the system method; the engine's service answers for the
            // user from getCallingUserId. A RemoteException from the service is thrown on to the
            // caller.
            return call(serviceFetcher.get(), getCallingUserId(), args);
        }

        abstract Object call(IGaiaAccountService service, int userId, Object[] args) throws RemoteException;
    }

    /**
     * Answers a response-taking call at once with the result bundle.
     */
    static void respond(Object response, Bundle result) {
        // If the response binder is dead, only the answer is lost: the RemoteException is logged
        // and not rethrown, so the hooked call still returns normally.
        try {
            ((IAccountManagerResponse) response).onResult(result);
        } catch (RemoteException e) {
            Logger.warn(TAG, "account response lost", e);
        }
    }

    static Bundle accountsBundle(Account[] accounts) {
        Bundle result = new Bundle();
        // KEY_ACCOUNTS is the key under which AccountManager looks for the account array in a
        // result bundle.
        result.putParcelableArray(AccountManager.KEY_ACCOUNTS, accounts);
        return result;
    }

    static void addHooks(ProxyFactory<IInterface> factory) {
        // All three take the account type first. The user id argument of getAccountsAsUser is not
        // read, so the caller's own virtual user is always used.
        for (String name : new String[]{"getAccounts", "getAccountsAsUser", "getAccountsByTypeForPackage"}) {
            // The account type is the first argument.
            factory.addHook(new AccountCall(name) {
                @Override
                Object call(IGaiaAccountService service, int userId, Object[] args) throws RemoteException {
                    return service.getAccounts(userId, (String) args[0]);
                }
            });
        }
        factory.addHook(new AccountCall("getAccountsForPackage") {
            @Override
            Object call(IGaiaAccountService service, int userId, Object[] args) throws RemoteException {
                // Its arguments are not read; the call is answered with the user's accounts for a
                // null type, whatever package it names.
                return service.getAccounts(userId, null);
            }
        });
        factory.addHook(new AccountCall("getAuthenticatorTypes") {
            @Override
            Object call(IGaiaAccountService service, int userId, Object[] args) throws RemoteException {
                AuthenticatorDescription[] types = service.getAuthenticatorTypes(userId);
                // A null answer becomes an empty array, so a caller that iterates the result never
                // meets null.
                return types != null ? types : new AuthenticatorDescription[0];
            }
        });
        // getAccountsByFeatures(response, accountType, features, ...): the features are the
        // authenticator's to check, so only a request without features is answered with accounts.
        factory.addHook(new AccountCall("getAccountsByFeatures") {
            @Override
            Object call(IGaiaAccountService service, int userId, Object[] args) throws RemoteException {
                // For example, features {"x"} gives an empty account array, while null or an empty
                // array gives the accounts of the type in args[1].
                String[] features = (String[]) args[2];
                Account[] accounts = features == null || features.length == 0
                        ? service.getAccounts(userId, (String) args[1]) : new Account[0];
                // The answer goes back through the response binder, and the hook itself returns
                // null.
                respond(args[0], accountsBundle(accounts));
                return null;
            }
        });
        for (String name : new String[]{"addAccountExplicitly", "addAccountExplicitlyWithVisibility"}) {
            factory.addHook(new AccountCall(name) {
                @Override
                Object call(IGaiaAccountService service, int userId, Object[] args) throws RemoteException {
                    // Both variants read the account, password and extras from the first three
                    // positions; any further argument, such as a visibility map, is not read.
                    return service.addAccountExplicitly(userId, (Account) args[0], (String) args[1], (Bundle) args[2]);
                }
            });
        }
        factory.addHook(new AccountCall("removeAccountExplicitly") {
            @Override
            Object call(IGaiaAccountService service, int userId, Object[] args) throws RemoteException {
                return service.removeAccountExplicitly(userId, (Account) args[0]);
            }
        });
        // removeAccount(AsUser)(response, account, expectActivityLaunch, ...)
        for (String name : new String[]{"removeAccount", "removeAccountAsUser"}) {
            factory.addHook(new AccountCall(name) {
                @Override
                Object call(IGaiaAccountService service, int userId, Object[] args) throws RemoteException {
                    // The service's success flag is reported under KEY_BOOLEAN_RESULT. The
                    // expectActivityLaunch argument is not read, since no activity is started.
                    Bundle result = new Bundle();
                    result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT,
                            service.removeAccountExplicitly(userId, (Account) args[1]));
                    respond(args[0], result);
                    return null;
                }
            });
        }
        factory.addHook(new AccountCall("getPassword") {
            @Override
            Object call(IGaiaAccountService service, int userId, Object[] args) throws RemoteException {
                return service.getPassword(userId, (Account) args[0]);
            }
        });
        factory.addHook(new AccountCall("setPassword") {
            @Override
            Object call(IGaiaAccountService service, int userId, Object[] args) throws RemoteException {
                service.setPassword(userId, (Account) args[0], (String) args[1]);
                return null;
            }
        });
        factory.addHook(new AccountCall("clearPassword") {
            @Override
            Object call(IGaiaAccountService service, int userId, Object[] args) throws RemoteException {
                // Clearing a password is a set to null on the engine's service.
                service.setPassword(userId, (Account) args[0], null);
                return null;
            }
        });
        factory.addHook(new AccountCall("getUserData") {
            @Override
            Object call(IGaiaAccountService service, int userId, Object[] args) throws RemoteException {
                return service.getUserData(userId, (Account) args[0], (String) args[1]);
            }
        });
        factory.addHook(new AccountCall("setUserData") {
            @Override
            Object call(IGaiaAccountService service, int userId, Object[] args) throws RemoteException {
                service.setUserData(userId, (Account) args[0], (String) args[1], (String) args[2]);
                return null;
            }
        });
        factory.addHook(new AccountCall("peekAuthToken") {
            @Override
            Object call(IGaiaAccountService service, int userId, Object[] args) throws RemoteException {
                return service.peekAuthToken(userId, (Account) args[0], (String) args[1]);
            }
        });
        factory.addHook(new AccountCall("setAuthToken") {
            @Override
            Object call(IGaiaAccountService service, int userId, Object[] args) throws RemoteException {
                service.setAuthToken(userId, (Account) args[0], (String) args[1], (String) args[2]);
                return null;
            }
        });
        factory.addHook(new AccountCall("invalidateAuthToken") {
            @Override
            Object call(IGaiaAccountService service, int userId, Object[] args) throws RemoteException {
                // Here the first two arguments are the account type and the token itself, not an
                // Account.
                service.invalidateAuthToken(userId, (String) args[0], (String) args[1]);
                return null;
            }
        });
        // getAuthToken(response, account, authTokenType, ...): a token the guest's authenticator
        // set before is answered from the engine's cache; without one the authenticator would
        // have to be asked, which the engine does not do, so the response reports that.
        factory.addHook(new AccountCall("getAuthToken") {
            @Override
            Object call(IGaiaAccountService service, int userId, Object[] args) throws RemoteException {
                // The cache is keyed by account and token type; for example, a token set earlier
                // through setAuthToken for (account, "mail") is returned along with the account's
                // name and type.
                Account account = (Account) args[1];
                String token = service.peekAuthToken(userId, account, (String) args[2]);
                // With no cached token, the response gets ERROR_CODE_UNSUPPORTED_OPERATION instead
                // of a result. A RemoteException from onError is not caught here, unlike in
                // respond.
                if (token != null) {
                    Bundle result = new Bundle();
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                    result.putString(AccountManager.KEY_AUTHTOKEN, token);
                    respond(args[0], result);
                } else {
                    ((IAccountManagerResponse) args[0]).onError(AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION,
                            "no auth token cached for " + account.type);
                }
                // Both branches answer through the response, so nothing is returned directly.
                return null;
            }
        });
    }
}
