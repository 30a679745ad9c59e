/*
 * Callback that receives downloaded bytes together with an id, content type and response code.
 */
package net.fenletix.web;

public interface DownloadAsync {

	void setDownloadedData(byte[] data, String id, String contentType, int responseCode);
}
