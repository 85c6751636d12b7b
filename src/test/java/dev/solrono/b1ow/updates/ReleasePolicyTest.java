/*
 * Unit tests for ReleasePolicy that start from one valid narthunt release and change a single
 * field per case. The validate helper checks against installed version 9, device SDK 30 and DEVICE
 * ABIs. The rejects helper expects IllegalArgumentException, while a false return means a
 * well-formed release that is not newer.
 */
package dev.solrono.b1ow.updates;

import static org.junit.Assert.*;

import java.util.function.Consumer;
import org.junit.Test;

public class ReleasePolicyTest {
    private static final String PKG = "dev.solrono.b1ow.narthunt";
    /**
     * Sixty-four lowercase hex characters; the uppercase form is rejected, so case matters.
     */
    private static final String SHA = "ab12ab12ab12ab12ab12ab12ab12ab12ab12ab12ab12ab12ab12ab12ab12ab12";
    private static final String[] DEVICE = {"x86_64", "arm64-v8a"};

    private static ReleasePolicy.Release release() {
        ReleasePolicy.Release r = new ReleasePolicy.Release();
        r.schema = 1; r.packageName = PKG; r.versionCode = 10; r.versionName = "1.0";
        r.bytes = 1000; r.sha256 = SHA; r.minSdk = 23; r.abis = new String[] {"arm64-v8a"};
        // The narthunt segment must match the package's game; swapping in td, the feed segment of
        // the base package, is rejected.
        r.apkUrl = "https://game-updates.example/webgl-assets/updates/narthunt/releases/" + SHA + ".apk";
        return r;
    }

    /**
     * Each call builds a fresh release, so one case's change never leaks into another.
     */
    private static boolean validate(Consumer<ReleasePolicy.Release> change) {
        ReleasePolicy.Release r = release();
        change.accept(r);
        return ReleasePolicy.validate(r, PKG, 9, 30, DEVICE);
    }

    private static void rejects(Consumer<ReleasePolicy.Release> change) {
        // Only the exception passes; a normal return, true or false, fails the case.
        try { validate(change); fail("accepted"); } catch (IllegalArgumentException expected) {}
    }

    @Test
    public void feedNamesEachSupportedGame() {
        assertEquals("https://game-updates.example/webgl-assets/updates/td/latest.json", ReleasePolicy.feed("dev.solrono.b1ow"));
        assertEquals("https://game-updates.example/webgl-assets/updates/narthunt/latest.json", ReleasePolicy.feed(PKG));
        try { ReleasePolicy.feed("dev.solrono.other"); fail(); } catch (IllegalArgumentException expected) {}
    }

    @Test
    public void validateTellsNewerFromNotNewer() {
        assertTrue(validate(r -> {}));
        // A version equal to the installed 9 returns false instead of throwing, so not newer is a
        // result, not an error.
        assertFalse(validate(r -> r.versionCode = 9));
    }

    @Test
    public void sameSignersIgnoresOrderOnly() {
        byte[][] installed = {{1}, {2}};
        assertTrue(ReleasePolicy.sameSigners(installed, new byte[][] {{2}, {1}}));
        assertFalse(ReleasePolicy.sameSigners(null, installed));
        // Two empty sets compare false, and the duplicate case below shows that equal counts with
        // a repeated signer are not enough.
        assertFalse(ReleasePolicy.sameSigners(new byte[0][], new byte[0][]));
        assertFalse(ReleasePolicy.sameSigners(installed, new byte[][] {{1}}));
        assertFalse(ReleasePolicy.sameSigners(new byte[][] {{1}, {1}}, new byte[][] {{1}, {2}}));
        assertFalse(ReleasePolicy.sameSigners(installed, new byte[][] {{1}, {3}}));
    }

    @Test
    public void validateRejectsEachBadField() {
        rejects(r -> r.schema = 2);
        rejects(r -> r.packageName = "dev.solrono.b1ow");
        rejects(r -> r.versionCode = 0);
        rejects(r -> r.versionCode = 2_100_000_001L);
        rejects(r -> r.versionName = null);
        rejects(r -> r.versionName = "");
        rejects(r -> r.versionName = new String(new char[101]).replace('\0', '1'));
        rejects(r -> r.bytes = 0);
        rejects(r -> r.bytes = ReleasePolicy.MAX_BYTES + 1);
        rejects(r -> r.minSdk = 22);
        // With device SDK 30, minSdk must lie from 23 to 30.
        rejects(r -> r.minSdk = 31);
        rejects(r -> r.sha256 = null);
        rejects(r -> r.sha256 = SHA.toUpperCase());
        rejects(r -> r.abis = null);
        rejects(r -> r.abis = new String[0]);
        // armeabi-v7a is absent from DEVICE, so the release must list at least one ABI the device
        // has.
        rejects(r -> r.abis = new String[] {"armeabi-v7a"});
        try { ReleasePolicy.validate(release(), PKG, 9, 30, null); fail(); } catch (IllegalArgumentException expected) {}
        rejects(r -> r.apkUrl = null);
        rejects(r -> r.apkUrl = "https://game updates.example/");
        rejects(r -> r.apkUrl = r.apkUrl.replace("https:", "http:"));
        rejects(r -> r.apkUrl = r.apkUrl.replace("game-updates.example", "evil.example"));
        // A non-default port is rejected, while an explicit 443 is accepted below.
        rejects(r -> r.apkUrl = r.apkUrl.replace(".example/", ".example:8443/"));
        rejects(r -> r.apkUrl = r.apkUrl.replace("https://", "https://u@"));
        rejects(r -> r.apkUrl += "?x=1");
        rejects(r -> r.apkUrl += "#x");
        rejects(r -> r.apkUrl = r.apkUrl.replace("narthunt", "td"));
        // A percent-escaped character in the path is rejected.
        rejects(r -> r.apkUrl = r.apkUrl.replace("/releases/", "/%72eleases/"));
    }

    @Test
    public void validateAcceptsEdges() {
        // The first three are inclusive limits one step below values rejected above.
        assertTrue(validate(r -> r.versionCode = 2_100_000_000L));
        assertTrue(validate(r -> r.bytes = ReleasePolicy.MAX_BYTES));
        assertTrue(validate(r -> r.minSdk = 30));
        assertTrue(validate(r -> r.apkUrl = r.apkUrl.replace(".example/", ".example:443/")));
    }
}
