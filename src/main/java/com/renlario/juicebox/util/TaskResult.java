/*
 * Holds the outcome of an asynchronous task (value, exception, optional code and a done flag) for
 * ResultCallback and FilteredCallback users. Every getter and setter is synchronized on the
 * instance. Each setter also calls notifyAll on a separate lock object after storing its values.
 */
package com.renlario.juicebox.util;

public class TaskResult<V> {
    public interface ResultCallback<V> {
        public void onComplete(TaskResult<V> result);
    }

    public interface FilteredCallback<V, P> extends ResultCallback<V> {
        public boolean accept(P param, TaskResult<V> result);
    }

    private boolean done = false;
    private V value = null;
    private Exception exception = null;
    private Integer code = null;
    private Object lock = new Object();

    public synchronized V getValue() {
        return value;
    }

    public synchronized Integer getCode() {
        return code;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public synchronized boolean isDone() {
        return done;
    }

    /**
     * Marks the result done; calling it again overwrites the earlier value and exception. code is
     * left unchanged.
     */
    public synchronized void setResult(V value, Exception exception) {
        done = true;
        this.value = value;
        this.exception = exception;
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Same as setResult, but also stores code, which may be null.
     */
    public synchronized void setResultWithCode(V value, Exception exception, Integer code) {
        done = true;
        this.value = value;
        this.exception = exception;
        this.code = code;
        synchronized (lock) {
            lock.notifyAll();
        }
    }
}
