// Stand-in for CameraX's MeteringPoint: a normalised point of the sensor to focus and meter on.
package camera

class MeteringPoint {
    var x = 0f
    var y = 0f
}
