/*
 * Replacement for the com.cybozu.vmbkp library, which no registry serves: written from
 * its callers in TelleZa/VSphere.java, it does their work through vijava.
 */
package com.cybozu.vmbkp.util;

public class VmdkInfo {

	public final String name_;

	public VmdkInfo(final String name) {
		name_ = name;
	}
}
