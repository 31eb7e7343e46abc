/*
 * Base class for the sign-in providers. Each instance keeps the Context it was built with and owns
 * a new TaskQueue.
 */
package com.oblato.auth;

import android.content.Context;

import com.melrifen.android.task.TaskQueue;
import com.melrifen.android.task.VoidTask;

public abstract class BaseAuthProvider {
    protected TaskQueue taskQueue;
    private VoidTask currentTask;
    protected Context context;

    public BaseAuthProvider(Context context){
        this.currentTask = null;
        this.taskQueue = new TaskQueue();
        this.context = context;
    }

}
