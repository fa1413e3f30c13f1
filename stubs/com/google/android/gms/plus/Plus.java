// Stand-in for Google+ sign-in: answers the signed-in account and its profile from what the client holds
// (the account name; no gender, birthday or full name are known).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {
    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    public static final class Account {
        public String getAccountName(GoogleApiClient client) {
            return client.accountName();
        }
    }

    public static final class People {
        public Person getCurrentPerson(GoogleApiClient client) {
            return new Person(client.accountName());
        }
    }
}
