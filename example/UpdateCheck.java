/*
 * Prints the feed address for one package, builds a release whose APK address is assembled from
 * the policy's own origin, root and game segment, validates it against installed version 41, SDK
 * 33 and two device ABIs, then compares signer sets listed in swapped order.
 */
import dev.solrono.b1ow.updates.ReleasePolicy;

public class UpdateCheck {
    public static void main(String[] args) {
        String pkg = "dev.solrono.b1ow";
        System.out.println(ReleasePolicy.feed(pkg));
        ReleasePolicy.Release r = new ReleasePolicy.Release();
        r.schema = 1; r.packageName = pkg; r.versionCode = 42; r.versionName = "1.4.2";
        r.bytes = 50_000_000L; r.minSdk = 24; r.abis = new String[] {"arm64-v8a"};
        r.sha256 = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
        r.apkUrl = ReleasePolicy.ORIGIN + ReleasePolicy.ROOT + ReleasePolicy.game(pkg) + "/releases/" + r.sha256 + ".apk";
        System.out.println(ReleasePolicy.validate(r, pkg, 41, 33, new String[] {"arm64-v8a", "armeabi-v7a"}));
        byte[][] installed = {{1, 2}, {3, 4}};
        System.out.println(ReleasePolicy.sameSigners(installed, new byte[][] {{3, 4}, {1, 2}}));
    }
}
