/*
 * Answers questions about the host app and device for the core layer, reading the package manager,
 * the Build constants and the classpath. Registered service classes are found by listing the
 * services declared for this package and loading each by name. findSingleRegisteredClass filters
 * that list by type and yields a class only when exactly one matches, and the notification-filter
 * and geotrigger-handler checks build on it. Lookups fall back to placeholder values on null or
 * failure instead of throwing.
 */
package com.calravik.retail.android.internal.platform;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.calravik.retail.android.GeotriggerHandler;
import com.calravik.retail.android.NotificationFilter;
import com.calravik.retail.android.internal.core.AppInfo;
import com.calravik.retail.android.internal.util.Absent;
import com.calravik.retail.android.internal.util.Optional;
import com.calravik.retail.android.internal.util.PlotLog;
import com.calravik.retail.android.internal.util.Present;
import com.calravik.retail.android.internal.util.ResourceLookup;

import java.util.ArrayList;
import java.util.List;

public class AppInfoProvider implements AppInfo {

    private final Context context;

    public AppInfoProvider(Context context) {
        this.context = context;
    }

    /**
     * The list is rebuilt on every call and nothing is cached. If fetching the package info fails,
     * or the services array is null, the exception is caught by the outer handler and an empty
     * list comes back.
     */
    private List<Class<?>> findRegisteredComponents() {
        List<Class<?>> records = new ArrayList<Class<?>>();
        try {
            final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SERVICES);
            for (ServiceInfo component : packageInfo.services) {
                try {
                    String componentName = component.name;
                    // Declared names may be relative and start with a dot, and prefixing the
                    // package makes them loadable: package a.b with .Svc gives a.b.Svc.
                    if (componentName.startsWith(".")) {
                        componentName = component.packageName + componentName;
                    }
                    Class<?> serviceClass = Class.forName(componentName);
                    records.add(serviceClass);
                } catch (Throwable e) {
                    PlotLog.log(this.context, "Plot/SystemPhoneStateDao", "Failed to create class", e);
                }
            }
        } catch (Exception ignored) {
            ignored.getMessage();
        }
        return records;
    }

    @Override
    public Optional<Class<?>> findSingleRegisteredClass(Class<?> type) {
        List<Class<?>> classes = findRegisteredComponents();
        List<Class<?>> matches = new ArrayList<Class<?>>();

        for (Class<?> clazz : classes) {
            // isAssignableFrom matches the type itself and any subclass or implementer.
            if (type.isAssignableFrom(clazz)) {
                matches.add(clazz);
            }
        }

        // Several matches are treated as ambiguous: a warning is logged and Absent is returned,
        // the same result as no match, so callers can't tell zero from several.
        if (matches.size() > 1) {
            String warning = "Warning: Multiple " + type.getSimpleName() + " registered.";
            PlotLog.log(this.context, "Plot/SystemPhoneStateDao", warning);
            return Absent.<Class<?>>get();
        } else if (matches.size() == 1) {
            return new Present<Class<?>>(matches.get(0));
        }
        return Absent.<Class<?>>get();
    }

    @Override
    public String getAppName() {
        // If the lookup throws or the label is null, the result is "unknown: " followed by the
        // package name, e.g. "unknown: a.b".
        final String packageName = context.getPackageName();
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            CharSequence label = context.getPackageManager().getApplicationLabel(appInfo);
            if (label != null) {
                return label.toString();
            }
        } catch (Exception ignored) {
            // Ignored.
        }
        return "unknown: " + packageName;
    }

    @Override
    public String getAppVersion() {
        try {
            final PackageInfo packageInfo = this.context.getPackageManager().getPackageInfo(
                this.context.getPackageName(), 0);
            // versionName is null when none is declared, which falls through to "unknown".
            String versionName = packageInfo.versionName;
            if (versionName != null) {
                return versionName;
            }
        } catch (Exception ignored) {
            // Ignored.
        }
        return "unknown";
    }

    @Override
    public String getPlatform() {
        return "Android";
    }

    @Override
    public String getOsVersion() {
        String osVersion = android.os.Build.VERSION.RELEASE;
        if (osVersion != null) {
            return osVersion;
        }
        return "unknown";
    }

    @Override
    public String getFrameworkName() {
        // Stays "native" when none of the probed classes loads, because Class.forName throws
        // ClassNotFoundException and that is swallowed.
        String frameworkName = "native";
        // please note, the order that frameworks are checked is important:
        // a later match overrides an earlier one

        // check for Cordova
        try {
            Class.forName("org.apache.cordova.CordovaActivity");
            frameworkName = "cordova";
        } catch (Exception e) {}

        // check for Titanium/Appcelerator
        try {
            Class.forName("org.appcelerator.titanium.TiActivity");
            frameworkName = "appcelerator";
        } catch (Exception e) {}

        // check for Xamarin
        try {
            Class.forName("mono.android.Runtime");
            frameworkName = "xamarin";
        } catch (Exception e) {}

        return frameworkName;
    }

    @Override
    public String getFrameworkVersion() {
        // Stays empty when no probe succeeds. Each successful probe overwrites the earlier value,
        // so the last one wins.
        String frameworkVersion = "";

        // check for Cordova
        try {
            Class cordovaClass = Class.forName("org.apache.cordova.CordovaWebView");
            // Reads a public static field by reflection, and get ignores its argument for static
            // fields. A missing field or a non-String value throws and is swallowed, which leaves
            // the previous value.
            frameworkVersion = (String) cordovaClass.getField("CORDOVA_VERSION").get(cordovaClass);
        } catch (Exception e) {}

        // check for Titanium/Appcelerator
        try {
            Class titaniumClass = Class.forName("ti.modules.titanium.TitaniumModule");
            // Creates an instance through the no-argument constructor and calls getVersion on it.
            // Any reflection failure keeps the earlier value.
            frameworkVersion = (String) titaniumClass.getMethod("getVersion").invoke(titaniumClass.newInstance());
        } catch (Exception e) {}

        // check for Xamarin
        try {
            Class.forName("mono.android.Runtime");
            // Only the presence of the class can be detected here, so a fixed text is reported.
            frameworkVersion = "unknown mono version";
        } catch (Exception e) {}

        return frameworkVersion;
    }

    @Override
    public String getDeviceManufacturer() {
        String manufacturer = android.os.Build.MANUFACTURER;
        if (manufacturer != null) {
            return manufacturer;
        }
        return "unknown";
    }

    @Override
    public String getDeviceModel() {
        // Strips a leading manufacturer name, e.g. manufacturer "Maker" and model "Maker X1" give
        // "X1". The match is case-sensitive, so "maker X1" stays as it is.
        String model = android.os.Build.MODEL;
        if (model != null) {
            final String manufacturer = getDeviceManufacturer();
            if (model.startsWith(manufacturer)) {
                model = model.substring(manufacturer.length()).trim();
            }
            return model;
        }
        return "unknown";
    }

    @Override
    public boolean hasNotificationFilter() {
        // True only when exactly one registered service implements the interface; several count as
        // none.
        return !findSingleRegisteredClass(NotificationFilter.class).isEmpty();
    }

    @Override 
    public boolean hasResourceConfig() { 
        return ResourceLookup.countResources(this.context) > 0; 
    }

    @Override
    public boolean hasGeotriggerHandler() {
        return !findSingleRegisteredClass(GeotriggerHandler.class).isEmpty();
    }
}
