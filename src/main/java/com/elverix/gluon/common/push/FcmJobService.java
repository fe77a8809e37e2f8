package com.elverix.gluon.common.push;

import com.firebase.jobdispatcher.JobService;

/**
 * Target of the job that FcmService schedules after every message. It adds nothing to JobService.
 */
public class FcmJobService extends JobService {
}
