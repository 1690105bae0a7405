/*
 * Serializable base type for data models, with a fixed serial version id.
 */
package com.zalralor.framework;

import java.io.Serializable;

public abstract class AbstractDataModel implements Serializable {

	private static final long serialVersionUID = 1L;
}
