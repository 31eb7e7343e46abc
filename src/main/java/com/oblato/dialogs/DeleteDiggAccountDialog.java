/*
 * Preference dialog that starts a DeleteAccountTask when the user confirms.
 */
package com.oblato.dialogs;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.oblato.DiggApplication;

public class DeleteDiggAccountDialog extends DialogPreference {
    static final String TAG = DeleteDiggAccountDialog.class.getSimpleName();
    /**
     * Kept so the task can start activities and reach the application.
     */
    Context context;
    
    public DeleteDiggAccountDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Only a positive close starts the task; cancelling does nothing.
        if (positiveResult) {
            DeleteAccountTask task = new DeleteAccountTask(this);
            task.executeCompat(new Void[0]);
        }
    }
    
    final DiggApplication getDiggApplication() {
        return (DiggApplication) context.getApplicationContext();
    }
}
