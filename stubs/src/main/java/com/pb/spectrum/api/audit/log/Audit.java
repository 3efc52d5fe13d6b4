// Stands in for the host platform's @Audit: describes the audit-log entry of a method.
package com.pb.spectrum.api.audit.log;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Audit {

    String module();

    String event();

    boolean exceptionConvertsToError();

    String objectId();

    String objectType();

    String[] tags();

    String message();
}
