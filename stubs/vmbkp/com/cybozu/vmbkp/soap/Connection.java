/*
 * Replacement for the com.cybozu.vmbkp library, which no registry serves: written from
 * its callers in TelleZa/VSphere.java, it does their work through vijava.
 */
package com.cybozu.vmbkp.soap;

import java.net.MalformedURLException;
import java.net.URL;

public class Connection {

	final URL url_;
	final String userName_;
	final String password_;

	public Connection(final String url, final String userName, final String password)
			throws MalformedURLException {
		url_ = new URL(url);
		userName_ = userName;
		password_ = password;
	}
}
