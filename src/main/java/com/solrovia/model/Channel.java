/*
 * Read-only pair of id and name; with no setters or constructor arguments, the fields stay 0 and
 * null unless something sets them reflectively.
 */
package com.solrovia.model;

/**
 * One channel of the content API, as getChannels lists it
 *
 */
public class Channel {

	private int id;
	private String name;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
