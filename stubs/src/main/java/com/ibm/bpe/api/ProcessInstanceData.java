package com.ibm.bpe.api;

import java.io.Serializable;
import java.util.Calendar;

/**
 * Stand-in for a process instance of the business-process engine. The engine keeps one per
 * process and hands each caller a copy with the actions available to that caller.
 */
public class ProcessInstanceData implements Serializable, Cloneable
{
  OID id;
  String name;
  String description;
  ProcessTemplateData template;
  int executionState;
  Calendar startTime;
  String starter;
  StaffResultSet administrators;
  StaffResultSet readers;
  Message inputMessage;
  Message outputMessage;
  int[] availableActions = new int[0];

  public OID getID()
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

  public String getProcessTemplateName()
  {
    return template.name;
  }

  public int getExecutionState()
  {
    return executionState;
  }

  public Calendar getStartTime()
  {
    return startTime;
  }

  public String getStarter()
  {
    return starter;
  }

  public int[] getAvailableActions()
  {
    return availableActions;
  }

  ProcessInstanceData copy(int[] actions)
  {
    try
    {
      ProcessInstanceData p = (ProcessInstanceData)clone();
      p.availableActions = actions;
      return p;
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
