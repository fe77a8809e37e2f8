/*
 * Declares a HistoryTarget with no members, registered as the module's file-history store.
 */
package com.elverix.gluon.common.upload;

import com.alibaba.sharkupload.core.history.storage.HistoryTarget;

public final class EmptyFileHistoryDao implements HistoryTarget {}
