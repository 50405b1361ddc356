package com.ibm.bpe.api;

import java.io.Serializable;

/**
 * Stand-in for the business-process engine's wrapper of the objects it hands to clients; here it
 * wraps a Message, or null when there is none.
 */
public class ClientObjectWrapper implements Serializable
{
  private Object object;

  public ClientObjectWrapper(Object object)
  {
    this.object = object;
  }

  public Object getObject()
  {
    return object;
  }
}
