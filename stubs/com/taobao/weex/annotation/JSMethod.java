/*
 * Stand-in for the page host's annotation (host framework, not rebuilt here): marks a module method
 * the page's script may call; uiThread asks the host to run it on the main thread.
 */
package com.taobao.weex.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JSMethod {
    /**
     * No default here, unlike Weex, where uiThread defaults to true.
     */
    boolean uiThread();
}
