/*
 * Renders the signed-in user's to-do list as an HTML page. Each request first looks up three
 * request-scoped beans and creates any that are absent, then builds a dictionary for the view
 * context's locale to supply every localized label. It writes the page head, includes the header
 * and navigation pages, and stops early if either include reports a forward. If there is a result
 * set, each of its rows becomes one table row: every column is read only when it is non-null,
 * state and reason codes are mapped to text, and the activation time is formatted for the client's
 * time zone. Any error clears the buffered output and passes to the page context, and cleanup runs
 * on every exit path.
 */
package org.apache.jsp;

import com.ibm.bpe.api.QueryResultSet;
import com.ibm.bpe.client.Utilities;
import com.ibm.bpe.client.ViewContext;
import com.ibm.bpe.client.WorkflowDictionary;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import java.beans.Beans;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Stack;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.Tag;

import org.apache.jasper.runtime.JspException;
import org.apache.jasper.runtime.JspRuntimeLibrary;

/**
 * Page showing all Activities (ToDos) available to a User in a worklist
 */
public class _WorklistActivities extends HttpJspBase
	 {

  /**
   * Static, so one flag covers every instance of this class; it records whether _jspx_init has
   * already run.
   */
  private static boolean _jspx_inited = false;

  /**
   * Empty init hook, called only by the first request that finds _jspx_inited false.
   */
  public final void _jspx_init() throws JspException {
  }

  /**
   * Escapes the five characters that are special in HTML text and quoted attributes, so values can
   * go in either. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. A null input is
   * returned as null, not as an empty string.
   */
  private static String escapeHtml(String s) {
    if (s == null) return s;
    // The buffer starts at the input's length; each escape lengthens the output, so the buffer
    // grows as needed.
    StringBuffer sb = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Writes the whole page for one request, with the sections in order: bean lookups, head,
   * includes, header row, data rows, closing tags.
   */
  public void _jspService(HttpServletRequest request,
                          HttpServletResponse response)
	throws IOException, ServletException {
	JspFactory _jspxFactory = null;
	PageContext pageContext = null;
        JspWriter out = null;

        // Tags pushed here are released in the finally block; nothing in this method pushes one.
        Stack _jspx_tagStack = new Stack();

    try {
      // The outer test skips the lock once init has run; the inner test, made under the lock,
      // stops a second waiting thread from running init again.
      if (_jspx_inited == false) {
          synchronized (this) {
              if (_jspx_inited == false) {
                _jspx_init();
                _jspx_inited = true;
              }
          }
      }
	  _jspxFactory = JspFactory.getDefaultFactory();
	  (response).setContentType("text/html;charset=UTF-8");
	  // Arguments are: no error page URL, the page needs a session, an 8192-character buffer, and
	  // autoflush on.
	  pageContext = _jspxFactory.getPageContext(this, request, response,	"", true, 8192, true);
	  pageContext.getServletContext();
      pageContext.getServletConfig();
      pageContext.getSession();
      out = pageContext.getOut();

      out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");
      out.write("\n");

	// look up the bean, creating it if absent
	ViewContext context = null;
	boolean contextCreated = false;
	// Lookup and store happen under one lock on the request, so a bean that an earlier page stored
	// under "context" is reused, and each request holds only one instance.
	synchronized (request) {
		context = (com.ibm.bpe.client.ViewContext) pageContext.getAttribute("context", PageContext.REQUEST_SCOPE);
		if (context == null) {
			contextCreated = true;
			try {
			context = (com.ibm.bpe.client.ViewContext)Beans.instantiate(this.getClass().getClassLoader(), "com.ibm.bpe.client.ViewContext");
			}
			catch (ClassNotFoundException exc) {
				throw new InstantiationException(exc.getMessage());
			}
			catch (Exception exc) {
				throw new ServletException(" Cannot create bean of class com.ibm.bpe.client.ViewContext", exc);
			}
			pageContext.setAttribute("context", context, PageContext.REQUEST_SCOPE);
		}
	}
	// When the bean was just created, the only extra output is a newline.
	if (contextCreated) {
      out.write("\n");
	}
      out.write("\n");
	// look up the bean, creating it if absent
	Vector processTemplates = null;
	boolean processTemplatesCreated = false;
	// Same lookup-or-create pattern as for the context, keyed "processTemplates".
	synchronized (request) {
		processTemplates = (java.util.Vector) pageContext.getAttribute("processTemplates", PageContext.REQUEST_SCOPE);
		if (processTemplates == null) {
			processTemplatesCreated = true;
			try {
			processTemplates = (java.util.Vector)Beans.instantiate(this.getClass().getClassLoader(), "java.util.Vector");
			}
			catch (ClassNotFoundException exc) {
				throw new InstantiationException(exc.getMessage());
			}
			catch (Exception exc) {
				throw new ServletException(" Cannot create bean of class java.util.Vector", exc);
			}
			pageContext.setAttribute("processTemplates", processTemplates, PageContext.REQUEST_SCOPE);
		}
	}
	if (processTemplatesCreated) {
      out.write("\n");
	}
      out.write("\n");
	// look up the bean, creating it if absent
	QueryResultSet resultSet = null;
	boolean resultSetCreated = false;
	// Rows come from whatever object an earlier component stored under "resultSet"; only when none
	// exists is a new one created here.
	synchronized (request) {
		resultSet = (com.ibm.bpe.api.QueryResultSet) pageContext.getAttribute("resultSet", PageContext.REQUEST_SCOPE);
		if (resultSet == null) {
			resultSetCreated = true;
			try {
			resultSet = (com.ibm.bpe.api.QueryResultSet)Beans.instantiate(this.getClass().getClassLoader(), "com.ibm.bpe.api.QueryResultSet");
			}
			catch (ClassNotFoundException exc) {
				throw new InstantiationException(exc.getMessage());
			}
			catch (Exception exc) {
				throw new ServletException(" Cannot create bean of class com.ibm.bpe.api.QueryResultSet", exc);
			}
			pageContext.setAttribute("resultSet", resultSet, PageContext.REQUEST_SCOPE);
		}
	}
	if (resultSetCreated) {
      out.write("\n");
	}
      out.write("\n\n");

    // dictionary for the view context's locale
    WorkflowDictionary dict = new WorkflowDictionary(context.getLocale());

      out.write("\n\n<html>\n\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n<title>");
      out.print( dict.getString("MY_TO_DOS") );
      out.write("</title>\n<link rel=\"stylesheet\" href=\"css/dwc.css\">\n</head>\n\n<body topmargin=\"0\" leftmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\n");
      out.write("\n");
 // The true flag flushes everything written so far before the header page is included.
 JspRuntimeLibrary.include(request, response,"Header.jsp", out, true); 
 // stop rendering if the included page forwarded the request
 if ("true".equals(request.getAttribute("javax.servlet.forward.seen"))) return;
      out.write("\n");
      out.write("\n");
      out.write("\n<table class=\"fw\">\n    <tr class=\"fw_dtr\">\n        ");
      out.write("\n        ");
 JspRuntimeLibrary.include(request, response,"Navigation.jsp", out, true); 
 if ("true".equals(request.getAttribute("javax.servlet.forward.seen"))) return;
      out.write("\n        ");
      out.write("\n        ");
      out.write("\n        <td class=\"fw_content\">\n            ");
      out.write(" <br>\n            <a name=\"skiptomain\"></a> <h4>");
      out.print( dict.getString("MY_TO_DOS") );
      out.write("</h4>\n            ");
      // Header cells are in the same order as the six cells each data row writes below.
      out.write("\n\n\n            <table class=\"fw_actions\">\n                <tr>\n                    <th>&nbsp;");
      out.print( dict.getString("WORKLIST_TO_DO_NAME") );
      out.write("</th>\n                    <th>&nbsp;");
      out.print( dict.getString("WORKLIST_PROCESS_NAME") );
      out.write("</th>\n                    <th>&nbsp;");
      out.print( dict.getString("WORKLIST_TO_DO_STATE") );
      out.write("</th>\n                    <th>&nbsp;");
      out.print( dict.getString("ACTIVITY_OWNER") );
      out.write("</th>\n                    <th>&nbsp;");
      out.print( dict.getString("ACTIVITY_REASON_CODES") );
      out.write("</th>\n                    <th>&nbsp;");
      out.print( dict.getString("WORKLIST_TO_DO_ACTIVATED") );
      out.write("</th>\n\n                </tr>\n                                        ");
 		

    // One formatter, with its default pattern and locale, is shared by every row; its calendar and
    // time zone are reset for each row.
    DateFormat dateFormatter = new SimpleDateFormat();
    
    // rows are only written if there is a result set
    if (null != resultSet) {

        int i = 0;
        // Column layout: 1 activity OID, 2 name, 3 state, 4 activation timestamp, 5 reason code, 6
        // owner, 7 process instance OID, 8 template name. Each column is checked with getObject
        // before its typed getter, so a null column keeps its default value.
        while (resultSet.next()) {

            i++;

            String aiid = "";
            if (resultSet.getObject(1) != null) {
                aiid = resultSet.getOID(1).toString();
            }

            String activityName = "";
            if (resultSet.getObject(2) != null) {
                activityName = resultSet.getString(2);
            }

            // A null state column keeps the default 6, so that row shows the ACTIVITY_STATE_FAILED
            // text.
            int state = 6;
            if (resultSet.getObject(3) != null) {
                state = resultSet.getInteger(3).intValue();
            }

            // The tests are independent ifs, and at most one of them matches. A code outside the
            // list, for example 10, leaves the cell empty; 13 prints the literal word Stopped with
            // no dictionary lookup.
            String stateText = "";
            if (state == 8) {
                stateText = dict.getString("ACTIVITY_STATE_CLAIMED");
            }
            if (state == 5) {
                stateText = dict.getString("ACTIVITY_STATE_FINISHED");
            }
            if (state == 1) {
                stateText = dict.getString("ACTIVITY_STATE_INACTIVE");
            }
            if (state == 6) {
                stateText = dict.getString("ACTIVITY_STATE_FAILED");
            }
            if (state == 2) {
                stateText = dict.getString("ACTIVITY_STATE_READY");
            }
            if (state == 3) {
                stateText = dict.getString("ACTIVITY_STATE_RUNNING");
            }
            if (state == 4) {
                stateText = dict.getString("ACTIVITY_STATE_SKIPPED");
            }
            if (state == 7) {
                stateText = dict.getString("ACTIVITY_STATE_TERMINATED");
            }
            if (state == 9) {
                stateText = dict.getString("ACTIVITY_STATE_TERMINATING");
            }
            if (state == 13 ) {
                stateText = "Stopped";
            }
            
            String activated = "";
            if (resultSet.getObject(4) != null) {
                java.util.Calendar calendar = resultSet.getTimestamp(4);
                // setTimeZone comes after setCalendar because it replaces the zone of the calendar
                // just installed. With the two calls reversed, the row's own calendar zone would
                // be used.
                dateFormatter.setCalendar(calendar);
                dateFormatter.setTimeZone(Utilities.getClientTimeZone(context.getTimeZone()));
                activated = dateFormatter.format(calendar.getTime());
            }

            String activityHref = null;

            // A single space keeps the cell non-empty when the column is null or the code matches
            // no case.
            String reasonKey = " ";

			Integer reasonCode = null;
            if (resultSet.getObject(5) != null) {
            	reasonCode =  resultSet.getInteger(5);
				int value = reasonCode.intValue();
				// Codes 1, 2, 4 and 7 are looked up in the dictionary, while 3, 5, 6 and 8 print
				// fixed English text. Any other value keeps the single space.
				switch (value) {

					case 7:
						reasonKey = dict.getString("ACTIVITY_REASON_ADMINISTRATOR");
						break;
					
					case 2:
						reasonKey = dict.getString("ACTIVITY_REASON_EDITOR");
						break;
					
					case 4:
						reasonKey = dict.getString("ACTIVITY_OWNER");
						break;
						
					case 1:
						reasonKey = dict.getString("ACTIVITY_REASON_POTENTIAL_OWNER");
						break;
						
					case 3:
						reasonKey = "Reader";
						break;
						
					case 8:
						reasonKey = "Potenial Sender";
						break;
						
					case 5:
						reasonKey = "Potenial Starter";
						break;
						
					case 6:
						reasonKey = "Starter";
						break;						
					}		
				// The raw code is passed on the link; for example, code 2 adds
				// ActivityReasonCode=2. When the column is null, the else branch builds the same
				// link with no reason parameter.
				activityHref = context.createURI("ActivityDisplay").addAIID(aiid).addProfile().addCountry().addLanguage().add("ActivityReasonCode", reasonCode.toString()).toString();
				
				
	        }
	        else {
	        	activityHref = context.createURI("ActivityDisplay").addAIID(aiid).addProfile().addCountry().addLanguage().toString();
	        }            

            // Owner, instance id and template name all default to a single space rather than an
            // empty string.
            String owner = " ";
            if (resultSet.getObject(6) != null) {
                owner = resultSet.getString(6);
            }

            String piid = " ";
            String processTemplateName = " ";
            // The instance id and template name are each read only when their column holds a value.
            // Otherwise they stay a single space.
            if (resultSet.getObject(7) != null) {
               	piid = resultSet.getOID(7).toString();
            }
            if (resultSet.getObject(8) != null) {
                processTemplateName = resultSet.getString(8);
            }

      out.write("\n\n                <tr>\n                    <TD><A href=\"");
      out.print( activityHref );
      out.write("\" target=\"_top\">");
      // The name comes from the result set, so it is escaped before it goes into the link text.
      out.print( escapeHtml(activityName) );
      out.write("</A></TD>\n                    <TD><A href=\"");
      // The process link is built from piid, which is still a single space when column 7 was null.
      out.print( context.createURI("ProcessInformationDisplay").addPIID(piid).addProfile().addCountry().addLanguage().toString() );
      out.write("\" target=\"_top\">");
      out.print( escapeHtml(processTemplateName) );
      out.write("</A></TD>\n                    <TD>");
      out.print( stateText );
      out.write("</TD>\n                    <TD>");
      out.print( escapeHtml(owner) );
      out.write("</TD>\n                    <TD>");
      out.print( reasonKey );
      out.write("</TD>\n                    <TD>");
      out.print( activated );
      out.write("</TD>\n\n                </tr>\n                                                ");

	}
      out.write("\n\n                                                ");
}
  
      // These closing tags are written even when there is no result set, so the header row always
      // has a closing table.
      out.write("\n\n            </table>\n        </td>\n        ");
      out.write("\n    </tr>\n</table>\n");
      out.write("\n</body>\n\n</html>\n\n\n\n\n\n\n\n\n\n\n");
    } catch (Throwable t) {
    		// Clearing the buffer keeps half a page from coming before the error output. Content
    		// already flushed, for example by an include, cannot be cleared, and an unbuffered
    		// writer has nothing to clear.
    		if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			// The page context handles the failure; with a null page context, the throwable is
			// dropped here.
			if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            // This runs on success, on error, and after the early returns that follow the
            // includes.
            while (!_jspx_tagStack.empty()) {
                ((Tag)_jspx_tagStack.pop()).release();
            }
        	// The page context goes back to the factory that issued it; the null check covers a
        	// failure before the factory was obtained.
        	if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
  }
}
