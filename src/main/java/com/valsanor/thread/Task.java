/*
 * Base type for queued work with no data of its own. Workers branch on the concrete subclass.
 */
package com.valsanor.thread;

public class Task {
    public Task(){}
}
