package com.oblato.auth2;

/**
 * An account option with a label, a pair of int values, and an apply step that can fail. In
 * BaseOption, passing true to getValue selects the on value.
 */
public interface Option {

    /**
     * Returns the label of the option.
     *
     * @return the label
     */
    String getLabel();

    /**
     * Returns the value of this option for the given state.
     *
     * @param invert - selects the alternate value when true
     * @return the value ( on/off )
     */
    int getValue(boolean invert);

    /**
     * Indicates whether this option is enabled or not.
     *
     * @return the enabled state
     */
    boolean isEnabled();

    /**
     * Applies this option using the given credentials.
     *
     * @param authToken - the users auth token
     * @param tokenSecret - the token secret
     * @param userId - the user id
     */
    void apply(String authToken, String tokenSecret, String userId) throws OptionException;

    /** Returns the count of this option. */
    int getCount();

    /** Resets this option. */
    void reset();

    /** Returns the {@link ServiceType} of this option. */
    ServiceType getIcon();
}
