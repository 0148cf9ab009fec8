package com.calravel.pma.feature.registration.entity;

/**
 * How the registration form is shown.
 */
public class FormConfig {
    /**
     * Plain public flags, both false unless set.
     */
    public boolean skippable;
    public boolean hasGoogleSignIn;
}
