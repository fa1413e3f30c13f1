/*
 * Collects e-mail identities from the device's accounts and reports them to the server. A lazily
 * created singleton scans AccountManager once on construction, filling shared sets of e-mail
 * identities, Google-account identities and Facebook accounts, plus a per-address count of how
 * many accounts use it; later calls to refreshIdentities add to the same collections. identify
 * posts the collected identities and maps every outcome onto an IdentityListener, while the
 * remaining getters answer from the collected data without another scan.
 */
package com.renvifen.jarcore.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.util.Patterns;

import com.google.gson.reflect.TypeToken;
import com.renvifen.core.Application;
import com.renvifen.core.api.APIError;
import com.renvifen.core.api.APIResponse;
import com.renvifen.core.api.clients.APIAsyncClient;
import com.renvifen.core.api.handlers.TypedAsyncHttpResponseHandler;
import com.renvifen.jarcore.login.datasource.IdentifyPostRequest;
import com.renvifen.jarcore.login.datasource.IdentityPostResponse;
import com.renvifen.jarcore.login.datasource.IdentityPostResponse.Identity;
import com.renvifen.jarcore.login.datasource.IdentityPostResponse.IdentityType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;

import timber.log.Timber;

public class IdentityController {

    private static IdentityController sInstance;

    private Set<Identity> googleIdentities = new HashSet<Identity>();
    /**
     * Maps each account name that looks like an e-mail address to the number of accounts carrying
     * that name.
     */
    private Map<String, Integer> accountEmailCount = new HashMap<String, Integer>();
    /**
     * Filled by account type alone, whether or not the name is an e-mail address.
     */
    private Set<Account> facebookAccounts = new HashSet<Account>();
    private Set<Identity> identities = new HashSet<Identity>();

    public static IdentityController getInstance() {
        if (null == sInstance) {
            sInstance = new IdentityController();
        }

        return sInstance;
    }

    private IdentityController() {
        refreshIdentities();
    }

    /**
     * Nothing is cleared first, so each call adds to the earlier counts and sets; a Google account
     * with an e-mail name lands in both identities and googleIdentities as the same Identity
     * object.
     */
    public void refreshIdentities() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        Account[] accounts = AccountManager.get(Application.getContext()).getAccounts();
        for (Account account : accounts) {
            Timber.d("type %s name %s", account.type, account.name);

            if ("com.facebook.auth.login".equals(account.type)) {
                facebookAccounts.add(account);
            }

            // Only names matching Android's e-mail pattern count toward identities and counts;
            // e.g. two accounts named with one address give that address a count of 2.
            if (emailPattern.matcher(account.name).matches()) {
                if (accountEmailCount.containsKey(account.name)) {
                    int count = accountEmailCount.get(account.name);
                    accountEmailCount.put(account.name, count + 1);
                } else {
                    accountEmailCount.put(account.name, 1);
                }

                Identity identity = new Identity(IdentityType.EmailAddress, account.name);
                identities.add(identity);

                if (account.type.equals("com.google")) {
                    googleIdentities.add(identity);
                }
            }
        }
    }

    public void identify(final IdentityListener identityListener) {
        // Sends whatever identities have been collected so far, which may be an empty set if no
        // account name matched.
        APIAsyncClient.run(new IdentifyPostRequest(identities).toAPIRequest(), new TypedAsyncHttpResponseHandler<IdentityPostResponse>(new TypeToken<APIResponse<IdentityPostResponse>>() {
        }) {
            @Override
            public void onSuccess(APIResponse<IdentityPostResponse> content) {
                APIError error = content.getError();
                if (error != null) {
                    identityListener.onFailure(error.getCode(), error.getMessage());
                } else {
                    identityListener.onSuccess(content.getData());
                }
            }

            @Override
            public void onFailure(APIResponse<IdentityPostResponse> error) {
                if (error == null || error.getError() == null) {
                    identityListener.onFailure(-1000, "No error body");
                } else {
                    identityListener.onFailure(error.getError().getCode(), error.getError().getMessage());
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Transport errors are folded into onFailure with -1000 and the throwable's
                // message, so the listener needs only two callbacks.
                identityListener.onFailure(-1000, throwable.getMessage());
            }
        });
    }

    public boolean isGoogleIdentity(Identity identity) {
        return googleIdentities.contains(identity);
    }

    public String getMostUsedEmailAddress() {
        String result = null;

        // Works on a copy of the keys so entries can be dropped while the inner loop still scans
        // the full map. Any address beaten by some other count is removed, leaving every address
        // tied for the highest count; e.g. counts a=2, b=1, c=2 leave a and c, and one is picked
        // at random. With no addresses the result is null.
        List<String> emails = new ArrayList<String>(accountEmailCount.keySet());
        Iterator<String> emailIterator = emails.iterator();
        while (emailIterator.hasNext()) {
            String currentEmail = emailIterator.next();
            for (String email : accountEmailCount.keySet()) {
                if (accountEmailCount.get(email) > accountEmailCount.get(currentEmail)) {
                    emailIterator.remove();
                    break;
                }
            }
        }

        if (emails.size() > 0) {
            Random random = new Random();
            int randomId = random.nextInt(emails.size());
            result = emails.get(randomId);
        }

        return result;
    }

    public String getGoogleEmailAddress() {
        // HashSet order is unspecified, so with several Google identities the address returned is
        // not tied to any account order.
        return googleIdentities.isEmpty() ? null : googleIdentities.iterator().next().getEmail();
    }

    public int getTotalEmailAddresses() {
        // Counts distinct addresses, not accounts.
        return accountEmailCount != null ? accountEmailCount.size() : 0;
    }

    public int getTotalFacebookAccounts() {
        return facebookAccounts.size();
    }

    public interface IdentityListener {
        void onSuccess(IdentityPostResponse identityPostResponse);
        void onFailure(int statusCode, String statusText);
    }
}
