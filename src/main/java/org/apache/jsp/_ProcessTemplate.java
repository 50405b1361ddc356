/*
 * Renders a read-only view of the "processTemplate": its name, kind, application and input message
 * type. Then, for each entry of the "messages" Vector, it prints the message type name and one row
 * per attribute with that attribute's type. Each entry is a ClientObjectWrapper whose getObject is
 * cast to Message. The page reads only type names, attribute names and attribute types, so no
 * attribute values appear. "context" supplies the locale, and it, "processTemplate" and "messages"
 * must all be set.
 */
package org.apache.jsp;

import com.ibm.bpe.api.ClientObjectWrapper;
import com.ibm.bpe.api.Message;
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
import org.apache.jasper.runtime.JspRuntimeLibrary;

/**
 * ProcessTemplate.jsp: the "processTemplate" with the attributes of each of its message types, read
 * from the empty "messages" of those types.
 */
public class _ProcessTemplate extends HttpJspBase {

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
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");

	ViewContext context = (ViewContext)request.getAttribute("context");
	ProcessTemplateData template = (ProcessTemplateData)request.getAttribute("processTemplate");
	// an empty message of each message type of the template
	Vector messages = (Vector)request.getAttribute("messages");
	// The locale comes from the context alone, so a missing "context" attribute fails here and
	// goes to the catch block.
	WorkflowDictionary workflowDictionary = new WorkflowDictionary(context.getLocale());

            out.write("\n<html>\n\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n<title>");
            out.print(workflowDictionary.getString("TITLE_PROCESS_TEMPLATE") );
            out.write("</title>\n<link rel=\"stylesheet\" href=\"css/dwc.css\">\n</head>\n\n<body topmargin=\"0\" leftmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\n");
            JspRuntimeLibrary.include(request, response, "Header.jsp", out, true);
            if ("true".equals(request.getAttribute("javax.servlet.forward.seen")))
                return;
            out.write("\n<table class=\"fw\">\n    <tr class=\"fw_dtr\">\n        ");
            JspRuntimeLibrary.include(request, response, "Navigation.jsp", out, true);
            if ("true".equals(request.getAttribute("javax.servlet.forward.seen")))
                return;
            out.write("\n        <td class=\"fw_content\">\n            <br>\n            <h4>");
            out.print(workflowDictionary.getString("TITLE_PROCESS_TEMPLATE") );
            out.write("</h4>\n            <table width=\"100%\">\n                <tr>\n                    <td class=\"fw_label\">");
            out.print(workflowDictionary.getString("PROCESS_TEMPLATE_NAME") );
            out.write("</td>\n                    <td>");
            out.print(_Error.escapeHtml(template.getName()));
            out.write("</td>\n                    <td class=\"fw_label\">");
            out.print(workflowDictionary.getString("PROCESS_TEMPLATE_KIND") );
            out.write("</td>\n                    <td>");
            // The kind is printed as getKind returns it, with no dictionary lookup.
            out.print(template.getKind());
            out.write("</td>\n                </tr>\n                <tr>\n                    <td class=\"fw_label\">");
            out.print(workflowDictionary.getString("PROCESS_TEMPLATE_APPLICATION") );
            out.write("</td>\n                    <td>");
            // String.valueOf makes a missing application name print as "null" instead of passing
            // null through escapeHtml.
            out.print(_Error.escapeHtml(String.valueOf(template.getApplicationName())));
            out.write("</td>\n                    <td class=\"fw_label\">");
            out.print(workflowDictionary.getString("PROCESS_INPUT_MESSAGE") );
            out.write("</td>\n                    <td>");
            // Without an input message type the cell stays empty.
            if (template.getInputMessageTypeName() != null)
                out.print(_Error.escapeHtml(template.getInputMessageTypeName()));
            out.write("</td>\n                </tr>\n            </table>\n            <br>\n            <table width=\"100%\">\n                <tr>\n                    <td colspan=\"3\">");
            out.print(workflowDictionary.getString("PROCESS_TEMPLATE_MESSAGE_TYPES") );
            out.write("</td>\n                </tr>\n                <tr>\n                    <td colspan=\"3\"><hr noshade size=\"1\"></td>\n                </tr>\n");

		// Two messages with three and one attributes give two heading rows and four attribute
		// rows, in Vector order. An empty Vector leaves only the heading and the rule.
		for (int i = 0; i < messages.size(); i++) {
			// Each element must be a ClientObjectWrapper holding a Message. Otherwise the cast
			// throws, and the catch block hands the exception to handlePageException.
			Message message = (Message)((ClientObjectWrapper)messages.elementAt(i)).getObject();
			Vector names = message.getAttributeNames();

            out.write("                <tr>\n                    <td class=\"fw_label\" colspan=\"3\">");
            out.print(_Error.escapeHtml(message.getTypeName()));
            out.write("</td>\n                </tr>\n");

			// The inner loop fills the indented rows under the message's heading row: an empty
			// first cell, then the name and the type.
			for (int j = 0; j < names.size(); j++) {
				String name = (String)names.elementAt(j);

            out.write("                <tr>\n                    <td></td>\n                    <td>");
            out.print(_Error.escapeHtml(name));
            out.write("</td>\n                    <td>");
            out.print(_Error.escapeHtml(message.getAttributeType(name)));
            out.write("</td>\n                </tr>\n");

			}
		}

            out.write("            </table>\n        </td>\n    </tr>\n</table>\n</body>\n</html>\n");

        } catch (Throwable t) {
            // This drops the partly written template view before the exception is handled.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!_jspx_tagStack.empty())
                ((Tag) _jspx_tagStack.pop()).release();
            // releasePageContext runs on every path, pairing with the getPageContext call above.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }

    }

}
