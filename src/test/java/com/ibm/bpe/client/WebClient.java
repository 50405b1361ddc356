/*
 * Each instance holds one user's credentials and session cookie, and records the status, Location
 * header and folded body of its last answer; tests read these fields directly. The first instance
 * starts the shared server. get, post and follow all go through request, which never follows a
 * redirect by itself.
 */
package com.ibm.bpe.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * A signed-in user's browser on the web application as it is deployed (web.xml, realm), started
 * once in Jetty on the tests' engine data. Pages are read with each run of white space as one blank.
 */
class WebClient
{
  private static String base;

  private String authorization;
  private String cookie;

  int status;
  String location;
  String page;

  WebClient(String user)
  throws Exception
  {
    // The password sent is the user name itself, so the realm file must list each test user with
    // that password.
    authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + user).getBytes(StandardCharsets.UTF_8));
    start();
  }

  private static synchronized void start()
  throws Exception
  {
    if (base != null)
      return;
    System.setProperty("bpe.engine.data", "src/test/resources/engine-test.properties");
    // Port 0 lets the system pick a free port, which base then reads back from the connector.
    Server server = new Server(0);
    // as in the container: its initializers (the JSP runtime's among them) run at start
    Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(), AnnotationConfiguration.class.getName());
    WebAppContext webApp = new WebAppContext("src/main/webapp", "/");
    webApp.getSecurityHandler().setLoginService(new HashLoginService("bpe", "stubs/realm.properties"));
    server.setHandler(webApp);
    server.start();
    base = "http://localhost:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/";
  }

  String get(String uri)
  throws IOException
  {
    return request(uri, null);
  }

  String post(String uri, String form)
  throws IOException
  {
    return request(uri, form);
  }

  /**
   * Follows the redirect of the last answer.
   */
  String follow()
  throws IOException
  {
    // Location must be an absolute URL that starts with base: base followed by
    // ListDisplay?WF_ListName=ProcessesIOwn gives ListDisplay?WF_ListName=ProcessesIOwn.
    return get(location.substring(base.length()));
  }

  private String request(String uri, String form)
  throws IOException
  {
    HttpURLConnection c = (HttpURLConnection)new URL(base + uri).openConnection();
    // Redirects are left unfollowed so that tests can check the Location of an answer before
    // calling follow.
    c.setInstanceFollowRedirects(false);
    c.setRequestProperty("Authorization", authorization);
    if (cookie != null)
      c.setRequestProperty("Cookie", cookie);
    if (form != null)
    {
      // Turning on output makes HttpURLConnection send a POST; the form goes out as given, so
      // callers encode its values themselves, as the %3F and %3D in the tests show.
      c.setDoOutput(true);
      try (OutputStream out = c.getOutputStream())
      {
        out.write(form.getBytes(StandardCharsets.UTF_8));
      }
    }
    status = c.getResponseCode();
    location = c.getHeaderField("Location");
    if (c.getHeaderField("Set-Cookie") != null)
      cookie = c.getHeaderField("Set-Cookie").split(";")[0];
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream())
    {
      if (in != null)
        in.transferTo(body);
    }
    // Folding white space lets tests write the expected HTML with single blanks: a line break and
    // an indent between two cells become one blank.
    page = body.toString(StandardCharsets.UTF_8).replaceAll("\\s+", " ");
    return page;
  }
}
