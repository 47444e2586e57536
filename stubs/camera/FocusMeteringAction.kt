// Stand-in for CameraX's FocusMeteringAction and its Builder: the point to focus on and the time
// after which the focus is cancelled again.
package camera

class FocusMeteringAction(builder: Builder) {
    val point = builder.point
    val autoCancelDurationMillis = builder.autoCancelDurationMillis

    class Builder(val point: MeteringPoint) {
        var autoCancelDurationMillis = 5000L
    }
}
