/*
 * Starts the supervisor, reaches its account service by the name "account", and checks that
 * accounts are stored per user. A second add of the same account for the same user is refused.
 * Listing by type shows the account only under the user that added it. Explicit removal then
 * succeeds.
 */
package com.seltatra.gaia.server.accounts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;

import com.seltatra.gaia.TestSupervisor;
import com.seltatra.gaia.client.proxy2.ServiceProvider;
import com.seltatra.gaia.server.IGaiaAccountService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The guests' accounts as the guest's account manager hook reaches them in the supervisor.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    @Test
    public void accountAddedByAGuestIsListedForItsUserOnlyAndOnce() throws Exception {
        TestSupervisor.start(RuntimeEnvironment.getApplication());
        IGaiaAccountService accounts = new ServiceProvider<>("account", IGaiaAccountService.class,
                IGaiaAccountService.Stub::asInterface).get();
        Account account = new Account("ann@example.com", "com.guest.accounts");

        // The leading 0 is the user id, and the later getAccounts calls filter on that same id.
        assertTrue(accounts.addAccountExplicitly(0, account, "secret", null));
        // Adding the same account for user 0 again returns false, even with another password, so
        // no duplicate is stored.
        assertFalse(accounts.addAccountExplicitly(0, account, "other", null));

        assertArrayEquals(new Account[]{account}, accounts.getAccounts(0, "com.guest.accounts"));
        // User 1 gets an empty array, not null.
        assertArrayEquals(new Account[0], accounts.getAccounts(1, "com.guest.accounts"));
        assertTrue(accounts.removeAccountExplicitly(0, account));
    }
}
