/*
 * Robolectric tests of ClockGame's weather fetch against a local WeatherServer that answers for
 * named cities. ClockGame.weatherUrl points at that server, and the city, mode and units are set
 * through ClockGame statics. Each fetch runs on its own thread, so the tests run frames until a
 * toast appears, then check the toast text and the weather labels. After each test the server
 * stops and the static weather mode is reset.
 */
package app.clock;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.WeatherServer;
import testing.Apps;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
    WeatherServer server;
    ClockGame game;

    @Before
    public void start() throws Exception {
        Map<String, WeatherServer.City> cities = new HashMap<>();
        long now = System.currentTimeMillis() / 1000;
        // 21 C (69.8 F), 60 %, daylight 12 h 34 min; 30 C, 20 %
        cities.put("Valencia, ES", new WeatherServer.City(294.15, 60, now - 600, now - 20000, now - 20000 + 754 * 60));
        cities.put("Madrid, ES", new WeatherServer.City(303.15, 20, now - 600, now - 20000, now + 20000));
        server = new WeatherServer(cities);
        // The URL is set before the phone app starts.
        ClockGame.weatherUrl = server.url();
        Apps.startPhone();
        game = Apps.game();
    }

    @After
    public void stop() {
        server.stop();
        // weatherMode is static and would otherwise carry over into the next test.
        ClockGame.weatherMode = 0;
    }

    /** The weather arrives on its own thread: frames go on until it shows. */
    static void until(BooleanSupplier done) throws InterruptedException {
        // The wait gives up after 5 s of real time; the two extra frames let the result reach the
        // labels.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            Apps.frames(1);
        }
        Apps.frames(2);
    }

    void choose(String city, int mode) throws InterruptedException {
        ClockGame.weatherCities[0] = city;
        ClockGame.weatherMode = mode;
        // A zero update time makes the next frame fetch at once.
        ClockGame.weatherUpdateTime = 0;
        // The toast queue is reset so the wait ends on this fetch's toast, not on an earlier one.
        ShadowToast.reset();
        Apps.frames(1);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void chosenCityIsFetchedAtOnceAndLabelled() throws Exception {
        ClockGame.useFahrenheit = false;
        choose("Valencia, ES", 3);
        assertEquals("WX data refreshed", ShadowToast.getTextOfLatestToast());
        // Mode 3 shows temperature, humidity and daylight as hours and minutes, so 12 h 34 min
        // reads 1234.
        assertEquals("21C 60% 1234", game.weatherLabel.getText().toString());
        ClockGame.useFahrenheit = true;
        ClockGame.weatherMode = 1;
        game.updateWeatherLabel();
        Apps.frames(1);
        // In mode 1 with Fahrenheit only the temperature shows, and 69.8 F is rounded to 70F.
        assertEquals("70F", game.weatherLabel.getText().toString());
    }

    @Test
    public void tapWithStandbyCityShowsBothCities() throws Exception {
        ClockGame.useFahrenheit = false;
        choose("Valencia, ES", 1);
        ClockGame.weatherCities[1] = "Madrid, ES";
        ShadowToast.reset();
        // A tap at the top of the screen lists both the chosen city and the standby city.
        Apps.tap(360, 20);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Valencia, ES: 21C/60%\nMadrid, ES: 30C/20%", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failuresShowWhyAndLeaveLabels() throws Exception {
        // The server has no data for this city, so the fetch fails with the server message.
        choose("Atlantis, XX", 1);
        assertEquals("WX data refresh FAILED -\nCan't reach data server", ShadowToast.getTextOfLatestToast());

        // This server returns an HTML page with status 200, which also ends in the server message.
        HttpServer html = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        html.createContext("/", exchange -> {
            byte[] page = "<html>maintenance</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        html.start();
        ClockGame.weatherUrl = "http://127.0.0.1:" + html.getAddress().getPort() + "/";
        game.tempCText = "21C";
        choose("Valencia, ES", 1);
        html.stop(0);
        assertEquals("WX data refresh FAILED -\nCan't reach data server", ShadowToast.getTextOfLatestToast());
        // A failed fetch puts the Celsius text back to --C.
        assertEquals("--C", game.tempCText);
        choose("Madrid, ES", 1);
        // With that server stopped, the next fetch reports no Internet connection.
        assertEquals("WX data refresh FAILED -\nNo Internet connection", ShadowToast.getTextOfLatestToast());
    }
}
