package com.management.bestspace;

import com.management.bestspace.stubs.StubServers;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Starts the stand-ins (StubServers.start(), once per JVM) before the first Robolectric test sets up its
 * application, so Global and Constants read the settings that point at them whichever test loads them first.
 * Registered in src/test/resources/META-INF/services.
 */
public class StartStandIns implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        StubServers.start();
    }
}
