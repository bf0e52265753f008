package stubs.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Generated media: a small PNG for every image address (logos, screenshots, banners, topic and
 * category pictures), the slide captcha pictures, and for each catalog app a real APK whose
 * manifest names its package and version, made with aapt and signed with jarsigner on first
 * request and kept in the temp folder.
 */
public class Media {
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    private final File home;
    private final File apkFolder = new File(System.getProperty("java.io.tmpdir"), "store-server-apk");
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    Media(File home) {
        this.home = home;
        System.setProperty("java.awt.headless", "true");
    }

    /** A PNG for the address: its size from the folder (logo, shot, banner, topic ...), its colours from the name. */
    byte[] png(String path) {
        return images.computeIfAbsent(path, key -> {
            int width = 96;
            int height = 96;
            if (key.startsWith("/img/shot/")) {
                width = 240;
                height = 400;
            } else if (key.startsWith("/img/banner/")) {
                width = 750;
                height = 320;
            } else if (key.startsWith("/img/topic/")) {
                width = 750;
                height = 300;
            }
            Random random = new Random(key.hashCode());
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            float hue = random.nextFloat();
            graphics.setColor(Color.getHSBColor(hue, 0.6f, 0.85f));
            graphics.fillRect(0, 0, width, height);
            graphics.setColor(Color.getHSBColor(hue, 0.25f, 1f));
            int size = Math.min(width, height) / 2;
            graphics.fillOval((width - size) / 2, (height - size) / 2, size, size);
            graphics.dispose();
            return encode(image);
        });
    }

    /** The captcha background with a dark hole at (x, y), or the piece cut from it, at y in a column as tall as the background. */
    byte[] captcha(int seed, int width, int height, int x, int y, int piece, boolean onlyPiece) {
        Random random = new Random(seed);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        for (int i = 0; i < 40; i++) {
            graphics.setColor(Color.getHSBColor(random.nextFloat(), 0.5f, 0.9f));
            graphics.fillRect(random.nextInt(width), random.nextInt(height), 20 + random.nextInt(80), 20 + random.nextInt(60));
        }
        graphics.dispose();
        if (onlyPiece) {
            BufferedImage cut = new BufferedImage(piece, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D pieceGraphics = cut.createGraphics();
            pieceGraphics.drawImage(image.getSubimage(x, y, piece, piece), 0, y, null);
            pieceGraphics.setColor(Color.WHITE);
            pieceGraphics.drawRect(0, y, piece - 1, piece - 1);
            pieceGraphics.dispose();
            return encode(cut);
        }
        Graphics2D holeGraphics = image.createGraphics();
        holeGraphics.setColor(new Color(0, 0, 0, 150));
        holeGraphics.fillRect(x, y, piece, piece);
        holeGraphics.dispose();
        return encode(image);
    }

    private static byte[] encode(BufferedImage image) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The APK of a catalog app: built once, then served from the temp folder. */
    synchronized File apk(Catalog.App app) throws IOException, InterruptedException {
        File apk = new File(apkFolder, app.packageName + "_" + app.versionCode + ".apk");
        if (apk.isFile()) {
            return apk;
        }
        apkFolder.mkdirs();
        File work = Files.createTempDirectory("store-server-apk").toFile();
        File manifest = new File(work, "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"" + app.packageName
                + "\" android:versionCode=\"" + app.versionCode + "\" android:versionName=\"" + app.version + "\">\n"
                + "  <uses-sdk android:minSdkVersion=\"21\" android:targetSdkVersion=\"28\"/>\n"
                + "  <application android:label=\"" + app.name.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")
                + "\" android:hasCode=\"false\"/>\n</manifest>\n").getBytes(StandardCharsets.UTF_8));
        File built = new File(work, "app.apk");
        run("aapt", "package", "-f", "-M", manifest.getPath(), "-I", FRAMEWORK, "-F", built.getPath());
        run("jarsigner", "-keystore", new File(home, "keystore.p12").getPath(), "-storetype", "PKCS12",
                "-storepass", StoreServer.PASSWORD, "-digestalg", "SHA-256", "-sigalg", "SHA256withRSA",
                built.getPath(), "store");
        Files.move(built.toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        manifest.delete();
        work.delete();
        return apk;
    }

    private static void run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException(String.join(" ", command) + " failed: " + output);
        }
    }
}
