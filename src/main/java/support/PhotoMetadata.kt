package support

import android.location.Location
import androidx.exifinterface.media.ExifInterface
import java.io.File

/** Writes a report's details into the EXIF tags of its photo. */
object PhotoMetadata {
    /** The reporter's phone number as artist, the description and the GPS position; throws if the photo can't be rewritten. */
    fun write(photo: File, phoneNumber: String, description: String, location: Location) {
        val exif = ExifInterface(photo)
        exif.setAttribute(ExifInterface.TAG_ARTIST, phoneNumber)
        exif.setAttribute(ExifInterface.TAG_IMAGE_DESCRIPTION, description)
        exif.setGpsInfo(location)
        exif.saveAttributes()
    }
}
