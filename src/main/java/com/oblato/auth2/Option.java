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
     * @param selected - selects the alternate value when true
     * @return the value ( on/off )
     */
    int getValue(boolean selected);

    /**
     * Indicates whether this option is enabled or not.
     *
     * @return the enabled state
     */
    boolean isEnabled();

    /**
     * Applies this option to the given story.
     *
     * @param contentId - the story's content id
     * @param url - the story's url
     * @param title - the story's title
     */
    void apply(String contentId, String url, String title) throws OptionException;

    /** Returns the priority of this option. */
    int getPriority();

    /** Resets this option. */
    void reset();

    /** Returns the {@link ServiceType} of this option. */
    ServiceType getType();
}
