package com.ibm.bpe.api;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Stand-in for a process template of the business-process engine, as the data file defines it:
 * name, kind (2 is free-flow), application name, type system, message types and the message type
 * of a started process's input.
 */
public class ProcessTemplateData implements Serializable
{
  OID id;
  String name;
  int kind;
  String applicationName;
  String typeSystemName;
  String inputMessageTypeName;
  Hashtable messageTypes = new Hashtable();

  public OID getID()
  {
    return id;
  }

  public String getName()
  {
    return name;
  }

  public int getKind()
  {
    return kind;
  }

  public String getApplicationName()
  {
    return applicationName;
  }

  public String getInputMessageTypeName()
  {
    return inputMessageTypeName;
  }

  /**
   * The names of the template's message types, in alphabetical order.
   */
  public Vector getMessageTypeNames()
  {
    return new Vector(new TreeSet(messageTypes.keySet()));
  }
}
