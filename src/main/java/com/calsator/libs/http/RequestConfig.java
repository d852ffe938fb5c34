/*
 * Mutable request description handed to HttpThread; method starts as GET, and the other fields
 * start as null.
 */
package com.calsator.libs.http;

import java.util.Map;

/**
 * 一次HTTP请求的参数
 */
public class RequestConfig {
    public String url;
    public String method = "GET";
    public Map<String, String> headers;
    public String contentType;
    public String body;
}
