package net.fenletix.web;

import pages.Webpage;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.support.Logger;

/**
 * Sends URL-encoded parameters to a URL connection or a socket and reads the response.
 */
public final class ExecuteUrl {

  private BufferedInputStream urlBufferedInputStream;
  private OutputStream urlOutputStream;
  private InputStream urlInputStream;
  private StringBuilder outputString = new StringBuilder();
  private final static String className = ExecuteUrl.class.getName();
  private boolean isClosed = false;
  private boolean isFirstParameter = true;
  private HttpURLConnection urlConnection;
  private Socket socket;
  public String page;

  /**
   * Opens a connection for output to the given url with the default connection timeout.
   *
   * @param urlString The url to connect to.
   * @throws IOException if it found an error connecting to server.
   */
  public ExecuteUrl(String urlString) throws IOException {
    // -1 is never greater than zero, so the connection keeps its default connect timeout.
    this(urlString, -1);
  }

  /**
   * Opens a connection for output to the given url with a specific connection timeout.
   *
   * @param urlString The url to connect to.
   * @param timeout   The time out seconds for this connection; only used if greater than zero.
   * @throws IOException if it found an error connecting to server.
   */
  public ExecuteUrl(String urlString, int timeout) throws IOException {
    try {
      URL url = new URL(urlString);
      this.urlConnection = (HttpURLConnection) url.openConnection();
      if (timeout > 0) {
        // Seconds become milliseconds, e.g. 30 becomes 30000.
        this.urlConnection.setConnectTimeout(timeout * 1000);
      }
      // Must come before getOutputStream. Asking for the output stream then connects, and the
      // request is sent as a POST.
      this.urlConnection.setDoOutput(true);
      this.urlOutputStream = this.urlConnection.getOutputStream();
    } catch (Throwable e) {
      Logger.logError(ExecuteUrl.className, "constructor", e);
      // Rethrown after logging so callers still see the failure. Every catch block in this class
      // does the same.
      throw e;
    }
  }

  /**
   * Connects over http to the given host, port and page and opens the input stream. The caller needs to check the
   * response code.
   *
   * @param url    The host to connect to.
   * @param port   The port to use.
   * @param page   The Page name, including parameters.
   * @param header The request properties. Null if not to use.
   * @throws IOException if it found an error connecting to server.
   */
  public ExecuteUrl(String url, int port, String page, HashMap header) throws IOException {
    try {
      this.page = page;
      URL obj = new URL("http", url, port, page);
      this.urlConnection = (HttpURLConnection) obj.openConnection();
      // A null header is allowed here. The (urlString, page, header) constructor requires a
      // non-null map.
      if (header != null) {
        Iterator it = header.keySet().iterator();
        while (it.hasNext()) {
          String key = (String) it.next();
          String value = (String) header.get(key);
          // Keys and values must be Strings, otherwise the casts throw ClassCastException.
          this.urlConnection.setRequestProperty(key, value);
        }
      }
      this.urlConnection.connect();
      // The request is sent here. HttpURLConnection throws an IOException for a status of 400 or
      // more, so such responses fail the constructor.
      this.urlInputStream = this.urlConnection.getInputStream();
    } catch (Throwable e) {
      Logger.logError(ExecuteUrl.className, "constructor", e);
      throw e;
    }
  }

  /**
   * Opens a connection for output to the url joined with the page.
   *
   * @param urlString The url to connect to.
   * @param page      The page that we want to connect.
   * @throws IOException if it found an error connecting to server.
   */
  public ExecuteUrl(String urlString, String page) throws IOException {
    this(Webpage.CatUrlPage(urlString, page));
    // Set only after the connection is open. Only flushSocket uses page, and only in socket mode.
    this.page = page;
  }

  /**
   * Opens a socket to the host of the url on the given port.
   *
   * @param urlString The URL to connect to.
   * @param page      The page that we want to connect.
   * @param port      The port to use.
   * @throws IOException if it found an error connecting to server.
   */
  public ExecuteUrl(String urlString, String page, int port) throws IOException {
    try {
      this.page = page;
      URL url = new URL(urlString);
      // Only the host of the URL is used; its own port and path are ignored. The socket connects
      // at once, with no timeout set.
      this.socket = new Socket(url.getHost(), port);
      this.urlInputStream = this.socket.getInputStream();
      this.urlOutputStream = this.socket.getOutputStream();
    } catch (Throwable e) {
      Logger.logError(ExecuteUrl.className, "constructor", e);
      throw e;
    }
  }

