/*
 * Renders an HTML page listing business process instances, titled as processes administered by or
 * created by the user according to the context's list name. It takes a ViewContext and a
 * QueryResultSet from request scope, creating empty beans when none are present, and builds a
 * WorkflowDictionary from the context locale for every visible label. After writing the head it
 * includes Header.jsp and Navigation.jsp, then turns each result-set row into one table row. Any
 * Throwable discards buffered output and goes to the page context's exception handling, and the
 * page context is released on every exit path.
 */
package org.apache.jsp;

import com.ibm.bpe.api.LocalBusinessProcess;
import com.ibm.bpe.api.QueryResultSet;
import com.ibm.bpe.client.Utilities;
import com.ibm.bpe.client.ViewContext;
import com.ibm.bpe.client.WorkflowDictionary;
import com.ibm.ws.webcontainer.jsp.runtime.HttpJspBase;

import java.beans.Beans;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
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

public class _WorklistProcesses extends HttpJspBase {

    /**
     * Static, so it is shared by every instance of this servlet class; it becomes true after the
     * first request has run _jspx_init, and later requests skip initialization.
     */
    private static boolean _jspx_inited = false;

    /**
     * Has no body; _jspService calls it at most once, under the guard on _jspx_inited.
     */
    public final void _jspx_init() throws JspException {
    }

