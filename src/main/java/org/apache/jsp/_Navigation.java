/*
 * Renders the navigation cell as an HTML table cell that is meant to sit inside a table row
 * written by a surrounding page. It only reads the request attributes "context", "lists" and
 * "processTemplates" and creates none of them. From these it writes fixed links to three
 * predefined lists, a form to choose a named list, and a form to start or view a process template.
 * Each of the three blocks appears only when its data is present, so a request with none of the
 * attributes gets just the heading.
 */
package org.apache.jsp;

import com.ibm.bpe.api.ProcessTemplateData;
import com.ibm.bpe.client.ViewContext;
import com.ibm.bpe.client.WorkflowDictionary;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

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

public class _Navigation extends HttpJspBase {

    /**
     * Static and shared by all instances; set once after _jspx_init has run.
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

            // The check is repeated under the lock so that concurrent first requests run
            // _jspx_init only once.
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
            // Uses an 8192-character auto-flushing buffer and a session, with no error page.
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
            out.write("\n\n");

	// Plain reads of request attributes; any of the three is null when no earlier code in the
	// request stored it.
	ViewContext context = (ViewContext)request.getAttribute("context");
	Vector lists = (Vector)request.getAttribute("lists");
	Vector processTemplates = (Vector)request.getAttribute("processTemplates");
    // Falls back to the request's locale when no view context was stored, so the heading still
    // renders in some language.
    WorkflowDictionary workflowDictionary;
    if (context != null)
       workflowDictionary = new WorkflowDictionary(context.getLocale());
     else
       workflowDictionary = new WorkflowDictionary(request.getLocale());

            out.write("\n\n\n<HEAD>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n<LINK rel=\"stylesheet\" href=\"css/dwc.css\">\n</HEAD>\n\n");
            out.write("\n<td class=\"fw_navigation\">\n    <table class=\"fw_actions\">\n        <col width=\"10px\" span=\"1\">\n        <tr class=\"fw_trHeader\">\n            <th colspan=\"2\" nowrap>&nbsp;&nbsp;");
            out.print(workflowDictionary.getString("NAVIGATION_WORKITEM_HOME") );
            out.write("</th>\n        </tr>\n                ");

        // The three fixed entries differ only in the list name passed to the ListDisplay URI:
        // MyActivities, ProcessesIOwn and ProcessesIStarted.
        if (context != null) {

            out.write("\n\n        <tr>\n            <td></td>\n            <td nowrap>\n                <LABEL for=\"listName\">\n                <h3>");
            out.print(workflowDictionary.getString("NAVIGATION_WORKITEM_LISTS") );
            out.write("</h3>\n                </LABEL>\n            </td>\n        </tr>\n        <tr>\n            <td></td>\n            <td nowrap><a href=\"");
            out.print(context.createURI("ListDisplay").addListName("MyActivities").addProfile().addCountry().addLanguage().toString() );
            out.write("\" target=\"_top\">");
            out.print(workflowDictionary.getString("MY_TO_DOS") );
            out.write("</a></td>\n        </tr>\n        <tr>\n            <td></td>\n            <td nowrap><a href=\"");
            out.print(context.createURI("ListDisplay").addListName("ProcessesIOwn").addProfile().addCountry().addLanguage().toString() );
            out.write("\" target=\"_top\">");
            out.print(workflowDictionary.getString("ADMINISTERED_BY_ME") );
            out.write("</a></td>\n        </tr>\n        <tr>\n            <td></td>\n            <td nowrap><a href=\"");
            out.print(context.createURI("ListDisplay").addListName("ProcessesIStarted").addProfile().addCountry().addLanguage().toString() );
            out.write("\" target=\"_top\">");
            out.print(workflowDictionary.getString("CREATED_BY_ME") );
            out.write("</a></td>\n        </tr>\n                ");

       }

            out.write("\n\n                ");

	// An empty Vector is treated like a missing one, so no empty selection box is drawn.
	if (lists != null && lists.size() > 0) {

            out.write("\n\n        <tr>\n            <td colspan=\"2\">\n                <hr>\n            </td>\n        </tr>\n\n        <FORM name=\"Form1\" method=\"POST\" action=\"");
            out.print(context.createURI("ListDisplay").addProfile().addCountry().addLanguage().toString() );
            // The select is named WF_ListName, which is the request parameter the list page reads
            // to learn which list was chosen.
            out.write("\">\n            <tr>\n\n                <td></td>\n                <td class=\"fw_action-heading\" colspan=\"2\">\n                    <SELECT name=\"");
            out.print( "WF_ListName" );
            out.write("\" id=\"listName\" style=\"width:150px\" >\n                                        ");

		for (int i = 0; i < lists.size(); i++) {

            out.write("\n\n                        <option>");
            // The option text is the element's toString, and with no value attribute that same
            // text is what the form submits.
            out.print( lists.elementAt(i).toString() );
            out.write("</option>\n                                        ");

		}

            out.write("\n\n                    </SELECT>\n                </td>\n            <TR>\n                <TD></td>\n                <TD><INPUT type=\"submit\" value=\"View\" name=\"View\"></TD>\n            </tr>\n            </TR>\n        </FORM>\n                ");

	}

            out.write("\n\n                ");

	// Shown only when there is at least one template to choose from.
	if (processTemplates != null && processTemplates.size() > 0) {

            out.write("\n\n        <form name=\"Form2\" method=\"POST\" action=\"");
            // This form posts to the context's base URI with no display name, unlike the list form
            // above.
            out.print(context.createURI().toString() );
            out.write("\">\n            <tr height=\"50px\">\n                <td colspan=\"2\"></td>\n            </tr>\n            <tr>\n                <td colspan=\"2\">\n                    <hr>\n                </td>\n            </tr>\n            <tr>\n                <td></td>\n                <td>\n                    <LABEL for=\"processTemplateName\">\n                    <h3>");
            out.print(workflowDictionary.getString("NAVIGATION_PROCESS_TEMPLATE_LIST") );
            out.write("</h3>\n                    </LABEL>\n                </td>\n            </tr>\n            <tr>\n                <td></td>\n                <td>\n                    <select name=\"");
            out.print( "WF_TemplName" );
            out.write("\" style=\"width:150px\" >\n                                        ");

		for (int i = 0; i < processTemplates.size(); i++) {

            out.write("\n\n                        <option>");
            // Every element must be a ProcessTemplateData; anything else fails the cast and ends
            // in the page's error handling.
            out.print( ((ProcessTemplateData) processTemplates.elementAt(i)).getName() );
            out.write("</option>\n                                        ");

		}

            // Each submit button named WF_Submit_ plus a suffix has a hidden field WF_SubmitURI_
            // with the same suffix that holds its target URI, so Start goes to the input message
            // display and View to the template display.
            out.write("\n\n                    </select>\n                </td>\n            </tr>\n            <tr>\n                <td></td>\n                <td align=\"left\"><input type=\"submit\" value=\"");
            out.print(workflowDictionary.getString("ACTION_START") );
            out.write("\" name=\"");
            out.print( "WF_Submit_" );
            out.write("Start\">\n                    <input type=\"hidden\" name=\"");
            out.print( "WF_SubmitURI_" );
            out.write("Start\" value=\"");
            out.print(context.createURI("ProcessInputMessageDisplay").addProfile().addCountry().addLanguage().toString() );
            out.write("\">\n                    <input type=\"submit\" value=\"");
            out.print(workflowDictionary.getString("ACTION_VIEW") );
            out.write("\" name=\"");
            out.print( "WF_Submit_" );
            out.write("View\">\n                    <input type=\"hidden\" name=\"");
            out.print( "WF_SubmitURI_" );
            out.write("View\" value=\"");
            out.print(context.createURI("ProcessTemplateDisplay").addProfile().addCountry().addLanguage().toString() );
            out.write("\"></td>\n            </tr>\n        </form>\n                ");

	}

            out.write("\n\n    </table>\n</td>\n");
            out.write("\n\n");

        } catch (Throwable t) {
            // Drops unsent buffered output before error handling so the error does not follow
            // partial navigation markup.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!_jspx_tagStack.empty())
                ((Tag) _jspx_tagStack.pop()).release();
            // Always returns the page context to the factory, whether rendering succeeded or
            // threw.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }

    }

}
