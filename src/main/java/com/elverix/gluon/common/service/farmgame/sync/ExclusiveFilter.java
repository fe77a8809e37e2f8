/*
 * Marker subtype of OperationFilter, stored in GameSyncCore's separate exclusiveFilters list.
 */
package com.elverix.gluon.common.service.farmgame.sync;

public interface ExclusiveFilter extends OperationFilter {
}
