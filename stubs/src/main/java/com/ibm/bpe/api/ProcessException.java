package com.ibm.bpe.api;

/**
 * Stand-in for the business-process engine's checked exception: the engine refuses a call.
 */
public class ProcessException extends Exception
{
  public ProcessException(String message)
  {
    super(message);
  }
}
