package com.ibm.bpe.api;

/**
 * Stand-in for the business-process engine's refusal to complete an activity whose required user
 * inputs are not all given; the inputs and options concerned are marked incomplete.
 */
public class EngineIncompleteUserInputException extends ProcessException
{
  public EngineIncompleteUserInputException(String message)
  {
    super(message);
  }
}
