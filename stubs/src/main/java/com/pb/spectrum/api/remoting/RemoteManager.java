// Stands in for the host platform's @RemoteManager: exposes a manager interface to other nodes of the cluster.
package com.pb.spectrum.api.remoting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface RemoteManager {

    String beanName();

    NodeFilter nodeType();

    MessageType destinationType();

    boolean async();
}
