package com.ibm.bpe.api;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stand-in for a message of the business-process engine: typed attributes by name, in the order
 * that the message type of the data file lists them ("name:type,..."); types are int, double,
 * boolean and string.
 */
public class Message implements Serializable
{
  private String typeName;
  private Vector names = new Vector();
  private Hashtable types = new Hashtable();
  private Hashtable values = new Hashtable();

  Message(String typeName, String definition)
  {
    this.typeName = typeName;
    StringTokenizer st = new StringTokenizer(definition, ",");
    while (st.hasMoreTokens())
    {
      String attribute = st.nextToken().trim();
      int colon = attribute.indexOf(':');
      names.add(attribute.substring(0, colon));
      types.put(attribute.substring(0, colon), attribute.substring(colon + 1));
    }
  }

  public String getTypeName()
  {
    return typeName;
  }

  public Vector getAttributeNames()
  {
    return new Vector(names);
  }

  public String getAttributeType(String name)
  {
    return (String)types.get(name);
  }

  /**
   * The value as its type's Java object (Integer, Double, Boolean or String), or null when unset.
   */
  public Object getAttribute(String name)
  {
    return values.get(name);
  }

  /**
   * Sets the attribute from its text. An empty text unsets it; a text that is not of the
   * attribute's type, or a name the type does not have, is refused.
   */
  public void setAttribute(String name, String text)
  throws ProcessException
  {
    String type = getAttributeType(name);
    if (type == null)
      throw new ProcessException("Message type " + typeName + " has no attribute " + name);
    if (text.length() == 0)
    {
      values.remove(name);
      return;
    }
    try
    {
      if (type.equals("int"))
        values.put(name, Integer.valueOf(text.trim()));
      else if (type.equals("double"))
        values.put(name, Double.valueOf(text.trim()));
      else if (type.equals("boolean") && (text.equals("true") || text.equals("false")))
        values.put(name, Boolean.valueOf(text));
      else if (type.equals("string"))
        values.put(name, text);
      else
        throw new NumberFormatException();
    }
    catch (NumberFormatException e)
    {
      throw new ProcessException("'" + text + "' is not a value of type " + type + " for " + name);
    }
  }

  Message copy()
  {
    Message m = new Message(typeName, "");
    m.names = names;
    m.types = types;
    m.values = new Hashtable(values);
    return m;
  }
}
