/*
 * Stand-in for the Facebook SDK 3 Response, which no registry serves: the graph object of an
 * answer, or null when the request failed.
 */
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}
}
