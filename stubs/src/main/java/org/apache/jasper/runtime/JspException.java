package org.apache.jasper.runtime;

/**
 * Stand-in for the JSP runtime exception that the compiled pages declare on _jspx_init; the
 * current JSP runtime no longer has it.
 */
public class JspException extends javax.servlet.jsp.JspException
{
  public JspException(String message)
  {
    super(message);
  }
}
