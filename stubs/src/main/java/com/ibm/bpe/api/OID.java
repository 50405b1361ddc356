package com.ibm.bpe.api;

import java.io.Serializable;

/**
 * Stand-in for the business-process engine's object id: the id of a process template or process
 * instance as the in-memory engine (see LocalBusinessProcess) names it in its data file.
 */
public class OID implements Serializable
{
  private String id;

  public OID(String id)
  {
    this.id = id;
  }

  public String toString()
  {
    return id;
  }
}
