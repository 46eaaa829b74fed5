package com.ft.net.base;

import java.io.Serializable;

/**
 * Common parent of the server beans. Serializable, so beans can be put into a Bundle.
 */
public class BaseEntity implements Serializable {
}
