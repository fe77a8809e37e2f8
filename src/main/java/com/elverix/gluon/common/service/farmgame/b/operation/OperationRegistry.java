/*
 * Contract for a store of Operation objects kept under string keys, covering single and bulk
 * registration, replacement, lookup and counting by several keys at once, and removal.
 */
package com.elverix.gluon.common.service.farmgame.b.operation;

import java.util.Map;

public interface OperationRegistry {
    void register(String key, Operation operation);

    boolean registerAll(Map<String, Operation> map);

    void update(String key, Operation operation);

    Operation[] find(String... key);

    Operation[] findAll(String... key);

    int count(String... key);

    void remove(String key);

    void removeAll(String key);
}
