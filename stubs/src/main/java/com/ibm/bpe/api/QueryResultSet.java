package com.ibm.bpe.api;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Vector;

/**
 * Stand-in for a query result of the business-process engine: named columns and rows, read with
 * a cursor; columns are counted from 1.
 */
public class QueryResultSet implements Serializable
{
  private String[] columns = new String[0];
  private Vector rows = new Vector();
  private int row = -1;

  public QueryResultSet()
  {
  }

  QueryResultSet(String[] columns)
  {
    this.columns = columns;
  }

  void addRow(Object[] values)
  {
    rows.add(values);
  }

  public boolean next()
  {
    row++;
    return row < rows.size();
  }

  public int size()
  {
    return rows.size();
  }

  public int numberColumns()
  {
    return columns.length;
  }

  public String getColumnDisplayName(int column)
  {
    return columns[column - 1];
  }

  /**
   * The value of the column; a timestamp as its java.util.Date.
   */
  public Object getObject(int column)
  {
    Object value = value(column);
    return value instanceof Calendar ? ((Calendar)value).getTime() : value;
  }

  public String getString(int column)
  {
    Object value = getObject(column);
    return value == null ? null : value.toString();
  }

  public Integer getInteger(int column)
  {
    return (Integer)getObject(column);
  }

  public boolean getBoolean(int column)
  {
    return Boolean.TRUE.equals(getObject(column));
  }

  public OID getOID(int column)
  {
    return (OID)getObject(column);
  }

  public Calendar getTimestamp(int column)
  {
    return (Calendar)value(column);
  }

  private Object value(int column)
  {
    return ((Object[])rows.elementAt(row))[column - 1];
  }
}
