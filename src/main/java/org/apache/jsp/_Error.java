/*
 * Renders the error page. It reads the "error" Throwable and the optional "context" from the
 * request, picks a dictionary locale, writes the head and title, includes Header.jsp and
 * Navigation.jsp, and prints the escaped error message in a warning paragraph. The other pages
 * here call escapeHtml as _Error.escapeHtml for every value they take from templates, messages or
 * form input. With neither attribute set the page still renders, with an empty warning paragraph.
 */
package org.apache.jsp;

import com.ibm.bpe.client.ViewContext;
import com.ibm.bpe.client.WorkflowDictionary;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import java.io.IOException;
import java.util.Stack;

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
 * Error.jsp: shows the message of the "error" request attribute that a command or the controller
 * left.
 */
public class _Error extends HttpJspBase {

    /**
     * Becomes true after _jspx_init has run. _jspService reads it before taking the lock and again
     * inside it, so the lock is taken only while it is still false.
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
            // The context has a session, an 8192-byte buffer and auto-flush. Its writer becomes
            // out below, and the finally block hands the context back.
            pageContext = _jspxFactory.getPageContext(this, request, response, "", true, 8192, true);
            pageContext.getServletContext();
            pageContext.getServletConfig();
            pageContext.getSession();
            out = pageContext.getOut();

            out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\">\n");

	// Either attribute may be absent. Without a context, the dictionary uses the locale of the
	// request, which comes from its Accept-Language header.
	ViewContext context = (ViewContext)request.getAttribute("context");
	Throwable error = (Throwable)request.getAttribute("error");
    WorkflowDictionary workflowDictionary;
    if (context != null)
       workflowDictionary = new WorkflowDictionary(context.getLocale());
     else
       workflowDictionary = new WorkflowDictionary(request.getLocale());

            out.write("\n<html>\n\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n<title>");
            out.print(workflowDictionary.getString("ERROR_MESSAGE") );
            out.write("</title>\n<link rel=\"stylesheet\" href=\"css/dwc.css\">\n</head>\n\n<body topmargin=\"0\" leftmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\n");
            JspRuntimeLibrary.include(request, response, "Header.jsp", out, true);
            // If the include left "javax.servlet.forward.seen" set to "true", the page stops here
            // and writes nothing after the forward.
            if ("true".equals(request.getAttribute("javax.servlet.forward.seen")))
                return;
            out.write("\n<table class=\"fw\">\n    <tr class=\"fw_dtr\">\n        ");
            JspRuntimeLibrary.include(request, response, "Navigation.jsp", out, true);
            if ("true".equals(request.getAttribute("javax.servlet.forward.seen")))
                return;
            out.write("\n        <td class=\"fw_content\">\n            <br>\n            <h4>");
            out.print(workflowDictionary.getString("ERROR_MESSAGE") );
            out.write("</h4>\n            <p class=\"fw_warning\">");
            // getMessage() may return null. String.valueOf turns that into the text "null", so
            // escapeHtml always gets a string.
            if (error != null)
                out.print(escapeHtml(String.valueOf(error.getMessage())));
            out.write("</p>\n        </td>\n    </tr>\n</table>\n</body>\n</html>\n");

        } catch (Throwable t) {
            // Before handlePageException takes over, this drops whatever the page wrote so far,
            // but only when the writer is buffered.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!_jspx_tagStack.empty())
                ((Tag) _jspx_tagStack.pop()).release();
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }

    }

    /**
     * Escapes the characters that are special in HTML text; the pages written beside this one use
     * it too.
     */
    static String escapeHtml(String s) {
        // A null input is returned as null. Each of <, >, & and " becomes its entity and every
        // other char is copied, so a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. The buffer starts
        // at the input length, the least the result can need.
        if (s == null) return s;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

}
