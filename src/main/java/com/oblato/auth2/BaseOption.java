package com.oblato.auth2;

/**
 * Subclasses supply apply, getCount, reset and getIcon.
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

    @Override
    public boolean isEnabled() {
        // Always false here; a subclass must override this to report itself enabled.
        return false;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public int getValue(boolean enabled) {
        // For example, with offValue 0 and onValue 1, getValue(true) returns 1 and getValue(false)
        // returns 0.
        return enabled ? this.onValue : this.offValue;
    }
}
