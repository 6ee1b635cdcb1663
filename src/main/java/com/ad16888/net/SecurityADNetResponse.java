/*
 * Reads a response body only when the status is 200 and checks its size against the declared
 * Content-Length. Any other status is logged with the request URL and yields null, which
 * getContentAsString passes on as null.
 */
package com.ad16888.net;

import com.ad16888.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;

public class SecurityADNetResponse extends ADNetResponse {

	protected SecurityADNetRequest request;

	public SecurityADNetResponse(HttpResponse httpResponse,
			SecurityADNetRequest request) {
		super(httpResponse);
		this.request = request;
	}
	
	@Override
	public byte[] getContentAsByteArry() throws IOException {
		int code = getStatusCode();

		if (HttpStatus.SC_OK == code) {
			InputStream in = getHttpResponse().getEntity().getContent();
			long count = getHttpResponse().getEntity().getContentLength();

			ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
			int ch;
			byte[] tempdata = new byte[1024];
			// Reads in 1024-byte chunks until read returns -1 or 0.
			while ((ch = in.read(tempdata)) > 0) {
				bytestream.write(tempdata, 0, ch);
			}
			// An unknown length of -1, or 0, skips the check. For example, a declared 500 with 480
			// bytes read throws an IOException carrying both numbers.
			if ((count > 0) && (bytestream.size() != count)) {
				throw new IOException(String.format(Locale.US,
						"ContentLength not match (%d,%d)", bytestream.size(),
						count));
			}
			return bytestream.toByteArray();
		}
		Logger.e("HTTPStatus Error for requst to URL"
				+ request.getUrlWithParas() + " ;statusCode=" + code);
		return null;
	}

}
