/*
 * Renders the start form for the "processTemplate". The context supplies one text field per
 * input-message attribute name, filled with its current value and followed by its type. The form
 * posts to the context's own URI, and the Start button travels with a hidden field whose URI names
 * ProcessStart with the template name, profile, country and language. This is the same pair of
 * button and URI that ActivityJobsTest.press builds. The "error" of a failed start appears between
 * the action bar and the fields, and "context" and "processTemplate" must both be set.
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
import org.apache.jasper.runtime.JspRuntimeLibrary;

/**
 * ProcessInputMessage.jsp: a form with a field for each attribute of the input message of the
 * "processTemplate", whose Start button posts it to the command that starts a process of it; the
 * "error" of a start that failed is shown above it.
 */
public class _ProcessInputMessage extends HttpJspBase {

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
	// the failure of the last start, if any
	Throwable error = (Throwable)request.getAttribute("error");
	// The order of the Vector sets the order of the rows. An empty Vector leaves only the template
	// name and the action bar.
	Vector names = context.getInputMessageAttributeNames();
	// The whole page reads the context, so unlike the error page there is no fallback to the
	// request locale.
	WorkflowDictionary workflowDictionary = new WorkflowDictionary(context.getLocale());

            out.write("\n<html>\n\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n<title>");
            out.print(workflowDictionary.getString("TITLE_PROCESS_INPUT_MESSAGE") );
            out.write("</title>\n<link rel=\"stylesheet\" href=\"css/dwc.css\">\n</head>\n\n<body topmargin=\"0\" leftmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\n");
            JspRuntimeLibrary.include(request, response, "Header.jsp", out, true);
            if ("true".equals(request.getAttribute("javax.servlet.forward.seen")))
                return;
            out.write("\n<table class=\"fw\">\n    <tr class=\"fw_dtr\">\n        ");
            JspRuntimeLibrary.include(request, response, "Navigation.jsp", out, true);
            if ("true".equals(request.getAttribute("javax.servlet.forward.seen")))
                return;
            out.write("\n        <td class=\"fw_content\">\n            <br>\n            <h4>");
            out.print(workflowDictionary.getString("TITLE_PROCESS_INPUT_MESSAGE") );
            // The form's action is the plain context URI. Which command runs is carried by the
            // submit button and the hidden field below.
            out.write("</h4>\n            <FORM name=\"ProcessInputMessage\" method=\"POST\" action=\"");
            out.print(context.createURI().toString());
            out.write("\">\n                <TABLE class=\"fw_actionbar\" width=\"100%\">\n                    <COL span=\"1\" width=\"100%\">\n                    <TR>\n                        <th>");
            out.print(workflowDictionary.getString("AVAILABLE_ACTIONS"));
            out.write("</th>\n                    </TR>\n                    <TR>\n                        <TD class=\"button-section\">\n                            <INPUT type=\"submit\" class=\"fw_function-button\" name=\"");
            // The name is written in two pieces and comes out as WF_Submit_ProcessStart. Its
            // hidden partner below gets WF_SubmitURI_ProcessStart, the same command after the
            // other prefix.
            out.print("WF_Submit_");
            out.write("ProcessStart\" value='");
            out.print(workflowDictionary.getString("ACTION_START"));
            out.write("' id=\"functions0\">\n                            <INPUT type=\"hidden\" name=\"");
            out.print("WF_SubmitURI_");
            out.write("ProcessStart\" value=\"");
            // Each call in the chain returns the URI builder, so the ProcessStart command receives
            // the template name under WF_TemplName together with the profile, country and language
            // settings.
            out.print(context.createURI("ProcessStart").add("WF_TemplName", template.getName()).addProfile().addCountry().addLanguage().toString());
            out.write("\">\n                        </TD>\n                    </TR>\n                </TABLE>\n");
            // A warning paragraph is written only when the previous start attempt failed; on a
            // first visit there is none.
            if (error != null) {
                out.write("                <p class=\"fw_warning\">");
                out.print(_Error.escapeHtml(String.valueOf(error.getMessage())));
                out.write("</p>\n");
            }
            out.write("                <TABLE width=\"100%\">\n                    <TR>\n                        <TD class=\"fw_label\">");
            out.print(workflowDictionary.getString("PROCESS_TEMPLATE_NAME"));
            out.write("</TD>\n                        <TD colspan=\"2\">");
            // The template name is escaped here, but the dictionary labels around it are printed
            // as the dictionary returns them.
            out.print(_Error.escapeHtml(template.getName()));
            out.write("</TD>\n                    </TR>\n                    <TR>\n                        <TD>");
            out.print(workflowDictionary.getString("PROCESS_INPUT_MESSAGE"));
            out.write("</TD>\n                    </TR>\n                    <TR>\n                        <TD colspan=\"3\">\n                            <hr noshade size=\"1\">\n                        </TD>\n                    </TR>\n");

		// Each field's name and id are the attribute name, so the posted form carries one
		// parameter per attribute, keyed by its name, plus the two ProcessStart fields.
		for (int i = 0; i < names.size(); i++) {
			String attName = (String)names.elementAt(i);

            out.write("                    <TR>\n                        <TD class=\"fw_label\">\n                            <LABEL for=\"");
            out.print(_Error.escapeHtml(attName));
            out.write("\">");
            out.print(_Error.escapeHtml(attName));
            out.write("</LABEL>\n                        </TD>\n                        <TD><INPUT name=\"");
            out.print(_Error.escapeHtml(attName));
            out.write("\" id=\"");
            out.print(_Error.escapeHtml(attName));
            out.write("\" type=\"text\" value=\"");
            // The current value goes inside a double-quoted HTML attribute, which is why it is
            // escaped.
            out.print(_Error.escapeHtml(context.getInputMessageAttribute(attName)));
            out.write("\" size=\"20\"></TD>\n                        <TD>");
            // The type is printed as the context returns it, in a third column after the field.
            out.print(context.getInputMessageAttributeType(attName));
            out.write("</TD>\n                    </TR>\n");

		}

            out.write("                </TABLE>\n            </FORM>\n        </td>\n    </tr>\n</table>\n</body>\n</html>\n");

        } catch (Throwable t) {
            // This clears the partly written form so that the error handling does not append to
            // it.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!_jspx_tagStack.empty())
                ((Tag) _jspx_tagStack.pop()).release();
            // The context is released even when a forward from an include ended the page early
            // with return.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }

    }

}
