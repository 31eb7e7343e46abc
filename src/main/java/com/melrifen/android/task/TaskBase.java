package com.melrifen.android.task;

/**
 * Base class for tasks.
 * 
 * @param <T>
 *            The result type of the task.
 */
public abstract class TaskBase<T> {
}
