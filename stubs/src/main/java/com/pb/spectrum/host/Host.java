// Stands in for the product's server: builds the Spring context of the stand-in platform and the module, and serves every @Manager bean over HTTP with Jersey.
package com.pb.spectrum.host;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.g1.dcg.manager.Manager;
import com.pb.spectrum.api.metadata.MetadataException;
import com.pb.spectrum.edv.dvcore.dvspectrum.config.MetadataExceptionMixin;
import com.sun.net.httpserver.HttpServer;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import javax.ws.rs.ext.ContextResolver;
import java.net.URI;

public final class Host {

    private final ClassPathXmlApplicationContext context;
    private final HttpServer server;

    private Host(int port) {
        context = new ClassPathXmlApplicationContext("host/platform-beans.xml", "META-INF/spring/dvspectrum-config.xml");
        ObjectMapper mapper = new ObjectMapper().addMixIn(MetadataException.class, MetadataExceptionMixin.class);
        ResourceConfig config = new ResourceConfig()
                .register(JacksonFeature.class)
                .register(new MapperResolver(mapper));
        context.getBeansWithAnnotation(Manager.class).values().forEach(config::register);
        server = JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:" + port + "/"), config);
    }

    /** Starts the host on the given port (0 picks a free one). */
    public static Host start(int port) {
        return new Host(port);
    }

    public URI getAddress() {
        return URI.create("http://localhost:" + server.getAddress().getPort() + "/");
    }

    public <T> T getBean(String name, Class<T> type) {
        return context.getBean(name, type);
    }

    public void stop() {
        server.stop(0);
        context.close();
    }

    /** Hands Jersey's Jackson provider the host's mapper. */
    private static final class MapperResolver implements ContextResolver<ObjectMapper> {

        private final ObjectMapper mapper;

        MapperResolver(ObjectMapper mapper) {
            this.mapper = mapper;
        }

        @Override
        public ObjectMapper getContext(Class<?> type) {
            return mapper;
        }
    }

    public static void main(String[] args) {
        Host host = start(Integer.getInteger("host.port", 8080));
        System.out.println("Serving the configuration services on " + host.getAddress());
    }
}