    /**
     * Writes the whole response for one request, but returns early if an included page set the
     * request attribute "javax.servlet.forward.seen" to "true".
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {
        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        JspWriter out = null;
        // Nothing is pushed onto this stack in this page, but the finally block still drains it
        // and releases each Tag.
        Stack _jspx_tagStack = new Stack();

        try {
            // Checked once outside the lock and again inside it, so that only the first request
            // runs _jspx_init and later requests never wait on the monitor.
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
            // Asks for a session, an 8192-byte buffer and autoflush; the buffer lets the catch
            // block throw away output that has not been sent yet.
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
            out.write("\n");
            out.write("\n");

            //create context bean to bring current user locale information
            ViewContext context = null;
            boolean contextCreated = false;
            // Locking the request makes the lookup and the creation one step for code that locks
            // the same request, so only one context bean is stored for it. If no earlier component
            // set "context", a new bean is stored in request scope, where the included pages can
            // find it.
            synchronized (request) {
                context = (ViewContext) pageContext.getAttribute("context", PageContext.REQUEST_SCOPE);
                if (context == null) {
                    contextCreated = true;
                    try {
                        context = (ViewContext) Beans.instantiate(this.getClass().getClassLoader(),
                                "com.ibm.bpe.client.ViewContext");
                    } catch (ClassNotFoundException exc) {
                        // A missing class becomes an InstantiationException and any other failure
                        // becomes a ServletException; both reach the outer catch and go to
                        // handlePageException.
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class com.ibm.bpe.client.ViewContext", exc);
                    }
                    pageContext.setAttribute("context", context, PageContext.REQUEST_SCOPE);
                }
            }
            // The flag only decides whether an extra newline is written; the page uses the bean in
            // the same way either way.
            if (contextCreated) {
                out.write("\n");
            }
            out.write("\n");

            QueryResultSet resultSet = null;
            boolean resultSetCreated = false;
            // Same lookup-or-create rule as for the context; a bean created here, rather than
            // supplied by an earlier component, may simply yield no rows.
            synchronized (request) {
                resultSet = (QueryResultSet) pageContext.getAttribute("resultSet", PageContext.REQUEST_SCOPE);
                if (resultSet == null) {
                    resultSetCreated = true;
                    try {
                        resultSet = (QueryResultSet) Beans.instantiate(this.getClass().getClassLoader(),
                                "com.ibm.bpe.api.QueryResultSet");
                    } catch (ClassNotFoundException exc) {
                        throw new InstantiationException(exc.getMessage());
                    } catch (Exception exc) {
                        throw new ServletException(" Cannot create bean of class com.ibm.bpe.api.QueryResultSet", exc);
                    }
                    pageContext.setAttribute("resultSet", resultSet, PageContext.REQUEST_SCOPE);
                }
            }
            if (resultSetCreated) {
                out.write("\n");
            }
            out.write("\n\n");

            // All titles, headings and state labels come from this dictionary, so they follow the
            // locale held by the context rather than the server's locale.
            WorkflowDictionary dictionary = new WorkflowDictionary(context.getLocale());
            out.write("\n\n<html>\n\n<head>\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
            // Only "ProcessesIOwn" and "ProcessesIStarted" produce a title; any other list name
            // writes no title element, and a null list name throws NullPointerException, which the
            // outer catch handles.
            if (context.getListName().equals("ProcessesIOwn")) {
                out.write("\n<title>");
                out.print(dictionary.getString("ADMINISTERED_BY_ME"));
                out.write("</title>\n");
            } else if (context.getListName().equals("ProcessesIStarted")) {
                out.write("\n<title>");
                out.print(dictionary.getString("CREATED_BY_ME"));
                out.write("</title>\n");
            }
            out.write("\n<link rel=\"stylesheet\" href=\"css/dwc.css\">\n</head>\n\n<body topmargin=\"0\" leftmargin=\"0\" marginwidth=\"0\" marginheight=\"0\">\n");
            out.write("\n");

            // After each include, the page stops if the included page forwarded the request, as
            // shown by "javax.servlet.forward.seen"; the finally block still releases the page
            // context.
            JspRuntimeLibrary.include(request, response, "Header.jsp" + "", out, true);
            if ("true".equals(request.getAttribute("javax.servlet.forward.seen")))
                return;

            out.write("\n");
            out.write("\n");
            out.write("\n<table class=\"fw\" cellpadding=\"0\" cellspacing=\"0\" border=\"0\">\n    <tr class=\"fw_dtr\">\n        ");
            out.write("\n        ");

            JspRuntimeLibrary.include(request, response, "Navigation.jsp" + "", out, true);
            if ("true".equals(request.getAttribute("javax.servlet.forward.seen")))
                return;

            out.write("\n        ");
            out.write("\n        ");
            out.write("\n        <td class=\"fw_content\">\n            ");
            out.write("<br>\n            <a name=\"skiptomain\"></a>\n            ");
            // Uses the same two list names as the title, so the heading and the title always
            // match.
            if (context.getListName().equals("ProcessesIOwn")) {
                out.write("\n            <h4>");
                out.print(dictionary.getString("ADMINISTERED_BY_ME"));
                out.write("</h4>\n            ");
            } else if (context.getListName().equals("ProcessesIStarted")) {
                out.write("\n            <h4>");
                out.print(dictionary.getString("CREATED_BY_ME"));
                out.write("</h4>\n            ");
            }
            out.write("\n            ");
            out.write("\n            <table class=\"fw_actions\">\n                <tr>\n                    <th>&nbsp;");
            out.print(dictionary.getString("WORKLIST_PROCESS_NAME"));
            out.write("</th>\n                    <th>&nbsp;");
            out.print(dictionary.getString("PROCESS_TEMPLATE_NAME"));
            out.write("</th>\n                    <th>&nbsp;");
            out.print(dictionary.getString("WORKLIST_PROCESS_STATE"));
            out.write("</th>\n                    <th>&nbsp;");
            out.print(dictionary.getString("ACTIVITY_OWNER"));
            out.write("</th>\n                    <th>&nbsp;");
            out.print(dictionary.getString("WORKLIST_PROCESS_STARTED"));
            out.write("</th>\n                </tr>\n\n                ");

            /**
             * SimpleDateFormat will handle the format, using the default locale of the server.
             * You may want to change this to override the locale in the first argument of the
             * SimpleDateFormat constructor.
             */
            int state;
            Calendar calValue;
            // Declared outside the loop and reassigned on every row; creationTime and subject are
            // set back to "" when their column is null, so no value from the previous row appears
            // in the next one.
            String creationTime = "";
            String subject = "";
            String processName = "";
            String processStateText = null;
            String processTemplateName = "";

            // set up back end date formatter
            SimpleDateFormat dfb = new SimpleDateFormat();

