/*
 * Callback receiving a fetched page as text with its url, type and index; html is null when
 * nothing was fetched.
 */
package net.fenletix.web;

public interface HtmlAsync {

    void setHtml(String html, String url2Use, String type, int index);

}
