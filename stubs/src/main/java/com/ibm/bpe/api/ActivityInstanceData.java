package com.ibm.bpe.api;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Hashtable;

/**
 * Stand-in for an activity instance of the business-process engine. The engine keeps one per
 * activity and hands each caller a copy with the actions available to that caller; the copy shares
 * the user inputs, so the options a client sets are what the engine checks on complete.
 */
public class ActivityInstanceData implements Serializable, Cloneable
{
  AIID id;
  String name;
  String description;
  int kind;
  int executionState;
  ProcessInstanceData process;
  StaffResultSet potentialOwners;
  String owner;
  String inputMessageTypeName;
  String outputMessageTypeName;
  Hashtable terminals = new Hashtable();
  Message inputMessage;
  Message outputMessage;
  UserInput[] userInput;
  String unhandledException;
  Calendar activated;
  Calendar completed;
  int[] availableActions = new int[0];

  public AIID getID()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public String getDescription()
  {
    return description;
  }

  public int getKind()
  {
    return kind;
  }

  public int getExecutionState()
  {
    return executionState;
  }

  public String getOwner()
  {
    return owner;
  }

  public StaffResultSet getPotentialOwners()
  {
    return potentialOwners;
  }

  public Calendar getActivationTime()
  {
    return activated;
  }

  public Calendar getCompletionTime()
  {
    return completed;
  }

  public int[] getAvailableActions()
  {
    return availableActions;
  }

  public OID getProcessInstanceID()
  {
    return process.id;
  }

  public OID getProcessTemplateID()
  {
    return process.template.id;
  }

  public StaffResultSet getProcessAdministrators()
  {
    return process.administrators;
  }

  public String getInputMessageTypeName()
  {
    return inputMessageTypeName;
  }

  public String getOutputMessageTypeName()
  {
    return outputMessageTypeName;
  }

  /**
   * The output message type of the named terminal, or null when the activity has no such terminal.
   */
  public String getOutputMessageTypeName(String terminal)
  {
    return (String)terminals.get(terminal);
  }

  public String getInputMessageTypeTypeSystemName()
  {
    return process.template.typeSystemName;
  }

  public String getOutputMessageTypeTypeSystemName()
  {
    return process.template.typeSystemName;
  }

  public UserInput[] getUserInput()
  {
    return userInput;
  }

  public ProcessException getUnhandledException()
  {
    return unhandledException == null ? null : new ProcessException(unhandledException);
  }

  ActivityInstanceData copy(int[] actions)
  {
    try
    {
      ActivityInstanceData a = (ActivityInstanceData)clone();
      a.availableActions = actions;
      return a;
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
