package com.melrifen.android.task;

/**
 * Base class for tasks with no result.
 */
public abstract class VoidTask extends TaskBase<Void> {

}
