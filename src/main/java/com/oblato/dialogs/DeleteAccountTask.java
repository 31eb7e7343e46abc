/*
 * Deletes the account off the UI thread for the delete-account dialog. The background step calls
 * the server and then logs out locally, returning any exception, and onPostExecute reports the
 * outcome.
 */
package com.oblato.dialogs;

import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.oblato.DiggApplication;
import com.oblato.activities.DrawerActivity;
import com.oblato.data.DataManager;
import com.diggreader.R;

class DeleteAccountTask extends com.oblato.task.CompatAsyncTask {
    /**
     * The dialog supplies the context and the application whose DataManager does the work.
     */
    final DeleteDiggAccountDialog dialog;

    DeleteAccountTask(DeleteDiggAccountDialog dialog) {
        this.dialog = dialog;
    }
    
    @Override
    protected Object doInBackground(Object[] params) {
        // Forwards to the typed method; the returned exception, or null, becomes onPostExecute's
        // argument.
        return deleteAccountInBackground((Void[])params);
    }

    @Override
    protected void onPostExecute(Object result) {
        showResult((Exception) result);
    }

    protected Exception deleteAccountInBackground(Void... params) {
        Exception ex = null;
        final DiggApplication application = dialog.getDiggApplication();
        final DataManager repo = application.getRepository();
        try {
            repo.deleteAccount(application);
        } catch (Exception e) {
            ex = e;
            ex.printStackTrace();
        }
        // Local logout runs after the server call, which must still go as the signed-in user, so
        // local session data is cleared even when the request above fails.
        repo.logout(application);
        return ex;
    }
    
    protected void showResult(Exception e) {
        if (e == null) {
            Intent intent = new Intent(dialog.context, DrawerActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing DrawerActivity in the
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            dialog.context.startActivity(intent);
        } else {
            Log.w(DeleteDiggAccountDialog.TAG, e.getMessage(), e);
            Toast.makeText(dialog.getDiggApplication(),
                    R.string.preferences_account_delete_error, Toast.LENGTH_SHORT).show();
        }
    }
}
