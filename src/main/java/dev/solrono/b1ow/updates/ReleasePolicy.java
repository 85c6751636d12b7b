/*
 * Checks parsed update manifests and signer lists against fixed rules. game() maps each of the two
 * accepted package names to a folder name, which both feed() and validate() use to build paths.
 * validate() throws IllegalArgumentException on the first failed check and otherwise reports
 * whether the release is newer. sameSigners() compares two lists of signer hashes by content.
 */
package dev.solrono.b1ow.updates;

import java.net.URI;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class ReleasePolicy {
    /**
     * 1 GiB (1,073,741,824 bytes), an inclusive upper limit on release.bytes.
     */
    public static final long MAX_BYTES = 1024L * 1024L * 1024L;
    public static final String ORIGIN = "https://game-updates.example";
    public static final String ROOT = "/webgl-assets/updates/";

    public static final class Release {
        public int schema;
        public String packageName; public long versionCode; public String versionName;
        public long bytes; public String sha256; public String apkUrl;
        public int minSdk; public String[] abis;
    }

    /**
     * Any other package throws, so feed() and validate() throw for it too.
     */
    public static String game(String packageName) {
        if ("dev.solrono.b1ow".equals(packageName)) return "td";
        if ("dev.solrono.b1ow.narthunt".equals(packageName)) return "narthunt";
        throw new IllegalArgumentException("Not a supported release package");
    }

    public static String feed(String packageName) {
        return ORIGIN + ROOT + game(packageName) + "/latest.json";
    }

    public static boolean validate(Release release, String packageName, long currentVersion, int deviceSdk, String[] deviceAbis) {
        if (release.schema != 1 || !packageName.equals(release.packageName)) throw new IllegalArgumentException("Release package/schema mismatch");
        if (release.versionCode < 1 || release.versionCode > 2_100_000_000L || release.versionName == null || release.versionName.isEmpty() || release.versionName.length() > 100) throw new IllegalArgumentException("Invalid Android version");
        if (release.bytes < 1 || release.bytes > MAX_BYTES || release.minSdk < 23 || release.minSdk > deviceSdk) throw new IllegalArgumentException("Unsupported APK size or Android version");
        if (release.sha256 == null || !release.sha256.matches("[a-f0-9]{64}")) throw new IllegalArgumentException("Invalid SHA-256");
        // At least one manifest ABI must also appear in deviceAbis.
        if (release.abis == null || release.abis.length == 0 || deviceAbis == null || Arrays.stream(release.abis).noneMatch(a -> Arrays.asList(deviceAbis).contains(a))) throw new IllegalArgumentException("Unsupported APK architecture");
        URI uri;
        try { uri = new URI(release.apkUrl); } catch (Exception e) { throw new IllegalArgumentException("Invalid APK URL"); }
        // The APK must live at the content-addressed path named after its SHA-256.
        String expected = ROOT + game(packageName) + "/releases/" + release.sha256 + ".apk";
        // getRawPath keeps percent-escapes, so an escaped spelling of the path fails the
        // comparison. A port of -1 means the URL names no port.
        if (!"https".equals(uri.getScheme()) || !"game-updates.example".equals(uri.getHost()) || (uri.getPort() != -1 && uri.getPort() != 443) || uri.getUserInfo() != null || uri.getQuery() != null || uri.getFragment() != null || !expected.equals(uri.getRawPath()))
            throw new IllegalArgumentException("APK must use its immutable artifact URL");
        // Returns false, rather than throwing, when every check passes but the version is not
        // higher.
        return release.versionCode > currentVersion;
    }

    public static boolean sameSigners(byte[][] installed, byte[][] update) {
        if (installed == null || update == null || installed.length == 0 || installed.length != update.length)
            return false;
        Set<String> installedHashes = new HashSet<>();
        Set<String> updateHashes = new HashSet<>();
        // Arrays.toString turns each array into a string of its contents, so the sets compare
        // bytes rather than array identity.
        for (byte[] hash : installed) installedHashes.add(Arrays.toString(hash));
        for (byte[] hash : update) updateHashes.add(Arrays.toString(hash));
        // Duplicates are rejected. With installed {A,A} and update {A,B}, the installed set has
        // size 1, not 2.
        return installedHashes.size() == installed.length && installedHashes.equals(updateHashes);
    }
}
