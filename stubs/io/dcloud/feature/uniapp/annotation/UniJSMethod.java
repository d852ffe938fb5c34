/*
 * Stand-in for the mini-app host's annotation (host framework, not rebuilt here) that marks a
 * module method the page's script may call, and whether it runs on the UI thread.
 */
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
    /**
     * No default here, unlike the host's annotation, where uiThread defaults to true.
     */
    boolean uiThread();
}
