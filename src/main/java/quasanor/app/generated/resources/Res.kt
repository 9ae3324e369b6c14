package quasanor.app.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

/**
 * The opt-in covers only the internal calls made here. Callers of readBytes and getUri still need
 * ExperimentalResourceApi. A path is appended unchanged after the package directory.
 */
@OptIn(InternalResourceApi::class, ExperimentalResourceApi::class)
public object Res {

    /**
     * Every accessor object is empty, matching the empty collector maps.
     */
    public object drawable {
    }

    public object string {
    }

    public object array {
    }

    public object plurals {
    }

    public object font {
    }

    /**
     * function to read file resources from the composeResources directory of current source set
     * e.g. fun getPlaceHolder() { val bytes = Res.readBytes("files/placeholder.jpg") }
     *
     * @return ByteArray with the content of the file
     */
    @ExperimentalResourceApi
    public suspend fun readBytes(path: String): ByteArray =
            readResourceBytes("composeResources/quasanor.app.generated.resources/${path}")

    /**
     * function to get URI of file resources from the composeResources directory of current
     * source set e.g. fun getPlaceHolder() { val uri = Res.getUri("files/placeholder.jpg") }
     *
     * @return URI string of the file
     */
    @ExperimentalResourceApi
    public fun getUri(path: String): String =
            getResourceUri("composeResources/quasanor.app.generated.resources/${path}")
}
