// Stands in for the host platform's named connections: JDBC connections (name, type, url, user, password) read from the properties file named by the system property host.connections.
package com.pb.spectrum.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The named JDBC connections of the host. The file holds, for each connection,
 * {@code connection.<name>.type}, {@code .url}, {@code .user} and {@code .password}.
 */
public class Connections {

    public static final String FILE_PROPERTY = "host.connections";

    private static final String PREFIX = "connection.";

    private final Map<String, NamedConnection> connections = new LinkedHashMap<>();

    /** Reads the file named by the system property host.connections, if it is set. */
    public Connections() {
        String file = System.getProperty(FILE_PROPERTY);
        if (file != null && !file.isEmpty()) {
            load(file);
        }
    }

    private void load(String file) {
        Properties properties = new Properties();
        try (InputStream in = Files.newInputStream(Paths.get(file))) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the connections file " + file, e);
        }
        Map<String, Map<String, String>> byName = new LinkedHashMap<>();
        for (String key : properties.stringPropertyNames()) {
            int dot = key.lastIndexOf('.');
            if (!key.startsWith(PREFIX) || dot <= PREFIX.length()) {
                continue;
            }
            byName.computeIfAbsent(key.substring(PREFIX.length(), dot), name -> new LinkedHashMap<>())
                    .put(key.substring(dot + 1), properties.getProperty(key));
        }
        byName.forEach((name, values) -> add(name, values.get("type"), values.get("url"), values.get("user"),
                values.get("password")));
    }

    /** Adds (or replaces) a named connection. */
    public synchronized void add(String name, String type, String url, String user, String password) {
        connections.put(name, new NamedConnection(name, type, url, user, password));
    }

    /** The named connection, or null. */
    public synchronized NamedConnection get(String name) {
        return connections.get(name);
    }

    public synchronized List<NamedConnection> list() {
        return new ArrayList<>(connections.values());
    }

    /** Opens a JDBC connection to the named connection's database. */
    public Connection open(String name) throws SQLException {
        NamedConnection connection = get(name);
        if (connection == null) {
            throw new SQLException("Unknown connection: " + name);
        }
        return DriverManager.getConnection(connection.getUrl(), connection.getUser(), connection.getPassword());
    }

    /** One named connection. */
    public static final class NamedConnection {

        private final String name;
        private final String type;
        private final String url;
        private final String user;
        private final String password;

        public NamedConnection(String name, String type, String url, String user, String password) {
            this.name = name;
            this.type = type;
            this.url = url;
            this.user = user;
            this.password = password;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }

        public String getUser() {
            return user;
        }

        public String getPassword() {
            return password;
        }
    }
}
