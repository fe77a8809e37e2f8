/*
 * Stand-in for firebase-jobdispatcher's Driver: what runs a scheduled job.
 */
package com.firebase.jobdispatcher;

public interface Driver {
    int schedule(Job job);
}
