package app.plot.setup;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.calravik.retail.android.LandingPageActivity;
import com.calravik.retail.android.PlotBackgroundService;
import com.calravik.retail.android.PlotBootReceiver;
import com.calravik.retail.android.internal.d.m_2;

import java.util.List;

/** Runtime helper to check if the developers integration is OK. */
public final class IntegrationChecker {
  public final Context context;
  public final PackageManager packageManager;

  public IntegrationChecker(Context context) {
    this.context = context;
    this.packageManager = context.getPackageManager();
  }

  /**
   * Performs a runtime check on whether the developer set up everything needed.
   *
   * <p>Only runs when the 'debug' meta-data of the background service is set. Problems are
   * logged and shown in a toast.
   */
  public void verifyIntegration() {
    // The first failing check throws, which skips the rest. The failure is only logged and
    // toasted, never rethrown.
    try {
      // This throws when PlotBackgroundService is undeclared, so that problem is reported even
      // without the debug meta-data.
      if (isDebugServiceEnabled()) {
        // Checks run in this order: permissions, landing activity, notification receivers, boot
        // receiver.
        checkPermissions();
        try {
          ComponentName componentName = new ComponentName(context, LandingPageActivity.class);
          packageManager.getActivityInfo(componentName, 0);
        } catch (PackageManager.NameNotFoundException e) {
          throw new IntegrationException(
              "Activity com.calravik.retail.android.LandingPageActivity "
                  + "isn't registered in manifest");
        }
        checkReceivers();
        checkBootReceiver();
      }
    } catch (IntegrationException e) {
      final String message = e.getMessage();
      // The application label is preferred, the package name is the fallback
      String applicationName = context.getPackageName();
      try {
        final ApplicationInfo applicationInfo
            = context.getPackageManager().getApplicationInfo(applicationName, 0);
        final CharSequence appName
            = context.getPackageManager().getApplicationLabel(applicationInfo);
        if(appName != null){
          applicationName = appName.toString();
        }
      } catch (final Exception exception) {
        // keep the package name
      }
      final String label = "Plot/" + applicationName;
      Log.e(label,
          "Not all steps that are mentioned in the integration manual are completed. "
              + "Please consult our documentation at "
              + "http://www.calravik.com/plot-app-library-documentation-latest/");
      Log.e(label, "Error message: " + message);
      Toast.makeText(context, "Plot integration error:\n" + message, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Checks if mandatory permissions have been requested.
   *
   * @throws IntegrationException if a required permission is missing.
   */
  public void checkPermissions() {
    String[] requiredPermissions;

    // From API 23, location is granted at run time, so checking it here would fail until the user
    // grants it.
    if (Build.VERSION.SDK_INT < 23) {
      requiredPermissions = new String[]{
        Manifest.permission.RECEIVE_BOOT_COMPLETED,
        Manifest.permission.INTERNET,
        Manifest.permission.ACCESS_FINE_LOCATION
      };
    } else {
      // on Android M, location is granted at run time.
      requiredPermissions = new String[]{
        Manifest.permission.RECEIVE_BOOT_COMPLETED,
        Manifest.permission.INTERNET
      };
    }

    for (String permission : requiredPermissions) {
      int ok = packageManager.checkPermission(permission, context.getPackageName());
      // Any result other than PERMISSION_DENIED counts as the permission being present.
      if (ok == PackageManager.PERMISSION_DENIED) {
        throw new IntegrationException("Permission '" + permission + "' not defined");
      }
    }
  }

  /**
   * Checks if there are no duplicate receivers for the 'plot.OpenNotification' intent.
   *
   * @throws IntegrationException if more than one receiver was found.
   */
  public void checkReceivers() {
    int receiverCount = m_2.a(context);
    // Zero receivers passes this check; only duplicates fail.
    if (receiverCount > 1) {
      String action = m_2.a(context, "plot.OpenNotification");
      throw new IntegrationException("More than one receiver for Intent '" + action + "'");
    }
  }

  /**
   * Checks if the developer has added a PlotBootReceiver, which is needed to automatically restart
   * the background service on phone boot.
   *
   * @throws IntegrationException if no PlotBootReceiver was found.
   */
  public void checkBootReceiver() {
    Intent bootIntent = new Intent(Intent.ACTION_BOOT_COMPLETED);
    bootIntent.addCategory(Intent.CATEGORY_HOME);
    // setClass makes the intent explicit, so only PlotBootReceiver itself can match the query.
    bootIntent.setClass(context, PlotBootReceiver.class);

    List<ResolveInfo> list = packageManager.queryBroadcastReceivers(bootIntent, 32);
    // An empty result means the receiver is not declared for this intent.
    if (list.size() == 0) {
      throw new IntegrationException(
          "Unable to find PlotBootReceiver, Plot won't automatically start after reboot");
    }
  }

  /**
   * Checks if the background service has the 'debug' meta-data set to true.
   *
   * @return true if the debug meta-data is enabled.
   * @throws IntegrationException if the background service is not declared.
   */
  public boolean isDebugServiceEnabled() {
    try {
      ComponentName componentName = new ComponentName(context, PlotBackgroundService.class);
      ServiceInfo serviceInfo = packageManager.getServiceInfo(componentName,
          PackageManager.GET_META_DATA);
      // A missing meta-data bundle or a missing "debug" key both count as disabled.
      return serviceInfo.metaData != null
          && serviceInfo.metaData.containsKey("debug") && serviceInfo.metaData.getBoolean("debug");
    } catch (PackageManager.NameNotFoundException e) {
      throw new IntegrationException("PlotBackgroundService not found");
    }
  }

  public static final class IntegrationException extends RuntimeException {
    public IntegrationException(String message) {
      super(message);
    }
  }
}
