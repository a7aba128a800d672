package br.com.cylavo.promoter;

import androidx.core.content.FileProvider;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.TimeZone;

import br.com.cylavo.promoter.asynctask.LocatorListenerAsyncTask;
import br.com.cylavo.promoter.service.RegistroPontoService;

/**
 * Robolectric starts a new Main for every test in the same class loader, where a device starts a
 * new process; the static state of the previous test goes first: the WorkManager that Main
 * initialises once, FileProvider's roots, which name the previous test's folders, the location
 * task's counters (a test may end with a capture running), the registro de ponto task that
 * RegistroPontoService keeps (a test may end before it reports back) and the clock's zone that
 * Cenario.relogio moves (registered in META-INF/services).
 */
public class NovoProcesso implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDelegatedInstance", null);
        ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        LocatorListenerAsyncTask.executando = 0;
        ReflectionHelpers.setStaticField(LocatorListenerAsyncTask.class, "capturandoRoteiro", false);
        ReflectionHelpers.setStaticField(RegistroPontoService.class, "tarefaAtual", null);
        TimeZone.setDefault(null);
    }
}
