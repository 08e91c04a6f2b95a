/*
 * Fetches current weather for the first configured city from the weather service and copies the
 * parsed values into shared fields of the ClockGame screen and static ClockGame fields, on
 * whatever thread runs it. run() builds the query, reads the whole response body, parses it as
 * JSON and, only when the body's "cod" is 200, fills in temperature, humidity, observation time,
 * sunrise, sunset and daylight length. The connected and success flags decide which localized
 * message is shown at the end, and only when notify is set.
 */
package app.clock;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable in separate thread for in case of connection errors/timeouts
 * */
class WeatherFetcher implements Runnable {
    final ClockGame screen;
    final boolean notify;
    /**
     * Holds the body's "cod" value; it stays -99 when no body could be parsed.
     */
    int statusCode;

    WeatherFetcher(ClockGame clockGame, boolean notifyFlag) {
        screen = clockGame;
        this.notify = notifyFlag;
        statusCode = -99;
    }

    @Override
    public void run() {
        JSONObject jsonObject;
        // Using openweathermap.org API
        String noConnMsg = (ClockGame.language == 2 ? "Internet no disponible" :
            (ClockGame.language == 1 ? "Keine Internetverbindung" :
                "No Internet connection") );
        String connFailed = (ClockGame.language == 2 ? "Actualización datos clima fallida -\n" :
            (ClockGame.language == 1 ? "Kann Wetterdaten nicht aktualisieren -\n" :
                    "WX data refresh FAILED -\n") );
        String serverDown = (ClockGame.language == 2 ? "Servidor de datos no accesible" :
                (ClockGame.language == 1 ? "Datenserver nicht erreichbar" : "Can't reach data server") );
        String connOK = (ClockGame.language == 2 ? "Datos clima actualizados" :
                (ClockGame.language == 1 ? "Wetterdaten aktualisiert" : "WX data refreshed") );
        // connected: the server answered, but its data could not be parsed
        boolean success = false, connected = false;
        // Declared outside the try so the finally block can disconnect it on every path.
        HttpURLConnection urlConnection = null;
        try {
            // The city name from weatherCities[0] is URL-encoded before it goes into the query.
            URL url = new URL(ClockGame.weatherUrl +
                    "weather?q=" + URLEncoder.encode(ClockGame.weatherCities[0], "UTF-8") + "&APP" + ClockGame.label);
            urlConnection = (HttpURLConnection) url.openConnection();
            // An error status, such as 404 for an unknown city, is an answer from the server.
            connected = urlConnection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST;
            // For an error status getInputStream throws IOException, so with a 404 the flow goes
            // to the IOException catch with connected already true and the message ends in
            // serverDown.
            BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder builder = new StringBuilder();
            String line;
            // Lines are joined without separators, which leaves the JSON meaning unchanged.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            in.close();
            try {
                jsonObject = new JSONObject(builder.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                jsonObject = null;
            }
            if (jsonObject != null) {
                // A missing "cod" throws JSONException, which is treated as the server having
                // answered.
                statusCode = jsonObject.getInt("cod");
                if (statusCode == 200) {
                    // Read JSON data
                    JSONObject jsonData = jsonObject.getJSONObject("main");
                    // Kelvin to Celsius, rounded: 293.65 K gives 20.5, rounded to 21, so tempCText
                    // is "21C" and tempFText is "70F" (21 * 1.8 + 32 = 69.8).
                    ClockGame.temperatureC = Math.round((float) jsonData.getDouble("temp") - 273.15f);
                    screen.tempCText = String.valueOf(Math.round(ClockGame.temperatureC)) + 'C';
                    screen.tempFText = String.valueOf(Math.round(ClockGame.temperatureC * 1.8f + 32)) + 'F';
                    screen.humidity = jsonData.getInt("humidity");
                    // Clamps humidity to 0..99.
                    if (screen.humidity > 99) screen.humidity = 99; else if (screen.humidity < 0) screen.humidity = 0;
                    // "dt" is in seconds and is stored in milliseconds.
                    ClockGame.weatherObservedTime = jsonObject.getInt("dt") * 1000L;
                    JSONObject jsonSys = jsonObject.getJSONObject("sys");
                    screen.sunriseSec = jsonSys.getLong("sunrise");
                    screen.sunsetSec = jsonSys.getLong("sunset");
                    // calculate length of sunlight phase
                    int decThous = Math.round((screen.sunsetSec - screen.sunriseSec) / 60f);
                    // show a placeholder for implausible values
                    screen.daylightText = (decThous <= 0 || decThous >= 24*60 ? "----" :
                            String.format(Locale.US, "%02d%02d", decThous / 60, decThous % 60));
                    // True when fewer than 108000 seconds (30 hours) have passed since sunrise,
                    // and also when sunrise lies in the future.
                    screen.sunriseRecent = (screen.clock.getTimeInMillis() / 1000L - screen.sunriseSec < 108000L);
                    screen.sunsetRecent = (screen.clock.getTimeInMillis() / 1000L - screen.sunsetSec < 108000L);
                    // With dragMode 2, alarmTime moves to sunset when hasAlarm is set and to
                    // sunrise otherwise.
                    if (screen.dragMode == 2 && screen.sunriseRecent)
                        screen.alarmTime.setTimeInMillis((screen.hasAlarm ? screen.sunsetSec :
                                screen.sunriseSec) * 1000L);
                }
                // Set whenever a body was parsed, even when "cod" was not 200.
                ClockGame.weatherUpdateTime = System.currentTimeMillis();
                success = true;
            } else {
                // An unparsable body counts as an answer from the server, and the weather texts
                // are reset.
                connected = true;
                screen.resetWeatherTexts();
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JSONException ex) {
            // The server answered, but a field is missing or of the wrong type.
            ex.printStackTrace();
            connected = true;
        } finally {
            if (urlConnection != null) urlConnection.disconnect();
            // Shows connOK on success, otherwise connFailed followed by serverDown or noConnMsg
            // depending on connected.
            if (notify) ClockGame.getPlatform().showMessage((success ? connOK :
                    connFailed + (connected ? serverDown : noConnMsg) ), true);
        }
    }
}
