/*
 * Serializable holder for one ad slot's id and key, with no validation.
 */
package com.calsator.libs.config;

import java.io.Serializable;

/**
 * 卡槽 id:key
 */
public class CheckItem implements Serializable {
    public String id;
    public String key;
}
