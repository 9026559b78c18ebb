/*
 * Shared parent of several screens; it adds nothing to ComponentActivity.
 */
package unnamed;

import androidx.activity.ComponentActivity;

public class BaseActivity extends ComponentActivity {
}
