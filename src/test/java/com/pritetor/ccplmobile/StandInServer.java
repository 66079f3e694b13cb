package com.pritetor.ccplmobile;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import libraryservices.LibraryWebServices;

/**
 * Starts the library web services stand-in on 127.0.0.1 and sends every http and https URL of the
 * app to it, as http://127.0.0.1:PORT/HOST/PATH?QUERY. The redirect is installed once per JVM and
 * reads the port of the server started last.
 */
public final class StandInServer {
    private static final String PORT = "library.standin.port";

    private StandInServer() {
    }

    public static LibraryWebServices start() throws IOException {
        LibraryWebServices server = new LibraryWebServices();
        // This is set before the check below, so a server started later takes over the port that
        // every redirected URL reads.
        System.setProperty(PORT, String.valueOf(server.port()));
        // URL.setURLStreamHandlerFactory may be called only once per JVM and throws an Error on a
        // second call; the property records that it ran.
        synchronized (System.class) {
            if (System.getProperty(PORT + ".redirect") == null) {
                final URL base = new URL("http://127.0.0.1/");
                final URLStreamHandler handler = new URLStreamHandler() {
                    @Override
                    protected URLConnection openConnection(URL u) throws IOException {
                        String target = "http://127.0.0.1:" + System.getProperty(PORT) + "/" + u.getHost() + u.getFile();
                        // Resolving against base, made before the factory existed, gives the
                        // default http handler and not this one, which would redirect again
                        // without end.
                        return new URL(base, target).openConnection();
                    }
                };
                URL.setURLStreamHandlerFactory(p -> p.equals("http") || p.equals("https") ? handler : null);
                System.setProperty(PORT + ".redirect", "installed");
            }
        }
        return server;
    }
}
