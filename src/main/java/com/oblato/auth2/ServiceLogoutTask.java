/*
 * Unlinks one service from the logged-in user in the background and reports the outcome afterward.
 * Success makes the manager notify its listeners; failure shows a toast for that service and logs
 * the error.
 */
package com.oblato.auth2;

import android.util.Log;
import android.widget.Toast;

import com.oblato.DiggApplication;
import com.oblato.api.model.AuthServices;
import com.oblato.task.CompatAsyncTask;
import com.diggreader.R;

class ServiceLogoutTask extends CompatAsyncTask {
  final ServiceEntry service;

  ServiceLogoutTask(ServiceEntry service) {
    this.service = service;
  }

  @Override
  protected void onPostExecute(Object result) {
    onLogoutResult((Exception)result);
  }

  @Override
  protected Object doInBackground(Object[] arguments) {
    // The argument must be an AuthServices array, as ServiceEntry.reset passes; only its first
    // element is used.
    return logoutService((AuthServices[])arguments);
  }

  protected Exception logoutService(AuthServices... serviceTypes) {
    try {
      DiggApplication application = service.manager.getApplication();
      application.getRepository().unlinkServices(serviceTypes[0], application);
    } catch (Exception e) {
      e.printStackTrace();
      return e;
    }

    return null;
  }

  protected void onLogoutResult(Exception e) {
    // A null result means the repository unlinked the service.
    if (e == null) {
      service.manager.notifyLoginChanged();
    } else {
      String errorMessage = null;
      switch (service.type) {
        case INSTAPAPER:
          errorMessage = service.manager.getApplication().getString(R.string.prefrences_services_instapaper_logout_error);
          break;
        case READABILITY:
          errorMessage = service.manager.getApplication().getString(R.string.prefrences_services_readability_logout_error);
          break;
        case POCKET:
          errorMessage = service.manager.getApplication().getString(R.string.prefrences_services_pocket_logout_error);
          break;
      }
      // The message text depends on the entry's type.
      Toast.makeText(service.manager.getApplication(), errorMessage, Toast.LENGTH_SHORT).show();
      Log.e(BookmarkManager.TAG, errorMessage, e);
    }
  }

}
