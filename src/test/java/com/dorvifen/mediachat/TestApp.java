package com.dorvifen.mediachat;

import com.dorvifen.stubs.BackendStub;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Robolectric builds the application of every test from this class (it looks for "Test" + the
 * manifest's application class): App itself, started after the local BackendStub has been made the
 * JVM's HTTP and HTTPS proxy, so that App's Parse start and push-token save reach the stand-in, never a
 * real host, and no test's Parse queue is left waiting on a failed save.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        try {
            BackendStub.shared();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onCreate();
    }
}
