/*
 * Posts a game score to the ranking endpoint as a TypedTask. The check always passes and
 * applyLocal changes nothing but reports 1. executeRemote builds a request from the game id and
 * score and hands its outcome to a GameRequestCallback.
 */
package com.elverix.gluon.common.service.farmgame.operation;

import com.elverix.framework.http.params.RequestParams;
import com.elverix.gluon.common.network.ApiUrlBuilder;
import com.elverix.gluon.common.network.GluonRequest;
import com.elverix.gluon.common.service.farmgame.b.operation.Operation;
import com.elverix.gluon.common.service.farmgame.b.task.TypedTask;
import com.elverix.gluon.feature.othergames.GameRequestState;
import com.elverix.gluon.feature.othergames.GameRequestCallback;

public final class UploadOtherGameOperation extends TypedTask {
    private int gameId;
    private long score;

    @Override
    public final String toString() {
        return "UploadOtherGameOperation{gameId = " + this.gameId + ",score = " + this.score + '}';
    }

    @Override
    public final int executeRemote(Operation operation) {
        // result[0] starts at 1 and is returned as it stands once send() returns; the callback
        // gets the array so it can overwrite it.
        GameRequestState gameRequestState = new GameRequestState();
        int gameId = this.gameId;
        long score = this.score;
        int[] result = {1};
        String url = ApiUrlBuilder.buildApiUrl("rank/uminigameranking");
        RequestParams params = new RequestParams();
        // Both values are sent as strings, under game_type and ranking.
        params.put("game_type", String.valueOf(gameId));
        params.put("ranking", String.valueOf(score));
        GluonRequest.Builder builder = new GluonRequest.Builder().setMethod(0).setUrl(url);
        builder.params = params;
        builder.setCallback(new GameRequestCallback(gameRequestState, result)).build().send();
        return result[0];
    }

    @Override
    public final boolean checkPrecondition(Operation operation) {
        return true;
    }

    public UploadOtherGameOperation(int i, long j, String str) {
        super(str);
        this.gameId = i;
        this.score = j;
        // Flagged cancelled at construction, as StealOperation, SyncMyFarmOperation and
        // WasteTemporaryItemOperation also are.
        this.cancelled = true;
    }

    @Override
    public final int applyLocal(Operation operation) {
        return 1;
    }
}