  /**
   * Opens a connection to the url followed by the page with the given request properties and opens the input stream.
   *
   * @param urlString The url to connect to.
   * @param page      The page that we want to connect.
   * @param header    The request properties to set.
   * @throws IOException if it found an error connecting to server.
   */
  public ExecuteUrl(String urlString, String page, HashMap header) throws IOException {
    try {
      this.page = page;
      URL url = new URL(urlString + page);
      this.urlConnection = (HttpURLConnection) url.openConnection();
      // A null header throws NullPointerException here.
      Iterator it = header.keySet().iterator();
      while (it.hasNext()) {
        String key = (String) it.next();
        String value = (String) header.get(key);
        this.urlConnection.setRequestProperty(key, value);
      }
      // Output is never enabled, so this is a GET and has no body to flush.
      this.urlInputStream = this.urlConnection.getInputStream();
    } catch (Throwable e) {
      Logger.logError(ExecuteUrl.className, "constructor", e);
      throw e;
    }
  }

  /**
   * Replaces the process-wide defaults used by HttpsURLConnections created after this call. Both
   * replacements only delegate to the platform's trust manager and hostname verifier, so the same
   * chains and hostnames are accepted as before.
   */
  public static void acceptSelfSignedCertificates() throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException {
    try {
      // Create a trust manager that validates certificate chains against the platform's trusted certificates
      TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore selects the platform's default trusted certificates.
      factory.init((KeyStore) null);
      // Assumes the first trust manager is an X509TrustManager; any other type fails the cast.
      final X509TrustManager platformTrustManager = (X509TrustManager) factory.getTrustManagers()[0];
      // Captured before the default is replaced, so the new verifier calls the previous one rather
      // than itself.
      final HostnameVerifier platformVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
      TrustManager[] trustCerts = new TrustManager[]{new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
          platformTrustManager.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
          platformTrustManager.checkServerTrusted(chain, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
          return platformTrustManager.getAcceptedIssuers();
        }
      }};

      // Install the validating trust manager, and keep the platform's hostname check
      SSLContext sc = SSLContext.getInstance("SSL");
      // Null key managers mean no client certificate is offered.
      sc.init(null, trustCerts, new SecureRandom());
      HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
      HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
          return platformVerifier.verify(hostname, session);
        }
      });
    } catch (Throwable e) {
      Logger.logError(ExecuteUrl.className, "acceptSelfSignedCertificates", e);
      throw e;
    }
  }

  private void flushSocket() throws IOException {
    try {
      if (this.urlOutputStream != null) {
        // The body is URL-encoded and therefore ASCII, so its byte count equals its length, e.g.
        // "a=1&b=2" gives Content-Length 7.
        byte[] outputData = this.outputString.toString().getBytes();
        String outputHeader = "POST " + this.page + " HTTP/1.0\r\n"
          + "Content-type: application/x-www-form-urlencoded\r\n"
          + "Content-Length: "
          + outputData.length
          + "\r\n\r\n";
        this.urlOutputStream.write(outputHeader.getBytes());
        this.urlOutputStream.write(outputData);
        this.urlOutputStream.write("\r\n\r\n".getBytes());
        this.urlOutputStream.flush();
      }
    } catch (Throwable e) {
      Logger.logError(ExecuteUrl.className, "flushSocket", e);
      throw e;
    }

  }

  /**
   * Closes the output stream, so in URL mode flush can send the parameters only once.
   */
  private void flushUrl() throws IOException {
    try {
      OutputStreamWriter wr = new OutputStreamWriter(this.urlOutputStream);
      BufferedWriter bw = new BufferedWriter(wr);
      bw.write(this.outputString.toString());
      bw.flush();
      bw.close();
      this.urlOutputStream.close();
    } catch (Throwable e) {
      Logger.logError(ExecuteUrl.className, "flushUrl", e);
      throw e;
    }
  }

  /**
   * The input stream is opened lazily. In socket mode it already exists, so the null urlConnection
   * is never touched. The buffer is created once, so each read continues where the last one
   * stopped.
   */
  private void openInputStream() throws IOException {
    if (this.urlInputStream == null) {
      this.urlInputStream = this.urlConnection.getInputStream();
    }
    if (this.urlBufferedInputStream == null) {
      this.urlBufferedInputStream = new BufferedInputStream(this.urlInputStream, 4096);
    }
  }

  /**
   * To close any input or output stream and to mark it closed. This method can be called many times without a problem.
   */
  public synchronized void close() {
    // The flag together with synchronized makes repeated or concurrent calls close the streams
    // only once.
    if (!this.isClosed) {
      this.isClosed = true;
      try {
        if (this.urlOutputStream != null) {
          this.urlOutputStream.close();
        }
      } catch (Throwable e) {
        Logger.logError(ExecuteUrl.className, "close", e);
      }
      try {
        if (this.urlInputStream != null) {
          this.urlInputStream.close();
        }
      } catch (Throwable e) {
        Logger.logError(ExecuteUrl.className, "close", e);
      }
      try {
        if (this.socket != null) {
          this.socket.close();
        }
      } catch (Throwable e) {
        Logger.logError(ExecuteUrl.className, "close", e);
      }
    }
  }

  @Override
  public void finalize() throws Throwable {
    // Releases the connection if a caller never closed it. When this runs depends on the garbage
    // collector.
    this.close();
    super.finalize();
  }

  /**
   * Will write the data to the server. This depend on if the object is called with or without port.
   *
   * @throws IOException if it found an error connecting to server.
   */
  public void flush() throws IOException {
    if (this.socket == null) {
      flushUrl();
    } else {
      flushSocket();
    }
  }

  /**
   * Reads up to the given number of bytes of the response as a string, if the response code is less than 400.
   *
   * @param size The number of bytes to read.
   * @return String that contain the data, or null if the response code is 400 or more.
   * @throws IOException if it found an error connecting to server.
   */
  public String read(int size) throws IOException {
    byte[] inputData = new byte[size];
    String result = null;
    int resultSize = -1;
    try {
      // getResponseCode sends the request if it has not been sent yet. Socket mode has no
      // connection, so no status is checked there.
      if (this.urlConnection != null && this.urlConnection.getResponseCode() >= 400) return null;
      this.openInputStream();
      // A single read may return fewer bytes than size, and a negative size throws
      // NegativeArraySizeException.
      resultSize = this.urlBufferedInputStream.read(inputData);
    } catch (Throwable e) {
      Logger.logError(ExecuteUrl.className, "read", e);
      throw e;
    }
    // Both end of stream (-1) and an empty read give "". The byte[] read() returns null instead.
    if (resultSize <= 0) result = "";
    else {
      result = new String(inputData, 0, resultSize);
    }
    return result;
  }

  /**
   * Reads up to 4096 bytes of the response, if the response code is less than 400.
   *
   * @return Byte Array that contain the data, or null if the response code is 400 or more or the stream has ended.
   * @throws IOException if it found an error connecting to server.
   */
  public byte[] read() throws IOException {
    byte[] inputData = new byte[4096];
    int resultSize = -1;
    try {
      if (this.urlConnection != null && this.urlConnection.getResponseCode() >= 400) return null;
      this.openInputStream();
      resultSize = this.urlBufferedInputStream.read(inputData);
    } catch (Throwable e) {
      Logger.logError(ExecuteUrl.className, "read", e);
      throw e;
    }
    if (resultSize < 0) return null;
    else {
      // Trimmed to the bytes actually read, e.g. 1500 bytes give a 1500-length array.
      if (resultSize != 4096) {
        byte[] newInputData = new byte[resultSize];
        for (int i = 0; i < resultSize; ++i) {
          newInputData[i] = inputData[i];
        }
        return newInputData;
      }
    }
    return inputData;
  }

  /**
   * Reads the whole response as a string, if the response code is less than 400.
   *
   * @return String that contain the data, or null if the response code is 400 or more.
   * @throws IOException if it found an error connecting to server.
   */
  public String readAll() throws IOException {
    ByteArrayOutputStream result = new ByteArrayOutputStream();
    try {
      if (this.urlConnection != null && this.urlConnection.getResponseCode() >= 400) return null;
      this.openInputStream();
      byte[] inputData = new byte[200];
      int resultSize = this.urlBufferedInputStream.read(inputData);
      // Reads until end of stream and holds the whole response in memory, with no size limit.
      while (resultSize >= 0) {
        result.write(inputData, 0, resultSize);
        inputData = new byte[200];
        resultSize = this.urlBufferedInputStream.read(inputData);
      }
    } catch (Throwable e) {
      Logger.logError(ExecuteUrl.className, "readAll", e);
      throw e;
    }
    return result.toString();
  }

  /**
   * Appends a URL-encoded parameter to the output, using UTF-8.
   *
   * @param valueTag   the tag for the data.
   * @param valueValue the data value.
   * @throws UnsupportedEncodingException if it found that the encoding is not supported.
   */
  public void write(String valueTag, String valueValue) throws UnsupportedEncodingException {
    this.write(valueTag, valueValue, "UTF-8");
  }

  /**
   * Appends a URL-encoded parameter to the output, using the given charset.
   *
   * @param valueTag   the tag for the data.
   * @param valueValue the data value.
   * @param charset    the charset to encode with; UTF-8 if null.
   * @throws UnsupportedEncodingException if it found that the encoding is not supported.
   */
  public void write(String valueTag, String valueValue, String charset) throws UnsupportedEncodingException {
    try {
      // Joins parameters with "&": "a=1" then "&b=2" builds "a=1&b=2". Parameters must be written
      // before flush.
      if (this.isFirstParameter == false) this.outputString.append("&");
      else this.isFirstParameter = false;
      String outChar = "UTF-8";
      if (charset != null) outChar = charset;
      this.outputString.append(URLEncoder.encode(valueTag, outChar));
      this.outputString.append("=");
      this.outputString.append(URLEncoder.encode(valueValue, outChar));
    } catch (Throwable e) {
      Logger.logError(ExecuteUrl.className, "write", e);
      throw e;
    }
  }
}
