package com.calravel.pma.feature.registration.entity;

/**
 * What the user filled in (or a sign-in service gave); the email is the account's login.
 */
public class FormData {
    /**
     * Public fields that may each be null; nothing here checks them.
     */
    public String firstName;
    public String lastName;
    public String email;
    public String password;
}