            //iterate through resultSet
            if (null != resultSet) {
                // Columns are read by position, so the query behind resultSet must return, in
                // order: OID, process name, state integer, creation timestamp, template name and
                // subject.
                while (resultSet.next()) {
                    String pid = resultSet.getOID(1).toString();
                    processName = resultSet.getString(2);
                    state = resultSet.getInteger(3);
                    // getObject is checked first so that a null timestamp leaves an empty cell
                    // instead of being formatted.
                    if (resultSet.getObject(4) != null) {
                        calValue = resultSet.getTimestamp(4);
                        dfb.setCalendar(calValue);
                        // The time zone is taken from the context through
                        // Utilities.getClientTimeZone, so times are shown in the user's zone
                        // rather than the server's.
                        dfb.setTimeZone(Utilities.getClientTimeZone(context.getTimeZone()));
                        creationTime = dfb.format(calValue.getTime());
                    } else {
                        creationTime = "";
                    }
                    processTemplateName = resultSet.getString(5);
                    if (resultSet.getObject(6) != null) {
                        subject = resultSet.getString(6);
                    } else {
                        subject = "";
                    }

                    //make processStateName language sensitive
                    processStateText = null;
                    if (state == 7) processStateText = dictionary.getString("PROCESS_STATE_COMPENSATED");
                    if (state == 4) processStateText = dictionary.getString("PROCESS_STATE_COMPENSATING");
                    if (state == 3) processStateText = dictionary.getString("PROCESS_STATE_FINISHED");
                    if (state == 5) processStateText = dictionary.getString("PROCESS_STATE_FAILED");
                    if (state == 1) processStateText = dictionary.getString("PROCESS_STATE_READY");
                    if (state == 2) processStateText = dictionary.getString("PROCESS_STATE_RUNNING");
                    if (state == 6) processStateText = dictionary.getString("PROCESS_STATE_TERMINATED");
                    if (state == 8) processStateText = dictionary.getString("PROCESS_STATE_TERMINATING");
                    if (state == 9) processStateText = dictionary.getString("PROCESS_STATE_IN_ERROR");

                    /**
                     * When a process service is available, only processes whose template kind
                     * is free-flow (2) are listed.
                     */
                    LocalBusinessProcess processService = (LocalBusinessProcess) request.getAttribute("processService");
                    if (processService == null || processService.getProcessTemplate(processTemplateName).getKind() == 2) {
                        out.write("\n                                <tr>\n                                    <TD headers=\"t1\" class=\"fw_value\"><A href=\"");
                        // The link carries the process instance id plus profile, country and
                        // language, so the details page keeps the user's settings; target "_top"
                        // opens it in the full window.
                        out.print(context.createURI("ProcessInformationDisplay").addPIID(pid).addProfile().addCountry().addLanguage().toString());
                        out.write("\" ID=\"");
                        // The process name goes through _Error.escapeHtml both for the ID
                        // attribute and for the link text.
                        out.print(_Error.escapeHtml(processName));
                        out.write("\" target=\"_top\">");
                        out.print(_Error.escapeHtml(processName));
                        out.write("</A></TD>\n                                    <TD headers=\"t4\" CLASS=\"fw_value\">");
                        out.print(processTemplateName);
                        out.write("</TD>\n                                    <TD headers=\"t2\" class=\"fw_value\">");
                        out.print(processStateText);
                        out.write("</TD>\n                                    <TD headers=\"t5\" CLASS=\"fw_value\">");
                        out.print(_Error.escapeHtml(subject));
                        out.write("</TD>\n                                    <TD headers=\"t3\" class=\"fw_value\">");
                        out.print(creationTime);
                        out.write("</TD>\n                                </tr>\n                                ");
                    } // End of 'if' statement that filters this content for free-flow processes
                } //while loop
            } //if block

            out.write("\n\n\n\n            </table>\n        </td>\n        ");
            out.write("\n    </tr>\n</table>\n");
            out.write("\n</body>\n\n</html>\n");
        }
        catch (Throwable e) {
            // Only output still held in the buffer can be cleared, so the error page is not joined
            // to a half-written table unless part of the page has already been flushed.
            if (out != null && out.getBufferSize() != 0)
                out.clearBuffer();
            if (pageContext != null) pageContext.handlePageException(e);
        }
        finally {
            while (!_jspx_tagStack.empty()) ((Tag) _jspx_tagStack.pop()).release();
            // Runs on every path, including the early returns after an include, so each page
            // context obtained from the factory is given back to it.
            if (_jspxFactory != null) _jspxFactory.releasePageContext(pageContext);
        }
    }
}
