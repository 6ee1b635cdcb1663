/*
 * Wraps an Apache HttpResponse and decodes its body as text, while subclasses decide how the body
 * bytes are read. getStatusCode and close work directly on the wrapped response.
 */
package com.ad16888.net;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public abstract class ADNetResponse {
	private HttpResponse httpResponse;

	public ADNetResponse(HttpResponse httpResponse) {
		this.httpResponse = httpResponse;
	}

	public abstract byte[] getContentAsByteArry() throws IOException;

	public String getContentAsString() throws IOException {
		return getContentAsString("UTF-8");
	}

	public String getContentAsString(String defaultCharset) throws IOException {
		byte[] bytes = getContentAsByteArry();
		// A null body gives null and an empty body gives "" without any charset lookup.
		if (bytes == null) {
			return null;
		}
		if (bytes.length == 0) {
			return "";
		}
		String contentCharset = null;
		// The charset parameter of the Content-Type header, when present, is used in place of
		// defaultCharset.
		contentCharset = EntityUtils.getContentCharSet(httpResponse.getEntity());
		if (contentCharset == null) {
			contentCharset = defaultCharset;
		}
		// For example, "text/html; charset=GBK" decodes as GBK even when the default is UTF-8; an
		// unknown charset name throws UnsupportedEncodingException.
		return new String(bytes, contentCharset);
	}
	
	protected final HttpResponse getHttpResponse(){
		return httpResponse;
	}

	public int getStatusCode() {
		return httpResponse.getStatusLine().getStatusCode();
	}

	public void close() throws IllegalStateException, IOException{
		// Requires a response with an entity, and it closes the content stream directly.
		httpResponse.getEntity().getContent().close();
	}
}
