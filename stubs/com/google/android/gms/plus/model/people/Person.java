// Stand-in for Google+'s Person: the signed-in account's profile; its given name is the account's
// local part, other fields are unknown.
package com.google.android.gms.plus.model.people;

public class Person {
    private final Name name;

    public Person(String accountName) {
        int at = accountName.indexOf('@');
        name = new Name(at > 0 ? accountName.substring(0, at) : accountName);
    }

    public int getGender() {
        return Gender.OTHER;
    }

    public String getBirthday() {
        return null;
    }

    public Name getName() {
        return name;
    }

    public interface Gender {
        int MALE = 0;
        int FEMALE = 1;
        int OTHER = 2;
    }

    public static class Name {
        private final String givenName;

        Name(String givenName) {
            this.givenName = givenName;
        }

        public String getGivenName() {
            return givenName;
        }

        public String getFamilyName() {
            return null;
        }
    }
}
