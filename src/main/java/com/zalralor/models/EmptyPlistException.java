package com.zalralor.models;

/**
 * Thrown by a model whose feed holds an empty list.
 */
public class EmptyPlistException extends Exception {
	private static final long serialVersionUID = 1L;
}
