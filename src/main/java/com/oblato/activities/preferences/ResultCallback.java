/*
 * Callback contract that receives a single string result through onChoice.
 */
package com.oblato.activities.preferences;

public interface ResultCallback {

    void onChoice(String result);
}
