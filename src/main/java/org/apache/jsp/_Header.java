/*
 * Writes the fixed banner table that the other pages include at their top through
 * JspRuntimeLibrary.include. It does so with the same page-context setup, clearing of the buffer
 * on failure and release of the context as those pages.
 */
package org.apache.jsp;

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

/**
 * Header.jsp: the banner that every page includes at its top.
 */
public class _Header extends HttpJspBase {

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

            // _jspx_init runs at most once across threads. The second check inside the lock stops
            // a thread that was waiting from running it again.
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

            // The banner text is fixed; nothing here depends on the request or the locale.
            out.write("\n<table class=\"fw_header\" width=\"100%\">\n    <tr>\n        <td><h2>Business Process Client</h2></td>\n    </tr>\n</table>\n");

        } catch (Throwable t) {
            // On any Throwable the buffered banner text is dropped, so handlePageException starts
            // from an empty buffer.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(t);
        } finally {
            while (!_jspx_tagStack.empty())
                ((Tag) _jspx_tagStack.pop()).release();
            // This pairs with getPageContext above and runs even after a failure. If no factory
            // was obtained, there is nothing to release.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }

    }

}
