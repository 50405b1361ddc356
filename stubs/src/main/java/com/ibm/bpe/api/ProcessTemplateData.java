package com.ibm.bpe.api;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * Stand-in for a process template of the business-process engine, as the data file defines it:
 * name, kind (2 is free-flow), application name, type system and message types.
 */
public class ProcessTemplateData implements Serializable
{
  OID id;
  String name;
  int kind;
  String applicationName;
  String typeSystemName;
  Hashtable messageTypes = new Hashtable();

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
}
