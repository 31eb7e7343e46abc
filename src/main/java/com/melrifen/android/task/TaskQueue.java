package com.melrifen.android.task;

import java.util.LinkedList;
import java.util.List;

/**
 * Holds a list of queued items.
 */
public class TaskQueue {
	/**
	 * Holds queued items of any type, kept in insertion order.
	 */
	@SuppressWarnings("unused")
	private List<Object> items = new LinkedList<Object>();
}
