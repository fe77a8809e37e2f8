package com.jallevan.client;

import android.content.Context;
import android.os.RemoteException;

/** Client for a remote service reached over IPC. */
public abstract class ServiceClient {

  /** Creates a builder for a ServiceClient with the given context. */
  public static Builder create(Context context) {
    // The Builder constructor is private, so this method is the only way to obtain a Builder.
    return new Builder(context);
  }

  public abstract void connect();

  /**
   * Declares RemoteException because the call crosses a process boundary over IPC.
   */
  public abstract IpcService getService() throws RemoteException;

  public abstract void setListener(ConnectionListener listener);

  public abstract boolean isConnected();

  /** Builder for a ServiceClient. */
  public static final class Builder {
    public final Context context;

    private Builder(Context context) {
      this.context = context;
    }

  }
}
