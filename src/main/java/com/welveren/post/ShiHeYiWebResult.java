/*
 * Receives the body of a successful ShiHeYiWebAction request.
 */
package com.welveren.post;

public interface ShiHeYiWebResult {
	
	public void result(String result);
}
