package com.ibm.ws.webcontainer.jsp.runtime;

/**
 * Stand-in for the original web container's JSP base class, which is not available here. The
 * compiled pages extend it; it hands everything on to the JSP runtime of the servlet container
 * (Jasper, as shipped with Jetty).
 */
public abstract class HttpJspBase extends org.apache.jasper.runtime.HttpJspBase
{
}
