// Stand-in for androidx.appcompat's AppCompatActivity (served only as AARs that need a full
// Android resource build). Cordova calls nothing but android.app.Activity methods on it.
package androidx.appcompat.app;

/**
 * Extends Activity directly with an empty body, unlike the AndroidX class, which extends
 * FragmentActivity.
 */
public class AppCompatActivity extends android.app.Activity {}
