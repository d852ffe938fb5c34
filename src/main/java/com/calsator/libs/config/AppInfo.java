/*
 * Serializable pair of platform id and key handed to each adapter constructor.
 */
package com.calsator.libs.config;

import java.io.Serializable;

public class AppInfo implements Serializable {
    public String platformId;
    public String platformKey;
}
