package com.ibm.bpe.api;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stand-in for a staff query result of the business-process engine, read from a data file entry:
 * "*" is everybody (result type 1), a blank-separated list of user IDs is result type 3, nothing
 * is result type 0.
 */
public class StaffResultSet implements Serializable
{
  private int resultType;
  private String[] userIDs;

  StaffResultSet(String users)
  {
    Vector v = new Vector();
    StringTokenizer st = new StringTokenizer(users == null ? "" : users);
    while (st.hasMoreTokens())
      v.add(st.nextToken());
    userIDs = (String[])v.toArray(new String[v.size()]);
    if (v.contains("*"))
      resultType = 1;
    else if (v.size() > 0)
      resultType = 3;
  }

  public int getResultType()
  {
    return resultType;
  }

  public String[] getUserIDs()
  {
    return userIDs;
  }

  boolean contains(String user)
  {
    for (int i = 0; i < userIDs.length; i++)
      if (userIDs[i].equals("*") || userIDs[i].equals(user))
        return true;
    return false;
  }
}
