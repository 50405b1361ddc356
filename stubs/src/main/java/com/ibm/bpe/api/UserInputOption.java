package com.ibm.bpe.api;

import java.io.Serializable;

/**
 * Stand-in for an option of a user input of the business-process engine.
 */
public class UserInputOption implements Serializable
{
  String name;
  String displayName;
  boolean set;
  boolean complete = true;
  String failureText;

  public String getName()
  {
    return name;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public boolean isSet()
  {
    return set;
  }

  /**
   * The client's choice; the engine checks it when the activity is completed.
   */
  public void setSet(boolean set)
  {
    this.set = set;
  }

  public boolean isComplete()
  {
    return complete;
  }

  public String getFailureText()
  {
    return failureText;
  }
}
