/*
 * Names the running platform after the JVM's java.version system property.
 */
package snr.keikopos

class Platform(val name: String)

fun getPlatform(): Platform = Platform("Java ${System.getProperty("java.version")}")
