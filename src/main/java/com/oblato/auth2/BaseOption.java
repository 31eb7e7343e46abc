/*
 * Holds a label and two integer values for an option.
 */
package com.oblato.auth2;

/**
 * Subclasses supply apply, getPriority, reset and getType.
 */
abstract class BaseOption implements Option {

    private String label;
    private int offValue;
    private int onValue;

    public BaseOption(String label, int offValue, int onValue) {
        this.label = label;
        this.offValue = offValue;
        this.onValue = onValue;
    }

    /**
     * Reports every option as disabled unless a subclass overrides this.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getLabel() {
        return label;
    }

    /**
     * Returns onValue when selected is true; otherwise it returns offValue.
     */
    @Override
    public int getValue(boolean selected) {
        return selected ? this.onValue : this.offValue;
    }
}
