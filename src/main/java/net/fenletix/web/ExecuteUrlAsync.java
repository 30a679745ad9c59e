/*
 * Runs one HTTP request as an AsyncTask and hands the result to a caller chosen by classType. An
 * HtmlAsync caller gets the body decoded as UTF-8 text, and a DownloadAsync caller gets the raw
 * bytes. The setters must be called before doIt(), because doInBackground reads the cookie,
 * referer, post parameters, timeout and target file. When a file stream is set, the body is copied
 * into it through StreamCopier, with this task passed as the ProgressListener. update() turns the
 * counts it receives into a percentage shown in fileSizeView. stop() sets a flag that suppresses
 * both progress display and result delivery, and it drops the connection.
 */
package net.fenletix.web;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import app.storage.StreamCopier;
import app.storage.StreamReader;

import app.support.Logger;
import app.support.ProgressListener;

final public class ExecuteUrlAsync extends AsyncTask<String,Void,byte[]> implements ProgressListener {

    /**
     * Receives the result in onPostExecute, where it is cast to HtmlAsync or DownloadAsync
     * according to classType.
     */
    private Object callingClass;
    /**
     * Only its toString() is inspected; for HtmlAsync.class that text is "interface
     * net.fenletix.web.HtmlAsync", which contains "HtmlAsync".
     */
    private Object classType;
    /**
     * Passed back unchanged, together with index, so the caller can tell its requests apart.
     */
    private String type;
    private String url2Use;
    private TextView fileSizeView;
    private String filename;

    private String cookie;
    private String referer;
    private String postParameters;

    /**
     * When non-null, the body is streamed into this file instead of being kept in memory.
     */
    private FileOutputStream fileOutputStream;

    private HttpURLConnection urlConnection;

    /**
     * Progress scale, 100 by default; the computed progress is capped at maxProgress - 1.
     */
    private float maxProgress = 100;
    private long progress = 0;
    /**
     * Offset added to progress before display; the shown sum is capped at 99.
     */
    private long startProgress = 0;
    private final String className = ExecuteUrlAsync.class.getName();
    /**
     * Connect timeout in milliseconds; zero or a negative value keeps the connection's default.
     */
    private int timeout = 0;
    public static final int NO_FILESIZE = 0;
    public static final int AUTO_FIND_FILESIZE = -1;
    /**
     * NO_FILESIZE turns progress off; AUTO_FIND_FILESIZE is replaced by the response's content
     * length once the response arrives.
     */
    private long fileSize = NO_FILESIZE;
    private long readedDataLength = 0;
    /**
     * Defaults to -1 when a shorter constructor is used.
     */
    private int index;

    private boolean isStopped = false;

    /**
     * Defaults the receiver type to HtmlAsync.
     */
    public ExecuteUrlAsync(String url2Use, Object callingClass) {

        this(url2Use, callingClass, HtmlAsync.class);

    }
    public ExecuteUrlAsync(String url2Use, Object callingClass, Object classType) {

        this(url2Use, callingClass, classType, null);

    }

    public ExecuteUrlAsync(String url2Use, Object callingClass, Object classType, String type) {

        this(url2Use, callingClass, classType, type, -1);

    }

    public ExecuteUrlAsync(String url2Use, Object callingClass, Object classType, String type, int index) {

        this.url2Use = url2Use;
        this.callingClass = callingClass;
        this.classType = classType;
        this.type = type;
        this.index = index;

    }

    /**
     * Must run before getInputStream(), because it switches the request to POST and writes the
     * body. Content-Length is the UTF-8 byte count, not the character count: "a=é" has 3
     * characters but 4 bytes. Redirects are not followed, so a redirect's Location header stays
     * available for doInBackground's fallback.
     */
    private void addPostParameters(HttpURLConnection con) throws IOException {

        byte[] postData = postParameters.getBytes("utf8");
        int postDataLength = postData.length;

        con.setDoOutput(true);
        con.setInstanceFollowRedirects(false);
        con.setRequestMethod("POST");

        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        con.setRequestProperty("charset", "utf-8");
        con.setRequestProperty("Content-Length", Integer.toString(postDataLength));
        con.setUseCaches(false);

        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        wr.write(postData);

    }

    /**
     * Called at the end of doInBackground and from stop(), possibly on different threads; any
     * error is ignored.
     */
    private void disconnect() {

        try {

            if (urlConnection != null) {

                urlConnection.disconnect();

            }

        } catch (Throwable e) {

        }

    }

    /**
     * Reads the first header value stored under "content-Length", otherwise falls back to
     * getContentLength(). It returns 0, which equals NO_FILESIZE and so turns progress off, when
     * the length is absent or cannot be parsed.
     */
    private long getAutoFileSize(HttpURLConnection urlConnection) {

        long fileSize = 0;

        try {

            List<String> contentLengths = urlConnection.getHeaderFields().get("content-Length");

            if (contentLengths != null && (!contentLengths.isEmpty())) {

                fileSize = Long.parseLong(contentLengths.get(0));

            } else {

                int contentLen = urlConnection.getContentLength();

                if (contentLen != -1) {

                    fileSize = contentLen;

                }

            }

        } catch (Throwable e) {

            Logger.error(className, "getAutoFileSize", e);

        }

        return(fileSize);

    }

