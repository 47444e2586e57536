// Stand-in for CameraX's ImageCapture.OutputFileOptions: the file a capture is written to. The
// metadata is not written into the plain JPEG of the stand-in device.
package camera

import java.io.File

class OutputFileOptions(val file: File, metadata: CaptureMetadata)
