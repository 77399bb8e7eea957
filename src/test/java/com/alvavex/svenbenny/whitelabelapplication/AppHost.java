package com.alvavex.svenbenny.whitelabelapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelProvider;
import org.robolectric.RuntimeEnvironment;
import com.alvavex.svenbenny.googlebilling.GoogleBillingService;
import com.alvavex.svenbenny.applib.services.FavoritesService;
import com.alvavex.svenbenny.mibkit.services.download.MIBDownloadService;
import com.alvavex.svenbenny.serviceplus.FulfillmentService;
import com.squareup.picasso.PicassoProvider;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;
import java.util.stream.Stream;
import stubs.backend.BackendServer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as its host would: the services it binds are created for real and handed to
 * each bind, and the launcher activity is started against the backend stand-in.
 */
final class AppHost {
    private AppHost() {
    }

    static <T extends Service> T provideService(Class<T> serviceClass) {
        Application app = RuntimeEnvironment.getApplication();
        T service = Robolectric.buildService(serviceClass).create().get();
        Intent intent = new Intent(app, serviceClass);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, serviceClass), service.onBind(intent));
        return service;
    }

    static ActivityController<WhiteLabelActivity> launch() throws ReflectiveOperationException {
        return launch(WhiteLabelActivity.class);
    }

    /** Starts the app at the given screen, the launcher or a single-issue build's entry screen. */
    static <T extends WhiteLabelActivity> ActivityController<T> launch(Class<T> activityClass)
            throws ReflectiveOperationException {
        return launch(activityClass, null);
    }

    /** Starts the screen with the intent that opens it, as a notification's does. */
    static <T extends WhiteLabelActivity> ActivityController<T> launch(Class<T> activityClass, Intent intent)
            throws ReflectiveOperationException {
        // A new start of the app: no manager of an earlier one.
        Field instance = IssueManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Nor the view models' factory, which keeps the application it was first made with.
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
        // Nor FileProvider's roots, which are the folders of the first test that shared a file.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The host starts the manifest's providers; Robolectric leaves that to the caller.
        Robolectric.setupContentProvider(PicassoProvider.class,
                "com.alvavex.svenbenny.whitelabelapplication.com.squareup.picasso");
        provideService(FulfillmentService.class);
        provideService(MIBDownloadService.class);
        provideService(GoogleBillingService.class);
        provideService(FavoritesService.class);
        return Robolectric.buildActivity(activityClass, intent).setup();
    }

    /** A copy of the backend stand-in's data folder, its app config changed by the given edit. */
    static Path backendData(UnaryOperator<String> configEdit) throws Exception {
        Path source = Paths.get(BackendServer.class.getResource("/backend/config.json").toURI()).getParent();
        Path copy = Files.createTempDirectory("backend");
        try (Stream<Path> files = Files.walk(source)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Files.copy(f, copy.resolve(source.relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Path config = copy.resolve("config.json");
        Files.writeString(config, configEdit.apply(Files.readString(config)));
        return copy;
    }

    /** Lets the main looper and the background work run until done, for at most ten seconds. */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
