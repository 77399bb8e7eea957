/*
 * Reads plotconfig.json from the app assets and builds a PlotConfiguration from it.
 * readConfigBytes picks the file's location with hasConfigFile and reads it fully, then
 * loadConfiguration parses it as UTF-8 JSON, fills defaults for optional keys and returns null on
 * a missing file, read error or bad JSON.
 */
package app.plot.setup;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.calravik.retail.android.PlotConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlotConfigLoader {
  public static PlotConfiguration loadConfiguration(Context context) {
    try {
      byte[] fileContents = readConfigBytes(context);
      JSONObject configurationJson = new JSONObject(new String(fileContents, "UTF-8"));
      // getString throws JSONException when publicToken is absent, so a config without it yields
      // null rather than a configuration.
      String publicToken = configurationJson.getString("publicToken");

      // Optional keys fall back to defaults: false here, null for the two notification strings,
      // and 1 for askPermissionAgainAfterDays.
      boolean enableOnFirstRun =
          configurationJson.has("enableOnFirstRun")
              ? configurationJson.getBoolean("enableOnFirstRun")
              : false;

      String notificationSmallIcon =
          configurationJson.has("notificationSmallIcon")
              ? configurationJson.getString("notificationSmallIcon")
              : null;

      String notificationAccentColor =
          configurationJson.has("notificationAccentColor")
              ? configurationJson.getString("notificationAccentColor")
              : null;

      int askPermissionAgainAfterDays =
          configurationJson.has("askPermissionAgainAfterDays")
              ? configurationJson.getInt("askPermissionAgainAfterDays")
              : 1;

      PlotConfiguration plotConfiguration = new PlotConfiguration(publicToken);
      plotConfiguration.setEnableOnFirstRun(enableOnFirstRun);
      plotConfiguration.a(notificationSmallIcon);
      plotConfiguration.b(notificationAccentColor);
      plotConfiguration.a(askPermissionAgainAfterDays);
      return plotConfiguration;
    } catch (FileNotFoundException e) {
      Log.w(
          "PLOT",
          "No configuration file found, please add a file named 'plotconfig.json' to your assets folder containing your configuration",
          e);
      return null;
    } catch (IOException e) {
      Log.e("PLOT", "Failed to read configuration file", e);
      return null;
    } catch (JSONException e) {
      Log.e("PLOT", "Invalid JSON format in configuration file", e);
      return null;
    }
  }

  public static boolean hasConfigFile(AssetManager assets, String path) throws IOException {
    for (String filename : assets.list(path)) {
      if ("plotconfig.json".equals(filename)) {
        return true;
      }
    }

    return false;
  }

  public static byte[] readConfigBytes(Context context) throws IOException {
    AssetManager assets = context.getAssets();
    // Search order is Resources, then www, then the assets root; if both Resources and www hold
    // the file, Resources/plotconfig.json is used.
    String filename =
        hasConfigFile(assets, "Resources")
            ? "Resources/plotconfig.json"
            : (hasConfigFile(assets, "www") ? "www/plotconfig.json" : "plotconfig.json");
    InputStream stream = assets.open(filename);
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    byte[] buff = new byte[512];

    while (true) {
      // read returns -1 at end of stream; any other count is appended, copying at most 512 bytes
      // per pass.
      int len = stream.read(buff);
      if (len < 0) {
        break;
      }
      output.write(buff, 0, len);
    }

    stream.close();

    return output.toByteArray();
  }
}
