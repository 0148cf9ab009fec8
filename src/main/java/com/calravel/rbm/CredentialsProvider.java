package com.calravel.rbm;

/**
 * Gives the stored RBM login and password.
 */
public interface CredentialsProvider {
    String getLogin();

    String getPassword();

    /**
     * The DAO checks this before it reads the login or the password.
     */
    boolean isValidCredentials();
}
