// Stand-in for CameraX's CameraX instance: a plain device needs no set-up, so the context is not
// used.
package camera

import android.content.Context

class CameraCore(context: Context)
