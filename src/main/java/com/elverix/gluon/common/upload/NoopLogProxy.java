/*
 * Declares a LogProxy with no members, installed as the upload config's log proxy.
 */
package com.elverix.gluon.common.upload;

import com.alibaba.upload.log.LogProxy;

public final class NoopLogProxy implements LogProxy {}
