/*
 * Stand-in for firebase-jobdispatcher's JobParameters: what a JobService is told about its job.
 */
package com.firebase.jobdispatcher;

public interface JobParameters {
    String getTag();
}
