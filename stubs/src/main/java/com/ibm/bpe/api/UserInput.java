package com.ibm.bpe.api;

import java.io.Serializable;

/**
 * Stand-in for a user input of an activity of the business-process engine. Type 1 takes one of
 * its options, type 2 any of them; a required input of type 1 needs an option set, one of type 2
 * needs every option set.
 */
public class UserInput implements Serializable
{
  String name;
  String displayName;
  int type;
  boolean required;
  boolean complete = true;
  String failureText;
  UserInputOption[] options;

  public String getName()
  {
    return name;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public int getType()
  {
    return type;
  }

  public boolean isComplete()
  {
    return complete;
  }

  public String getFailureText()
  {
    return failureText;
  }

  public UserInputOption[] getOptions()
  {
    return options;
  }
}
