/*
 * Stand-in for the Facebook SDK 3 HttpMethod, which no registry serves.
 */
package com.facebook;

public enum HttpMethod {
	GET
}
