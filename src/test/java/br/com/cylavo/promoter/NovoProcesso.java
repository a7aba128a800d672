package br.com.cylavo.promoter;

import androidx.core.content.FileProvider;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * Robolectric starts a new Main for every test in the same class loader, where a device starts a
 * new process; the libraries' static state of the previous test goes first: the WorkManager that
 * Main initialises once, and FileProvider's roots, which name the previous test's folders
 * (registered in META-INF/services).
 */
public class ReiniciaBibliotecas implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }
}
