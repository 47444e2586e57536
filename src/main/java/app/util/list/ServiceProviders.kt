/*
 * Builds a fixed, one-element provider list holding a new DefaultServiceProvider when the object
 * initializes. Any failure while building it is rethrown as a ServiceConfigurationError.
 */
package app.util.list

import app.provider.DefaultServiceProvider
import java.util.Arrays
import java.util.ServiceConfigurationError

object ServiceProviders {
    // Fixed list of service providers
    @JvmField
    val providers: List<DefaultServiceProvider> = try {
        Arrays.asList(DefaultServiceProvider()).iterator()
    } catch (e: Throwable) {
        throw ServiceConfigurationError(e.message, e)
    }.asSequence().toList()
}
