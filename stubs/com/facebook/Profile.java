package com.facebook;

/** Stand-in for Facebook's profile of the signed-in user (its name); the current one lasts until logOut. */
public class Profile {

    /**
     * Kept in memory only, so it is gone after a restart, unlike the real current profile, which
     * is cached.
     */
    private static Profile current;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getName() {
        return name;
    }
}
