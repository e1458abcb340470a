package belviRel.hnsxymoa;

import android.app.Activity;

/**
 * SKELETON (to be completed).
 */
public class AttachmentActivity extends Activity {
}
