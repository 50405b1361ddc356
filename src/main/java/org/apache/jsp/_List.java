/*
 * Renders the work-list page as HTML: it makes sure four request-scoped beans exist, builds a
 * localized dictionary from the view context's locale, includes a header page and a navigation
 * page, then draws a table with one row per query result. The beans are stored in the request
 * before the navigation page is included because that page reads the same attributes by name.
 * Columns whose display name starts with AIID or PIID are never shown as their own cells; instead
 * their value turns the column just before them into a link. Any failure clears the unsent output
 * and is passed to the page context's error handling.
 */
package org.apache.jsp;

import com.ibm.bpe.api.OID;
import com.ibm.bpe.api.QueryResultSet;
import com.ibm.bpe.client.ViewContext;
import com.ibm.bpe.client.WorkflowDictionary;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import java.beans.Beans;
import java.io.IOException;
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

public class _List extends HttpJspBase {

    /**
     * Static, so one flag serves every instance of the class; it turns true only after _jspx_init
     * has run once.
     */
    private static boolean _jspx_inited = false;

    public final void _jspx_init() throws JspException {
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
	throws IOException, ServletException {
		
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        JspWriter out = null;


	Stack _jspx_tagStack = new Stack();


        try {

            // The unlocked check keeps normal requests from locking; the second check under the
            // lock makes sure two first requests arriving together run _jspx_init only once.
            if (!_jspx_inited) {
                synchronized (this) {
                    if (!_jspx_inited) {
                        _jspx_init();
                        _jspx_inited = true;
                    }
                }
            }
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=UTF-8");
            // Asks for no error page, a session, an 8192-character buffer and auto-flush, so
            // markup is held back until the buffer fills or is flushed.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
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

            // request-scoped beans, created when not yet present
            boolean processTemplatesCreated = false;
            // Looking the attribute up and storing a new one happen under the request's lock, so
            // other code that locks the same request cannot see it missing and create a second
            // Vector at the same time.
            synchronized (request) {
                Vector processTemplates = (Vector) pageContext.getAttribute("processTemplates", PageContext.REQUEST_SCOPE);
                if (processTemplates == null) {
                    processTemplatesCreated = true;
                    try {
                        // Runs only when nothing stored the attribute earlier in this request;
                        // otherwise the existing Vector is reused as is.
                        processTemplates = (Vector) Beans.instantiate(getClass().getClassLoader(), "java.util.Vector");
                    } catch (ClassNotFoundException e) {
                        throw new InstantiationException(e.getMessage());
                    } catch (Exception e) {
                        throw new ServletException(" Cannot create bean of class java.util.Vector", e);
                    }
                    pageContext.setAttribute("processTemplates", processTemplates, PageContext.REQUEST_SCOPE);
                }
            }
            // The extra newline is written only when the bean was created here, so the markup
            // differs only in whitespace between the two cases.
            if (processTemplatesCreated) {
                out.write("\n");
            }
            out.write("\n");

            boolean listsCreated = false;
            synchronized (request) {
                Vector lists = (Vector) pageContext.getAttribute("lists", PageContext.REQUEST_SCOPE);
                if (lists == null) {
                    listsCreated = true;
                    try {
                        lists = (Vector) Beans.instantiate(getClass().getClassLoader(), "java.util.Vector");
                    } catch (ClassNotFoundException e) {
                        throw new InstantiationException(e.getMessage());
                    } catch (Exception e) {
                        throw new ServletException(" Cannot create bean of class java.util.Vector", e);
                    }
                    pageContext.setAttribute("lists", lists, PageContext.REQUEST_SCOPE);
                }
            }
            if (listsCreated) {
                out.write("\n");
            }
            out.write("\n");

            boolean contextCreated = false;
            ViewContext context;
            synchronized (request) {
                // Every later step relies on this object: the dictionary takes its locale, and the
                // cell links are built with its createURI.
                context = (ViewContext) pageContext.getAttribute("context", PageContext.REQUEST_SCOPE);
                if (context == null) {
                    contextCreated = true;
                    try {
                        context = (ViewContext) Beans.instantiate(getClass().getClassLoader(), "com.ibm.bpe.client.ViewContext");
                    } catch (ClassNotFoundException e) {
                        throw new InstantiationException(e.getMessage());
                    } catch (Exception e) {
                        throw new ServletException(" Cannot create bean of class com.ibm.bpe.client.ViewContext", e);
                    }
                    pageContext.setAttribute("context", context, PageContext.REQUEST_SCOPE);
                }
            }
            if (contextCreated) {
                out.write("\n");
            }
            out.write("\n");

            boolean resultSetCreated = false;
            QueryResultSet resultSet;
            synchronized (request) {
                resultSet = (QueryResultSet) pageContext.getAttribute("resultSet", PageContext.REQUEST_SCOPE);
                if (resultSet == null) {
                    resultSetCreated = true;
                    try {
                        resultSet = (QueryResultSet) Beans.instantiate(getClass().getClassLoader(), "com.ibm.bpe.api.QueryResultSet");
                    } catch (ClassNotFoundException e) {
                        throw new InstantiationException(e.getMessage());
                    } catch (Exception e) {
                        throw new ServletException(" Cannot create bean of class com.ibm.bpe.api.QueryResultSet", e);
                    }
                    pageContext.setAttribute("resultSet", resultSet, PageContext.REQUEST_SCOPE);
                }
            }
            if (resultSetCreated) {
                out.write("\n");
            }
            out.write("\n\n");

    String listName = request.getParameter("WF_ListName");
    // All visible labels on this page come from this dictionary, so they follow the context's
    // locale rather than the browser's.
    WorkflowDictionary workflowDictionary = new WorkflowDictionary(context.getLocale());

            out.write("\n\n<html>\n\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n<title>");
            out.print(workflowDictionary.getString("TITLE_WORKLIST") );
            out.write("</title>\n<link rel=\"stylesheet\" href=\"css/dwc.css\">\n</head>\n\n<body class=\"\" topmargin=\"0\" leftmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\n");
            out.write("\n");
            // The included page writes into the same response; passing true flushes the buffered
            // head first so it comes out before the included markup.
            JspRuntimeLibrary.include(request, response,"Header.jsp", out, true);
            // stop rendering when the included page has forwarded the request
            if ("true".equals(request.getAttribute("javax.servlet.forward.seen")))
                return;
            out.write('\n');
            out.write('\n');

            out.write("\n<table class=\"fw\">\n    <tr class=\"fw_dtr\">\n        ");
            out.write("\n        ");
            // The navigation page reads "context", "lists" and "processTemplates" from the request
            // attributes set above, and its output is a table cell that fills the row just opened.
            JspRuntimeLibrary.include(request, response,"Navigation.jsp", out, true);
            if ("true".equals(request.getAttribute("javax.servlet.forward.seen")))
                return;
            out.write("\n        ");
            out.write("\n        ");
            out.write("\n        <td class=\"fw_content\">\n            ");
            out.write("<br>\n            <h4 id=\"bread-crumb\">");
            out.print(workflowDictionary.getString("PAGE_WORKLIST") );
            out.write("</h4>\n            ");
            out.write("\n            <TABLE CLASS=\"fw_actions\">\n                <TR>\n\n                ");

    if (resultSet != null) {
    	// Result columns are numbered from 1, so loop index i maps to column i + 1 throughout.
    	int colQuant = resultSet.numberColumns(); 
    	String width =  new Integer(100 / colQuant).toString();
       	for (int i=0; i<colQuant; i++){
    		String columnName = resultSet.getColumnDisplayName(i + 1);
    		// The same prefix test is repeated in the row loop, so every header kept here lines up
    		// with one data cell below.
    		if (!(columnName.startsWith("AIID") || columnName.startsWith("PIID"))) {

            out.write("\n\n\n                    <TH>");
            out.print(columnName );
            out.write("</TH>\n                ");

    		}
        }

            out.write("\n\n\n                </TR>\n                ");

     	// Each call moves to the next result row and writes one table row; the loop ends when next
     	// returns false, and an empty result leaves only the header row.
     	while(resultSet.next()){

            out.write("\n\n\n                <TR>\n\n                  ");

     		for (int i=0; i<colQuant; i++){
   				String columnName = resultSet.getColumnDisplayName(i + 1);
   				Object columnValue = resultSet.getObject(i + 1);
   				String columnLink = null;
   				if (!(columnName.startsWith("AIID") || columnName.startsWith("PIID"))) {
   					// an ID column following this one turns the value into a link
   					if (i < colQuant - 1) {
   						// Example: with columns "Name" then "AIID", at i = 0 this reads column 2,
   						// and the Name cell links to the activity shown by that AIID; the AIID
   						// column itself is skipped when i = 1.
   						String nextColumnName = resultSet.getColumnDisplayName(i + 2);
   						// A null ID in the following column leaves the cell as plain text.
   						if (resultSet.getObject(i + 2) != null) {
   							if (nextColumnName.startsWith("AIID")) {
   								OID aiid = resultSet.getOID(i + 2);
   								columnLink = context.createURI(
   										"ActivityInformationDisplay").addAIID(
   										aiid.toString()).addProfile().addCountry()
   										.addLanguage().toString();
   							}
   							// Tested separately from the AIID case; a name starting with PIID
   							// links to the process display instead.
   							if (nextColumnName.startsWith("PIID")) {
   							    OID piid = resultSet.getOID(i + 2);
   							    columnLink = context.createURI("ProcessInformationDisplay")
   							                           .addPIID(piid.toString())
   							                           .addProfile()
   							                           .addCountry()
   							                           .addLanguage()
   							                           .toString();
   							}
   						}
   					}
   				String columnString;
   				// Non-null values are escaped before being placed in the markup; a null value is
   				// shown as a single dash.
   				if (columnValue != null) {
   					columnString = _Error.escapeHtml(columnValue.toString());
   				} else {
   					columnString = "-";
   				}
   				// The link wraps the escaped text, so a dash from a null value can still be a
   				// link.
   				if (columnLink != null) {
   					columnString = "<A HREF=\"" + columnLink + "\"> "
   							+ columnString + " </A>";
   				}
   				

            out.write("\n\n\n                    <TD>");
            out.print(columnString );
            out.write(" </TD>\n\n                    ");

    		}
   		}

            out.write("\n\n\n                </TR>\n\n                  ");

     	}
    }

            out.write("\n\n\n\n            </TABLE>\n\n        </td>\n    </tr>\n</table>\n");
            out.write("\n</body>\n</html>\n");

        } catch (Throwable t) {
            // Throws away whatever is still buffered so a half-written page does not reach the
            // client ahead of the error output.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!_jspx_tagStack.empty())
                ((Tag) _jspx_tagStack.pop()).release();
            // Runs after both success and failure, so the page context is always handed back to
            // the factory.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }

    }

}
