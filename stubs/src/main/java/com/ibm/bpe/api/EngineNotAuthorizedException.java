package com.ibm.bpe.api;

/**
 * Stand-in for the business-process engine's refusal of a caller who may not see an object.
 */
public class EngineNotAuthorizedException extends ProcessException
{
  public EngineNotAuthorizedException(String message)
  {
    super(message);
  }
}
