/*
 * Every in-range tile gets the same blank picture, whereas the OpenStreetMap tile servers draw
 * roads, land and labels into each tile.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Host program, not app code: a plain stand-in for the map tile servers ({a,b,c}.tile.openstreetmap.org).
 * A tile server is a renderer; this one answers each tile /zoom/x/y.png of the world with a plain 256 px
 * image of one colour. Other paths are not found.
 */
public final class TileServer implements StubServers.Handler {

    private static final Pattern TILE = Pattern.compile("/(\\d+)/(\\d+)/(\\d+)\\.png");

    @Override
    public void handle(HttpExchange exchange, String path) throws Exception {
        Matcher tile = TILE.matcher(path);
        if (!tile.matches() || Long.parseLong(tile.group(2)) >= 1L << Integer.parseInt(tile.group(1))
                || Long.parseLong(tile.group(3)) >= 1L << Integer.parseInt(tile.group(1))) {
            StubServers.send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0xE8E4D8));
        graphics.fillRect(0, 0, 256, 256);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StubServers.send(exchange, 200, "image/png", png.toByteArray());
    }
}
