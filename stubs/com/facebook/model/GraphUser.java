/*
 * Stand-in for the Facebook SDK 3 GraphUser, which no registry serves.
 */
package com.facebook.model;

public interface GraphUser extends GraphObject {
}
