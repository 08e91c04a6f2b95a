/*
 * Fetches the current weather for one city over HTTP, parses the JSON reply, and posts a two-line
 * text message through the platform object from ClockGame. The first line pairs weatherCities[0]
 * with the temperature and humidity already held on the config object. The second line pairs
 * weatherCities[1] with the freshly fetched values. It runs as a Runnable, so the caller chooses
 * the thread.
 */
package app.clock;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

class WeatherTask implements Runnable {
    final ClockGame config;

    WeatherTask(ClockGame config) {
        this.config = config;
    }

    @Override
    public void run() {
        JSONObject obj = null;
        HttpURLConnection uc = null;
        try {
            // The query names weatherCities[1], URL-encoded as UTF-8, and ends with
            // ClockGame.label appended after the ampersand.
            uc = (HttpURLConnection) new URL(ClockGame.weatherUrl + "weather?q"
                    + "=" + URLEncoder.encode(ClockGame.weatherCities[1], "UTF-8") + "&" + "APP" + ClockGame.label).openConnection();
            BufferedInputStream in = new BufferedInputStream(uc.getInputStream());
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String tmp;
            while ((tmp = r.readLine()) != null) {
                sb.append(tmp);
            }
            in.close();
            // A body that is not valid JSON leaves obj null, so no message is posted.
            try {
                obj = new JSONObject(sb.toString());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            String news = "";
            int humidity = 0;
            if (obj != null) {
                int code = obj.getInt("cod");
                // For any other code the message still goes out, with an empty temperature and a
                // humidity of 0.
                if (code == 200) {
                    JSONObject main = obj.getJSONObject("main");
                    // The reply gives the temperature in kelvin, so 293.15 becomes round(20.0) =
                    // 20 and is shown as "20C".
                    news = Math.round((float) main.getDouble("temp") - 273.15F) + "C";
                    humidity = main.getInt("humidity");
                    // keep the humidity within 0..99
                    if (humidity > 99) {
                        humidity = 99;
                    } else if (humidity < 0) {
                        humidity = 0;
                    }
                }
                news = ClockGame.weatherCities[0] + ": " + config.tempCText + "/" + config.humidity + "%\n" +
                        ClockGame.weatherCities[1] + ": " + news + "/" + humidity +
                        "%";
                ClockGame.getPlatform().showMessage(news, true);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            // Missing or mistyped keys throw JSONException, which is rethrown unchecked so run()
            // can keep its Runnable signature.
            throw sneakyThrow(ex);
        } finally {
            // Runs on every exit path, including the rethrow.
            if (uc != null) {
                uc.disconnect();
            }
        }
    }

    // rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
