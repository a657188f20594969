package com.evlato.sdk.eventbus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that EventBus2 may call. The bus reaches it by its name (the tag).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    /**
     * MAIN is the only mode. RUNTIME retention lets EventBus2 see the annotation through
     * reflection.
     */
    ThreadMode threadMode() default ThreadMode.MAIN;
}
