package com.ibm.bpe.api;

/**
 * Stand-in for the business-process engine's activity instance id.
 */
public class AIID extends OID
{
  public AIID(String id)
  {
    super(id);
  }
}