    /**
     * The params are ignored; the URL comes from the constructor. Any failure leaves data as it
     * was, usually null, and the connection is disconnected in every case.
     */
    public byte[] doInBackground(String...params) {

        BufferedInputStream inputStream;
        byte[] data = null;

        try {

            URL url = new URL(url2Use);

            urlConnection = (HttpURLConnection) url.openConnection();

            // Applies to connecting only, not to reading.
            if (timeout > 0) {

                urlConnection.setConnectTimeout(timeout);

            }

            if (cookie != null) {

                urlConnection.setRequestProperty("Cookie",cookie);

            }

            if (referer != null) {

                urlConnection.setRequestProperty("Referer",referer);

            }

            // This must come before getInputStream(), which sends the request.
            if (postParameters != null) {

                addPostParameters(urlConnection);

            }

            inputStream = new BufferedInputStream(urlConnection.getInputStream());

            if (fileOutputStream != null) {

                // The size is looked up only on request, and only once the response headers are
                // available.
                if (fileSize == AUTO_FIND_FILESIZE) {

                    fileSize = getAutoFileSize(urlConnection);

                }

                StreamCopier.copyStream(inputStream,fileOutputStream,this);

                // In file mode the result is the file name, not the content.
                data = filename.getBytes();

            } else {

                data = StreamReader.readBytes(inputStream);

                // An empty body falls back to the Location header text, for example the target of
                // a POST redirect, which is not followed.
                if (data == null || data.length == 0) {

                    String location = urlConnection.getHeaderField("Location");

                    if (!TextUtils.isEmpty(location)) {

                        data = location.getBytes("utf8");

                    }

                }

            }

        } catch(Throwable theException) {
        }

        disconnect();

        return(data);

    }

    /**
     * Does nothing after stop(); an AsyncTask can be executed only once per instance.
     */
    public void doIt() {

        if (isStopped == false) {

            execute();

        }

    }

    public boolean isDownloadAsync() {

        return(classType.toString().contains("DownloadAsync"));

    }

    public boolean isHtmlAsync() {

        return(classType.toString().contains("HtmlAsync"));

    }

    /**
     * Runs on the UI thread. HtmlAsync is checked before DownloadAsync, and a null result is still
     * delivered to HtmlAsync as null text. If neither type matches, the result is dropped.
     */
    public void onPostExecute(byte[] data) {

        if (isStopped == false) {

            if (isHtmlAsync()) {

                try {

                    if (data != null) {

                        ((HtmlAsync)callingClass).setHtml(new String(data,"UTF8"), url2Use, type, index);

                    } else {

                        ((HtmlAsync)callingClass).setHtml(null, url2Use, type, index);

                    }

                } catch (Throwable e) {

                    Logger.error(className, "onPostExecute", e);

                }

            } else if (isDownloadAsync()) {

                ((DownloadAsync)callingClass).setDownloadedData(data, url2Use, type, index);

            }

        }

    }

    public void onProgressUpdate() {
    }

    /**
     * Builds a single "name=value" pair, replacing any cookie set earlier.
     */
    public void setCookie(String name, String value) {

        cookie = name;
        cookie += "=";
        cookie += value;

    }

    public void setFile(String filename, FileOutputStream fileOutputStream) {

        this.filename = filename;
        this.fileOutputStream = fileOutputStream;

    }

    /**
     * Takes a byte total, NO_FILESIZE or AUTO_FIND_FILESIZE.
     */
    public void setFileSize(long fileSize) {

        this.fileSize = fileSize;

    }

    public void setMaxProgress(float maxProgress) {

        this.maxProgress = maxProgress;

    }

    public void setPostParameters(String postParameters) {

        this.postParameters = postParameters;

    }

    public void setProgressText(TextView fileSizeView) {

        this.fileSizeView = fileSizeView;

    }

    public void setReferer(String referer) {

        this.referer = referer;

    }

    public void setStartProgress(long startProgress) {

        this.startProgress = startProgress;

    }

    public void setTimeout(int timeout) {

        this.timeout = timeout;

    }

    /**
     * After disconnecting, a read still in progress may fail, and doInBackground swallows that
     * failure; onPostExecute then skips delivery.
     */
    public void stop() {

        isStopped = true;

        disconnect();

    }

    /**
     * Example: fileSize 1000, maxProgress 100 and four chunks of 250 give 25, 50, 75, then 100,
     * which is capped to 99. The readed value is unboxed as an Integer. fileSizeView must be set
     * whenever fileSize is non-zero.
     */
    public void update(Object readed) {

        if (isStopped == false) {

            if (fileSize != NO_FILESIZE) {

                readedDataLength += (int)readed;

                // update progress
                float progressNow = ((readedDataLength * maxProgress) / fileSize);

                // progressNow keeps its fraction while progress is whole, so this is true on most
                // chunks, not only when the whole percent changes.
                if (progressNow != progress) {

                    progress = Math.min((long)progressNow, (long)(maxProgress-1));

                    // Posted because update runs off the UI thread; the Runnable reads progress
                    // when it runs, so it may show a later value.
                    fileSizeView.post(new Runnable() {

                        public void run() {

                            String percentageStr = Math.min((progress + startProgress),99) + "%";

                            fileSizeView.setText(percentageStr);

                        }

                    });

                }

            }

        }

    }

}
