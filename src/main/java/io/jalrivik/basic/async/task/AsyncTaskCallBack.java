/*
 * Single callback through which an async task hands back its call's result.
 */
package io.jalrivik.basic.async.task;

/**
 * Receives the result of a task: the expected response type, an ErrorResponse, or null when the
 * call failed.
 */
public interface AsyncTaskCallBack {

    void onTaskCompleted(Object response);
}
