/* Stand-in for appcompat's android.support.v7.app.ActionBarActivity, an AppCompatActivity. */
package android.support.v7.app;

public class ActionBarActivity extends AppCompatActivity {
}
