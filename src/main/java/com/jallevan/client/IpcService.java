package com.jallevan.client;

/** The remote service a ServiceClient reaches over IPC. */
public interface IpcService {
}
