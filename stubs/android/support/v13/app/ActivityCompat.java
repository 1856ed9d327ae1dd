// Stand-in for support-v13's android.support.v13.app.ActivityCompat (support-v13 is not served):
// the permission helpers called (requestPermissions, shouldShowRequestPermissionRationale) are
// inherited from the v4 ActivityCompat.
package android.support.v13.app;

public class ActivityCompat extends android.support.v4.app.ActivityCompat {
}
